/*
 * Callbacks for taps on a chat row's image, file or recall action, each passing the row's
 * ChatInfo.
 */
package com.mivetec.esf.videoChat.model;

public interface IAdapterEventCallback {
    void onImageClicked(ChatInfo chatInfo);
    void onFileClicked(ChatInfo chatInfo);
    void onRecallMessageClicked(ChatInfo message);
}
