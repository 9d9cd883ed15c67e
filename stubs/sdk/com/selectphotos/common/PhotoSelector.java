/*
 * Stand-in for the photo picker library's selection state (com.selectphotos.common), which no
 * registry serves: the paths chosen so far; reset() forgets them. Written from the app's calls.
 */
package com.selectphotos.common;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelector {
    static final List<String> SELECTED = new ArrayList<String>();

    public static void reset() {
        SELECTED.clear();
    }
}
