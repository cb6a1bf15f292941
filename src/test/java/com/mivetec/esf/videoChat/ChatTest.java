/*
 * Checks ChatActivity against a friend engine logged on through the same server. Messages the app
 * sends are read back from the friend's handler through friendGot. Messages the friend sends are
 * awaited as new rows in the app's list. Each test starts with openChat, which logs both sides on
 * and opens the chat from MainActivity's friend list; row lays the list out and returns a view
 * from one message's row.
 */
package com.mivetec.esf.videoChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivetec.esf.videoChat.activity.ChatActivity;
import com.mivetec.esf.videoChat.model.ChatInfo;
import com.mivetec.esf.videoChat.model.Contract;
import com.mivetec.esf.videoChat.util.CommonHelper;
import com.mivetec.esframework.core.ICustomizeOutter;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Text chat, image message and recall in ChatActivity, with a stand-in engine as the friend. */
public class ChatTest extends AppTestBase {
    /**
     * The friend's channel for custom information; what it sends reaches the app as coming from
     * FRIEND.
     */
    private ICustomizeOutter friend;
    private MainActivity main;
    private Activity chat;

    /** Logs the friend and then the app on, and opens the chat as a click on the friend's row does. */
    private void openChat() throws Exception {
        friend = logOn(FRIEND).getCustomizeOutter();
        main = login();
        reopen();
    }

    private void reopen() {
        ListView friends = main.findViewById(R.id.lv_friend);
        // Waits until the friend list has its one row, then clicks position 0 and launches the
        // activity that the click started.
        waitFor(() -> friends.getCount() == 1);
        friends.performItemClick(null, 0, 0);
        chat = launchNext(main);
        assertEquals(ChatActivity.class, chat.getClass());
    }

    private List<ChatInfo> talk() {
        return ClientGlobalCache.getInstance().getChatInfos(FRIEND);
    }

    /** The view with that id in the list row of message i, after layout. */
    private <T extends View> T row(int i, int id) {
        ListView list = list();
        // Measuring and laying out at 1000 x 5000 makes the ListView create child views for the
        // rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        // Child indexes count the header row, so message i is child i + 1 less the first visible
        // position; e.g. message 1 with the list at the top is child 2.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition()).findViewById(id);
    }

    /** The chat's list; its count changes only when the adapter's change is announced. */
    private ListView list() {
        return chat.findViewById(R.id.lv_chat);
    }

    /** What the friend got of that type, parsed as clazz; waits for it. */
    private <T> T got(int type, Class<T> clazz) {
        // Returns the first entry of that type, so a later message of the same type in one test is
        // never returned here.
        waitFor(() -> friendGot.stream().anyMatch(g -> (int) g[0] == type));
        return JSON.parseObject((String) friendGot.stream().filter(g -> (int) g[0] == type).findFirst().get()[1], clazz);
    }

    private void friendSays(int type, Contract.BaseChatContract contract) throws Exception {
        contract.SpeakerID = FRIEND;
        contract.ListenerID = ME;
        // Speaker and listener are set so the app sees the message as FRIEND talking to ME.
        friend.send(ME, type, CommonHelper.getBytes4JsonObject(contract));
    }

    private void type(String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void textGoesBothWaysWithEmotionsAndStaysInTheCache() throws Exception {
        openChat();
        type("hi[001]");
        assertEquals("hi[001]", got(1, Contract.EmotionTextChatContract.class).ContentStr);
        TextView mine = row(0, R.id.to_content);
        assertEquals("hi[001]", mine.getText().toString());
        // "hi[001]" is 7 characters; the text is kept as typed, and the bracketed code is drawn as
        // one ImageSpan.
        assertEquals(1, ((Spanned) mine.getText()).getSpans(0, 7, ImageSpan.class).length);

        Contract.EmotionTextChatContract text = new Contract.EmotionTextChatContract();
        text.ContentStr = "你好";
        friendSays(1, text);
        // Three rows: the header, the sent message and the friend's reply.
        waitFor(() -> list().getCount() == 3);
        assertEquals("你好", this.<TextView>row(1, R.id.from_content).getText().toString());

        // The reply still shows after the chat is destroyed and reopened, so it is held in
        // ClientGlobalCache and not in the activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        reopen();
        assertEquals("你好", this.<TextView>row(1, R.id.from_content).getText().toString());

        // Not connected: nothing goes out and the typed text stays.
        stopServer();
        // stopServer leaves the server field null, so the next test's setUpHost starts a new one.
        waitFor(() -> !app.getEngine().connected());
        type("留着");
        assertEquals("留着", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void pickedImageGoesOutShrunkAndBothImagesAreSavedAndShown() throws Exception {
        openChat();
        File picked = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 1600 x 1200 JPEG; the app sends it shrunk to 800 x 600, keeping the 4:3 aspect.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.btn_image).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A file: Uri, so ChatActivity's getPath returns the temp file's path directly.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        byte[] sent = got(2, Contract.ImageChatContract.class).ImgData;
        Bitmap out = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(800, out.getWidth());
        assertEquals(600, out.getHeight());
        // The own row shows the image 600 pixels wide; the friend's 300 x 200 image below is shown
        // at its own 300.
        assertSavedAndShown(0, R.id.to_image, 600);

        Contract.ImageChatContract image = new Contract.ImageChatContract();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        image.ImgData = bytes.toByteArray();
        image.SpeakerID = FRIEND;
        image.ListenerID = ME;
        friend.sendBlob(ME, 2, CommonHelper.getBytes4JsonObject(image), 2 * 1024);
        waitFor(() -> list().getCount() == 3);
        ImageView shown = assertSavedAndShown(1, R.id.from_image, 300);

        shown.performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
    }

    private ImageView assertSavedAndShown(int i, int id, int width) {
        String path = talk().get(i).imageUrl;
        // Both sent and received images are saved under /sdcard/mivetec_esf/img/, and the file
        // must exist.
        assertTrue(path, path.startsWith("/sdcard/mivetec_esf/img/") && new File(path).exists());
        ImageView view = row(i, id);
        // Picasso's dispatcher batches its results 200 ms apart on Robolectric's clock.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
        });
        // Rounded corners: the corner pixel is left transparent.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // >>> 24 keeps the alpha byte: 0 at the corner pixel, which lies outside the rounded
        // rectangle, and 255 at the middle ten pixels down, inside it.
        assertEquals(0, shown.getPixel(0, 0) >>> 24);
        assertEquals(255, shown.getPixel(width / 2, 10) >>> 24);
        return view;
    }

    @Test
    public void ownAndFriendsRecallLeaveTheConversation() throws Exception {
        openChat();
        type("撤回我");
        String guid = got(1, Contract.BaseChatContract.class).Guid;
        // A long press on the own message opens a dialog whose positive button sends the recall.
        row(0, R.id.to_content).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The recall reaches the friend as type 3 carrying the recalled message's Guid.
        assertEquals(guid, got(3, Contract.BaseChatContract.class).Guid);
        // Only the header row is left, and the cache's conversation is empty.
        waitFor(() -> list().getCount() == 1);
        assertTrue(talk().isEmpty());

        Contract.EmotionTextChatContract text = new Contract.EmotionTextChatContract();
        text.Guid = "g1";
        friendSays(1, text);
        waitFor(() -> list().getCount() == 2);
        Contract.BaseChatContract recall = new Contract.BaseChatContract();
        recall.Guid = "g1";
        // The friend's recall names the Guid of its earlier message, which takes that message out
        // of the app's list.
        friendSays(3, recall);
        waitFor(() -> list().getCount() == 1);
        assertTrue(talk().isEmpty());
    }
}
