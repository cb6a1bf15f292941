// Stand-in for the OMCS local camera preview view: a SurfaceView passing its holder's events on.
package com.mivetec.omcs.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraSurfaceView2 extends SurfaceView implements SurfaceHolder.Callback {
    public interface SurfaceEventLister {
        void surfaceCreated(SurfaceHolder holder);

        void surfaceDestroyed(SurfaceHolder holder);

        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);
    }

    private SurfaceEventLister lister;

    public CameraSurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setSurfaceEventLister(SurfaceEventLister lister) {
        this.lister = lister;
    }

    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (lister != null)
            lister.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (lister != null)
            lister.surfaceDestroyed(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (lister != null)
            lister.surfaceChanged(holder, format, width, height);
    }
}
