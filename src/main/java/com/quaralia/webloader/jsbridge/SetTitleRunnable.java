/*
 * Sets the fragment's navigation bar title to the given text and reports success.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.webloader.view.EJSFragment;

final class SetTitleRunnable implements Runnable {


    final EJSFragment webLoader;
    final String title;
    final Callback callback;


    SetTitleRunnable(EJSFragment webLoader, String title, Callback callback) {
        this.webLoader = webLoader;
        this.title = title;
        this.callback = callback;
    }


    public void run() {
        // Goes through the fragment's navigation bar directly, so the bar must already exist when
        // this runs.
        webLoader.getNbBar().setNBTitle(title);
        callback.apply(JSBridge.getSuccessJSONObject());
    }
}
