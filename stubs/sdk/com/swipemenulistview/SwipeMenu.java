/*
 * Stand-in for the swipe-menu list library (com.swipemenulistview): the buttons one row reveals.
 * The app calls it under the library's shrunk names too (a = addMenuItem, b = clear).
 */
package com.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public void a(SwipeMenuItem item) {
        addMenuItem(item);
    }

    /** Empties the menu. */
    public void b() {
        items.clear();
    }
}
