/*
 * Asks the IM server for one user's login status and returns the content of its loginstatus tag as
 * a string.
 */
package com.quaralia.mobileim.sync;

import static com.quaralia.frame.core.xml.XmlUtil.getTagContent;

import com.quaralia.frame.core.http.HttpUtil;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.core.task.CallbackHolder.RefreshListener;
import com.quaralia.mobileim.utils.IMUrls;

public class UserLoginStatusTask extends CallbackHolder {

    public String userId;

    public UserLoginStatusTask(int callbackId, RefreshListener listener) {
        super(callbackId, listener);
    }

    @Override
    public Object execute() {
        String requestURL = IMUrls.buildUrl("getuserloginstatus", userId);
        String response = HttpUtil.get(requestURL);
        // "0" is returned for a null reply, a non-zero errorcode or a reply without loginstatus,
        // so a failure reads the same as a status of "0".
        String status = "0";
        if (response != null && response.contains("errorcode")
                && "0".equals(getTagContent(response, "errorcode"))
                && response.contains("loginstatus")) {
            //获取用户登录状态
            status = getTagContent(response, "loginstatus");

        }
        return status;
    }
}
