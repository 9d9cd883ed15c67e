/*
 * Sends one answer back to the page. apply builds a javascript: URL that calls onComplete with the
 * stored port and the given JSON, then posts loadUrl to the main thread.
 */
package com.quaralia.webloader.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Answers one call of the page: runs EpointJSBridge.onComplete(port, json) in the page, on the UI thread.
 */
public class Callback {
    /**
     * Static and bound to the main looper, so apply may be called from any thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private String port;

    public Callback(WebView webView, String port) {
        this.webView = webView;
        this.port = port;
    }

    public void apply(JSONObject jsonObject) {
        final String js = "javascript:" + com.quaralia.webloader.action.WebloaderAction.EJS_SCHEME + ".onComplete('" + port
                + "'," + String.valueOf(jsonObject) + ");";
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }
}
