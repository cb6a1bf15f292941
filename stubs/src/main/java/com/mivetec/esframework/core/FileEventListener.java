// Stand-in for the ESFramework client library: file transfer notices.
package com.mivetec.esframework.core;

import com.mivetec.esframework.common.TransferingProject;

public interface FileEventListener {
    enum FileTransDisrupttedType {
        ActiveCancel, DestCancel, Interrupted
    }

    void fileRequestReceived(TransferingProject transferingProject);

    void fileResponseReceived(TransferingProject transferingProject, boolean isAccept);

    void fileTransStarted(TransferingProject transferingProject);

    void fileResumedTransStarted(TransferingProject transferingProject);

    void fileSendedProgress(String projectID, long totalSize, long transfered);

    void fileTransDisruptted(String projectId, FileTransDisrupttedType disrupttedType, String cause);

    void fileTransCompleted(String projectID);
}
