/*
 * Starts an activity of a given class from any Context, either plainly or with an action,
 * categories and flags.
 */
package com.mivetec.esf.videoChat.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {
    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * Both arrays must be non-null; empty ones add nothing, and each flag is OR-ed into the
     * intent's flags.
     */
    public static void startActivity(Context context, Class<?> cls, String action, String[] categories, int[] flags) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        for (String category : categories) {
            intent.addCategory(category);
        }
        for (int flag : flags) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }
}
