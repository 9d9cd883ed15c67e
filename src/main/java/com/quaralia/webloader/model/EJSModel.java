/*
 * Plain holder of one page's display and behaviour settings, which EJSFragment reads when it
 * builds the navigation bar and sets up the web view. copy returns a separate instance with the
 * same field values, so setting a field on the copy does not change the original.
 */
package com.quaralia.webloader.model;

/**
 * Settings of one web page (from the starting Intent, see WebloaderAction.getEJSModel).
 */
public class EJSModel {
    public String customAPIPath;
    public String nbRightText;
    public String nbRightImage;
    public String pageUrl;
    public String orientation;
    public String pageTitle;
    public boolean showSearchBar;
    public boolean isListenerNBBack;
    public boolean isListenerSysBack;
    /**
     * The navigation bar and back button are shown unless a caller turns them off. Every other
     * flag starts false and every string starts null.
     */
    public boolean showNavigation = true;
    public boolean showBackButton = true;
    public boolean showLoadProgress;
    public boolean autoHideLoading;
    public boolean hrefEnable;

    /**
     * Copies field by field. A field added to the class must also be added here, or the copy keeps
     * that field's default.
     */
    public EJSModel copy() {
        EJSModel model = new EJSModel();
        model.customAPIPath = customAPIPath;
        model.nbRightText = nbRightText;
        model.nbRightImage = nbRightImage;
        model.pageUrl = pageUrl;
        model.orientation = orientation;
        model.pageTitle = pageTitle;
        model.showSearchBar = showSearchBar;
        model.isListenerNBBack = isListenerNBBack;
        model.isListenerSysBack = isListenerSysBack;
        model.showNavigation = showNavigation;
        model.showBackButton = showBackButton;
        model.showLoadProgress = showLoadProgress;
        model.autoHideLoading = autoHideLoading;
        model.hrefEnable = hrefEnable;
        return model;
    }
}
