/*
 * Integer codes 0 to 9 for kinds of chat, recall, sync and video-call messages; each value is
 * distinct, so one code identifies one kind.
 */
package com.mivetec.esf.videoChat;

public class InformationTypes
{
    public static final int TextChat = 0;
    public static final int TextChat4Transit = 1;
    public static final int ImageChat = 2;
    public static final int RecallMsg = 3;
    public static final int ClientSyncCallServer = 4;
    public static final int VideoRequest = 5;
    public static final int VideoResult = 6;
    public static final int CloseVideo = 7;        //结束音视频请求
    public static final int NetReasonCloseVideo = 8;
    public static final int BusyLine = 9;          //忙线
}
