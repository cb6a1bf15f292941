// Stand-in for the esbasic image helper.
package com.mivetec.esbasic.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import java.io.ByteArrayOutputStream;

public class ImageHelper {
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The bitmap's size shrunk, aspect kept, so that its longer side is at most max. */
    public static Size getZoomSize(Bitmap bitmap, int max) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= max)
            return new Size(width, height);
        return new Size(Math.round((float) width * max / longer), Math.round((float) height * max / longer));
    }

    /** The bitmap scaled to width x height (filter: smooth scaling) as JPEG bytes. */
    public static byte[] getZoomImageToByteArray(Bitmap bitmap, int width, int height, boolean filter) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, filter);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static Bitmap byteArrayToBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
