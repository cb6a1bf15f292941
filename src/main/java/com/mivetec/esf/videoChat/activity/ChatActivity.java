/*
 * Shows one conversation and sends what the user types or picks. onCreate reads the friend's ID
 * from the intent that startUp builds and marks it in the cache. It then makes sure the cache
 * holds a list for that friend, binds ChatLVAdapter to that list and registers for EventBus;
 * onDestroy clears the mark and the registration. Sending goes through OrayApplication, and the
 * EventBus handlers redraw the rows or update file progress. Taps on image and file rows open them
 * in another app.
 */
package com.mivetec.esf.videoChat.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mivetec.esbasic.helpers.StringHelper;
import com.mivetec.esf.videoChat.ClientGlobalCache;
import com.mivetec.esf.videoChat.OrayApplication;
import com.mivetec.esf.videoChat.R;
import com.mivetec.esf.videoChat.adapter.ChatLVAdapter;
import com.mivetec.esf.videoChat.model.ChatEvent;
import com.mivetec.esf.videoChat.model.ChatInfo;
import com.mivetec.esf.videoChat.model.FileEvent;
import com.mivetec.esf.videoChat.model.IAdapterEventCallback;
import com.mivetec.esf.videoChat.model.RecallMsgEvent;
import com.mivetec.esf.videoChat.util.ToastUtils;
import com.mivetec.esf.videoChat.view.DropdownListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * The conversation with one friend. It shows the conversation's list in ClientGlobalCache, which
 * OrayApplication fills, and redraws on the events that OrayApplication posts.
 */
public class ChatActivity extends Activity implements IAdapterEventCallback {
    /**
     * Request codes that onActivityResult uses to tell an image pick from a file pick, so the two
     * must differ.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_FILE = 2;

    /**
     * Extra key under which startUp stores the friend's ID and onCreate reads it back.
     */
    final static String FriendID = "FriendID";

    private String friendID;
    private EditText et_message;
    private DropdownListView listView;
    private ChatLVAdapter adapter;

    public static void startUp(Context context, String userID) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(FriendID, userID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        friendID = getIntent().getStringExtra(FriendID);
        // Marks this friend as the open conversation in the cache; onDestroy sets it back to the
        // empty string.
        ClientGlobalCache.getInstance().TALKINGUSER = friendID;
        ((TextView) findViewById(R.id.tv_title)).setText(friendID);
        et_message = findViewById(R.id.et_message);
        listView = findViewById(R.id.lv_chat);

        // Adds nothing, but creates the conversation's list in the cache when there is none yet.
        ClientGlobalCache.getInstance().insertToChatInfos(friendID, -1, new ArrayList<ChatInfo>());
        adapter = new ChatLVAdapter(this, ClientGlobalCache.getInstance().getChatInfos(friendID), listView, this);
        listView.setAdapter(adapter);
        // Scrolls to the last row. The count includes DropdownListView's header row, so with 3
        // messages it is 4 and index 3 is the newest message; with no messages it selects the
        // header.
        listView.setSelection(listView.getCount() - 1);

        // EventBus throws when the same object registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClientGlobalCache.getInstance().TALKINGUSER = "";
        // Without this the bus would keep delivering events to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    public void send(View view) {
        String text = et_message.getText().toString();
        // An empty or null text sends nothing.
        if (StringHelper.isNullOrEmpty(text))
            return;
        // The box is cleared only when sendChatMessage returns a result; a null result, as when
        // the engine is not connected, keeps the typed text for another try.
        if (OrayApplication.getInstance().sendChatMessage(friendID, text) != null)
            et_message.setText("");
    }

    public void chooseImage(View view) {
        choose("image/*", REQUEST_IMAGE);
    }

    public void chooseFile(View view) {
        choose("*/*", REQUEST_FILE);
    }

    private void choose(String type, int requestCode) {
        // ACTION_GET_CONTENT lets the user pick from any provider whose content matches the MIME
        // type; the pick comes back to onActivityResult with requestCode.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, sends nothing.
        if (resultCode != RESULT_OK || data == null)
            return;
        // Both send calls take a file path, so the picked Uri is resolved first.
        String path = getPath(data.getData());
        if (requestCode == REQUEST_IMAGE)
            OrayApplication.getInstance().sendImage(friendID, path);
        else if (requestCode == REQUEST_FILE)
            OrayApplication.getInstance().sendFile(friendID, path);
    }

    /**
     * A file: Uri carries the path; a content: Uri has it in the media store's DATA column.
     */
    private String getPath(Uri uri) {
        // e.g. Uri.fromFile of /tmp/a.jpg gives /tmp/a.jpg with no query.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        // try-with-resources closes the cursor on every path; null is returned when the query
        // gives no cursor or no row.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        }
        return null;
    }

    public void videoCall(View view) {
        VideoCallActivity.startUp(this, friendID);
    }

    public void onEventMainThread(ChatEvent event) {
        // The other party: the listener when the current user sent the message, otherwise the
        // speaker.
        String talkingID = event.sourceID.equals(ClientGlobalCache.getInstance().getCurrentUserID()) ? event.listenerID : event.sourceID;
        // Events of other conversations are ignored. e.g. with user 10000 viewing friend 20000, a
        // message from 20000 to 10000 gives talkingID 20000 and redraws, while one from 30000 does
        // not.
        if (!friendID.equals(talkingID))
            return;
        adapter.notifyDataSetChanged();
        // Keeps the newest message in view after each redraw.
        listView.setSelection(listView.getCount() - 1);
    }

    public void onEventMainThread(FileEvent event) {
        // Every file event updates its row's progress; the whole list is redrawn only on
        // completion, so the row's final state is drawn.
        adapter.updateProcess(event);
        if (event.Type == FileEvent.FILE_COMPLETED)
            adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(RecallMsgEvent event) {
        // The event's conversation is not checked; the list is redrawn for any recall.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecallMessageClicked(ChatInfo message) {
        // Sends the recall of that message to the friend; this method changes no rows itself.
        OrayApplication.getInstance().sendRecallMsg(friendID, message.getBaseChatContract());
    }

    @Override
    public void onImageClicked(ChatInfo chatInfo) {
        view(chatInfo.imageUrl, "image/*");
    }

    @Override
    public void onFileClicked(ChatInfo chatInfo) {
        String path = chatInfo.fileMessage.filePath;
        // Taken by hand: MimeTypeMap.getFileExtensionFromUrl gives "" for names with Chinese or spaces.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        view(path, type == null ? "*/*" : type);
    }

    /**
     * Opens the file in the system's viewer through FileProvider, since file: Uris are refused.
     */
    private void view(String path, String type) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority.
        Uri uri = FileProvider.getUriForFile(this, "com.mivetec.esf.videoChat.fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // Lets the chosen viewer read this content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // With no app for this type, a toast is shown instead of letting
            // ActivityNotFoundException end the activity.
            ToastUtils.showShort(this, "没有可以打开此文件的应用");
        }
    }
}
