/*
 * Holds one request: its ID, an integer message type, a tag and a media type that defaults to
 * Video. getLoginID returns the request ID.
 */
package com.mivetec.esf.videoChat.model;

import java.io.Serializable;

public class RequestEvent implements Serializable {
    public int messageType;
    public String requestID;
    public String Tag;
    public CommunicateMediaType mediaType = CommunicateMediaType.Video;

    public RequestEvent(String requestID, int messageType, String tag) {
        this.requestID = requestID;
        this.messageType = messageType;
        this.Tag = tag;
    }

    public String getLoginID() {
        return requestID;
    }
}
