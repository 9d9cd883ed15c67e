/*
 * Callback interface that receives the index of a clicked icon.
 */
package com.quaralia.frame.core.controls;

public interface IconClickListener {

	public void iconClick(int index);
}
