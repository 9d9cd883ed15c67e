/*
 * Keeps one process-wide MQTT chat connection in a static client. start connects and launches a
 * sticky service whose onStartCommand connects again; stop sends a logout message, closes the
 * client and stops the service. The connection subscribes to the user's im/ topic and to the
 * broadcast topic. Its callbacks report state through MessageSender and the ImEventListener, and a
 * single background worker handles incoming messages. handleMessage parses a one-module,
 * one-action JSON envelope into an IMChatMsgModel and saves it through ChatDataStore. It then
 * notifies the UI by broadcast, and notifies the listener for messages not yet seen.
 */
package com.quaralia.frame.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.listener.ImEventListener;
import com.quaralia.mobileim.action.FileTransferHelper;
import com.quaralia.mobileim.action.MessageSender;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.manager.ImManager;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileim.sync.GroupRoomSyncTask;
import com.quaralia.mobileim.sync.UserSyncHelper;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mqtt.MqttConnection;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 即时通讯/推送的mqtt连接:tcp://{服务器设置的主机}:{MOAConfigKeys_MqttPort,默认1883},
 * 订阅本用户主题 im/{SequenceId},收到的消息存库并广播给界面;推送主题 EpointAllClientTopic 的消息交给监听者(通知栏)
 */
public class FrmMqttService extends Service {

    /**
     * Null means no client exists. connect creates one only when it is null, and disconnect clears
     * it before closing, so code holding the old client can tell it was replaced.
     */
    private static MqttConnection client;
    /**
     * Whether the current client has connected at least once. It decides whether a lost connection
     * counts as a failed first attempt that needs a manual retry.
     */
    private static boolean everConnected;
    /**
     * Main-looper handler, used only for the delayed retry of a first connection.
     */
    private static final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so incoming messages are processed one at a time in arrival order, off the
     * MQTT callback thread.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void start(Context context) {
        Context app = context.getApplicationContext();
        // Connecting here as well as in onStartCommand does no harm, because connect returns at
        // once when a client exists.
        connect(app);
        app.startService(new Intent(app, FrmMqttService.class));
    }

    public static void stop(Context context) {
        Context app = context.getApplicationContext();
        // The logout message is sent before disconnect, while the client may still be connected.
        new MessageSender(app).sendLogoutMessage();
        disconnect();
        app.stopService(new Intent(app, FrmMqttService.class));
    }

    public static MqttConnection getClient() {
        return client;
    }

    public static boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * mqtt服务器地址,主机取服务器设置(MOAConfigKeys_ip)
     */
    public static String getServerUri() {
        String port = ConfigStore.getValue("MOAConfigKeys_MqttPort");
        // Only the host of the platform URL is kept, dropping its scheme, port and path. An empty
        // MqttPort setting gives port 1883.
        return "tcp://" + Uri.parse(MOABaseInfo.getPlatformURL()).getHost() + ":" + (TextUtils.isEmpty(port) ? "1883" : port);
    }

    public static String getTopic(String sequenceId) {
        return "im/" + sequenceId;
    }

