/*
 * Switches the app theme on request from the web page. The given id is saved only when it matches
 * a theme that ThemeManager lists. The reply then depends on what ThemeManager reports as
 * selected: success also rebuilds the fragment's navigation bar, and anything else sends a failure
 * object.
 */
package com.quaralia.webloader.jsbridge;

import android.webkit.WebView;

import com.quaralia.frame.theme.ThemeInfo;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.webloader.view.EJSFragment;

final class ApplyThemeRunnable implements Runnable {


    final String themeId;
    final Callback callback;
    final WebView wv;
    final EJSFragment webLoader;


    ApplyThemeRunnable(String themeId, Callback callback, WebView wv, EJSFragment webLoader) {
        this.themeId = themeId;
        this.callback = callback;
        this.wv = wv;
        this.webLoader = webLoader;
    }


    public void run() {
        for (ThemeInfo themeInfo : ThemeManager.getThemes()) {
            // A linear scan; an id that matches no theme leaves the stored selection untouched.
            if (themeId.equals(themeInfo.id)) {
                ThemeManager.saveThemeId(themeId);
                break;
            }
        }
        // The outcome comes from what ThemeManager now reports as selected, not from whether the
        // scan found a match.
        if (ThemeManager.isThemeSelected(themeId)) {
            callback.apply(JSBridge.getSuccessJSONObject());
            // Posted to the WebView's message queue, so the navigation bar is rebuilt on the UI
            // thread after the callback has been sent.
            wv.post(new Runnable() {
                public void run() {
                    webLoader.initNB();
                }
            });
        } else {
            callback.apply(JSBridge.getFailJSONObject("主题设置失败"));
        }
    }
}
