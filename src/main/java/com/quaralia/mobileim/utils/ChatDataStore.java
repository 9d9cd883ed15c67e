package com.quaralia.mobileim.utils;

/**
 * 同 com.quaralia.mobileim.db.ChatDataStore
 */
public class ChatDataStore extends com.quaralia.mobileim.db.ChatDataStore {
}
