/*
 * Shows year, month and day wheels backed by Integer arrays, labels each value with a unit suffix,
 * and keeps the day wheel's length matched to the chosen year and month. BaseWheelPick inflates
 * the layout in the constructor. init then finds the wheels, fills them and selects today. Each
 * wheel change comes back through onChanged, which may rebuild the days and then reports
 * getSelectDate to the listener. getSelectDate reads the three arrays at the wheels' current
 * indices.
 */
package com.codbking.widget;

import android.content.Context;

import com.codbking.widget.view.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Year, month and day wheels starting at today; the years run yearLimt either side of this year.
 * Set the limit and listener before init().
 */
class DatePicker extends BaseWheelPick {

    private int yearLimt = 5;
    private OnChangeLisener onChangeLisener;

    private WheelView yearView;
    private WheelView monthView;
    private WheelView dayView;

    /**
     * Each array runs parallel to its wheel's labels: years[i] is the year shown at item i of
     * yearView.
     */
    private Integer[] years;
    private Integer[] months;
    private Integer[] days;

    public DatePicker(Context context) {
        super(context);
    }

    public void setYearLimt(int yearLimt) {
        this.yearLimt = yearLimt;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void init() {
        yearView = (WheelView) findViewById(R.id.year);
        monthView = (WheelView) findViewById(R.id.month);
        dayView = (WheelView) findViewById(R.id.day);
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // With this year Y and yearLimt 5, the range is Y-5 to Y+5, 11 entries, and index yearLimt
        // holds Y.
        years = range(year - yearLimt, year + yearLimt);
        months = range(1, 12);
        // Calendar.MONTH is 0-based, hence the +1 when sizing the days for today's month.
        days = range(1, DateUtils.getDaysOfMonth(year, today.get(Calendar.MONTH) + 1));
        // convertData tells the wheels apart by identity, so the three view fields must be
        // assigned before these calls.
        setWheelListener(yearView, years, false);
        setWheelListener(monthView, months, false);
        setWheelListener(dayView, days, false);
        // Each selection fires onChanged. After the year is selected, the day wheel briefly spans
        // January because the month index is still 0; selecting the month resizes it before the
        // day is chosen.
        yearView.setCurrentItem(yearLimt);
        monthView.setCurrentItem(today.get(Calendar.MONTH));
        dayView.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Inclusive at both ends: range(1, 12) gives the 12 values 1 to 12.
     */
    private static Integer[] range(int from, int to) {
        Integer[] arr = new Integer[to - from + 1];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = from + i;
        }
        return arr;
    }

    @Override
    protected String[] convertData(WheelView wheel, Integer[] datas) {
        // The unit depends on the wheel's identity, so 3 on the month wheel becomes 3月.
        String unit = wheel == yearView ? "年" : wheel == monthView ? "月" : "日";
        String[] labels = new String[datas.length];
        for (int i = 0; i < datas.length; i++) {
            labels[i] = datas[i] + unit;
        }
        return labels;
    }

    @Override
    protected int getLayout() {
        return R.layout.cbk_wheel_picker;
    }

    @Override
    protected int getItemHeight() {
        return 0;
    }

    @Override
    protected void setData(Object[] datas) {
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel != dayView) {
            // The day wheel follows the month's length; a day past the end becomes its last day.
            days = range(1, DateUtils.getDaysOfMonth(years[yearView.getCurrentItem()],
                    months[monthView.getCurrentItem()]));
            // setData clamps the day index without firing a change, so the report below is the
            // only one for this move.
            dayView.setData(convertData(dayView, days));
        }
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(getSelectDate());
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
    }

    /** The selected day at 00:00. */
    public Date getSelectDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Month values on the wheel are 1-based, while Calendar wants 0-based months, hence the
        // -1.
        c.set(years[yearView.getCurrentItem()], months[monthView.getCurrentItem()] - 1,
                days[dayView.getCurrentItem()]);
        return c.getTime();
    }
}
