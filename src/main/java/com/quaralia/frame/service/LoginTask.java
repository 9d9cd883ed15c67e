/*
 * Logs a user in with one SOAP "UserLogin2" call. The call carries an XML parameter block holding
 * the loginId and the encrypted password. The reply is turned into a ServiceResult. A success code
 * leads to parsing the first UserArea entry into LoginUserInfo. The session is saved only when
 * that entry reports a successful login; otherwise any stored session is cleared.
 */
package com.quaralia.frame.service;

import android.text.TextUtils;

import com.quaralia.frame.core.http.SoapClient;
import com.quaralia.frame.core.parser.XmlListParser;
import com.quaralia.frame.core.encrypt.EncryptUtil;
import com.quaralia.frame.core.task.BaseCallbackTask;
import com.quaralia.frame.core.task.TaskCallback;
import com.quaralia.frame.core.task.TaskResult;
import com.quaralia.frame.core.xml.XmlUtil;
import com.quaralia.frame.service.model.LoginUserInfo;
import com.quaralia.frame.support.ServiceConfig;
import com.quaralia.frame.support.ServiceResult;
import com.quaralia.frame.support.UserSessionStore;

public class LoginTask extends BaseCallbackTask {

    public LoginTask(TaskCallback callbacks, int callType) {
        super(callbacks, callType);
    }

    public String loginId;

    public String password;

    @Override
    public TaskResult loginImpl() {
        String serviceKey = ServiceConfig.getServiceKey();
        String nameSpace = ServiceConfig.getNamespace();
        // htmlEncode escapes markup characters in loginId so they cannot break the XML block; a
        // null loginId formats as "null".
        String paras = String.format("<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><LoginID>%s</LoginID><Password>%s</Password></paras>", loginId == null ? null : TextUtils.htmlEncode(loginId), EncryptUtil.encrypt(password));
        SoapClient client = new SoapClient(ServiceConfig.getServiceUrl(), "UserLogin2", nameSpace);
        client.setProperty("ValidateData", serviceKey);
        client.setProperty("ParasXml", paras);
        String ret = client.callService();
        ServiceResult result = ServiceConfig.parseServiceResult(ret);
        // resultCode 1 means the service call itself succeeded; the login outcome is still in
        // UserArea.loginResult.
        if (result.resultCode == 1) {
            String userAreaXml = ServiceConfig.wrapParent(XmlUtil.wrapTag(ret, "UserArea"));

            // Only the first parsed entry is used.
            LoginUserInfo userArea = (LoginUserInfo) XmlListParser.parseList(userAreaXml, LoginUserInfo.class).get(0);
            result.data = userArea;
            // The check is case-insensitive, so "True" and "TRUE" also count as success.
            if ("true".equals(userArea.loginResult.toLowerCase())) {
                // loginId and password supplied by the caller are copied onto the parsed user
                // before saving.
                userArea.loginId = loginId;
                userArea.password = password;
                UserSessionStore.saveUser(userArea);
                return result;
            } else {
                // A rejected login still returns the result with the parsed user in data.
                UserSessionStore.clearUser();
                return result;
            }
        } else {
            UserSessionStore.clearUser();
            return result;
        }
    }
}
