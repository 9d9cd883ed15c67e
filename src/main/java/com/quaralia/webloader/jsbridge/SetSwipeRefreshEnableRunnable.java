/*
 * Passes the page's swipe-refresh flag to the fragment, then reports success to the page.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.webloader.view.EJSFragment;

final class SetSwipeRefreshEnableRunnable implements Runnable {
    final EJSFragment webLoader;
    final boolean swipeRefreshEnable;
    final Callback callback;

    SetSwipeRefreshEnableRunnable(EJSFragment webLoader, boolean swipeRefreshEnable, Callback callback) {
        this.webLoader = webLoader;
        this.swipeRefreshEnable = swipeRefreshEnable;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The callback and the name setSwipeRefreshEnable are handed on as well, yet success is
        // applied here regardless of what the fragment does with them.
        webLoader.setSwipeRefreshEnable(swipeRefreshEnable, callback, "setSwipeRefreshEnable");
        callback.apply(JSBridge.getSuccessJSONObject());
    }
}
