/*
 * Describes one file-transfer occurrence. Type holds one of the constants below, and the remaining
 * fields are filled as that kind of event needs.
 */
package com.mivetec.esf.videoChat.model;

import com.mivetec.esframework.common.TransferingProject;
import com.mivetec.esframework.core.FileEventListener;

public class FileEvent {
    public FileEvent(int type) {
        Type = type;
    }

    public FileEvent(int type, boolean accpet) {
        Type = type;
        Accpet = accpet;
    }

    /**
     * Event codes 1 to 8 are distinct values; compare Type against them.
     */
    public final static int FILE_REQ = 1;//文件传输请求
    public final static int FILE_RESP = 2;
    public final static int FILE_PROCESS = 3;
    public final static int FILE_START = 4;
    public final static int FILE_RESUMED = 5;
    public final static int FILE_COMPLETED = 6;
    public final static int CANCEL_TRANSFERING = 7;
    public final static int FILE_TRANS_DISRUPPTTED = 8;

    public int Type;//事件常量标识
    public boolean Accpet;//是否允许传输
    public String FilePath;
    public String FileName;
    public long FileSize;
    public String ProjectId;
    public TransferingProject TransferingProject;
    public String Sender;
    /**
     * Defaults to true unless a producer sets it to false.
     */
    public boolean IsSendFile = true;
    public String Comment;
    public String Target;
    /**
     * An int, whereas FileSize is a long.
     */
    public int TransferSize;
    public FileEventListener.FileTransDisrupttedType DisrupttedType;
    public String Cause;
    public String Guid;
}
