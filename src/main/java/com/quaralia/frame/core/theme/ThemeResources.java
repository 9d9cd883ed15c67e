package com.quaralia.frame.core.theme;

/**
 * 同 {@link com.quaralia.frame.core.resource.ThemeResources}
 */
public class ThemeResources extends com.quaralia.frame.core.resource.ThemeResources {
}
