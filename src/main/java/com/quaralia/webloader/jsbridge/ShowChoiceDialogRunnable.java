/*
 * Shows a choice dialog requested by the page and routes the pick back through callback.
 * Multi-select uses StatusDialogHelper with a checked array that MultiChoiceCheckListener fills
 * and MultiChoiceOkListener reads. Single select shows either a grid of items in an AlertDialog
 * when type is 1, or StatusDialogHelper's single-choice list. run only builds and shows the
 * dialog; the listeners, which keep this object as outer, send the result.
 */
package com.quaralia.webloader.jsbridge;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.webloader.view.EJSFragment;

import java.util.ArrayList;
import java.util.HashMap;

final class ShowChoiceDialogRunnable implements Runnable {
    final boolean isMultiSelect;
    final String[] checkStates;
    final String[] items;
    final Callback callback;
    final EJSFragment webLoader;
    final String title;
    final boolean cancelable;
    final int type;
    final int columns;

    ShowChoiceDialogRunnable(boolean isMultiSelect, String[] checkStates, String[] items, Callback callback,
            EJSFragment webLoader, String title, boolean cancelable, int type, int columns) {
        this.isMultiSelect = isMultiSelect;
        this.checkStates = checkStates;
        this.items = items;
        this.callback = callback;
        this.webLoader = webLoader;
        this.title = title;
        this.cancelable = cancelable;
        this.type = type;
        this.columns = columns;
    }

    @Override
    public void run() {
        if (isMultiSelect) {
            // checkStates may be null, but when present it must pair one state with each item; a
            // length mismatch fails with a message instead of opening any dialog.
            if ((checkStates != null) && (checkStates.length != items.length)) {
                callback.apply(JSBridge.getFailJSONObject("参数错误"));
            } else {
                boolean[] checked = new boolean[items.length];
                for (int i = 0; i < items.length; i++) {
                    // Only the exact string "1" marks an item pre-checked, so checkStates
                    // {"1","0","true"} gives {true,false,false}, and a null checkStates leaves
                    // every item unchecked.
                    checked[i] = ((checkStates != null) && ("1".equals(checkStates[i]))) ? true : false;
                }
                // The same checked array goes to both listeners, so the toggles recorded by
                // MultiChoiceCheckListener are what MultiChoiceOkListener reports.
                StatusDialogHelper.showMultiChoice(webLoader.getActivity(), title, cancelable, items, checked,
                        new MultiChoiceCheckListener(this, checked), new MultiChoiceOkListener(this, checked), null);
            }
        } else {
            // type 1 chooses the grid layout with the requested number of columns; any other type
            // falls back to the plain list.
            if (type == 1) {
                GridView gridView = new GridView(webLoader.getActivity());
                gridView.setNumColumns(columns);
                ArrayList itemList = new ArrayList();
                for (String text : items) {
                    HashMap item = new HashMap();
                    item.put("itemText", text);
                    itemList.add(item);
                }
                // Each item is a map whose itemText key is bound to the tv view of the
                // ejs_simple_adapter layout.
                SimpleAdapter adapter = new SimpleAdapter(webLoader.getActivity(), itemList,
                        R.layout.ejs_simple_adapter, new String[] { "itemText" }, new int[] { R.id.tv });
                gridView.setAdapter(adapter);
                AlertDialog.Builder builder = new AlertDialog.Builder(webLoader.getActivity());
                builder.setCancelable(cancelable);
                // A null or empty title leaves the grid dialog untitled.
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setView(gridView);
                AlertDialog dialog = builder.create();
                // The listener is attached after create and before show, so it receives the dialog
                // it will be clicked in.
                gridView.setOnItemClickListener(new GridChoiceItemClickListener(this, dialog));
                dialog.show();
            } else {
                StatusDialogHelper.showSingleChoice(webLoader.getActivity(), title, cancelable, items,
                        new SingleChoiceClickListener(this));
            }
        }
    }
}
