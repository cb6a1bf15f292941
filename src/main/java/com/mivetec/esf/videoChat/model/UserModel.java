/*
 * Holds per-user chat state: new-message flag starts false, LastSpeakTime starts at creation time,
 * LastWord starts null.
 */
package com.mivetec.esf.videoChat.model;

import java.util.Date;

public class UserModel {
    public UserModel(String userID) {
        this.UserID = userID;
    }

    public String UserID;
    public boolean HaveNewMsg = false;
    public Date LastSpeakTime = new Date();
    public String LastWord;
}
