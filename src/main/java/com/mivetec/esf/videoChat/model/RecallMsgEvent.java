/*
 * Carries the contract of a chat message to be recalled.
 */
package com.mivetec.esf.videoChat.model;

public class RecallMsgEvent {
    public RecallMsgEvent(Contract.BaseChatContract chatContract) {
        this.chatContract = chatContract;
    }

    public Contract.BaseChatContract chatContract;
}
