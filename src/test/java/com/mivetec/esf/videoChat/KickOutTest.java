/*
 * Tests kicking another user out from the function screen, and the app's handling of being kicked
 * out by another user or pushed out by a second logon of the same account. A second engine logged
 * on as FRIEND acts as the other user, and its listener records when it is kicked out. The last
 * two tests share assertBackAtLogin, which waits for the toast and then checks that the engine was
 * dropped and that the login screen was started as a fresh launcher task.
 */
package com.mivetec.esf.videoChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivetec.esf.videoChat.activity.KickOutActivity;
import com.mivetec.esf.videoChat.activity.LoginActivity;
import com.mivetec.esframework.core.BasicEventListener;
import com.mivetec.esframework.core.ClientType;
import com.mivetec.esframework.core.IRapidPassiveEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Kick out, being kicked out, being pushed out. */
public class KickOutTest extends AppTestBase {
    @Test
    public void kickOutSendsTheNamedUserOffline() throws Exception {
        MainActivity main = login();
        IRapidPassiveEngine friend = logOn(FRIEND);
        // One-element array, so the anonymous listener can set the flag while the variable stays
        // effectively final.
        boolean[] kicked = {false};
        // Registered before any click, so a kick-out that arrives early still sets the flag.
        friend.getBasicOutter().addBasicEventListener(new BasicEventListener() {
            public void beingPushedOut() {}
            public void beingKickedOut() { kicked[0] = true; }
            public void myDeviceOnline(ClientType t) {}
            public void myDeviceOffline(ClientType t) {}
        });
        main.findViewById(R.id.btn_function).performClick();
        ((ListView) main.findViewById(R.id.lv_function)).performItemClick(null, 1, 1);
        KickOutActivity kick = (KickOutActivity) launchNext(main);
        EditText id = kick.findViewById(R.id.et_userid);
        ArrayList<View> button = new ArrayList<>();
        // The button is found by its label, so a change to that text breaks the lookup.
        kick.getWindow().getDecorView().findViewsWithText(button, "踢出", View.FIND_VIEWS_WITH_TEXT);

        button.get(0).performClick();
        assertEquals("账号不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
        id.setText(ME);
        button.get(0).performClick();
        assertEquals("不能踢出当前用户", ShadowToast.getTextOfLatestToast());
        id.setText(FRIEND);
        button.get(0).performClick();
        assertEquals("踢人成功", ShadowToast.getTextOfLatestToast());
        // The kick reaches the friend's engine asynchronously, so the test waits for the callback
        // before checking the connection.
        waitFor(() -> kicked[0]);
        assertFalse(friend.connected());
    }

    @Test
    public void beingKickedOutReturnsToLogin() throws Exception {
        login();
        logOn(FRIEND).getBasicOutter().kickOut(ME);
        assertBackAtLogin("被其他用户踢出，下线");
    }

    @Test
    public void beingPushedOutReturnsToLogin() throws Exception {
        login();
        // A second logon under ME pushes out the app's own logon.
        logOn(ME);
        assertBackAtLogin("账号在别处登录，下线");
    }

    private void assertBackAtLogin(String toast) {
        waitFor(() -> ShadowToast.showedToast(toast));
        assertNull(app.getEngine());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        // Compared with equals, so any extra intent flag also fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }
}
