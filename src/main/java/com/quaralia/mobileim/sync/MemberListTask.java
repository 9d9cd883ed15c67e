/*
 * Downloads the member list of one group (type "1") or discussion room (any other type) and stores
 * it locally under that id and type, returning a Boolean that is true only when the list was
 * parsed and saved.
 */
package com.quaralia.mobileim.sync;

import static com.quaralia.frame.core.xml.XmlUtil.getTagContent;
import static com.quaralia.frame.core.xml.XmlUtil.getTagIncludingTags;

import android.util.Log;

import com.quaralia.frame.core.http.HttpUtil;
import com.quaralia.frame.core.parser.XmlListParser;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.core.task.CallbackHolder.RefreshListener;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.utils.IMUrls;
import com.quaralia.mobileim.model.IMGroupMemberModel;

import java.util.ArrayList;

/**
 * 异步获取群组或讨论组成员
 */
public class MemberListTask extends CallbackHolder {

    /**
     * 群组或讨论组id
     */
    public String id;
    /**
     * 类型 1:群组2:讨论组
     */
    public String type;

    public MemberListTask(int callbackId, RefreshListener listener) {
        super(callbackId, listener);
    }

    @Override
    public Object execute() {
        String requestURL;
        if ("1".equals(type)) {
            requestURL = IMUrls.buildUrl("getgroupmembers", "groupid", id);
        } else {
            requestURL = IMUrls.buildUrl("getroommembers", "roomid", id);
        }
        Log.i("requestURL", requestURL);
        String response = HttpUtil.get(requestURL);
        Log.i("bs", "" + response);
        boolean success = false;
        if (response != null) {
            // A null reply, a non-zero errorcode or a reply without the members tag all leave the
            // stored members untouched and return false.
            if (response.contains("errorcode") && "0".equals(getTagContent(response, "errorcode"))) {
                //获取成员列表
                String usersTag = "1".equals(type) ? "groupmembers" : "roommembers";
                // This is a plain substring test for the tag name, e.g. "groupmembers", without
                // angle brackets; the same tag name is chosen again for the extraction below.
                if (response.contains(usersTag)) {
                    ArrayList<IMGroupMemberModel> members = XmlListParser.parse(
                            getTagIncludingTags(response, "1".equals(type) ? "groupmembers" : "roommembers"), IMGroupMemberModel.class);
                    ChatDataStore.saveMembers(members, id, type);
                    success = true;

                }
            }
        }
        return success;
    }

}
