/*
 * Timer callback that marks the view as hand-up, stops t_hand and notifies the view's handler with
 * the view number.
 */
package com.caltemex.showpdf;

import android.os.Message;

import java.util.TimerTask;

class HandUpTimerTask extends TimerTask {
	final DJContentView.DJThread thread;

	HandUpTimerTask(DJContentView.DJThread thread) {
		this.thread = thread;
	}

	public void run() {
		// The message is skipped when no handler is attached, but the flags below still update.
		if (this.thread.view.myhandler != null) {
			Message msg = new Message();
			msg.what = this.thread.view.viewNo;
			this.thread.view.myhandler.sendMessage(msg);
		}
		this.thread.view.t_hand_up = true;
		this.thread.view.t_hand.cancel();
		this.thread.view.b_t_hand = false;
	}
}
