package com.quaralia.webloader;

import com.quaralia.mobileoa.action.ContactPhotoUtils;

/**
 * Values the app hands to web pages.
 */
public class WebLoaderMyProvider {

    public static String getAccessToken() {
        return ContactPhotoUtils.getToken();
    }
}
