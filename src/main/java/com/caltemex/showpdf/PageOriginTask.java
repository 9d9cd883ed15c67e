/*
 * Timer task that moves the page origin to a stored point, then cancels timer t and clears b.
 */
package com.caltemex.showpdf;

import java.util.TimerTask;

class PageOriginTask extends TimerTask {
	final DJContentView.DJThread thread;
    private final float x;
    private final float y;

    PageOriginTask(DJContentView.DJThread thread, float x, float y) {
		this.thread = thread;
		this.x = x;
		this.y = y;
	}

	public void run() {
		// Adding 0.5 before the cast rounds non-negative values, so 3.6 gives 4.
		this.thread.setPageOriginTo((int) (this.x + 0.5), (int) (this.y + 0.5), false);
		thread.view.t.cancel();
		thread.view.b = false;
	}
}
