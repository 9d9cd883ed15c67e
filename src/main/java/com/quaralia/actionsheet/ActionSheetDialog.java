/*
 * Builds and shows a bottom-anchored dialog with an optional title, one button per item and a
 * final cancel button. The setters only store values in fields, and nothing is built until show().
 * Tapping an item dismisses the dialog and then reports that item's zero-based position to the
 * listener, if one is set. Tapping cancel only dismisses.
 */
package com.quaralia.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 底部弹出的操作列表：标题（可选）、各项按钮与取消按钮，点击某项回调它的序号（从0开始）
 */
public class ActionSheetDialog {

    Context context;
    String title;
    String cancelText = "";
    List<String> items = new ArrayList<String>();
    OnItemClickListener listener;
    boolean cancelable = true;
    Dialog dialog;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setCancelTitle(String cancelText) {
        setCancelText(cancelText);
    }

    /**
     * Appends to any items already added, so repeated calls add up; setItems clears the list first
     * and so replaces it.
     */
    public void addItems(String... items) {
        this.items.addAll(Arrays.asList(items));
    }

    public void setItems(String[] items) {
        this.items.clear();
        addItems(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show() {
        // Each call builds a new Dialog from the fields' current values, so settings changed after
        // show() take effect only on the next show().
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A null or empty title adds no title row, so the first item button sits at the top.
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 20, 0, 20);
            layout.addView(titleView);
        }
        for (int i = 0; i < items.size(); i++) {
            // Copy of the loop counter captured by the click handler; for items {"A","B"}, tapping
            // "B" reports 1.
            final int index = i;
            Button button = new Button(context);
            button.setText(items.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, and it is dismissed even
                    // when no listener is set.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            layout.addView(button);
        }
        Button cancelButton = new Button(context);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(cancelButton);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        // Bottom gravity with full width and wrapped height makes the sheet span the screen width
        // at its lower edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
