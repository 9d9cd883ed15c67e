/*
 * Handles the choice dialog shown for an http link, opening the link either in the in-app web
 * loader or through the system browser.
 */
package com.quaralia.mobileoa.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.quaralia.webloader.BaseWebLoader;

/**
 * 点击Web链接的处理
 */
final class WebLinkClickListener implements DialogInterface.OnClickListener {

    final WebView webView;
    final String url;

    WebLinkClickListener(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // Index 0 passes the URL as PAGE_URL to BaseWebLoader; index 1 sends an ACTION_VIEW intent
        // with the parsed URL.
        if (which == 0) {
            intent.setClass(webView.getContext(), BaseWebLoader.class);
            intent.putExtra("PAGE_URL", url);
        } else if (which == 1) {
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
        }
        webView.getContext().startActivity(intent);
    }
}
