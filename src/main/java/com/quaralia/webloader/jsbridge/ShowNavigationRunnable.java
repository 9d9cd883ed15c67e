/*
 * Makes the navigation bar visible and then reports success to the page.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.webloader.BaseWebLoaders;
import com.quaralia.webloader.view.EJSFragment;

final class ShowNavigationRunnable implements Runnable {
    final EJSFragment webLoader;
    final Callback callback;

    ShowNavigationRunnable(EJSFragment webLoader, Callback callback) {
        this.webLoader = webLoader;
        this.callback = callback;
    }

    @Override
    public void run() {
        // When the fragment sits in a BaseWebLoaders activity, that activity's bar is shown;
        // otherwise the fragment's own bar is, so only one of the two is touched.
        if ((webLoader.getActivity() instanceof BaseWebLoaders)) {
            ((BaseWebLoaders) webLoader.getActivity()).getNbBar().show();
        } else {
            webLoader.getNbBar().show();
        }
        callback.apply(JSBridge.getSuccessJSONObject());
    }
}
