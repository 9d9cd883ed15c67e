/*
 * Stand-in for the Easemob (hyphenate) IM SDK (com.hyphenate): told of messages that arrive.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
