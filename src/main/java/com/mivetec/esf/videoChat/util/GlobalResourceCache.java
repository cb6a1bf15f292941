package com.mivetec.esf.videoChat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivetec.esbasic.models.FileType;
import com.mivetec.esf.videoChat.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps used by the lists, each decoded on first use and kept. initialize must run first.
 */
public class GlobalResourceCache {
    // In FileType's declaration order.
    private static final int[] FILE_TYPE_DRAWABLES = {R.drawable.file_image, R.drawable.file_audio,
            R.drawable.file_video, R.drawable.file_document, R.drawable.file_archive, R.drawable.file_other};

    private static GlobalResourceCache instance;

    private Context context;
    private Bitmap userHead;
    private Map<FileType, Bitmap> fileTypeBitmaps = new HashMap<>();
    private Map<String, Bitmap> emotions = new HashMap<>();

    public static GlobalResourceCache getInstance() {
        if (instance == null)
            instance = new GlobalResourceCache();

        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    /**
     * Every user has the same head image.
     */
    public Bitmap getUserHead4UserID(String userID) {
        if (userHead == null)
            userHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_head);
        return userHead;
    }

    public Bitmap getFileTypeBitmap(FileType fileType) {
        Bitmap bitmap = fileTypeBitmaps.get(fileType);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), FILE_TYPE_DRAWABLES[fileType.ordinal()]);
            fileTypeBitmaps.put(fileType, bitmap);
        }
        return bitmap;
    }

    /**
     * The emotion whose asset is named by the three-digit code, e.g. "001"; null when there is no
     * such asset.
     */
    public Bitmap getEmotion(String code) {
        Bitmap bitmap = emotions.get(code);
        if (bitmap == null) {
            try (InputStream inputStream = context.getAssets().open(code)) {
                bitmap = BitmapFactory.decodeStream(inputStream);
                emotions.put(code, bitmap);
            } catch (IOException e) {
                return null;
            }
        }
        return bitmap;
    }
}
