/*
 * Makes this ProgressBar horizontal by passing the platform's horizontal style as its default
 * attribute, so layouts need not set it.
 */
package com.mivetec.esf.videoChat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal ProgressBar.
 */
public class MyProgress extends ProgressBar {
    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
