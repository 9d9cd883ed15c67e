/*
 * Base for actions that keep a reference to the activity they work on.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.mobileoa.actys.MOABaseActivity;

/**
 * 依附于某个界面的业务操作的基类
 */
public class ActivityAction {

	public MOABaseActivity activity;

	public ActivityAction(MOABaseActivity activity) {
		this.activity = activity;
	}

}
