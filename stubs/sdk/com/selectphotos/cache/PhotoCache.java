/*
 * Stand-in for the photo picker library's bitmap cache (com.selectphotos.cache), which no registry
 * serves: thumbnails kept by path; clear() drops them. Written from the app's calls.
 */
package com.selectphotos.cache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class PhotoCache {
    static final Map<String, Bitmap> CACHE = new HashMap<String, Bitmap>();

    public static void clear() {
        CACHE.clear();
    }
}
