package com.quaralia.mobileoa.utils;

import com.quaralia.frame.core.storage.config.ConfigStore;

/**
 * 移动办公的基本信息：应用常量、服务器地址（取自设置MOAConfigKeys_ip）、登录用户信息
 */
public class MOABaseInfo {

    /**
     * 未设置服务器地址时使用
     */
    static final String DEFAULT_HOST = "203.0.113.10";

    static final String APP_GUID = "xzrd";

    /**
     * 0 不启用, 1 内置即时通讯(MQTT), 2 环信；取自设置MOAConfigKeys_WxxEnable，未设置时为0
     */
    public static int isWxxEnable() {
        String mode = ConfigStore.getValue("MOAConfigKeys_WxxEnable");
        return mode.length() == 0 ? 0 : Integer.parseInt(mode);
    }

    /**
     * 消息tab的位置，没有时为-1
     */
    public static int needWXX() {
        return isWxxEnable() == 0 ? -1 : 3;
    }

    public static String getPlatformURL() {
        String host = ConfigStore.getValue("MOAConfigKeys_ip");
        return "http://" + (host.length() == 0 ? DEFAULT_HOST : host);
    }

    public static String getPlatformWebservice() {
        return getPlatformURL() + "/services/MobileOaManageNew";
    }

    public static String getOAInterfaceURL() {
        return getPlatformURL();
    }

    public static String getAppConfigUrl() {
        return getPlatformURL() + "/mobileconfig/appconfig/" + getAppGuid() + "/androidphone.xml";
    }

    public static String getAppGuid() {
        return APP_GUID;
    }

    public static String getMobileVersion() {
        return "androidphone";
    }

    public static String getUserGuid() {
        return ConfigStore.getValue("MOA_KEY_UserGuid");
    }

    public static String getUserDisplayName() {
        return ConfigStore.getValue("MOA_KEY_DisplayName");
    }

    public static String getUserLoginId() {
        return ConfigStore.getValue("MOA_KEY_LoginId");
    }

    public static String getOUGuid() {
        return ConfigStore.getValue("MOA_KEY_OUGuid");
    }

    /**
     * 附件和邮件链接在线预览；取自设置MOAConfigKeys_PreFileEnable（1 启用），未设置时不启用
     */
    public static boolean isPreFileEnable() {
        return "1".equals(ConfigStore.getValue("MOAConfigKeys_PreFileEnable"));
    }

    /**
     * 预览服务器地址，后接文件地址；取自设置MOAConfigKeys_PreFileServer，未设置时为平台地址
     */
    public static String getPreFileServer() {
        String server = ConfigStore.getValue("MOAConfigKeys_PreFileServer");
        return server.length() == 0 ? getPlatformURL() + "/" : server;
    }

    /**
     * 0 pdf签批, 1 aip；取自设置MOAConfigKeys_SignWriteType，未设置时为0
     */
    public static int getSignWriteType() {
        String type = ConfigStore.getValue("MOAConfigKeys_SignWriteType");
        return type.length() == 0 ? 0 : Integer.parseInt(type);
    }

    /**
     * 用户需要手写签批；取自设置MOAConfigKeys_UserNeedWriteSign（1 需要），未设置时不需要
     */
    public static boolean isUserNeedWriteSign() {
        return "1".equals(ConfigStore.getValue("MOAConfigKeys_UserNeedWriteSign"));
    }

    /**
     * 签批面板的工具（areawrite, fullwrite, keycodewrite, gaizhang）；取自设置MOAConfigKeys_WriteType
     */
    public static String getWriteType() {
        return ConfigStore.getValue("MOAConfigKeys_WriteType");
    }

    /**
     * 点聚云加密锁用户；取自设置MOAConfigKeys_DJUserId，未设置时为空（不用云加密锁）
     */
    public static String getDJUserId() {
        return ConfigStore.getValue("MOAConfigKeys_DJUserId");
    }
}
