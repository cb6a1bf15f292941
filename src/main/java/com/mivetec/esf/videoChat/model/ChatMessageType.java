/*
 * Chat message kinds as carried in Contract.BaseChatContract, each paired with an integer code.
 */
package com.mivetec.esf.videoChat.model;

public enum ChatMessageType {
    None(0),
    /// <summary>
    /// 表情、文本
    /// </summary>
    TextEmotion(1),
    Image(2),
    File(3),
    Card(4),
    Snap(5);

    private int type;
    private ChatMessageType(int type) {
        this.type = type;
    }

    /**
     * Scans every constant and returns the one whose code matches, or null for an unknown code.
     * For example, 3 gives File and 9 gives null.
     */
    public static ChatMessageType getContractTypeByCode(int type) {
        ChatMessageType contractType = null;
        for (ChatMessageType contractTypeTemp : ChatMessageType.values()) {
            if (contractTypeTemp.getType() == type) {
                contractType = contractTypeTemp;
            }
        }
        return contractType;
    }

    public int getType() {
        return type;
    }
}
