/*
 * Holds one row for KeyValuePairAdpter: a key, a value, an optional icon resource and whether the
 * right-hand button shows.
 */
package com.mivetec.esf.videoChat.model;

public class KeyValuePairModel {
    public String Key;
    public String Value;
    /**
     * 0 means no icon; both constructors that take no resID leave it at 0.
     */
    public Integer ImageResourceID = 0;
    /**
     * Defaults to true, so the button shows unless a constructor is given false.
     */
    public boolean IsShowRigthBtn = true;
    public KeyValuePairModel(String key, String value) {
        this.Key = key;
        this.Value = value;
    }

    /***
     *
     * @param resID  图片id
     * @param key
     * @param value
     */
    public KeyValuePairModel(int resID, String key, String value) {
        this.Key = key;
        this.Value = value;
        this.ImageResourceID = resID;
    }

    /***

     * @param key
     * @param value
     * @param isShowRiggthBtn
     */
    public KeyValuePairModel(String key, String value,boolean isShowRiggthBtn) {
        this.Key = key;
        this.Value = value;
        this.IsShowRigthBtn = isShowRiggthBtn;
    }


    public KeyValuePairModel(int resID, String key, String value,boolean isShowRiggthBtn) {
        this.Key = key;
        this.Value = value;
        this.IsShowRigthBtn = isShowRiggthBtn;
        this.ImageResourceID = resID;
    }
}
