/*
 * Shows a seven-column grid of emoji strings and, when one is tapped, inserts it into the bound
 * edit text at the cursor. Taps do nothing until setEditText has been called.
 */
package com.quaralia.mobileim.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/**
 * 表情面板:点击表情插入到输入框
 */
public class IMEmoteInputView extends GridView {
    /**
     * Holds twenty-eight plain Unicode strings, filling four rows of seven, and a grid position
     * maps directly to an array index.
     */
    static final String[] EMOJIS = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05", "\uD83D\uDE06",
            "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE10", "\uD83D\uDE12",
            "\uD83D\uDE14", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE20", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31",
            "\uD83D\uDC4D", "\uD83D\uDC4C", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83C\uDF39", "\u2764", "\uD83C\uDF89"};

    IMEmoticonsEditText editText;

    public IMEmoteInputView(Context context) {
        this(context, null);
    }

    public IMEmoteInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, EMOJIS));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null check lets the panel be shown before an edit text is bound.
                if (editText != null) {
                    editText.insert(EMOJIS[position]);
                }
            }
        });
    }

    public void setEditText(IMEmoticonsEditText editText) {
        this.editText = editText;
    }
}
