/*
 * Holds config-store key names and builds each portal page address from the platform base address
 * plus a fixed relative path.
 */
package com.quaralia.xzrd.action;

import com.quaralia.mobileoa.utils.MOABaseInfo;

public class CommonConfig {

    public static final String Id ="MOAConfigKeys_Id";

    /**
     * Key under which ConfigActivity saves and reloads the server address the user typed.
     */
    public static final String ip ="MOAConfigKeys_ip";

    public static final String clientId ="MOAConfigKeys_clientId";

    public static final String ReceiverPersons ="MOAConfigKeys_ReceiverPersons";

    /**
     * Base for every page URL below, on the server saved by ConfigActivity. The trailing slash
     * lets the relative paths be appended directly.
     */
    public static String getPortalUrl() {
        return MOABaseInfo.getPlatformURL() + "/project.ejs.portal/html/";
    }

    /**
     * Each getter only appends a page path to the portal base. For base B, this one yields
     * B/project.ejs.portal/html/news/newshome.html.
     */
    public static String getNewsUrl() {
        return getPortalUrl() + "news/newshome.html";
    }
    public static String getRepresentativePlatformUrl() {
        return getPortalUrl() + "representativeplatform/index.html";
    }
    public static String getNationUrl() {
        return getPortalUrl() + "meeting/meetinghome.html";
    }
    public static String getManagerUrl() {
        return getPortalUrl() + "meeting/meetingmanger.html";
    }
    public static String getMaterialUrl() {
        return getPortalUrl() + "meeting/meetingmaterial.html";
    }
    public static String getIntercomUrl() {
        return getPortalUrl() + "intercommunication/intercom.html";
    }
    public static String getAddMeetingUrl() {
        return getPortalUrl() + "meeting/addmeeting.html";
    }
}
