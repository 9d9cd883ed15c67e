/*
 * Searches the locally stored chat messages of one target for a keyword, using the public fields
 * set before execute runs.
 */
package com.quaralia.mobileim.sync;

import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.core.task.CallbackHolder.RefreshListener;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.model.IMChatMsgModel;

import java.util.ArrayList;

/**
 * 异步查询本地消息
 */
public class LocalMessageQueryTask extends CallbackHolder {

    public String targetId;
    public String keyword;
    //0:个人聊天;1:群组聊天;2:讨论组
    public String chatType;

    public LocalMessageQueryTask(int callbackId, RefreshListener listener) {
        super(callbackId, listener);
    }

    @Override
    public Object execute() {
        try {
            // Any exception is printed and turned into an empty list, so a failed search looks the
            // same as one with no matches.
            return ChatDataStore.searchMessages(targetId, keyword, chatType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<IMChatMsgModel>();

    }
}
