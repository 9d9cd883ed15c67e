/*
 * Stand-in for the Easemob (hyphenate) IM SDK (com.hyphenate.chat): one message, from the current user
 * when it is made for sending.
 */
package com.hyphenate.chat;

public class EMMessage {

    public enum ChatType {
        Chat, GroupChat
    }

    private final String from;
    private final String to;
    private final long msgTime;
    private final EMMessageBody body;
    ChatType chatType = ChatType.Chat;
    /** Set when the message arrives for the current user; cleared when its conversation is marked read. */
    boolean unread;

    private EMMessage(String from, String to, EMMessageBody body) {
        this.from = from;
        this.to = to;
        this.body = body;
        this.msgTime = System.currentTimeMillis();
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, new EMTextMessageBody(content));
    }

    public void setChatType(ChatType type) {
        chatType = type;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMMessageBody getBody() {
        return body;
    }
}
