package com.quaralia.mobileoa.utils;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示 HTML 内容的 TextView
 */
public class RichText extends TextView {

	public RichText(Context context) {
		super(context);
	}

	public RichText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRichText(String html) {
		setText(html == null ? "" : Html.fromHtml(html));
	}

}
