/*
 * Runnable that stops the pull-to-refresh spinner of an EJSFragment and then answers the page's
 * callback with a plain success object.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.webloader.view.EJSFragment;

final class StopSwipeRefreshRunnable implements Runnable {
    final EJSFragment webLoader;
    final Callback callback;

    StopSwipeRefreshRunnable(EJSFragment webLoader, Callback callback) {
        this.webLoader = webLoader;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Success is reported only after stopSwipeRefresh returns without throwing.
        webLoader.stopSwipeRefresh();
        callback.apply(JSBridge.getSuccessJSONObject());
    }
}
