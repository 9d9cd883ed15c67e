/*
 * Stand-in for the Easemob (hyphenate) IM SDK (com.hyphenate.chat): a message's content.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
