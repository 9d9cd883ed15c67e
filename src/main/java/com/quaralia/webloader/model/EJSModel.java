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
    public boolean showNavigation = true;
    public boolean showBackButton = true;
    public boolean showLoadProgress;
    public boolean autoHideLoading;
    public boolean hrefEnable;

    public EJSModel copy() {
        EJSModel m = new EJSModel();
        m.customAPIPath = customAPIPath;
        m.nbRightText = nbRightText;
        m.nbRightImage = nbRightImage;
        m.pageUrl = pageUrl;
        m.orientation = orientation;
        m.pageTitle = pageTitle;
        m.showSearchBar = showSearchBar;
        m.isListenerNBBack = isListenerNBBack;
        m.isListenerSysBack = isListenerSysBack;
        m.showNavigation = showNavigation;
        m.showBackButton = showBackButton;
        m.showLoadProgress = showLoadProgress;
        m.autoHideLoading = autoHideLoading;
        m.hrefEnable = hrefEnable;
        return m;
    }
}
