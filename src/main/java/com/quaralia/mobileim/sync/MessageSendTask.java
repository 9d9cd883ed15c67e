package com.quaralia.mobileim.sync;

import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.model.IMChatMsgModel;

/**
 * 异步发送消息
 */
public class MessageSendTask extends SearchCallbacks {

    public IMChatMsgModel message;
    public String target;
    public String content;
    public int chatType;

    @Override
    public Object execute() {
        // A prepared message model takes precedence; only when it is null are target, content and
        // chatType sent as a new message.
        if (message == null) {
            return ChatDataStore.loadMessages(target, content, chatType);
        } else {
            return ChatDataStore.loadMessagesBefore(message, target, chatType);
        }
    }

}
