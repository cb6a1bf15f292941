/*
 * A serializable call-signalling event naming the target user, the media type, the negotiation
 * step (CommunicateType), an integer message type and a tag.
 */
package com.mivetec.esf.videoChat.model;

import java.io.Serializable;

public class CallEvent implements Serializable {
    public String target;
    public CommunicateMediaType mediaType;
    public CommunicateType communicateType;
    public int messageType;
    public String Tag;

    public CallEvent(String destUserID, int messageType, CommunicateMediaType mediaType, CommunicateType communicateType, String tag) {
        this.target = destUserID;
        this.mediaType = mediaType;
        this.communicateType = communicateType;
        this.messageType = messageType;
        this.Tag = tag;
    }


    /**
     * Returns target, which holds the destUserID given to the constructor.
     */
    public String getTagetLoginID() {
        return this.target;
    }

}
