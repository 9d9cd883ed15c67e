/*
 * Stand-in for the Easemob (hyphenate) IM SDK (com.hyphenate.chat): conversations and message sending,
 * in memory. A sent message is stored in the conversation with its receiver (or group); one sent to
 * the current user itself also arrives: it is stored unread and handed to the message listeners.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

    public void sendMessage(EMMessage message) {
        EMConversation.EMConversationType type = message.chatType == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
        EMConversation conversation = getConversation(message.getTo(), type, true);
        conversation.messages.add(message);
        if (type == EMConversation.EMConversationType.Chat
                && message.getTo().equals(EMClient.getInstance().getCurrentUser())) {
            message.unread = true;
            for (EMMessageListener listener : new ArrayList<EMMessageListener>(listeners)) {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type,
            boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
