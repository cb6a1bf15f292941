// Stand-in for the OMCS remote video view: a plain SurfaceView, nothing is drawn on it.
package com.mivetec.omcs.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class OMCSSurfaceView extends SurfaceView {
    public OMCSSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
