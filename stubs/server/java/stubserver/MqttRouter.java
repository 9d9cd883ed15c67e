// Stand-in for the OA server the app talks to: the chat router. A small MQTT 3.1.1 client (JDK sockets)
// on the broker at 127.0.0.1 takes what the app publishes on EpointMsgServerTopic and passes chat
// messages on to im/{SequenceId} of the receivers, keeping them in their offline lists until reported.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MqttRouter implements Runnable {

    static final String SERVER_TOPIC = "EpointMsgServerTopic";

    final Store st;
    final String host;
    final int port;
    volatile boolean running = true;
    volatile boolean connected;
    private Socket socket;
    private OutputStream out;
    private int packetId;

    MqttRouter(Store st, String host, int port) {
        this.st = st;
        this.host = host;
        this.port = port;
    }

    void start() {
        Thread t = new Thread(this, "oa-server-mqtt-router");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        running = false;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Connects (again after a drop, every half second while the broker is away) and routes. */
    public void run() {
        while (running) {
            try (Socket s = new Socket(host, port)) {
                socket = s;
                out = s.getOutputStream();
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                ByteArrayOutputStream connect = new ByteArrayOutputStream();
                writeString(connect, "MQTT");
                connect.write(4);    // protocol level 3.1.1
                connect.write(0x02); // clean session
                connect.write(0);
                connect.write(0);    // no keep-alive
                writeString(connect, "oa-server-" + Integer.toHexString(System.identityHashCode(this)));
                send(0x10, connect.toByteArray());
                // The CONNACK is read but its return code is not checked, so a refused connection
                // still goes on to subscribe and is marked connected; an MQTT 3.1.1 client treats
                // any code other than 0 as a refusal and stops there.
                readPacket(in); // CONNACK
                ByteArrayOutputStream sub = new ByteArrayOutputStream();
                sub.write(0);
                sub.write(1);
                writeString(sub, SERVER_TOPIC);
                sub.write(1);
                send(0x82, sub.toByteArray());
                connected = true;
                // Only PUBLISH and PUBREL are acted on: SUBACK and the PUBACKs for this router's
                // own QoS 1 publishes are read and dropped, so a publish the broker never
                // acknowledges is not resent.
                while (running) {
                    int[] head = new int[1];
                    byte[] body = readPacket(in, head);
                    int type = head[0] >> 4;
                    if (type == 3) {
                        int qos = (head[0] >> 1) & 3;
                        int tlen = ((body[0] & 0xFF) << 8) | (body[1] & 0xFF);
                        int pos = 2 + tlen;
                        int pid = 0;
                        if (qos > 0) {
                            pid = ((body[pos] & 0xFF) << 8) | (body[pos + 1] & 0xFF);
                            pos += 2;
                        }
                        String payload = new String(body, pos, body.length - pos, StandardCharsets.UTF_8);
                        if (qos == 1) send(0x40, new byte[]{(byte) (pid >> 8), (byte) pid});
                        if (qos == 2) send(0x50, new byte[]{(byte) (pid >> 8), (byte) pid});
                        try {
                            synchronized (st) {
                                route(payload);
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 6) { // PUBREL of a QoS 2 publish
                        send(0x70, new byte[]{body[0], body[1]});
                    }
                }
            } catch (IOException e) {
                connected = false;
                if (!running) return;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    static void writeString(ByteArrayOutputStream b, String s) {
        byte[] u = s.getBytes(StandardCharsets.UTF_8);
        b.write(u.length >> 8);
        b.write(u.length & 0xFF);
        b.write(u, 0, u.length);
    }

    synchronized void send(int header, byte[] body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(header);
        int len = body.length;
        do {
            int digit = len % 128;
            len /= 128;
            b.write(len > 0 ? digit | 0x80 : digit);
        } while (len > 0);
        b.write(body, 0, body.length);
        out.write(b.toByteArray());
        out.flush();
    }

    static byte[] readPacket(DataInputStream in) throws IOException {
        return readPacket(in, new int[1]);
    }

    static byte[] readPacket(DataInputStream in, int[] head) throws IOException {
        head[0] = in.readUnsignedByte();
        int len = 0, mul = 1, digit;
        do {
            digit = in.readUnsignedByte();
            len += (digit & 0x7F) * mul;
            mul *= 128;
        } while ((digit & 0x80) != 0);
        byte[] body = new byte[len];
        in.readFully(body);
        return body;
    }

    /** Publishes (QoS 1) to im/{SequenceId}. */
    void publish(String seq, JsonObject message) {
        if (!connected) return;
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            writeString(b, "im/" + seq);
            synchronized (this) {
                packetId = packetId % 65535 + 1;
                b.write(packetId >> 8);
                b.write(packetId & 0xFF);
            }
            byte[] payload = message.toString().getBytes(StandardCharsets.UTF_8);
            b.write(payload, 0, payload.length);
            send(0x32, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static JsonObject wrap(String module, String action, JsonObject fields) {
        return JsonApi.ua(module, JsonApi.ua(action, fields));
    }

    /** Members of a group (chat "1") or room (chat "2"), by SequenceId. */
    List<String> members(String chatType, String id) {
        List<String> l = new ArrayList<String>();
        JsonObject g = st.find(chatType.equals("1") ? "imGroups" : "imRooms", chatType.equals("1") ? "groupid" : "roomid", id);
        if (g != null) {
            for (JsonElement m : Store.strings(g, "_Members")) l.add(Store.s(m.getAsJsonObject(), "memberid"));
        }
        return l;
    }

    /** Routes one message the app published: {"module":{"action":{fields}}}. */
    void route(String payload) {
        JsonObject root = JsonParser.parseString(payload).getAsJsonObject();
        for (Map.Entry<String, JsonElement> m : root.entrySet()) {
            String module = m.getKey();
            for (Map.Entry<String, JsonElement> a : m.getValue().getAsJsonObject().entrySet()) {
                route(module, a.getKey(), a.getValue().getAsJsonObject(), root);
            }
        }
    }

    void route(String module, String action, JsonObject f, JsonObject whole) {
        String key = module + "." + action;
        String chatType = module.startsWith("group") ? "1" : module.startsWith("room") ? "2" : "0";
        String chatId = Store.s(f, chatType.equals("1") ? "groupid" : "roomid");
        switch (key) {
            case "users.login":
                st.online.add(Store.s(f, "userid"));
                return;
            case "users.logout":
                st.online.remove(Store.s(f, "userid"));
                return;
            case "chat.sendmessage":
            case "groupchat.sendmessage":
            case "roomchat.sendmessage":
                if (Store.s(f, "content").startsWith("[file]")) { // an image to come: ask the sender to upload it
                    JsonObject ask = new JsonObject();
                    if (!chatType.equals("0")) ask.addProperty(chatType.equals("1") ? "groupid" : "roomid", chatId);
                    ask.addProperty("id", Store.s(f, "id"));
                    publish(Store.s(f, "sender"), wrap(module, "uploadsuperobject", ask));
                    return;
                }
                deliver(chatType, chatId, Store.s(f, "receiver"), Store.s(f, "sender"), f, "content", Store.s(f, "sendtime"), "", whole);
                return;
            case "chat.uploadsuperobject":
            case "groupchat.uploadsuperobject":
            case "roomchat.uploadsuperobject":
                deliver(chatType, chatId, Store.s(f, "receiver"), Store.s(f, "sender"), f, "superobjectcode", Store.s(f, "sendtime"), "", whole);
                return;
            case "filetrans.sendfile":
                deliver("0", "", Store.s(f, "receiver"), Store.s(f, "sender"), f, "filename", Store.s(f, "sendtime"), Store.s(f, "filesize"), whole);
                return;
            case "groupsharefiles.uploadfile":
            case "roomsharefiles.uploadfile":
                deliver(chatType, chatId, "", Store.s(f, "memberid"), f, "filename", Store.s(f, "uploadtime"), Store.s(f, "filesize"), whole);
                return;
            case "chat.reportmessage":
                ImApi.acknowledge(st, "3".equals(Store.s(f, "ack")) ? Store.s(f, "sender") : Store.s(f, "receiver"), Store.s(f, "id"));
                return;
            case "groupchat.reportmessage":
            case "roomchat.reportmessage":
                ImApi.acknowledge(st, Store.s(f, "userid"), Store.s(f, "id"));
                return;
        }
    }

    /** Forwards the message as sent to the receiver (or every member but the sender); kept offline for those not logged in. */
    void deliver(String chatType, String chatId, String receiver, String sender, JsonObject f, String contentKey, String time, String size, JsonObject whole) {
        List<String> to = new ArrayList<String>();
        if (chatType.equals("0")) {
            if (st.userBySequence(receiver) != null) to.add(receiver);
        } else {
            if (!members(chatType, chatId).contains(sender)) return;
            to.addAll(members(chatType, chatId));
            to.remove(sender);
        }
        for (String seq : to) {
            if (!st.online.contains(seq)) ImApi.keepOffline(st, seq, chatType, chatType.equals("0") ? sender : chatId, Store.s(f, "id"), sender, Store.s(f, contentKey), time, size);
            publish(seq, whole);
        }
    }
}
