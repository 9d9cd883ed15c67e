/*
 * Wraps the EMClient chat SDK in a lazily created singleton that initialises the SDK and signs in
 * with the stored OA login id. init() logs in with the user GUID from MOABaseInfo as the password,
 * and the result is only written to the log. logout() passes its arguments straight to the SDK.
 */
package com.quaralia.easeim;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 环信即时通讯(模式2):初始化、登录、退出
 */
public class DemoHelper {
    private static DemoHelper instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * 初始化SDK;已登录OA时以登录名登录即时通讯(登录后再调用一次即可)
     */
    public void init(Context context) {
        EMClient.getInstance().init(context.getApplicationContext(), new EMOptions());
        String loginId = ConfigStore.getValue("MOA_KEY_LoginId");
        // Login is skipped when no OA login id is stored or the SDK already has a session, so
        // calling init again after the OA login is what starts the chat login.
        if (!TextUtils.isEmpty(loginId) && !EMClient.getInstance().isLoggedInBefore()) {
            EMClient.getInstance().login(loginId, MOABaseInfo.getUserGuid(), new EMCallBack() {
                @Override
                public void onSuccess() {
                    Log.i("EaseIM", "login ok");
                }

                @Override
                public void onError(int code, String error) {
                    Log.e("EaseIM", "login failed " + code + " " + error);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindToken, callback);
    }
}
