package com.quaralia.frame.core.encrypt;

import com.quaralia.frame.core.crypto.CryptoUtil;

/**
 * Password encoding for the server: CryptoUtil.encrypt with the key KEY, so the server can
 * decrypt it.
 */
public class EncryptUtil {

	public static final String KEY = "EncryptUtil";

	public static String encrypt(String plain) {
		return CryptoUtil.encrypt(plain, KEY);
	}
}
