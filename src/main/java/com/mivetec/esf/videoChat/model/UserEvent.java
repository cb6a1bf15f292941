/*
 * Pairs a user ID with that user's connection state; the constructor sets both, and both fields
 * stay public and mutable.
 */
package com.mivetec.esf.videoChat.model;

/**
 * @param IsConnected:   当前用户是否连接，连接为true,断开为false
 */
public class UserEvent {
    public UserEvent(String userID, boolean isConnected) {
        this.UserID = userID;
        this.IsConnected = isConnected;
    }

    public String UserID;
    public boolean IsConnected;
}
