/*
 * Classifies names and strings by their text alone: image and audio checks compare the lowercased
 * file name's ending against fixed extension lists, and the URL check looks at the string's start.
 * No file is opened or checked on disk.
 */
package com.mivetec.esf.videoChat.util;

import com.mivetec.esbasic.helpers.StringHelper;

public class FileHelper {
    /**
     * 根据文件后缀名判断是否为图片文件
     *
     */
    public static boolean isImgFile(String fileName) {
        String[] suffixNames = {".jpg", ".png", ".gif", ".jpeg", ".bmp"};
        return judgeFileName(fileName, suffixNames);
    }

    /**
     * 根据文件后缀名判断是否为音频文件
     *
     */
    public static boolean isAudioFile(String fileName) {
        String[] suffixNames = {".mp3", ".wma", ".wav"};
        return judgeFileName(fileName, suffixNames);
    }

    /**
     * 判断字符串是否是http或https
     *
     */
    public static boolean isHttpUrl(String url) {
        // Null or empty input returns false before toLowerCase can throw.
        if (StringHelper.isNullOrEmpty(url))
            return false;

        return url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https");
    }

    private static boolean judgeFileName(String fileName, String[] suffixNames) {
        // fileName must not be null, or toLowerCase throws. The extension lists must be lowercase
        // for the match to work.
        fileName = fileName.toLowerCase();
        for (String suffiexName : suffixNames) {
            // Only the name's ending counts, so "a.png.txt" does not; case is ignored.
            if (fileName.endsWith(suffiexName))
                return true;
        }
        return false;
    }
}
