/*
 * Session helpers: an admin check on the stored flag, and logout routines. The logout routines
 * stop the push service, end or unflag the instant-messaging session, then blank the stored user
 * keys. quitUserPage and clearUserInfo take the same steps, and quitUserPage also closes the given
 * activity.
 */
package com.quaralia.xzrd.action;

import android.app.Activity;

import com.quaralia.easeim.DemoHelper;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.util.LogoutHelper;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class CommonAction {

    public static boolean isAdmin(){
        String isAdmin = ConfigStore.getValue("MOA_KEY_ISAdmin");
        // True only for the exact stored value "1". quitLogin blanks this key, so the check
        // returns false after any logout here.
        if(isAdmin.equals("1")){
            return true;
        }
        return false;
    }

    /**
     * 清除用户信息并关闭当前页面
     */
    public static void quitUserPage(Activity activity) {
        LogoutHelper.onLogout(activity);
        // 退出推送
        FrmMqttService.stop(AppUtil.getApplicationContext());
        // 如果是我用我信（Easemobim）
        if (MOABaseInfo.isWxxEnable() == 2) {
            DemoHelper.getInstance().logout(true, null);
        }
        else if (MOABaseInfo.isWxxEnable() == 1) {
            ConfigStore.removeValue("IS_LOGIN_IM");
        }
        quitLogin();
        activity.finish();
    }

    /**
     * 清除用户信息
     */
    public static void clearUserInfo(Activity activity) {
        LogoutHelper.onLogout(activity);
        // 退出推送
        FrmMqttService.stop(AppUtil.getApplicationContext());
        // 如果是我用我信（Easemobim）
        if (MOABaseInfo.isWxxEnable() == 2) {
            DemoHelper.getInstance().logout(true, null);
        }
        else if (MOABaseInfo.isWxxEnable() == 1) {
            ConfigStore.removeValue("IS_LOGIN_IM");
        }
        quitLogin();
    }

    /**
     * 退出登陆
     */
    public static void quitLogin() {
        // Blanks each user key and sets the login flag to "0". Both logout routines run this last,
        // after the push and IM shutdown.
        ConfigStore.setValue("MOA_KEY_UserGuid", "");
        ConfigStore.setValue("MOAConfigKeys_SequenceId", "");
        ConfigStore.setValue("MOA_KEY_DisplayName", "");
        ConfigStore.setValue("MOA_KEY_OUGuid", "");
        ConfigStore.setValue("MOA_KEY_OUName", "");
        ConfigStore.setValue("MOA_KEY_OAVersion", "");
        ConfigStore.setValue("MOA_KEY_PhotoUrl", "");
        ConfigStore.setValue("MOA_KEY_LoginId", "");
        ConfigStore.setValue("MOA_KEY_PSW", "");
        ConfigStore.setValue("MOA_KEY_ISLogin", "0");
        ConfigStore.setValue("MOA_KEY_ISRenDa", "");
        ConfigStore.setValue("MOA_KEY_ISAdmin", "");
    }
}
