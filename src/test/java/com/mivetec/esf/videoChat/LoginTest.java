/*
 * Tests logging in: success leaves the engine connected and the cache holding ME as the current
 * user, an empty password shows its error under the form, and an unreachable server shows an error
 * and starts no activity.
 */
package com.mivetec.esf.videoChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mivetec.esf.videoChat.activity.LoginActivity;

import org.junit.Test;

/** Log in. */
public class LoginTest extends AppTestBase {
    @Test
    public void loginOpensMainActivityLoggedOnToBothServers() {
        login();
        assertTrue(app.getEngine().connected());
        assertEquals(ME, ClientGlobalCache.getInstance().getCurrentUserID());
    }

    @Test
    public void emptyFieldAndMissingServerShowTheirErrors() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        TextView tips = login.findViewById(R.id.tv_error_tips);
        field(login, R.id.et_password).setText("");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("密码不能为空！", tips.getText().toString());

        field(login, R.id.et_password).setText("1");
        // The server is down only for this one click, and the finally block restarts it even if
        // the click throws.
        stopServer();
        try {
            login.findViewById(R.id.login_btn).performClick();
        } finally {
            startServer();
        }
        // The actual text is passed as the assertion message, so a failure shows what was
        // displayed.
        assertTrue(tips.getText().toString(), tips.getText().toString().startsWith("登录ESF失败："));
        assertEquals(null, nextStarted(login));
    }
}
