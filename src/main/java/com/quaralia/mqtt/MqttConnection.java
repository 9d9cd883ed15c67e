package com.quaralia.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * MQTT连接(Eclipse Paho):连上后订阅给定主题(本用户主题、推送主题),断线自动重连
 */
public class MqttConnection {

    public interface Listener {
        /** 连接(或重连)成功并已订阅 */
        void onConnected();

        /** 连接失败或断开 */
        void onConnectionLost(Throwable cause);

        void onMessage(String topic, String payload);
    }

    private final MqttAsyncClient client;
    private final MqttConnectOptions options = new MqttConnectOptions();
    private final String[] subscribeTopics;
    private final Listener listener;

    public MqttConnection(String serverUri, String clientId, String[] subscribeTopics, Listener listener) throws MqttException {
        this.subscribeTopics = subscribeTopics;
        this.listener = listener;
        client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(30);
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                subscribe();
            }

            @Override
            public void connectionLost(Throwable cause) {
                MqttConnection.this.listener.onConnectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                MqttConnection.this.listener.onMessage(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
    }

    /**
     * 异步连接,失败时回调 onConnectionLost
     */
    public void connect() {
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    listener.onConnectionLost(exception);
                }
            });
        } catch (MqttException e) {
            listener.onConnectionLost(e);
        }
    }

    void subscribe() {
        try {
            int[] qos = new int[subscribeTopics.length];
            Arrays.fill(qos, 1);
            client.subscribe(subscribeTopics, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    listener.onConnected();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    listener.onConnectionLost(exception);
                }
            });
        } catch (MqttException e) {
            listener.onConnectionLost(e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void publish(TopicMessage message) {
        publish(message.topic, message.payload);
    }

    public void publish(String topic, String payload) {
        try {
            client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开并释放
     */
    public void close() {
        try {
            if (client.isConnected()) {
                client.disconnectForcibly(1000, 1000);
            }
            client.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
