/*
 * Fetches a user's offline messages in three rounds, for personal, group and room chats, saves
 * each round and reports the received message ids back over MQTT. parseMessages turns each XML
 * reply into message models while filling reportIds. dispatchMessages then saves those models,
 * publishes the collected ids and empties reportIds, so each parse must be followed by its
 * dispatch before the next round. A round whose reply cannot be read stops the task with false.
 * After all rounds, pending file transfers are notified if messages arrived while the app is not
 * in the foreground.
 */
package com.quaralia.mobileim.sync;

import static com.quaralia.frame.core.xml.XmlUtil.getTagContent;
import static com.quaralia.frame.core.xml.XmlUtil.getTagIncludingTags;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.http.HttpUtil;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.FileTransferHelper;
import com.quaralia.mobileim.action.MessageSender;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.utils.IMUrls;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mqtt.MqttConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 异步获取离线消息
 */
public class OfflineMessageTask extends SearchCallbacks {

    /**
     * The current user: the id in every request, the receiver that parsed senders are compared
     * with, and the user the messages are saved and reported for.
     */
    public String userId;
    /**
     * Builds the report payload for each publish; it must be set whenever there is anything to
     * report.
     */
    public MessageSender messageBuilder;
    /**
     * 每次请求获取离线消息的最大个数
     */
    public int pageSize = 100;
    /**
     * Ids waiting to be reported, keyed by "sender|receiver" with the ids joined by "|", e.g.
     * "c|u" -> "m1|m2"; filled by parseMessages and emptied by dispatchMessages.
     */
    private Map<String, String> reportIds = new HashMap<String, String>();
    /**
     * 要回报的消息id,每批上传的个数
     */
    private int batchSize = 50;

