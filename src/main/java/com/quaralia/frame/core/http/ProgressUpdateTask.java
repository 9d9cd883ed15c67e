package com.quaralia.frame.core.http;

class ProgressUpdateTask implements Runnable {
	final DownloadDialog owner;
	private final long total;

    ProgressUpdateTask(DownloadDialog dd, long t) {
        owner = dd;
        total = t;
    }

    public void run() {
        // Percentage of total: 250 of 1000 bytes gives 25. The long multiply keeps progress * 100
        // from overflowing an int.
        owner.dialog.setProgress((int)(owner.progress * 100L / total));
    }
}
