/*
 * Copies the user fields of a login response into ConfigStore so later code can read the current
 * user, login state and admin flag.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.google.gson.JsonObject;

/**
 * 保存用户登录信息辅助类。
 *
 */
public class LoginInfoSaver {
    /**
     * 保存登陆信息
     *
     * @param jResult
     * @param loginId
     * @param password
     */
    public static void saveLoginInfo(Object jResult, String loginId, String password) {
        // UserGuid, UserName and isadmin are read without a has check, unlike OUGuid and
        // SequenceId below.
        JsonObject jUserArea = ((JsonObject) jResult).getAsJsonObject("UserArea");
        String userGuid = jUserArea.get("UserGuid").getAsString();
        String userName = jUserArea.get("UserName").getAsString();
        String isAdmin = jUserArea.get("isadmin").getAsString();
        ConfigStore.put("MOA_KEY_UserGuid", userGuid);
        ConfigStore.put("MOAConfigKeys_LoginPageUserGuid", userGuid);
        ConfigStore.put("MOA_KEY_DisplayName", userName);
        // A null loginId leaves the stored login id and password as they were.
        if (loginId != null) {
            ConfigStore.put("MOA_KEY_LoginId", loginId);
            ConfigStore.put("MOA_KEY_PSW", password);
        }
        if (jUserArea.has("OUGuid")) {
            ConfigStore.put("MOA_KEY_OUGuid", jUserArea.get("OUGuid").getAsString());
        }
        // A missing SequenceId is stored as an empty string rather than skipped.
        ConfigStore.put("MOAConfigKeys_SequenceId", jUserArea.has("SequenceId") ? jUserArea.get("SequenceId").getAsString() : "");
        ConfigStore.put("MOA_KEY_ISLogin", "1");
        ConfigStore.put("MOA_KEY_ISRenDa", "1");
        // 根据isadmin设置管理员标记
        if (isAdmin.equals("1")) {
            ConfigStore.put("MOA_KEY_ISAdmin", "1");
        } else if (isAdmin.equals("2")) {
            ConfigStore.put("MOA_KEY_ISAdmin", "0");
        }
    }

}
