/*
 * Keeps, in one lazily created shared instance, the current user's ID and a cache of chat messages
 * held as one ordered list per conversation ID. Adding, updating and bulk inserting all create a
 * conversation's list on first use. Removing, clearing one conversation and clearing everything
 * take messages out again, and updates and removals match messages by their guid field.
 */
package com.mivetec.esf.videoChat;

import com.mivetec.esbasic.helpers.ReflectionHelper;
import com.mivetec.esbasic.objectManagement.managers.ObjectManager;
import com.mivetec.esf.videoChat.model.ChatInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

public class ClientGlobalCache {
    private String currentUserID;

    private static ClientGlobalCache cache;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the
     * constructor is public too, so objects made with new do not share this cache.
     */
    public static ClientGlobalCache getInstance() {
        if (cache == null)
            cache = new ClientGlobalCache();

        return cache;
    }


    public void setCurrentUserID(String userID) {
        currentUserID = userID;
    }

    public String getCurrentUserID() {
        return currentUserID;
    }


    /**
     * 消息缓存
     */
    private ObjectManager<String, ArrayList<ChatInfo>> chatInfoManager = new ObjectManager<String, ArrayList<ChatInfo>>();
    public String TALKINGUSER = "";     //正在会话的客户端

    public ClientGlobalCache() {

    }

    /**
     * 添加新消息
     *
     * @param talkingID AccountID
     * @param chatInfo  ChatInfo
     */
    public void addChatInfo(String talkingID, ChatInfo chatInfo) {
        insertToChatInfo(talkingID, chatInfo);
    }

    /**
     * 更新消息
     *
     * @param talkingID AccountID
     * @param chatInfo  ChatInfo
     */
    public void updateChatInfo(String talkingID, ChatInfo chatInfo) {
        // A cached message with the same guid is updated in place, so it keeps its position in the
        // list; otherwise the message is appended, as addChatInfo would do.
        ArrayList<ChatInfo> queue = chatInfoManager.get(talkingID);
        if (queue == null) {
            insertToChatInfo(talkingID, chatInfo);
        } else {
            boolean updated = false;
            for (int i = 0; i < queue.size(); i++) {
                ChatInfo info = queue.get(i);
                // The loop breaks after the first entry with a matching guid, so later duplicates
                // are left unchanged.
                if (chatInfo.guid.equals(info.guid)) {
                    ReflectionHelper.copyFields(chatInfo, info);
                    updated = true;
                    break;
                }
            }
            if (!updated)
                insertToChatInfo(talkingID, chatInfo);
        }
    }

    public ArrayList<ChatInfo> getChatInfos(String talkingID) {
        return chatInfoManager.get(talkingID);
    }

    /**
     * @param talkingID
     * @param chatInfos
     * @param index 负数表示追加到末尾
     */
    public void insertToChatInfos(String talkingID, int index, Collection<ChatInfo> chatInfos) {
        if (!chatInfoManager.containsKey(talkingID)) {
            ArrayList<ChatInfo> queue = new ArrayList<ChatInfo>();
            chatInfoManager.add(talkingID, queue);
        }

        // A negative index appends; otherwise ArrayList.addAll inserts at the index, which must
        // lie between 0 and the list size. With [a,b,c], index 0 and [x,y] give [x,y,a,b,c], and
        // index -1 gives [a,b,c,x,y].
        if(index >= 0)
        {
            chatInfoManager.get(talkingID).addAll(index,chatInfos);
        }
        else {
            chatInfoManager.get(talkingID).addAll(chatInfos);
        }
    }

    private void insertToChatInfo(String talkingID, ChatInfo chatInfo) {
        ArrayList<ChatInfo> queue = null;

        if (!chatInfoManager.containsKey(talkingID)) {
            queue = new ArrayList<ChatInfo>();
            chatInfoManager.add(talkingID, queue);
        }

        // The list is read back from the manager in both cases, so a newly created list and an
        // already stored one are handled the same way.
        queue = chatInfoManager.get(talkingID);
        queue.add(chatInfo);
    }

    /**
     * 删除缓存消息
     *
     * @param talkingID AccountID
     * @param guid      guid
     */
    public void removeChatInfo(String talkingID, final String guid) {
        ArrayList<ChatInfo> queue = chatInfoManager.get(talkingID);
        if (queue == null || queue.size() == 0) {
            return;
        }
        // Removes every entry whose guid matches, not only the first; a missing or empty list
        // returns early.
        queue.removeIf(new Predicate<ChatInfo>() {
            @Override
            public boolean test(ChatInfo chatInfo) {
                return chatInfo.guid.equals(guid);
            }
        });
    }

    /**
     * 清空消息缓存
     *
     * @param talkingID
     */
    public void clearChatInfos(String talkingID) {
        chatInfoManager.remove(talkingID);
    }

    /**
     * 清空所有缓存
     */
    public void clearCache() {
        chatInfoManager.clear();
    }


}
