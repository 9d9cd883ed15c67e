/*
 * Refreshes the locally stored groups and discussion rooms from the IM server and reports the
 * outcome as a JSON object. execute reads a sequence id from configuration and fetches the group
 * list and then the room list with it. For each reply with errorcode 0 and a list element, it
 * clears the stored entries of that kind (type "1" groups, "2" rooms) and then saves the parsed
 * list. saveGroupOrRoom fetches one group or room by id and saves it without clearing anything.
 * Both persist through ChatDataStore and check each reply for its errorcode before reading the
 * list tag.
 */
package com.quaralia.mobileim.sync;

import static com.quaralia.frame.core.xml.XmlUtil.getTagContent;
import static com.quaralia.frame.core.xml.XmlUtil.getTagIncludingTags;

import android.text.TextUtils;
import android.util.Log;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.http.HttpUtil;
import com.quaralia.frame.core.parser.XmlListParser;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.utils.IMUrls;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.model.IMRoomInfoModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * 后台同步群组讨论组
 */
public class GroupRoomSyncTask extends SearchCallbacks {
    @Override
    public Object execute() {
        JsonObject resultModel = null;

        // Without a stored sequence id no request is made at all; the result carries BusinessInfo
        // Code "0" and a description saying the group list cannot be synced.
        String sequenceId = ConfigStore.getValue("MOAConfigKeys_SequenceId");
        if (TextUtils.isEmpty(sequenceId)) {
            resultModel = new JsonParser().parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"0\",\"Description\":\"SequenceId获取失败,无法同步群组列表!\"}}").getAsJsonObject();
        } else {
            //获取所有群组
            String requestURL = IMUrls.buildUrl("getgroups", sequenceId);
            Log.i("requestURL", requestURL);
            String response = HttpUtil.get(requestURL);
            Log.i("bs", "" + response);
            // Only a null groups reply stops the task: a reply with a non-zero errorcode or no
            // <groups> still leads on to the room request below.
            if (response != null) {
                if (response.contains("errorcode") && "0".equals(getTagContent(response, "errorcode"))) {
                    // Groups are cleared and saved again only when the reply has errorcode 0 and a
                    // <groups> element; a failed reply keeps the stored ones.
                    if (response.contains("<groups>")) {
                        ChatDataStore.clearGroups("1");
                        //群组
                        ArrayList<IMGroupInfoModel> groups = XmlListParser.parse(
                                getTagIncludingTags(response, "groups"), IMGroupInfoModel.class);
                        //保存群组
                        ChatDataStore.saveGroups(groups);
                    }
                }

                //获取所有讨论组
                requestURL = IMUrls.buildUrl("getrooms", sequenceId);
                Log.i("requestURL", requestURL);
                response = HttpUtil.get(requestURL);
                Log.i("bs", "" + response);
                if (response != null) {
                    if (response.contains("errorcode") && "0".equals(getTagContent(response, "errorcode"))) {
                        if (response.contains("<rooms>")) {
                            ChatDataStore.clearGroups("2");
                            //讨论组
                            ArrayList<IMRoomInfoModel> rooms = XmlListParser.parse(
                                    getTagIncludingTags(response, "rooms"), IMRoomInfoModel.class);
                            //保存讨论组
                            ChatDataStore.saveRooms(rooms);

                        }
                    }
                    // BusinessInfo Code "1" is returned whenever the room reply is non-null, even
                    // if its errorcode was not 0 or it had no <rooms>; ReturnInfo Code is "1" in
                    // every result this method builds.
                    resultModel = new JsonParser().parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"1\",\"Description\":\"\"}}").getAsJsonObject();
                } else {
                    resultModel = new JsonParser().parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"0\",\"Description\":\"即时通讯服务器异常!\"}}").getAsJsonObject();
                }

            } else {
                resultModel = new JsonParser().parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"0\",\"Description\":\"即时通讯服务器异常!\"}}").getAsJsonObject();
            }
        }
        return resultModel;
    }

    /**
     * Fetches a single group when type is "1" and a single room for any other type, saving it into
     * the store, and returns true only after a save; a null reply or a non-zero errorcode gives
     * false.
     */
    public static boolean saveGroupOrRoom(String id, String type) {
        boolean success = false;
        String requestURL = "";
        if ("1".equals(type))
            requestURL = IMUrls.buildUrl("getgroup", "groupid", id);
        else {
            requestURL = IMUrls.buildUrl("getroom", "roomid", id);
        }
        String response = HttpUtil.get(requestURL);
        if (response != null && response.contains("errorcode")) {
            if ("0".equals(getTagContent(response, "errorcode"))) {
                // The reply is reshaped before parsing, e.g.
                // <response><errorcode>0</errorcode><groupid>g1</groupid></response> becomes
                // <item><response><groupid>g1</groupid></response></item>; only the exact text
                // <errorcode>0</errorcode> is removed.
                response = getTagIncludingTags(response, "response");
                response = response.replace("<errorcode>0</errorcode>", "");
                response = "<item>" + response + "</item>";
                if ("1".equals(type)) {
                    //群组
                    ArrayList<IMGroupInfoModel> groups = XmlListParser.parse(
                            response, IMGroupInfoModel.class);
                    //保存群组
                    ChatDataStore.saveGroups(groups);
                } else {
                    //讨论组
                    ArrayList<IMRoomInfoModel> rooms = XmlListParser.parse(
                            response, IMRoomInfoModel.class);
                    //保存讨论组
                    ChatDataStore.saveRooms(rooms);
                }
                success = true;
            }
        }
        return success;
    }
}
