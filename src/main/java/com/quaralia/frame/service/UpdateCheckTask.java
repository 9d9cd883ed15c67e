/*
 * Downloads the update description XML, copies each known tag's text into an AppUpdateInfo and
 * returns it. It returns null when the download gives nothing or the version is missing.
 */
package com.quaralia.frame.service;

import com.quaralia.frame.core.http.HttpUtil;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.core.xml.XmlUtil;
import com.quaralia.frame.model.AppUpdateInfo;
import com.quaralia.frame.support.UpdateHelper;

public class UpdateCheckTask extends SearchCallbacks {

    @Override
    public Object execute() {
        String url = UpdateHelper.getUpdateInfoUrl();
        final String DESC_XML_STR = HttpUtil.doGet(url);
        AppUpdateInfo appInfo = null;
        // A null body from HttpUtil.doGet leaves appInfo null.
        if (DESC_XML_STR != null) {
            appInfo = new AppUpdateInfo();
            appInfo.version = XmlUtil.getTagContent(DESC_XML_STR, "version");
            appInfo.updateTitle = XmlUtil.getTagContent(DESC_XML_STR, "updatetitle");
            appInfo.confirmTitle = XmlUtil.getTagContent(DESC_XML_STR, "confirmtitle");
            appInfo.updateTime = XmlUtil.getTagContent(DESC_XML_STR, "updatetime");
            appInfo.must = XmlUtil.getTagContent(DESC_XML_STR, "must");
            appInfo.updateUrl = XmlUtil.getTagContent(DESC_XML_STR, "updateurl");
            // description and updateInfo receive the same updateinfo text.
            appInfo.description = appInfo.updateInfo = XmlUtil.getTagContent(DESC_XML_STR, "updateinfo");
            // getTagContent returns "" for a missing tag, so an empty version discards the whole
            // result.
            if (appInfo.version.equals("")) {
                appInfo = null;
            }
        }
        return appInfo;
    }
}
