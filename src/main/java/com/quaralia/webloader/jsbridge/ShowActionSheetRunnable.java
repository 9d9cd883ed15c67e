/*
 * Builds an action sheet on the fragment's activity from the page's items and shows it. run sends
 * nothing itself. The item listener is given this runnable so it can reach callback, which the
 * page's answer goes through when an item is tapped.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.actionsheet.ActionSheetDialog;
import com.quaralia.webloader.view.EJSFragment;

final class ShowActionSheetRunnable implements Runnable {
    final EJSFragment webLoader;
    final String[] items;
    /**
     * Read by ActionSheetItemClickListener when an item is tapped.
     */
    final Callback callback;
    /**
     * Passed straight to setCancelable on the sheet.
     */
    final boolean cancelable;

    ShowActionSheetRunnable(EJSFragment webLoader, String[] items, Callback callback,
            boolean cancelable) {
        this.webLoader = webLoader;
        this.items = items;
        this.callback = callback;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        ActionSheetDialog actionSheet = new ActionSheetDialog(webLoader.getActivity());
        // The cancel label is fixed to "取消" whatever the page sends. Results reach the page only
        // through ActionSheetItemClickListener.
        actionSheet.setCancelText("取消");
        actionSheet.setItems(items);
        actionSheet.setOnItemClickListener(new ActionSheetItemClickListener(this));
        actionSheet.setCancelable(cancelable);
        actionSheet.show();
    }
}
