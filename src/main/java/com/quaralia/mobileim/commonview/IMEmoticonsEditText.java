/*
 * A chat input field whose insert method puts the given text in place of the current selection, or
 * at the caret; the emoji panel calls it.
 */
package com.quaralia.mobileim.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 聊天输入框(表情为Unicode字符,直接显示)
 */
public class IMEmoticonsEditText extends EditText {
    LinearLayout bottomBar;

    public IMEmoticonsEditText(Context context) {
        super(context);
    }

    public IMEmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRelativeLayout(LinearLayout bottomBar) {
        this.bottomBar = bottomBar;
    }

    /**
     * 在光标处插入文字
     */
    public void insert(String text) {
        // Selection offsets are -1 when there is no selection, so both are clamped to 0. They are
        // also put in order because start can exceed end after a backward drag: start 5 and end 2
        // replace offsets 2 to 5.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), text);
    }
}
