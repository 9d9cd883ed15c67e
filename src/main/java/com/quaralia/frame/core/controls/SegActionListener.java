package com.quaralia.frame.core.controls;

/**
 * Told which segment of an ActionBarSeg was selected.
 */
public interface SegActionListener {

	public void segAction(int index);
}
