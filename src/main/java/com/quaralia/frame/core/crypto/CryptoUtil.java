package com.quaralia.frame.core.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed, reversible encryption: Base64 (no wrap) of AES/ECB/PKCS5Padding over the UTF-8 text, the
 * AES key being the MD5 digest of the UTF-8 key.
 */
public class CryptoUtil {

	public static String encrypt(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
					MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
