package com.mivetec.esf.videoChat.util;

import android.graphics.BitmapFactory;
import android.util.Size;

public class BitmapUtil {
    /**
     * Reads only the image's header, so the pixels are never loaded.
     */
    public static Size getImgSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * The largest size with the same aspect that fits in maxWidth x maxHeight; a size that already
     * fits is returned unchanged.
     */
    public static Size getZoomSize(int width, int height, int maxWidth, int maxHeight) {
        if (width <= maxWidth && height <= maxHeight)
            return new Size(width, height);
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return new Size(Math.round(width * scale), Math.round(height * scale));
    }
}
