// Stand-in for the esbasic file helper.
package com.mivetec.esbasic.helpers;

import android.graphics.Bitmap;

import com.mivetec.esbasic.models.FileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class FileHelper {
    // Extensions of Image, Audio, Video, Document and Archive, in FileType order.
    private static final String[] EXTENSIONS = {
            "jpg jpeg png gif bmp webp",
            "mp3 wav amr aac ogg m4a flac",
            "mp4 avi mov mkv 3gp wmv flv",
            "txt doc docx xls xlsx ppt pptx pdf",
            "zip rar 7z tar gz"};

    public static void ensureDirectoryExist(String dir) {
        new File(dir).mkdirs();
    }

    /** Writes the bitmap as JPEG, creating the folder first. */
    public static void saveBitmapToLocalPath(Bitmap bitmap, String path) {
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static FileType getFileType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (Arrays.asList(EXTENSIONS[i].split(" ")).contains(ext))
                return FileType.values()[i];
        }
        return FileType.Other;
    }

    /** e.g. "512B", "1.5KB", "2.3MB". */
    public static String getFileLengthString(long size) {
        if (size < 1024)
            return size + "B";
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        while (Math.round(value * 10) >= 10240 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return Math.round(value * 10) / 10.0 + units[i];
    }
}
