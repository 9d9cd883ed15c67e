/*
 * Submits user feedback through the "feedBack" SOAP operation and returns true only when the
 * reply's Status element is exactly "True".
 */
package com.quaralia.frame.service;

import com.quaralia.frame.core.http.SoapClient;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.core.xml.XmlUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class FeedbackTask extends SearchCallbacks {

    public String content;

    @Override
    public Object execute() {

        String webService = MOABaseInfo.getPlatformWebservice();

        SoapClient client = new SoapClient(webService, "feedBack", "http://server.service.axis2");
        client.setProperty("userId", MOABaseInfo.getUserDisplayName());
        client.setProperty("content", content);
        client.setProperty("appGuid", MOABaseInfo.getAppGuid());
        client.setProperty("versionFlag", MOABaseInfo.getMobileVersion());//区分手机版本
        String ret = client.callService();

        String status = XmlUtil.getTagContent(ret, "Status");
        // The comparison is case-sensitive, so "true", a missing Status tag (which gives "") or a
        // null reply all give false.
        boolean result = "True".equals(status) ? true : false;
        return result;
    }
}
