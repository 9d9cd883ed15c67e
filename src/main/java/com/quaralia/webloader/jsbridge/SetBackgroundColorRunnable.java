/*
 * Stores the page's background colour in ConfigStore after checking that it parses as a colour.
 */
package com.quaralia.webloader.jsbridge;

import android.graphics.Color;
import android.text.TextUtils;

import com.quaralia.frame.core.storage.config.ConfigStore;

final class SetBackgroundColorRunnable implements Runnable {


    final String color;
    final Callback callback;


    SetBackgroundColorRunnable(String color, Callback callback) {
        this.color = color;
        this.callback = callback;
    }


    public void run() {
        try {
            // The colour arrives without '#', so "FF0000" is checked and stored as "#FF0000". An
            // unparsable value throws, so nothing is stored and the catch replies with failure.
            if (!TextUtils.isEmpty(color)) {
                // 校验颜色格式，非法时抛出异常
                Color.parseColor("#" + color);
            }
            // An empty or null colour stores an empty string, which clears the setting.
            ConfigStore.setConfigValue("FrmConfigKeys_EjsBgColor", TextUtils.isEmpty(color) ? "" : "#" + color);
            callback.apply(JSBridge.getSuccessJSONObject());
        } catch (Exception e) {
            e.printStackTrace();
            callback.apply(JSBridge.getFailJSONObject("背景色设置失败"));
        }
    }
}
