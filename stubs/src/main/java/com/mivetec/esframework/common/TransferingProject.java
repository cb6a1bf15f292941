// Stand-in for the ESFramework client library: one file transfer, as each side's engine keeps it.
package com.mivetec.esframework.common;

public class TransferingProject {
    private final String projectId, fileName, sender, destUserID, comment;
    private final long fileSize;
    private volatile long transferSize;
    private volatile String localSavePath;

    public TransferingProject(String projectId, String fileName, long fileSize, String sender,
                              String destUserID, String localSavePath, String comment) {
        this.projectId = projectId;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.sender = sender;
        this.destUserID = destUserID;
        this.localSavePath = localSavePath;
        this.comment = comment;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getTransferSize() {
        return transferSize;
    }

    public void setTransferSize(long transferSize) {
        this.transferSize = transferSize;
    }

    /** The file's own path on the sender; on the receiver "" until accepted, then the save path. */
    public String getLocalSavePath() {
        return localSavePath;
    }

    public void setLocalSavePath(String localSavePath) {
        this.localSavePath = localSavePath;
    }

    public String getSender() {
        return sender;
    }

    public String getDestUserID() {
        return destUserID;
    }

    public String getComment() {
        return comment;
    }
}
