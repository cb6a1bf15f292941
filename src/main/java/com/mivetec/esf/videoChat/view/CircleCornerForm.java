/*
 * Rounds a loaded bitmap's corners for Picasso: the source is painted through a clamped shader
 * into a same-size rounded rectangle on a new ARGB bitmap, so the corners stay transparent.
 */
package com.mivetec.esf.videoChat.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's corners.
 */
public class CircleCornerForm implements Transformation {
    /**
     * Corner radius in the bitmap's pixels, used for both axes.
     */
    private static final float RADIUS = 20f;

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), RADIUS, RADIUS, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso caches transformed results under this key, so it must change whenever the output
        // does, e.g. with a new RADIUS.
        return "CircleCornerForm";
    }
}
