package com.quaralia.frame.core.res;

/**
 * 同 {@link com.quaralia.frame.core.resource.ThemeResources}
 */
public class ThemeResources extends com.quaralia.frame.core.resource.ThemeResources {
}
