/*
 * Clears the WebView's history, cache and saved form data, then the image loader's memory and disk
 * caches, and always reports success.
 */
package com.quaralia.webloader.jsbridge;

import android.webkit.WebView;

import com.nostra13.universalimageloader.core.ImageLoader;

final class ClearCacheRunnable implements Runnable {


    final WebView wv;
    final Callback callback;


    ClearCacheRunnable(WebView wv, Callback callback) {
        this.wv = wv;
        this.callback = callback;
    }


    public void run() {
        wv.clearHistory();
        // Passing true also removes the cache files on disk, not only the in-memory ones.
        wv.clearCache(true);
        wv.clearFormData();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        callback.apply(JSBridge.getSuccessJSONObject());
    }
}
