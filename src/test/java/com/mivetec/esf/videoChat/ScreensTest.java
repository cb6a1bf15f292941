/*
 * Tests the permission request that the login screen makes when it opens and the two tabs on the
 * main screen. click presses a tab, runs the main looper until it is idle, and reports four flags
 * in a fixed order, so each expected list reads as friend tab, friend list, function tab, function
 * list. The tab test runs its clicks on the logged-in main screen and again on a second
 * MainActivity after a recreate, so the tabs must still switch the lists once the screen is
 * rebuilt.
 */
package com.mivetec.esf.videoChat;

import static android.Manifest.permission.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivetec.esf.videoChat.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Permission prompt and tabs. */
public class ScreensTest extends AppTestBase {
    @Test
    public void loginScreenAsksForCameraMicrophoneAndStorage() {
        LoginActivity login = launch(LoginActivity.class, null);
        // assertArrayEquals compares by position, so the permissions must be requested in exactly
        // this order.
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                shadowOf(login).getLastRequestedPermission().requestedPermissions);
    }

    /** Clicks the tab; then: friend tab selected, friends shown, function tab selected, functions shown. */
    private static List<Boolean> click(MainActivity m, int tab) {
        m.findViewById(tab).performClick();
        // Lets posted UI work finish before isSelected and isShown are read.
        shadowOf(Looper.getMainLooper()).idle();
        return asList(m.findViewById(R.id.btn_friend).isSelected(), m.findViewById(R.id.lv_friend).isShown(),
                m.findViewById(R.id.btn_function).isSelected(), m.findViewById(R.id.lv_function).isShown());
    }

    @Test
    public void tabsSwitchTheListsAndShowTheSelectedOne() {
        MainActivity main = login();
        // After the function tab is clicked, the friend tab and list read false and the function
        // tab and list read true.
        assertEquals(asList(false, false, true, true), click(main, R.id.btn_function));
        assertEquals(asList(true, true, false, false), click(main, R.id.btn_friend));
        // Made again, as on a rotation, the screen still shows one list and the tabs switch it.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(again);
        // recreate destroys and rebuilds the activity, as a configuration change does.
        again.recreate();
        assertEquals(asList(false, false, true, true), click(again.get(), R.id.btn_function));
        assertEquals(asList(true, true, false, false), click(again.get(), R.id.btn_friend));
    }
}
