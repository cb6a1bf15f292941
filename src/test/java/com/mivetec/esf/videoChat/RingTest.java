package com.mivetec.esf.videoChat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.mivetec.esframework.core.IRapidPassiveEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The message ring sounds at most once in 2 s (the call ring: VideoCallTest). */
public class RingTest extends AppTestBase {
    @Test
    public void messageRingIsThrottled() throws Exception {
        login();
        IRapidPassiveEngine friend = logOn(FRIEND);
        ShadowMediaPlayer ring = shadowOf(app.ringPlayer);
        say(friend, 1);
        waitFor(() -> ring.getState() == State.STARTED);
        app.ringPlayer.pause();
        // The third message is handled after the second one's ring, on the same engine thread.
        say(friend, 2);
        waitFor(() -> ClientGlobalCache.getInstance().getChatInfos(FRIEND).size() == 3);
        assertEquals(State.PAUSED, ring.getState());
    }

    private static void say(IRapidPassiveEngine friend, int times) {
        for (int i = 0; i < times; i++)
            friend.getCustomizeOutter().send(ME, 1, ("{\"SpeakerID\":\"" + FRIEND + "\"}").getBytes());
    }
}
