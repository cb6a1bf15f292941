/*
 * Drops and restarts the in-process server after logging on, and waits for the app's toasts about
 * losing and regaining the connection.
 */
package com.mivetec.esf.videoChat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.showedToast;

import org.junit.Test;

/** Connection notices. */
public class ConnectionTest extends AppTestBase {
    @Test
    public void serverDropAndReturnShowNotices() throws Exception {
        login();
        stopServer();
        waitFor(() -> showedToast("网络异常，连接断开"));
        startServer();
        waitFor(() -> showedToast("重连成功"));
        // showedToast searches every toast shown so far, so this notice needs no wait once the
        // success toast has appeared.
        assertTrue(showedToast("开始重连已经连接"));
        assertTrue(app.getEngine().connected());
    }
}
