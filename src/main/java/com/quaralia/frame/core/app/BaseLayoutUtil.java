/*
 * Resolves resource IDs by name through ThemeResources for the "frmbase" layout and its
 * "baseContent" view.
 */
package com.quaralia.frame.core.app;

import com.quaralia.frame.core.resource.ThemeResources;

/**
 * 提供基础布局与内容容器的资源ID
 */
public class BaseLayoutUtil {

    public static int getBaseLayoutId() {
        return ThemeResources.getLayoutId("frmbase");
    }

    public static int getBaseContentId() {
        return ThemeResources.getViewId("baseContent");
    }
}
