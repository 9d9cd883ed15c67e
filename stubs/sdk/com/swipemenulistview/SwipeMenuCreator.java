/*
 * Stand-in for the swipe-menu list library (com.swipemenulistview), which no registry serves under
 * this package: the callback that fills a row's menu. Written from the app's calls.
 */
package com.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