    @Override
    public Object execute() {
        List<IMChatMsgModel> msgs;
        String requestURL;
        String response;
        List<IMChatMsgModel> allMessages = new ArrayList<IMChatMsgModel>();  //存放所有离线消息
        // The loop index is also the chat type: 0 personal, 1 group, 2 room; it is passed as
        // chattype to parsing and to the reports.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                requestURL = IMUrls.buildUrl(
                        "getofflinemessages", userId);
            } else if (i == 1) {
                requestURL = IMUrls.buildUrl(
                        "getgroupofflinemessages", userId);
            } else {
                requestURL = IMUrls.buildUrl(
                        "getroomofflinemessages", userId);
            }
            // A pageSize of zero or less leaves out the top parameter.
            if (pageSize > 0)
                requestURL += "&top=" + pageSize;
            response = HttpUtil.get(requestURL);
            msgs = parseMessages(response, "" + i, userId);
            // Null means the reply was null or had no errorcode 0; earlier rounds are already
            // saved and reported, and reportIds is empty because ids are only added on the
            // non-null path.
            if (msgs == null) {
                return false;
            } else {
                dispatchMessages(msgs, i);
                allMessages.addAll(msgs);
            }

        }
        //通知后台离线文件传输
        if (allMessages.size() > 0 && !isAppInForeground(AppUtil.getApplicationContext())) {
            // Only reached after all three rounds were read, with at least one message and the
            // app's task not on top.
            FileTransferHelper.notifyPendingFiles();
        }
        return true;
    }

    private void dispatchMessages(List<IMChatMsgModel> messages, int type) {
        if (messages.size() > 0) {
            //保存离线消息
            if (ChatDataStore.saveMessages(messages, userId) > 0) {
                //上报服务器收到并且保存离线消息
                //发送至MQTT服务器
                MqttConnection client = FrmMqttService.getClient();
                // Reports go out only when saveMessages returned a positive count and the MQTT
                // client is connected; otherwise the ids are still cleared at the end and are not
                // kept for later.
                if (client != null && client.isConnected()) {
                    for (Map.Entry<String, String> entry : this.reportIds.entrySet()) {
                        String key = entry.getKey();//sender|receiver
                        String values = entry.getValue();//msgid1|msgid2
                        // The key is split back into the sender and receiver it was built from;
                        // one model is reused for every publish of this key, with only msgid
                        // changed.
                        String sender = key.split("\\|")[0];
                        String receiver = key.split("\\|")[1];
                        IMChatMsgModel model = new IMChatMsgModel();
                        model.sender_userid = sender;
                        model.receiver_userid = receiver;
                        model.chattype = "" + type;
                        model.sendtime = "";

                        String[] msgIds = values.split("\\|");
                        // Ids are sent in chunks of batchSize only when there are at least
                        // batchSize of them: 120 ids give n = 2 and chunks of 50, 50 and 20, while
                        // 30 ids give n = 0 and go out as the whole joined string.
                        int n = msgIds.length / batchSize;
                        if (n > 0) {
                            for (int i = 0; i * batchSize < msgIds.length; i++) {
                                String cutMsgId = "";
                                for (int j = 0; j < batchSize; j++) {
                                    int index = i * batchSize + j;
                                    if (index >= msgIds.length)
                                        break;
                                    if ("".equals(cutMsgId)) {
                                        cutMsgId = msgIds[index];
                                    } else {
                                        cutMsgId += "|" + msgIds[index];
                                    }
                                }
                                model.msgid = cutMsgId;
                                publishMessage(model, client);
                            }

                        } else {
                            model.msgid = values;
                            publishMessage(model, client);
                        }
                    }
                }
            }
        }
        // Runs on every call, including empty lists and unsent reports, so ids never carry over
        // into the next round's chat type.
        this.reportIds.clear();
    }

    /**
     * Wraps the model into report content with userId and "1" and publishes it to the fixed server
     * topic.
     */
    private void publishMessage(IMChatMsgModel model, MqttConnection client) {
        String content = messageBuilder.buildReportContent(model,
                userId, "1");
        client.publish(
                "EpointMsgServerTopic", content);
    }

    /**
     * Returns null for a null reply or one without errorcode 0, an empty list when <contacts> is
     * absent or fails to parse, and otherwise one model per message under every contact.
     */
    private List<IMChatMsgModel> parseMessages(String response, String chatType, String receiver) {
        List<IMChatMsgModel> msgs = null;
        if (response == null)
            return msgs;
        if (response.contains("<errorcode>")) {
            if ("0".equals(getTagContent(response, "errorcode"))) {
                msgs = new ArrayList<IMChatMsgModel>();
                if (response.contains("<contacts>")) {
                    String xml = getTagIncludingTags(response, "contacts");
                    Document doc;
                    try {
                        doc = DocumentHelper.parseText(xml);
                        Element root = doc.getRootElement();
                        List<Element> contacts = root.elements();
                        for (int i = 0; i < contacts.size(); i++) {
                            Element contact = contacts.get(i);
                            //会话对象userid 与userid不同
                            String contactId = contact.elementText("userid");
                            String groupId = contact.elementText("groupid");
                            String roomId = contact.elementText("roomid");
                            Element msgElm = contact.element("messages");
                            if (msgElm != null) {
                                List<Element> messages = msgElm.elements();
                                for (int j = 0; j < messages.size(); j++) {
                                    IMChatMsgModel model = new IMChatMsgModel();
                                    Element message = messages.get(j);
                                    String sender = message.elementText("sender");
                                    String content = message.elementText("content");
                                    String filesize = message.elementText("filesize");
                                    model.msgid = message.elementText("id");
                                    model.sendtime = message.elementText("sendtime");
                                    model.sender_userid = sender;
                                    model.content = content;
                                    model.chattype = chatType;
                                    model.issend = "1";
                                    model.isshow = sender.equals(receiver) ? "1" : "0";
                                    model.filestate = "1"; //默认成功传输
                                    //根据消息内容来判定消息类型
                                    model.msgtype = FileTransferHelper.getMsgType(content);
                                    model.filesize = filesize == null ? "" : filesize;
                                    String reportKey;
                                    if (chatType.equals("0")) {
                                        // In personal chat the other side decides the receiver:
                                        // with user u and contact c, a message from c gets
                                        // receiver u and key "c|u", and one from u gets receiver c
                                        // and key "u|c".
                                        model.receiver_userid = sender.equals(receiver) ? contactId : receiver;
                                        reportKey = model.sender_userid + "|" + model.receiver_userid;
                                    } else {
                                        // Group and room messages are addressed to the group or
                                        // room id and reported under "contactId|groupOrRoomId".
                                        model.receiver_userid = chatType.equals("1") ? groupId : roomId;
                                        reportKey = contactId + "|" + model.receiver_userid;
                                    }
                                    //含有播放时长
                                    if (FileTransferHelper.hasDuration(content)) {
                                        model.duration = FileTransferHelper.getDuration(content);
                                        // The duration suffix is removed from the content, e.g.
                                        // content "abc_12" with duration "12" becomes "abc".
                                        // Only the suffix that the duration was read from goes.
                                        model.content = FileTransferHelper.removeDuration(content);
                                    }
                                    msgs.add(model);
                                    // Ids of the same key are appended in arrival order: "m1",
                                    // then "m1|m2".
                                    String old = this.reportIds.get(reportKey);
                                    if (TextUtils.isEmpty(old)) {
                                        this.reportIds.put(reportKey, model.msgid);
                                    } else {
                                        this.reportIds.put(reportKey, old + "|" + model.msgid);
                                    }

                                }
                            }
                        }
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return msgs;
    }

    /**
     * 判断程序是否在前台运行
     */
    private boolean isAppInForeground(Context context) {
        // Compares the package of the top activity in the most recent running task with this app's
        // package; an empty task list counts as background.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
        if (taskInfo.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo info = taskInfo.get(0);
        ComponentName topActivity = info.topActivity;
        String packageName = topActivity.getPackageName();
        return !TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName());
    }

}
