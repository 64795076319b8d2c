/*
 * Tests the number dialog end to end and the wheel under raw touch input, both hosted by a
 * Robolectric activity. The first test sets an inclusive range of 2 to 7, selects an index and
 * clicks sure. The change and sure listeners both write into one list, and the sure value is
 * negated to tell the two apart. The second test drags the wheel with synthetic touch events and
 * checks that it settles on an index and reports changing and scrolling events in order.
 */
package com.codbking.widget;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.codbking.widget.view.OnWheelChangedListener;
import com.codbking.widget.view.OnWheelScrollListener;
import com.codbking.widget.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The number dialog and the wheel it rests on. */
@RunWith(RobolectricTestRunner.class)
public class NumPickDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void sureReportsPickedNumberOfInclusiveRange() {
        NumPickDialog d = new NumPickDialog(activity);
        d.setTitle("有效天数");
        d.setStartNum(2);
        d.setEndNum(7);
        List<Integer> got = new ArrayList<>();
        d.setOnChangeLisener(new OnChangeLisener() {
            public void onChanged(Date date) {
            }

            public void onChanged(int num) {
                got.add(num);
            }
        });
        d.setOnSureLisener(new OnSureLisener() {
            public void onSure(Date date) {
            }

            public void onSure(int num) {
                got.add(-num);
            }
        });
        d.show();
        assertEquals("有效天数", ((TextView) d.findViewById(R.id.title)).getText().toString());
        WheelView wheel = d.findViewById(R.id.num);
        // 2 to 7 gives six items at indices 0 to 5, so 6 is past the end, and the test expects the
        // current item to stay at 0.
        wheel.setCurrentItem(6);
        assertEquals(0, wheel.getCurrentItem());
        // Index 5 is the last item: 2 + 5 = 7.
        wheel.setCurrentItem(5);
        d.findViewById(R.id.sure).performClick();
        // Clicking sure is expected to close the dialog as well as report.
        assertFalse(d.isShowing());
        // The change report (7) must come before the sure report (-7).
        assertEquals(List.of(7, -7), got);
    }

    @Test
    public void dragMovesWheelAndTellsListeners() {
        WheelView wheel = new WheelView(activity);
        wheel.setData(new String[]{"1", "2", "3", "4", "5"});
        activity.setContentView(wheel);
        List<String> events = new ArrayList<>();
        wheel.addChangingListener((w, from, to) -> events.add(from + ">" + to));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) {
                events.add("start");
            }

            public void onScrollingFinished(WheelView w) {
                events.add("end");
            }
        });
        // The test takes one item as 40 dp, converted to pixels by the screen density, so a drag
        // of 2.2 items upward from index 0 is expected to settle on index 2.
        float item = 40 * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and differ only in event time.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 300 - 2.2f * item, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 300 - 2.2f * item, 0));
        // One second of looper time lets the settling scroll finish, so the finish callback fires
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, wheel.getCurrentItem());
        // One change event 0>2 is expected between start and end, with no separate events for
        // index 1.
        assertEquals(List.of("start", "0>2", "end"), events);
    }
}
