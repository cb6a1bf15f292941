/*
 * Holds the view model for one chat row, covering text, image, file and system messages. It can be
 * built from a received contract, from raw values or from a FileMessage, and getBaseChatContract
 * maps it back to a contract header. The type field uses the integer codes in ChatMessageTypes,
 * which differ from the ChatMessageType enum codes: Image is 1 here but 2 in the enum. The two
 * sets are converted only through the explicit mappings in this class.
 */
package com.mivetec.esf.videoChat.model;

import android.util.Size;

import com.mivetec.esf.videoChat.ClientGlobalCache;
import com.mivetec.esf.videoChat.OrayApplication;
import com.mivetec.esf.videoChat.model.Contract.BaseChatContract;
import com.mivetec.esf.videoChat.model.Contract.EmotionTextChatContract;
import com.mivetec.esf.videoChat.model.Contract.FileChatContract;
import com.mivetec.esf.videoChat.model.Contract.ImageChatContract;
import com.mivetec.esframework.common.TransferingProject;

import java.util.Date;

public class ChatInfo {
    public ChatInfo() { }

    /**
     * A system message: isSender is false, isSystemMsg is true, and type keeps its default of
     * TextAndEmotion.
     */
    public ChatInfo(String audienceID, String message) {
        this.content = message;
        this.isSender = false;
        this.audienceID = audienceID;
        this.isSystemMsg = true;
    }

    /**
     * message goes to imageUrl or content by chatMessageTypes and is dropped for other values;
     * type is Image for an image and stays 0 (text) otherwise.
     */
    public ChatInfo(String guid, String speakerID, String audienceID, String message, int chatMessageTypes) {
        this.guid = guid;
        // speakerID must be non-null, because equals is called on it.
        this.isSender = speakerID.equals(OrayApplication.getInstance().getCurrentUserID());
        this.audienceID = audienceID;
        this.speakerID = speakerID;
        if (chatMessageTypes == ChatMessageTypes.Image) {
            this.imageUrl = message;
            this.type = ChatMessageTypes.Image;
        } else if (chatMessageTypes == ChatMessageTypes.TextAndEmotion) {
            this.content = message;
        }
    }

    /**
     * The cast chosen must agree with ChatMessageType_2, or a ClassCastException is thrown. Card,
     * Snap and None leave type at TextAndEmotion and content at its default.
     */
    public ChatInfo(BaseChatContract chatMessageContract) {
        setBaseInfo(chatMessageContract);
        if (chatMessageContract.ChatMessageType_2 == ChatMessageType.TextEmotion) {
            EmotionTextChatContract emotionTextChatInfo = (EmotionTextChatContract) chatMessageContract;
            this.content = emotionTextChatInfo.ContentStr;
            this.type = ChatMessageTypes.TextAndEmotion;
        } else if (chatMessageContract.ChatMessageType_2 == ChatMessageType.Image) {
            ImageChatContract imageChatInfo = (ImageChatContract) chatMessageContract;
            this.imageUrl = imageChatInfo.ImgUrl;
            this.type = ChatMessageTypes.Image;
        } else if (chatMessageContract.ChatMessageType_2 == ChatMessageType.File) {
            FileChatContract fileChatInfo = (FileChatContract) chatMessageContract;
            this.fileMessage = fileChatInfo.FileMessage;
            this.type = ChatMessageTypes.File;
        }
    }


    public ChatInfo(TransferingProject tp) {
    }

    public ChatInfo(FileMessage fileMessage, String speakerID, String audienceID, String guid) {
        this.fileMessage = fileMessage;
        this.type = ChatMessageTypes.File;
        this.guid = guid;
        this.speakerID = speakerID;
        this.audienceID = audienceID;
        // Unlike the other constructors, this one takes the current user ID from
        // ClientGlobalCache.
        this.isSender = ClientGlobalCache.getInstance().getCurrentUserID().equals(speakerID);
    }

    private void setBaseInfo(BaseChatContract baseChatMessage) {
        this.guid = baseChatMessage.Guid;
        this.isSender = baseChatMessage.SpeakerID.equals(OrayApplication.getInstance().getCurrentUserID());
        this.speakerID = baseChatMessage.SpeakerID;
        this.audienceID = baseChatMessage.ListenerID;
    }

    /**
     * Returns a plain BaseChatContract holding only the IDs and the message type; content, image
     * URL and file are not copied. For example, type 1 (Image) maps to ChatMessageType.Image. A
     * type with no case, such as All, keeps the contract's default TextEmotion.
     */
    public BaseChatContract getBaseChatContract(){
        BaseChatContract baseChatContract = new BaseChatContract();
        baseChatContract.Guid = this.guid;
        baseChatContract.SpeakerID = this.speakerID;
        baseChatContract.ListenerID = this.audienceID;
        switch (this.type){
            case ChatMessageTypes.TextAndEmotion:{
                baseChatContract.ChatMessageType_2 = ChatMessageType.TextEmotion;
                break;
            }
            case ChatMessageTypes.File:{
                baseChatContract.ChatMessageType_2 = ChatMessageType.File;
                break;
            }
            case ChatMessageTypes.Image:{
                baseChatContract.ChatMessageType_2 = ChatMessageType.Image;
                break;
            }
        }
        return baseChatContract;
    }


    public final static int chat_img_item = 0;
    public final static int chat_file_item = 1;
    public final static int chat_lv_item = 2;

    /**
     * A boxed Boolean: it stays null after the no-argument and TransferingProject constructors, so
     * unboxing it there would throw.
     */
    public Boolean isSender;

    public String guid = "";
    public String speakerID = "";
    public String audienceID = "";
    public Date time = new Date();
    public String content = " ";
    public String imageUrl = "";
    public Size imgSize = null;

    public int type = ChatMessageTypes.TextAndEmotion;
    public boolean fileHasDown = false;
    /**
     * The toggle of a tap on an incoming file row: true after a tap has accepted the file, so the
     * next tap cancels it. It is kept here, not in the click listener, which each bind makes anew.
     */
    public boolean fileDowning = false;
    public String fileStateMsg;
    public FileMessage fileMessage;
    /**
     * Integer codes for this class's type field. All (100) is not any single message kind.
     */
    public class ChatMessageTypes {
        public static final int All = 100;
        public static final int TextAndEmotion = 0;
        public static final int Image = 1;
        public static final int File = 2;
    }

    public boolean acceptFile = true;
    public boolean isSystemMsg = false;
}
