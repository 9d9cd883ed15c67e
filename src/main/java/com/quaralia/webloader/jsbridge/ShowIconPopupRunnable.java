/*
 * Splits the page's comma-separated titles and drawable names and resolves each name to a drawable
 * id. It then opens a GridPopupWindow anchored at the navigation bar's root view. The chosen click
 * listener gets this runnable so it can answer through callback.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.controls.GridPopupWindow;
import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.webloader.BaseWebLoaders;
import com.quaralia.webloader.view.EJSFragment;

/**
 * Shows titleItems/iconItems (drawable names) as an icon popup under the navigation bar: one row when
 * horizontal, else one column; each tap answers {which}.
 */
final class ShowIconPopupRunnable implements Runnable {
    final EJSFragment webLoader;
    final String titleItems;
    final String iconItems;
    final boolean horizontal;
    final Callback callback;

    ShowIconPopupRunnable(EJSFragment webLoader, String titleItems, String iconItems, boolean horizontal, Callback callback) {
        this.webLoader = webLoader;
        this.titleItems = titleItems;
        this.iconItems = iconItems;
        this.horizontal = horizontal;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Titles and icons are split independently: "A,B" gives two titles even if iconItems names
        // one drawable.
        String[] titles = titleItems.split(",");
        String[] iconNames = iconItems.split(",");
        int[] icons = new int[iconNames.length];
        for (int i = 0; i < iconNames.length; i++) {
            icons[i] = ThemeResources.getDrawableId(iconNames[i]);
        }
        // When the activity is a BaseWebLoaders, its bar is used instead of the fragment's own,
        // the same choice ShowNavigationRunnable makes.
        BaseNavigationBar nbBar = webLoader.getActivity() instanceof BaseWebLoaders
                ? ((BaseWebLoaders) webLoader.getActivity()).getNbBar() : webLoader.getNbBar();
        GridPopupWindow popupWindow = new GridPopupWindow(webLoader.getActivity(), nbBar.root, titles, icons,
                horizontal ? new RowIconClickListener(this) : new ColumnIconClickListener(this));
        // A row holds every title, so three titles give three columns. Otherwise a single column
        // stacks them.
        popupWindow.setColumnCount(horizontal ? titles.length : 1);
        popupWindow.show();
    }
}