    static synchronized void connect(final Context context) {
        final String sequenceId = ConfigStore.getValue("MOAConfigKeys_SequenceId");
        // Does nothing when a client already exists or when no SequenceId is stored, since the
        // subscription topic depends on that id. Being synchronized with disconnect stops two
        // callers from both creating a client.
        if (client != null || TextUtils.isEmpty(sequenceId)) {
            return;
        }
        everConnected = false;
        try {
            // The client id is im followed by the first 20 hex digits of a random UUID with its
            // dashes removed, 22 characters in all, so each new client uses a new id.
            client = new MqttConnection(getServerUri(), "im" + UUID.randomUUID().toString().replace("-", "").substring(0, 20),
                    new String[]{getTopic(sequenceId), "EpointAllClientTopic"}, new MqttConnection.Listener() {
                @Override
                public void onConnected() {
                    // Once connected, the login message goes out, the UI is told the link is up
                    // and the listener learns the user is ready.
                    everConnected = true;
                    new MessageSender(context).sendLoginMessage();
                    new MessageSender(context).broadcastMqttState(true);
                    ImEventListener listener = ImManager.getInstance().getEventListener();
                    if (listener != null) {
                        listener.onUserReady();
                    }
                }

                @Override
                public void onConnectionLost(Throwable cause) {
                    new MessageSender(context).broadcastMqttState(false);
                    ImEventListener listener = ImManager.getInstance().getEventListener();
                    if (listener != null) {
                        listener.onError(cause);
                    }
                    // 首次连接失败时5秒后重试,连上以后由自动重连处理
                    final MqttConnection failed = client;
                    // The client is captured at the moment of loss. A retry is scheduled only if
                    // this client never connected.
                    if (!everConnected && failed != null) {
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This identity check cancels the retry when disconnect or a newer
                                // client replaced this one during the 5 seconds, and also when the
                                // client is already connected again.
                                if (client == failed && !failed.isConnected()) {
                                    failed.connect();
                                }
                            }
                        }, 5000);
                    }
                }

                @Override
                public void onMessage(final String topic, final String payload) {
                    worker.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ImEventListener listener = ImManager.getInstance().getEventListener();
                                // Broadcast-topic payloads go unchanged to the listener and are
                                // dropped when there is none. Any other topic carries a chat
                                // envelope for handleMessage. An exception is only logged, so a
                                // malformed payload is skipped.
                                if (!"EpointAllClientTopic".equals(topic)) {
                                    handleMessage(context, payload);
                                } else if (listener != null) {
                                    listener.onMessage(topic, payload);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // An exception during construction or connect leaves client null, so a later connect
            // call can try again.
            client.connect();
        } catch (Exception e) {
            e.printStackTrace();
            client = null;
        }
    }

    static synchronized void disconnect() {
        if (client != null) {
            MqttConnection old = client;
            // client is nulled before close so that connect can create a new client right away and
            // a pending retry sees the change.
            client = null;
            old.close();
        }
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing fields and JSON nulls read as "", so values taken through text are never null.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * 处理收到的消息,格式同发送: {"模块":{"动作":{字段}}}
     */
    static void handleMessage(Context context, String payload) {
        JsonObject root = JsonParser.parseString(payload).getAsJsonObject();
        // Only the first module key and the first action key are read. For example,
        // {"groupmsg":{"sendmessage":{...}}} gives module groupmsg, action sendmessage and
        // chattype 1.
        Map.Entry<String, JsonElement> moduleEntry = root.entrySet().iterator().next();
        String module = moduleEntry.getKey();
        Map.Entry<String, JsonElement> actionEntry = moduleEntry.getValue().getAsJsonObject().entrySet().iterator().next();
        String action = actionEntry.getKey();
        JsonObject data = actionEntry.getValue().getAsJsonObject();
        // The chat type comes from the module prefix: group gives 1, room gives 2, and anything
        // else gives 0 for one-to-one chat. The group id is read from groupid for groups and from
        // roomid otherwise.
        String chattype = module.startsWith("group") ? "1" : (module.startsWith("room") ? "2" : "0");
        String groupId = "1".equals(chattype) ? text(data, "groupid") : text(data, "roomid");
        MessageSender sender = new MessageSender(context);
        ImEventListener listener = ImManager.getInstance().getEventListener();
        IMChatMsgModel model = new IMChatMsgModel();
        model.msgid = text(data, "id");
        model.chattype = chattype;
        model.receiver_userid = "0".equals(chattype) ? text(data, "receiver") : groupId;
        // issend and filestate are set to "1" on every received model before the action fills in
        // sender, time and content.
        model.issend = "1";
        model.filestate = "1";
        if ("sendmessage".equals(action)) {
            model.sender_userid = text(data, "sender");
            model.sendtime = text(data, "sendtime");
            model.content = text(data, "content");
        } else if ("uploadsuperobject".equals(action)) {
            if (!data.has("superobjectcode")) {
                // 服务器要求上传自己发出的图片
                IMChatMsgModel mine = ChatDataStore.getMessage(model.msgid);
                // The message is looked up by the incoming id and, when found, passed to
                // broadcastMessage. The method then ends without saving anything.
                if (mine != null) {
                    sender.broadcastMessage(mine);
                }
                return;
            }
            model.sender_userid = text(data, "sender");
            model.sendtime = text(data, "sendtime");
            model.content = text(data, "superobjectcode");
        } else if ("sendfile".equals(action) || "uploadfile".equals(action)) {
            // File actions accept either field naming: memberid and uploadtime when present,
            // otherwise sender and sendtime.
            model.sender_userid = data.has("memberid") ? text(data, "memberid") : text(data, "sender");
            model.sendtime = data.has("uploadtime") ? text(data, "uploadtime") : text(data, "sendtime");
            model.content = text(data, "filename");
            model.filesize = text(data, "filesize");
        } else if ("users".equals(module)) {
            if (listener != null && "otherlogin".equals(action)) {
                listener.onOtherLogin("otherLogin", text(data, "userid"));
            } else if (listener != null && "onlinelogin".equals(action)) {
                listener.onOnlineLogin("onlineLogin", text(data, "userid"));
            }
            return;
        } else if ("dissolve".equals(action) || "removemember".equals(action)) {
            // Dissolving maps to code 03 and member removal to code 04 in the group notification
            // broadcast.
            sender.broadcastGroupNotification(groupId, "dissolve".equals(action) ? "03" : "04", chattype);
            return;
        } else {
            return;
        }
        String me = ConfigStore.getValue("MOAConfigKeys_SequenceId");
        // In one-to-one chat the conversation is the other party: the sender when someone else
        // sent the message, and the receiver when this user sent it. In groups it is the group id.
        String chatId = "0".equals(chattype) && !me.equals(model.sender_userid) ? model.sender_userid : model.receiver_userid;
        // 正在聊天的会话(IMConfigKeys_IsChatTo)收到的消息为已读,不再通知
        String chatTo = "0".equals(chattype) ? chatId : chatId + "_" + chattype;
        // IMConfigKeys_IsChatTo holds the open conversation as the bare id for single chats and as
        // id_type otherwise; group g7 of type 1 is stored as g7_1.
        boolean chatOpen = chatTo.equals(ConfigStore.getValue("IMConfigKeys_IsChatTo"));
        // isshow is 1 for the user's own messages and for the open conversation, and 0 otherwise.
        // Only 0 triggers the listener notification at the end.
        model.isshow = me.equals(model.sender_userid) || chatOpen ? "1" : "0";
        model.msgtype = FileTransferHelper.getMsgType(model.content);
        // The duration is split out of content before saving, so the stored content no longer
        // carries it.
        if (FileTransferHelper.hasDuration(model.content)) {
            model.duration = FileTransferHelper.getDuration(model.content);
            model.content = FileTransferHelper.removeDuration(model.content);
        }
        // An unknown group or room is fetched through GroupRoomSyncTask. In single chats, a
        // display name equal to the raw sender id marks an unknown user, who is synced by id.
        if (!"0".equals(chattype) && !ChatDataStore.isGroupValid(groupId, chattype)) {
            GroupRoomSyncTask.saveGroupOrRoom(groupId, chattype);
        } else if ("0".equals(chattype) && ChatDataStore.getDisplayName(model.sender_userid, "0").equals(model.sender_userid)) {
            UserSyncHelper.syncUserById(model.sender_userid);
        }
        // A result of 0 from saveMessages ends processing, so nothing is downloaded, broadcast or
        // notified.
        if (ChatDataStore.saveMessages(Collections.singletonList(model), me) == 0) {
            return;
        }
        // needDownload decides whether an attachment is fetched, and it is checked only after the
        // message is saved.
        if (FileTransferHelper.needDownload(model)) {
            FileTransferHelper.downloadFile(model, context);
        }
        Intent intent = new Intent(UIDataReceiver.ACTION);
        // The UI broadcast names the conversation in fromSequenceId.
        intent.putExtra("fromSequenceId", chatId);
        context.sendBroadcast(intent);
        if (listener != null && "0".equals(model.isshow)) {
            listener.onMessage(ChatDataStore.getDisplayName(chatId, chattype), model.content);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connect(getApplicationContext());
        // START_STICKY makes the system recreate the service after it is killed, and
        // onStartCommand then runs connect again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers use the static methods instead.
        return null;
    }
}
