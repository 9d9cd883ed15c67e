/*
 * Timer task that applies a stored scale around the thread's zoom midpoint, then cancels timer t
 * and clears b.
 */
package com.caltemex.showpdf;

import java.util.TimerTask;

class ScaleTimerTask extends TimerTask {
	final DJContentView.DJThread thread;
    private final float newScale;

	ScaleTimerTask(DJContentView.DJThread thread, float newScale) {
		super();
		this.thread = thread;
		this.newScale = newScale;
	}

	public void run() {
		// The midpoint is read when the task runs, not when it is built.
		this.thread.setPageScaleTo(this.newScale,
					this.thread.newtouchZoomMidpoint, false);
		thread.view.t.cancel();
		thread.view.b = false;
	}
}
