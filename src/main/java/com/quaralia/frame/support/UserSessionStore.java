/*
 * Starts a login task with the given credentials and a fixed numeric argument. It also saves or
 * clears the signed-in user's guid, display name, login id and password as config values; clearing
 * writes empty strings to the same four keys.
 */
package com.quaralia.frame.support;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.TaskCallback;
import com.quaralia.frame.service.LoginTask;
import com.quaralia.frame.service.model.UserInfo;

public class UserSessionStore {

	public static void login(TaskCallback listener,
			String username, String password) {
		LoginTask task = new LoginTask(listener, 524289);
		task.loginId = username;
		task.password = password;
		// The credentials are set on the task before execute, so the task has them when it runs.
		task.execute();
	}

	public static void saveUser(UserInfo user) {
		ConfigStore.setValue("UserGuid", user.guid);
		ConfigStore.setValue("DisplayName", user.displayName);
		ConfigStore.setValue("LoginId", user.loginId);
		ConfigStore.setValue("Psw", user.password);
	}

	public static void clearUser() {
		ConfigStore.setValue("UserGuid", "");
		ConfigStore.setValue("DisplayName", "");
		ConfigStore.setValue("LoginId", "");
		ConfigStore.setValue("Psw", "");
	}
}
