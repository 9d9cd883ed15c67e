/*
 * Stores the lock pattern as a string in ConfigStore under one fixed key. Clearing writes an empty
 * string, so hasLockPattern then reports false.
 */
package com.quaralia.frame.support;

import com.quaralia.frame.core.storage.config.ConfigStore;

public class LockPatternStore {

	public static boolean hasLockPattern() {
		return loadLockPattern().length() > 0;
	}

	public static String getLockPatternKey() {
		return "FrmConfigKeys_LockPattern";
	}

	public static void saveLockPattern(char[] data) {
		// The char array is turned into a String before it is stored.
		ConfigStore.setValue(getLockPatternKey(), new String(data));
	}

	public static String loadLockPattern() {
		return ConfigStore.getValue(getLockPatternKey());
	}

	public static void clearLockPattern() {
		ConfigStore.setValue(getLockPatternKey(), "");
	}

}
