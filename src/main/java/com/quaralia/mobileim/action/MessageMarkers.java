/*
 * Holds the bracket tags that wrap chat message content by kind. Each of image, file, voice and
 * object has a start string and an end string.
 */
package com.quaralia.mobileim.action;

/**
 * 消息内容标签
 */
public class MessageMarkers {

    public static class Tags {
        public static final String IMAGE_START = "[img]";
        public static final String IMAGE_END = "[/img]";
        public static final String FILE_START = "[file]";
        public static final String FILE_END = "[/file]";
        public static final String VOICE_START = "[voice]";
        public static final String VOICE_END = "[/voice]";
        public static final String OBJECT_START = "[object]";
        public static final String OBJECT_END = "[/object]";
    }
}
