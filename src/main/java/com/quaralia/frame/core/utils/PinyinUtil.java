/*
 * Converts text one character at a time with pinyin4j, using its lowercase, toneless format.
 * convert produces either full syllables or only their first letters. The public wrappers differ
 * only in whether a format exception is caught.
 */
package com.quaralia.frame.core.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese to lower-case pinyin (pinyin4j); other characters stay as they are.
 */
public class PinyinUtil {

	private static String convert(String text, boolean headOnly) throws BadHanyuPinyinOutputFormatCombination {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// Characters with no reading, such as Latin letters, digits and punctuation, are
			// copied unchanged, so "张三A" gives "zhangsanA".
			if (pinyins == null || pinyins.length == 0) {
				sb.append(c);
			} else {
				// For a character with several readings, only the first reading is used.
				sb.append(headOnly ? pinyins[0].substring(0, 1) : pinyins[0]);
			}
		}
		return sb.toString();
	}

	/**
	 * Full pinyin, e.g. "张三" gives "zhangsan".
	 */
	public static String toPinyin(String text) {
		try {
			return convert(text, false);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On a format exception, the input is returned unconverted.
			return text;
		}
	}

	/**
	 * Initials, e.g. "张三" gives "zs".
	 */
	public static String toPinyinHead(String text) {
		try {
			return convert(text, true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return text;
		}
	}

	public static String toPinyinShort(String text) {
		return toPinyinHead(text);
	}

	/**
	 * Unlike toPinyinHead, this passes the format exception on to the caller.
	 */
	public static String getFirstLetters(String text) throws BadHanyuPinyinOutputFormatCombination {
		return convert(text, true);
	}
}
