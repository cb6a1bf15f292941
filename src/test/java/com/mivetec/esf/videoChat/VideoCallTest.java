/*
 * Tests video calls between the logged-in app and FRIEND, who takes part through a second engine
 * and a MultimediaManager of their own. The friend sends custom messages to ME: type 5 asks for a
 * call, type 6 answers with a first byte of 1 to accept or 0 to refuse, type 7 hangs up, and type
 * 9 reports busy. next takes what the friend received in arrival order and checks its type, so the
 * order of the calls to next must match the order in which the app sends. incoming and outgoing
 * open the call screen from either side, waitForTimer waits until the call is connected, and
 * endsWith checks the toast shown when the call screen finishes.
 */
package com.mivetec.esf.videoChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mivetec.esf.videoChat.activity.ChatActivity;
import com.mivetec.esf.videoChat.activity.VideoCallActivity;
import com.mivetec.esframework.core.IRapidPassiveEngine;
import com.mivetec.omcs.MultimediaManager;
import com.mivetec.omcs.MultimediaManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Video calls between the app and the friend, with the call ring. */
public class VideoCallTest extends AppTestBase {
    private MainActivity main;
    private IRapidPassiveEngine friend;
    /**
     * Intent that the app starts for an incoming call; it is set inside the waitFor lambda in
     * incoming and then used to launch the screen.
     */
    private Intent started;
    /** The friend's OMCS side, which the app's connectors reach; held, as its logon ends when it is collected. */
    private final MultimediaManager friendMedia = new MultimediaManager();

    @Before
    public void setUp() throws Exception {
        main = login();
        friend = logOn(FRIEND);
        // Logs the friend's media side on to the OMCS port under FRIEND, so the app's media
        // connectors have a peer to reach.
        friendMedia.initialize(FRIEND, "1", app.getString(R.string.h5_login_url), port("omcs_port"), app);
    }

    private void send(int type, byte[] info) {
        friend.getCustomizeOutter().send(ME, type, info);
    }

    /** Takes what the friend got next, which must be of this type; returns the info's first byte, -1 for none. */
    private int next(int type) {
        // What the friend receives arrives asynchronously, so wait before taking the oldest entry.
        waitFor(() -> !friendGot.isEmpty());
        Object[] got = friendGot.remove(0);
        assertEquals(type, got[0]);
        // Returns the code of the first char, so info whose first char has code 1 gives 1, and
        // info that is null gives -1.
        return got[1] == null ? -1 : ((String) got[1]).charAt(0);
    }

    private static void waitForTimer(Activity call) {
        // The call timer appears only once the call is connected.
        waitFor(() -> call.findViewById(R.id.call_time).getVisibility() == View.VISIBLE);
    }

    private VideoCallActivity incoming() {
        send(5, null);
        // The assignment in the lambda keeps the intent that the waitFor saw.
        waitFor(() -> (started = nextStarted(main)) != null);
        VideoCallActivity call = launch(VideoCallActivity.class, started);
        assertEquals(View.VISIBLE, call.findViewById(R.id.coming_call_layout).getVisibility());
        // The call ring plays in a loop until the call is answered or refused.
        assertTrue(app.callingPlayer.isPlaying() && app.callingPlayer.isLooping());
        return call;
    }

    private VideoCallActivity outgoing(Activity chat) {
        chat.findViewById(R.id.btn_video).performClick();
        VideoCallActivity call = (VideoCallActivity) launchNext(chat);
        // Receiving a type 5 message shows the app sent the call request.
        next(5);
        return call;
    }

    private static void endsWith(Activity call, String toast) {
        waitFor(call::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calleeAnswersIsBusyInTheCallHangsUpAndRefuses() {
        VideoCallActivity call = incoming();
        call.findViewById(R.id.answer_Butn).performClick();
        // Answering sends type 6 with a first byte of 1.
        assertEquals(1, next(6));
        waitForTimer(call);
        // The ring player is released to null once the call is answered.
        assertNull(app.callingPlayer);

        View switchCamera = call.findViewById(R.id.iv_switch_camera);
        switchCamera.performClick();
        // Each click switches the camera index between 0 and 1.
        assertEquals(0, MultimediaManagerFactory.GetSingleton().getCameraDeviceIndex());
        switchCamera.performClick();
        assertEquals(1, MultimediaManagerFactory.GetSingleton().getCameraDeviceIndex());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = call.getComponentName();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Makes the call screen the top activity of the running task while a second call request
        // arrives.
        shadowOf(am).setTasks(Collections.singletonList(task));
        send(5, null);
        // While in a call, the app replies busy (type 9) and opens no second call screen.
        next(9);
        shadowOf(am).setTasks(Collections.emptyList());
        assertNull(nextStarted(main));

        call.findViewById(R.id.hungup_Butn).performClick();
        // Hanging up sends type 7 and finishes the screen.
        next(7);
        assertTrue(call.isFinishing());

        call = incoming();
        call.findViewById(R.id.refuse_Butn).performClick();
        // Refusing sends type 6 with a first byte of 0 and also releases the ring player.
        assertEquals(0, next(6));
        assertTrue(call.isFinishing());
        assertNull(app.callingPlayer);
    }

    @Test
    public void callerScreenEndsWithThePeersAnswer() {
        ChatActivity.startUp(main, FRIEND);
        Activity chat = launchNext(main);
        VideoCallActivity call = outgoing(chat);
        // The peer accepts, so the caller's timer starts.
        send(6, new byte[]{1});
        waitForTimer(call);
        send(7, null);
        endsWith(call, "对方已挂断");

        call = outgoing(chat);
        send(6, new byte[]{0});
        endsWith(call, "对方已拒绝");
        call = outgoing(chat);
        send(9, null);
        endsWith(call, "对方忙线中");
        call = outgoing(chat);
        // The friend going offline ends the pending call with the offline toast.
        friend.close();
        endsWith(call, "对方已下线，视频中断");
    }
}
