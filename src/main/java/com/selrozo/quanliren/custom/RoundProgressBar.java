/*
 * View that draws a full dim ring and then a bright arc over it starting from the top. setProgress
 * stores the value and calls postInvalidate, so it can be called off the UI thread, for example
 * from a download progress callback.
 */
package com.selrozo.quanliren.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with the done part (progress / MAX, clockwise from the top) drawn brighter.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private static final int MAX = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        // The radius is pulled in by half the stroke so the stroke stays inside the view; for
        // example, a 100 px square gives stroke 10 and r 45.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x55FFFFFF);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFFFFFFFF);
        // Starts at -90 degrees, the 12 o'clock position; a progress of 50 sweeps 180 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
    }
}
