// Stand-in for the esbasic dialog helper.
package com.mivetec.esbasic.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
    public static void showDialog(Context context, String title, String message,
                                  String okText, DialogInterface.OnClickListener okListener,
                                  String cancelText, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }
}
