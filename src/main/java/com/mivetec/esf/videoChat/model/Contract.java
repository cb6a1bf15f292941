/*
 * Chat message contracts serialized with fastjson. The base class carries the message ID, speaker,
 * listener and kind. Each subclass adds its payload, and toString gives the preview text shown in
 * lists.
 */
package com.mivetec.esf.videoChat.model;

import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivetec.esf.videoChat.OrayApplication;
import com.mivetec.esf.videoChat.util.CommonHelper;

import java.util.Date;

public class Contract {

    public static class BaseChatContract {
        public String Guid = "";
        /**
         * MessageTime is left out of fastjson serialization in both directions. A deserialized
         * contract therefore holds its own creation time.
         */
        @JSONField(serialize = false, deserialize = false)
        public Date MessageTime = new Date();
        public String SpeakerID = "";
        public String ListenerID = "";
        /**
         * EmotionTextChatContract has no constructor of its own and relies on this default. The
         * image and file subclasses overwrite it.
         */
        public ChatMessageType ChatMessageType_2 = ChatMessageType.TextEmotion;
    }

    public static class EmotionTextChatContract extends BaseChatContract {
        public String ContentStr = "";

        @Override
        public String toString() {
            return this.ContentStr;
        }

        public SpannableStringBuilder getStringBuilder() {
            // Builds the rich-text form of ContentStr with the application context, so it does not
            // need an Activity.
            return CommonHelper.getSynchysisString(OrayApplication.getInstance().getApplicationContext(), ContentStr);
        }
    }

    public static class ImageChatContract extends BaseChatContract {
        public String ImgUrl;
        public byte[] ImgData;

        public ImageChatContract() {
            this.ChatMessageType_2 = ChatMessageType.Image;
        }

        @Override
        public String toString() {
            return "[图片]";
        }

    }

    public static class FileChatContract extends BaseChatContract {
        public FileMessage FileMessage;

        public FileChatContract(FileMessage _fileMessage) {
            this.FileMessage = _fileMessage;
            this.ChatMessageType_2 = ChatMessageType.File;
        }

        @Override
        public String toString() {
            return "[文件]";
        }
    }

    /**
     * Holds two integer operands.
     */
    public static class MathModel {
        public int FirstAddEnd = 0;
        public int SecondAddEnd = 0;

        public MathModel(int _firstAddEnd, int _secondAddEnd) {
            this.FirstAddEnd = _firstAddEnd;
            this.SecondAddEnd = _secondAddEnd;
        }
    }
}
