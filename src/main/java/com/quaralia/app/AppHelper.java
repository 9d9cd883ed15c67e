/*
 * Clears the stored IS_LOGIN_IM config flag so the next login starts without it.
 */
package com.quaralia.app;

import com.quaralia.frame.core.storage.config.ConfigStore;

/**
 * 新用户登录前清除上一个用户留下的状态
 */
public class AppHelper {

    public static void prepare() {
        ConfigStore.removeValue("IS_LOGIN_IM");
    }
}
