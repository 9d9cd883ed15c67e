package com.quaralia.mobileim.db;

import com.quaralia.mobileim.data.UserSession;

/**
 * 同 com.quaralia.mobileim.data.UserSession
 */
public class ChatSessionHelper extends UserSession {
}
