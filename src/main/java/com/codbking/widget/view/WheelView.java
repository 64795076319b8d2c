/*
 * Draws string labels one row (itemHeight) apart around a float scroll offset, pos, and derives
 * the current index by rounding pos to a row. A drag moves pos directly. On release, the Scroller
 * may start a fling, and the settle runnable, posted again each animation frame, follows it and
 * then snaps pos to the nearest row before sending the finished callback. changeCurrent is the
 * only place that notifies the changing listeners; setData repositions the wheel without notifying
 * them.
 */
package com.codbking.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of labels; the centered one is the current item. Dragging and flinging move
 * it, the wheel then settles on the nearest item.
 */
public class WheelView extends View {

    /**
     * Rows the measured height asks for; onDraw also draws spare rows above and below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private String[] items = new String[0];
    private int current;
    private int itemHeight;
    /** Scroll position in px; item i is centered at i * itemHeight. */
    private float pos;
    /**
     * Finger y of the previous event, so each move adds only the new delta.
     */
    private float lastY;
    /**
     * True from the started callback until the finished one, so each is sent once per gesture.
     */
    private boolean scrolling;
    private final float textSize;
    private final float centerTextSize;
    /**
     * Platform minimum fling speed in px/s; a slower release only snaps.
     */
    private final int minFling;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private VelocityTracker velocity;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // While the scroller is running, pos follows it frame by frame, and moveTo clamps pos
            // and updates current.
            if (scroller.computeScrollOffset()) {
                moveTo(scroller.getCurrY());
                postOnAnimation(this);
                return;
            }
            int from = Math.round(pos);
            // Nearest row: with itemHeight 120 and pos 250, 250/120 rounds to 2, so the target is
            // 240 and a 200 ms scroll of -10 starts.
            int target = Math.round(pos / itemHeight) * itemHeight;
            if (from != target || pos != target) {
                scroller.startScroll(0, from, 0, target - from, 200);
                postOnAnimation(this);
            } else if (scrolling) {
                scrolling = false;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(WheelView.this);
                }
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        // 40dp rows and 15sp/18sp text sizes in pixels; the centred row uses the larger size.
        itemHeight = (int) (40 * density);
        textSize = 15 * scaled;
        centerTextSize = 18 * scaled;
        paint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(density);
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);
    }

    /** Replaces the labels; the current item is kept, or moved to the last one. */
    public void setData(String[] items) {
        this.items = items;
        // Shrinking the list clamps current without notifying: 31 days down to 28 with current 30
        // leaves 27; an empty list gives 0.
        if (current >= items.length) {
            current = Math.max(items.length - 1, 0);
        }
        // Cancels any fling or settle so it cannot move the new data.
        stop();
        pos = current * itemHeight;
        // The measured width depends on the longest label, so a new layout pass is requested.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    /** An index outside the items is ignored. */
    public void setCurrentItem(int index) {
        // The index is checked against the current items, so call setData first.
        if (index < 0 || index >= items.length) {
            return;
        }
        stop();
        pos = index * itemHeight;
        changeCurrent(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void stop() {
        removeCallbacks(settle);
        scroller.forceFinished(true);
    }

    private void changeCurrent(int index) {
        // The same index fires no callback, so listeners hear only real moves.
        if (index == current) {
            return;
        }
        int old = current;
        current = index;
        for (OnWheelChangedListener l : changingListeners) {
            l.onChanged(this, old, index);
        }
    }

    private void moveTo(float p) {
        // Clamps pos between the first and last row centres: with 12 items of 120px, it stays
        // within 0 to 1320.
        pos = Math.max(0, Math.min(p, (items.length - 1) * itemHeight));
        // current can change in the middle of a drag, so listeners may be called several times per
        // gesture.
        changeCurrent(Math.round(pos / itemHeight));
        invalidate();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the touch is not consumed, so the parent gets it.
        if (items.length == 0) {
            return false;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stop();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startScrolling();
                // Moving the finger up lowers y, which increases pos and shows later items.
                moveTo(pos + lastY - event.getY());
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.computeCurrentVelocity(1000);
                int vy = (int) velocity.getYVelocity();
                velocity.recycle();
                velocity = null;
                // Also called here so that a tap without any move still gets a started callback
                // before settle sends finished.
                startScrolling();
                if (Math.abs(vy) > minFling) {
                    // vy is negated because a downward finger scrolls toward lower pos; the fling
                    // is bounded to the item range.
                    scroller.fling(0, Math.round(pos), 0, -vy, 0, 0, 0, (items.length - 1) * itemHeight);
                }
                postOnAnimation(settle);
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(centerTextSize);
        float width = 0;
        for (String item : items) {
            width = Math.max(width, paint.measureText(item));
        }
        // Widest label at the large size, plus padding and one row height of margin.
        int w = (int) width + getPaddingLeft() + getPaddingRight() + itemHeight;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float cx = getWidth() / 2f;
        canvas.drawLine(0, cy - itemHeight / 2f, getWidth(), cy - itemHeight / 2f, linePaint);
        canvas.drawLine(0, cy + itemHeight / 2f, getWidth(), cy + itemHeight / 2f, linePaint);
        // Starts three rows above the row at pos, so partly visible rows are drawn too.
        int first = Math.max(0, (int) Math.floor(pos / itemHeight) - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(items.length - 1, first + VISIBLE_ITEMS + 2);
        for (int i = first; i <= last; i++) {
            float y = cy + i * itemHeight - pos;
            // Only the row within half a row of the centre is drawn dark and large.
            boolean centered = Math.abs(y - cy) < itemHeight / 2f;
            paint.setColor(centered ? 0xFF333333 : 0xFF999999);
            paint.setTextSize(centered ? centerTextSize : textSize);
            // Shifting by half of ascent plus descent centres the text vertically on y.
            canvas.drawText(items[i], cx, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
