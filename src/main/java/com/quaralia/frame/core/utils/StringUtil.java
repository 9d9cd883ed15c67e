/*
 * isNotBlank rejects null and whitespace-only text. toUrlEncode form-encodes in UTF-8, so a space
 * becomes +, and falls back to the raw string on failure.
 */
package com.quaralia.frame.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static String toUrlEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
