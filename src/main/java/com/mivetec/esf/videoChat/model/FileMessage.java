package com.mivetec.esf.videoChat.model;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileMessage implements Serializable {
    public String filePath;
    public String fileName;
    public int fileSize;
    public int transferSize;
    public String projectId;

    /**
     * The file is opened read-only, just to read its size. On any failure, a missing file
     * included, the exception is printed and all fields stay null or 0, filePath included.
     */
    public FileMessage(String filePath) {
        try {
            File f = new File(filePath);
            RandomAccessFile raf = new RandomAccessFile(f, "r");
            this.filePath = filePath;
            this.fileName = f.getName();
            // Cast to int: a 3 GiB file wraps to a negative size.
            this.fileSize = (int) raf.length();
            raf.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public FileMessage(String filePath, String fileName, int fileSize, int transferSize, String projectId) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.transferSize = transferSize;
        this.projectId = projectId;
    }

    /**
     * transferSize stays 0 and projectId null.
     */
    public FileMessage(String filePath, String fileName, int fileSize) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }
}
