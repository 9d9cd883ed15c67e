package com.quaralia.mobileim.sync;

import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.model.IMChatMsgModel;

/**
 * 异步发送消息
 */
public class MessageSendTask extends SearchCallbacks {

    public IMChatMsgModel oldestMessage;
    public String chatId;
    public String chatType;
    public int pageSize;

    @Override
    public Object execute() {
        // With an oldest message the page before it is loaded; only when it is null is the newest
        // page of chatId loaded.
        if (oldestMessage == null) {
            return ChatDataStore.loadMessages(chatId, chatType, pageSize);
        } else {
            return ChatDataStore.loadMessagesBefore(oldestMessage, chatId, pageSize);
        }
    }

}
