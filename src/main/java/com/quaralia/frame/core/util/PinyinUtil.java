package com.quaralia.frame.core.util;

/**
 * 同 {@link com.quaralia.frame.core.utils.PinyinUtil}
 */
public class PinyinUtil extends com.quaralia.frame.core.utils.PinyinUtil {
}
