/*
 * Stand-in for the swipe-menu list library (com.swipemenulistview): the buttons one row reveals.
 */
package com.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    /** Empties the menu. */
    public void clear() {
        items.clear();
    }
}
