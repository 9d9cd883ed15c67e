package com.quaralia.frame.core.util;

/**
 * 同 {@link com.quaralia.frame.core.utils.JsonUtil}
 */
public class JsonUtil extends com.quaralia.frame.core.utils.JsonUtil {
}
