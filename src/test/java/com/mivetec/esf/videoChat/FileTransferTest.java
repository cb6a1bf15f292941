/*
 * Moves files both ways between the app and a friend engine and checks the row's progress and
 * status marks, the saved bytes and the friend's listener calls. open logs both sides on, hooks a
 * recording listener into the friend's file channel, opens ChatActivity with the friend and writes
 * a random file of the requested size. offer then has the friend send that file, and the tests tap
 * the app's row to accept or cancel it. row and mark read the list after the main looper has been
 * idled.
 */
package com.mivetec.esf.videoChat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mivetec.esf.videoChat.activity.ChatActivity;
import com.mivetec.esf.videoChat.model.ChatInfo;
import com.mivetec.esframework.common.TransferingProject;
import com.mivetec.esframework.core.FileEventListener;
import com.mivetec.esframework.core.IRapidPassiveEngine;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** Files between the app's ChatActivity and the friend. */
public class FileTransferTest extends AppTestBase {
    /** The friend engine's file notices: method name, and the middle argument of three-argument ones. */
    private final List<String> friendFile = new CopyOnWriteArrayList<>();
    private ChatActivity chat;
    /**
     * The cache entry for the offered file, read by the tests for its path and fileHasDown.
     */
    private ChatInfo info;
    private byte[] data;
    /**
     * The random file; the friend saves what it receives next to it with a .got suffix.
     */
    private File original;
    /**
     * Where the app is expected to store a received file: a fixed folder plus the original's name.
     */
    private String saved;

    /** Logs both on, opens the chat with the friend and makes a file of the given size. */
    private IRapidPassiveEngine open(int size) throws Exception {
        MainActivity main = login();
        IRapidPassiveEngine friend = logOn(FRIEND);
        // A dynamic proxy records every FileEventListener call by name, so no method has to be
        // written out.
        friend.getFileOutter().setFileEventListener((FileEventListener) Proxy.newProxyInstance(
                FileEventListener.class.getClassLoader(), new Class[]{FileEventListener.class}, (p, m, a) -> {
                    // A three-argument call records its name joined with its second argument; the
                    // tests match only the name or its prefix.
                    friendFile.add(m.getName() + (a.length == 3 ? a[1] : ""));
                    if (m.getName().equals("fileRequestReceived"))
                        friend.getFileOutter().beginReceiveFile(((TransferingProject) a[0]).getProjectId(), original + ".got");
                    return null;
                }));
        ChatActivity.startUp(main, FRIEND);
        chat = (ChatActivity) launchNext(main);
        original = File.createTempFile("t4-", ".txt");
        new Random().nextBytes(data = new byte[size]);
        Files.write(original.toPath(), data);
        saved = "/sdcard/mivetec_esf/file/ceshi/" + original.getName();
        // All three possible copies are removed when the JVM exits.
        for (String copy : new String[]{original.getPath(), original + ".got", saved})
            new File(copy).deleteOnExit();
        return friend;
    }

    /** The friend offers a file of the given size; returns the app's row for it. */
    private View offer(int size) throws Exception {
        open(size).getFileOutter().beginSendFile(ME, original.getPath(), "");
        List<ChatInfo> list = ClientGlobalCache.getInstance().getChatInfos(FRIEND);
        // Waits until the offer is both in the cache and drawn as a row.
        waitFor(() -> !list.isEmpty() && row() != null);
        info = list.get(0);
        return row();
    }

    private View row() {
        // Running queued main-looper work first applies pending redraws before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = chat.findViewById(R.id.lv_chat);
        // Child 0 is DropdownListView's empty header, so child 1 is the first message's row.
        return listView.getChildAt(1);
    }

    /** The drawable resource that the status mark shows, 0 before it has one. */
    private static int mark(View row, int id) {
        Drawable drawable = ((ImageView) row.findViewById(id)).getDrawable();
        // Robolectric's drawable shadow tells which resource the drawable was created from.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void acceptedFileEndsWithTheSentMarkAndOpensOnTap() throws Exception {
        View row = offer(20000);
        // Tapping an offered file's row accepts it.
        row.findViewById(R.id.from_container).performClick();
        // Until the app's fileTransCompleted replaces the entry, the main looper stays still, so no
        // drawn progress can set the mark instead.
        for (long end = System.currentTimeMillis() + 10000; !saved.equals(info.fileMessage.filePath); Thread.yield())
            assertTrue("timed out", System.currentTimeMillis() < end);
        // Captured at the moment the entry's path becomes saved, so fileHasDown must already be
        // true then.
        boolean marked = info.fileHasDown;
        waitFor(() -> friendFile.contains("fileTransCompleted"));
        assertTrue(marked);
        // The old row's bar ends at 20000, the file's size in bytes.
        assertEquals(20000, ((ProgressBar) row.findViewById(R.id.pb_sending_left)).getProgress());
        // The entry was replaced, so the row is read again before its mark is checked.
        row = row();
        assertEquals(R.drawable.msg_sended, mark(row, R.id.ct_status_from));
        assertArrayEquals(data, Files.readAllBytes(new File(saved).toPath()));

        // A tap on the finished file opens it through FileProvider; the Uri's path ends with the
        // saved path.
        row.findViewById(R.id.from_container).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith(saved));
    }

    @Test
    public void secondTapDuringTheTransferCancelsIt() throws Exception {
        // 4 << 20 is 4194304 bytes, large enough that the transfer is still running at the second
        // tap.
        offer(4 << 20).findViewById(R.id.from_container).performClick();
        waitFor(() -> friendFile.stream().anyMatch(s -> s.startsWith("fileSendedProgress")));
        // The list is drawn again between the taps, as when a message comes in.
        ListView listView = chat.findViewById(R.id.lv_chat);
        ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // Tapping again while receiving cancels; the friend gets the destination's cancel and the
        // row shows the failed mark.
        row().findViewById(R.id.from_container).performClick();
        waitFor(() -> friendFile.contains("fileTransDisrupttedDestCancel") && mark(row(), R.id.ct_status_from) == R.drawable.msg_sended_failed);
        assertFalse(friendFile.contains("fileTransCompleted"));
        assertFalse(info.fileHasDown);
        // A cancelled file leaves nothing at the saved path.
        assertFalse(new File(saved).exists());
    }

    @Test
    public void friendLeavingDuringTheTransferMarksItFailed() throws Exception {
        IRapidPassiveEngine friend = open(4 << 20);
        // This time the app sends, so its outgoing row uses ct_status_to.
        OrayApplication.getInstance().sendFile(FRIEND, original.getPath());
        waitFor(() -> friendFile.stream().anyMatch(s -> s.startsWith("fileSendedProgress")));
        // Closing the friend's engine mid-transfer must turn the app's row to the failed mark.
        friend.close();
        waitFor(() -> mark(row(), R.id.ct_status_to) == R.drawable.msg_sended_failed);
        assertFalse(friendFile.contains("fileTransCompleted"));
    }

    @Test
    public void pickedFileGoesToTheFriendAndEndsWithTheSentMark() throws Exception {
        open(20000);
        chat.findViewById(R.id.btn_file).performClick();
        // Robolectric matches this result to the started picker intent with the same action and
        // type, so it arrives with the file request code.
        shadowOf(chat).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(original)));
        waitFor(() -> friendFile.contains("fileTransCompleted") && mark(row(), R.id.ct_status_to) == R.drawable.msg_sended);
        // The friend's copy must equal the random bytes exactly.
        assertArrayEquals(data, Files.readAllBytes(new File(original + ".got").toPath()));
    }
}
