/*
 * Stand-in for the circle progress bar view (com.circleprogressbar), which no registry serves: a ring
 * whose arc, from the top clockwise, covers the given percent in the finished colour over a full ring
 * in the normal colour, with the percent written in the middle. Written from the app's calls.
 */
package com.circleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int normalBorderColor = Color.LTGRAY;
    private int finishedBorderColor = Color.BLUE;
    private int percent;

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalBorderColor(int color) {
        normalBorderColor = color;
        invalidate();
    }

    public void setFinishedBorderColor(int color) {
        finishedBorderColor = color;
        invalidate();
    }

    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(normalBorderColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(finishedBorderColor);
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
