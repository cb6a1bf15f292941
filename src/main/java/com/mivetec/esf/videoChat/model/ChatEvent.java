/*
 * Wraps one chat message record as an event, copying its type, speaker and listener and building a
 * ChatInfo view model from it.
 */
package com.mivetec.esf.videoChat.model;

import java.util.Date;

public class ChatEvent {
    public ChatEvent() {
    }
    /**
     * chatMessageRecord must be non-null, because its fields are read directly.
     */
    public ChatEvent(Contract.BaseChatContract chatMessageRecord) {
        this.chatMessageRecord = chatMessageRecord;
        this.type = chatMessageRecord.ChatMessageType_2;
        this.sourceID = chatMessageRecord.SpeakerID;
        this.listenerID = chatMessageRecord.ListenerID;
        this.chatInfo = new ChatInfo(chatMessageRecord);
    }
    public Contract.BaseChatContract chatMessageRecord;
    public ChatMessageType type;
    public String sourceID;
    public String listenerID;
    public boolean isSystemMsg = false;
    /**
     * This is when the event object was created, not the record's MessageTime.
     */
    public Date occurrenceTime = new Date();
    public ChatInfo chatInfo;

    @Override
    public String toString() {
        // The no-argument instance has no record and yields an empty string. Otherwise the
        // record's subclass decides: text content, or a fixed placeholder for images and files.
        if (this.chatMessageRecord == null)
            return "";
        return this.chatMessageRecord.toString();
    }
}
