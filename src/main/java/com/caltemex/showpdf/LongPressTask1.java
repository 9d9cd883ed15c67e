/*
 * Runnable that marks a long press, sets xukuangDraw to 2, copies currNodeName into xukuangnode
 * and redraws.
 */
package com.caltemex.showpdf;

class LongPressTask1 implements Runnable {
	final DJContentView view;
	LongPressTask1(DJContentView view) {
      this.view = view;
    }
    public void run() {
		view.isLongPress = true;
		view.xukuangDraw = 2;
		view.xukuangnode = view.currNodeName;
		view.freshPDF();
    }
}
