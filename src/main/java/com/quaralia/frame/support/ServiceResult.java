/*
 * Result of a service call: it holds code -3 and an empty description until parsing sets them.
 */
package com.quaralia.frame.support;

import com.quaralia.frame.core.task.BaseResult;

public class ServiceResult extends
		BaseResult {
	public int resultCode = -3;
	public String description = "";
}
