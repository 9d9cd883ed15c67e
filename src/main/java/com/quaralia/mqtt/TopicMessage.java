package com.quaralia.mqtt;

/**
 * 发布到某个主题的消息
 */
public class TopicMessage {
    public final String topic;
    public final String payload;

    public TopicMessage(String topic, String payload) {
        this.topic = topic;
        this.payload = payload;
    }
}
