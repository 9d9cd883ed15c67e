package com.quaralia.mobileim.action;

/**
 * 同 MessageMarkers
 */
public class MessageContent extends MessageMarkers {
}
