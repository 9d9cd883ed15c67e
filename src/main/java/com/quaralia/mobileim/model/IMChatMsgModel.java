/*
 * A serializable chat message record whose fields are all strings except rowid. Sorting a list of
 * these puts the latest sendtime first.
 */
package com.quaralia.mobileim.model;

import java.io.Serializable;

/**
 * 聊天消息
 */
public class IMChatMsgModel implements Serializable, Comparable<IMChatMsgModel> {
    public int rowid;
    public String msgid = "";
    public String sendtime = "";
    public String sender_userid = "";
    public String receiver_userid = "";
    public String content = "";
    // 0:单聊 1:群聊 2:讨论组
    public String chattype = "0";
    public String issend = "";
    public String isshow = "";
    public String filestate = "";
    // 0:消息 1:文件/语音
    public String msgtype = "0";
    public String filesize = "";
    public String duration = "";

    /**
     * 按发送时间倒序
     */
    @Override
    public int compareTo(IMChatMsgModel another) {
        // Comparing another's time to this one reverses string order, e.g. "10:05" sorts before
        // "10:04"; String.valueOf turns a null sendtime into "null" instead of throwing.
        return String.valueOf(another.sendtime).compareTo(String.valueOf(sendtime));
    }
}
