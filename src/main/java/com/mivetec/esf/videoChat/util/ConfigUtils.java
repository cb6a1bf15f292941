package com.mivetec.esf.videoChat.util;

public class ConfigUtils {
    /**
     * Both paths are absolute and end in a slash, so a file name can be appended directly.
     */
    public static final String SDImageCachePath = "/sdcard/mivetec_esf/img/";
    public static final String SDFileSavePath = "/sdcard/mivetec_esf/file/";


    /**
     * Passes both paths to the esbasic FileHelper.ensureDirectoryExist.
     */
    public static void initialize() {
        com.mivetec.esbasic.helpers.FileHelper.ensureDirectoryExist(SDImageCachePath);
        com.mivetec.esbasic.helpers.FileHelper.ensureDirectoryExist(SDFileSavePath);
    }
}
