// Stand-in for the esbasic Android utilities.
package com.mivetec.esbasic.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;

import java.util.List;

public class AndroidUtil {
    /** Whether the activity named className is on top of this app's task. */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && className.equals(tasks.get(0).topActivity.getClassName());
    }

    public static void OpenSpeaker(Context context) {
        audio(context).setSpeakerphoneOn(true);
    }

    /** Turns the speakerphone off and sets the call volume to volume. */
    public static void CloseSpeaker(Context context, int volume) {
        AudioManager am = audio(context);
        am.setSpeakerphoneOn(false);
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
    }

    public static int getCurrentVolume(Context context) {
        return audio(context).getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
