package com.quaralia.frame.core.http;

/**
 * Wraps showing the dialog in a Runnable so it can be posted rather than called directly.
 */
class ProgressShowTask implements Runnable {
    final DownloadDialog owner;

    ProgressShowTask(DownloadDialog dd) {
        owner = dd;
    }

    public void run() {
        owner.dialog.show();
    }
}
