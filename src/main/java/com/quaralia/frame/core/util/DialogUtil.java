package com.quaralia.frame.core.util;

/**
 * 同 {@link com.quaralia.frame.core.utils.DialogUtil}
 */
public class DialogUtil extends com.quaralia.frame.core.utils.DialogUtil {
}
