package com.mivetec.esf.videoChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mivetec.esf.videoChat.activity.LoginActivity;
import com.mivetec.esframework.core.ClientType;
import com.mivetec.esframework.core.ICustomizeHandler;
import com.mivetec.esframework.core.IRapidPassiveEngine;
import com.mivetec.esframework.core.RapidEngineFactory;
import com.mivetec.esframework.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the tests: the stand-in server runs in-process on the ports in strings.xml,
 * the app logs on as ME through its login screen, and a second stand-in engine is the friend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String ME = "10000";
    protected static final String FRIEND = "20000";
    private static StandInServer server;

    protected OrayApplication app;
    protected final List<IRapidPassiveEngine> engines = new ArrayList<>();
    protected final List<ActivityController<?>> controllers = new ArrayList<>();
    /** What the friend's handler got: {informationType, info as UTF-8 text}. */
    protected final List<Object[]> friendGot = new CopyOnWriteArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        app = OrayApplication.getInstance();
        if (server == null)
            startServer();
    }

    @After
    public void tearDownHost() {
        // Left queued, EventBus's main-thread poster would stay stuck for the later tests.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the test
            }
        }
        for (IRapidPassiveEngine engine : engines)
            engine.close();
        app.closeEngine();
        ClientGlobalCache.getInstance().clearCache();
    }

    protected static int port(String name) {
        OrayApplication app = OrayApplication.getInstance();
        return Integer.parseInt(app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName())));
    }

    protected static void startServer() throws Exception {
        server = new StandInServer(port("esframework_port"), port("omcs_port"));
        server.start();
    }

    protected static void stopServer() throws InterruptedException {
        server.stop();
        server = null;
    }

    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The next activity of this app that the given one started, past the permission prompt. */
    protected static Intent nextStarted(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Launches the next activity of this app that the given one started. */
    protected Activity launchNext(Activity from) {
        Intent next = nextStarted(from);
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static EditText field(Activity login, int includeId) {
        return (EditText) login.findViewById(includeId).findViewById(R.id.et_content);
    }

    /** Logs on as ME through the login screen and opens the MainActivity that it starts. */
    protected MainActivity login() {
        LoginActivity login = launch(LoginActivity.class, null);
        field(login, R.id.et_username).setText(ME);
        login.findViewById(R.id.login_btn).performClick();
        Activity next = launchNext(login);
        assertEquals(MainActivity.class, next.getClass());
        return (MainActivity) next;
    }

    /** Logs a stand-in engine on as userID; what its handler gets goes to friendGot. */
    protected IRapidPassiveEngine logOn(String userID) throws Exception {
        IRapidPassiveEngine engine = RapidEngineFactory.CreatePassiveEngine();
        engine.initialize(userID, "1", app.getString(R.string.h5_login_url), port("esframework_port"),
                new ICustomizeHandler() {
                    @Override
                    public void handleInformation(String sourceUserID, ClientType clientType, int informationType, byte[] info) {
                        friendGot.add(new Object[]{informationType, info == null ? null : new String(info, java.nio.charset.StandardCharsets.UTF_8)});
                    }

                    @Override
                    public byte[] handleQuery(String sourceUserID, ClientType clientType, int informationType, byte[] info) {
                        return null;
                    }
                }, null);
        engines.add(engine);
        return engine;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
