/*
 * Builds each screen with Robolectric, runs the main looper's queued work, then prints the
 * screen's class, its title, every visible non-empty text and the latest toast. launch starts from
 * the package's launcher intent. With a user given, it fills the login form, clicks, prints the
 * login screen again and builds the screen that the click started.
 */
package com.mivetec.esf.videoChat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, against the running stand-in server (README): Robolectric
 * creates the application and the manifest's launcher activity, and the texts that screen shows are
 * printed. With -Duser=ID the user types that ID and presses 登录, and the next screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Context context = OrayApplication.getInstance();
        // The launcher intent names the launcher activity's class in its component, which start
        // needs to build it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = start(intent);
        String user = System.getProperty("user");
        if (user != null) {
            ((TextView) activity.findViewById(R.id.et_username).findViewById(R.id.et_content)).setText(user);
            activity.findViewById(R.id.login_btn).performClick();
            // Printed again before the next screen, so any text the login screen shows after the
            // click is seen.
            print(activity.getWindow().getDecorView());
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component name no activity of this app and cannot be built by
            // class name, so they are skipped.
            while (next != null && next.getComponent() == null)
                next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                Thread.sleep(500);
                start(next);
            }
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs what was posted to the main looper during startup, so its effects are printed too.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        return activity;
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so the walk stops there; e.g. a GONE panel
        // prints none of its texts.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
