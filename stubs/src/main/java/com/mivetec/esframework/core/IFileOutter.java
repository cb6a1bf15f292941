// Stand-in for the ESFramework client library: the engine's file transfer part.
package com.mivetec.esframework.core;

import com.mivetec.esframework.common.TransferingProject;

public interface IFileOutter {
    void setFileEventListener(FileEventListener listener);

    /** Offers the file to destUserID and returns the new project's ID. */
    String beginSendFile(String destUserID, String filePath, String comment);

    TransferingProject getTransferingProject(String projectID);

    void beginReceiveFile(String projectID, String savePath);

    void cancelTransfering(String projectID);
}
