/*
 * Builds a segmented tab strip: a row of transparent text buttons laid over a second row that
 * holds one highlight cell, both centred in this RelativeLayout. After the constructor,
 * buildSegments must be called once to create both rows, mark the initial segment and report it to
 * the listener. Taps go through onClick to selectSegment, which slides the highlight by whole item
 * steps, recolours the labels and notifies the listener again. lastOffset and selectedIndex carry
 * the highlight's position between calls.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.frame.core.util.DensityUtil;

public class ActionBarSeg extends RelativeLayout implements View.OnClickListener {
	private Context context;

	private LinearLayout segmentContainer;

	/**
	 * Item size and gap in dp; buildSegments converts them to pixels, and their sum gives the
	 * highlight's step width.
	 */
	private int itemWidth = 65;
	private int itemHeight = 30;
	private int itemMargin = 10;
	private float textSize = 14;
	private int textColor = Color.WHITE;
	private int initialIndex;

	/**
	 * Cumulative horizontal translation of the highlight in pixels, relative to where it was laid
	 * out; each animation starts from this value.
	 */
	private float lastOffset;
	private float targetOffset;

	private View highlightView;

	private SegActionListener listener;
	private String[] labels;

	private int selectedIndex;

	private int highlightBackground;

	public ActionBarSeg(Context context, SegActionListener listener, String[] labels,
			int background, int initialIndex) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.labels = labels;
		this.initialIndex = initialIndex;
		this.highlightBackground = background;
	}

	public ActionBarSeg buildSegments() {
		int count = labels.length;
		int itemW = DensityUtil.dpToPx(context, itemWidth);
		int itemH = DensityUtil.dpToPx(context, itemHeight);
		int itemM = DensityUtil.dpToPx(context, itemMargin);

		segmentContainer = new LinearLayout(context);
		segmentContainer.setOrientation(LinearLayout.HORIZONTAL);
		segmentContainer.setGravity(Gravity.CENTER);

		LinearLayout highlightContainer = new LinearLayout(context);
		highlightContainer.setOrientation(LinearLayout.HORIZONTAL);
		highlightContainer.setGravity(Gravity.CENTER);

		// One placeholder per label; only the cell at initialIndex gets the highlight background,
		// and the rest stay transparent so they only reserve space.
		for (int x = 0; x < count; x++) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemW,
					itemH);

			View v = new View(context);
			v.setPadding(0, 0, 0, 0);

			if (x != this.initialIndex) {
				p.setMargins(itemM, 0, 0, 0);
				v.setBackgroundColor(Color.TRANSPARENT);

			} else if (x == this.initialIndex) {

				v.setBackgroundResource(this.highlightBackground);
				highlightView = v;
			}

			v.setLayoutParams(p);

			highlightContainer.addView(v);
		}

		LayoutParams centerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		centerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// Added before the button row, so the highlight is drawn beneath the labels.
		this.addView(highlightContainer, centerParams);

		// title values
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemW,
					itemH);

			Button btn = new Button(context);
			btn.setPadding(0, 0, 0, 0);
			if (i != 0)
				p.setMargins(itemM, 0, 0, 0);

			btn.setBackgroundColor(Color.TRANSPARENT);

			btn.setOnClickListener(this);

			btn.setLayoutParams(p);
			btn.setTextColor(this.textColor);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			btn.setGravity(Gravity.CENTER);
			btn.setText(this.labels[i]);

			segmentContainer.addView(btn);
		}

		this.addView(segmentContainer, centerParams);

		// 默认选中 initialIndex 对应的 segment
		selectedIndex = initialIndex;
		// The listener hears the initial index here, before any tap, so it must be ready when
		// buildSegments is called.
		listener.segAction(initialIndex);
		setHighLightColor(segmentContainer.getChildAt(selectedIndex));
		return this;
	}

	private void setHighLightColor(View view) {
		((Button) view)
				.setTextColor(getResources().getColor(
						ThemeResources.color("nav_bar_text")));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < segmentContainer.getChildCount(); i++) {
			View subView = segmentContainer.getChildAt(i);
			if (v == subView)
				this.selectSegment(i);
		}
	}

	public void selectSegment(int index) {
		// The offset moves by one step per index difference: with the default 65 dp width and 10
		// dp gap, going from index 0 to 2 adds 2 × dpToPx(75), and going back subtracts the same
		// amount.
		targetOffset = lastOffset + (index - selectedIndex) * getStepWidth();
		animateHighlight(200, lastOffset, targetOffset);
		this.lastOffset = targetOffset;

		this.selectedIndex = index;

		for (int x = 0; x < segmentContainer.getChildCount(); x++) {
			View view = segmentContainer.getChildAt(x);

			if (index == x)
				setHighLightColor(view);
			else {
				((Button) view).setTextColor(getResources().getColor(
						ThemeResources.color("white")));
			}
		}

		// Called even when the tapped index is already selected; in that case the offset change is
		// zero and the highlight stays put.
		listener.segAction(index);
	}

	private float getStepWidth() {
		return DensityUtil.dpToPx(context, this.itemMargin + this.itemWidth);
	}

	private void animateHighlight(long duration, float original, float target) {
		TranslateAnimation translation = new TranslateAnimation(lastOffset,
				target, 0, 0);
		Interpolator interLinear = new LinearInterpolator();
		translation.setInterpolator(interLinear);
		translation.setDuration(duration);
		// setFillAfter keeps the highlight at the end position, since a TranslateAnimation does
		// not move the view's layout.
		translation.setFillAfter(true);
		highlightView.startAnimation(translation);
	}

}
