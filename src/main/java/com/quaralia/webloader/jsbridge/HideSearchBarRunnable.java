/*
 * Closes the search bar of the EJSFragment and then answers the page with a bare success object
 * once close has returned.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.webloader.view.EJSFragment;

final class HideSearchBarRunnable implements Runnable {
    final EJSFragment webLoader;
    final Callback callback;

    HideSearchBarRunnable(EJSFragment webLoader, Callback callback) {
        this.webLoader = webLoader;
        this.callback = callback;
    }

    @Override
    public void run() {
        webLoader.getSearchBar().close();
        callback.apply(JSBridge.getSuccessJSONObject());
    }
}
