/*
 * Wheel of consecutive integers from startNum to endNum inclusive, built by NumPickerHelper. The
 * bounds and listener must be set before init(), which creates the values and labels, wires the
 * wheel and preselects the value 2. Each change reports the number at the wheel's current item.
 */
package com.codbking.widget;

import android.content.Context;

import com.codbking.widget.view.WheelView;

class NumPicker extends BaseWheelPick {

    private static final String TAG = "WheelPicker";
    private int startNum = 0;
    private int endNum = 0;

    private WheelView numView;
    private NumPickerHelper numHelper;

    private Integer[] numArr;

    private OnChangeLisener onChangeLisener;
    private int selectDay;

    public NumPicker(Context context) {
        super(context);
    }

    public void setStartNum(int startNum) {
        this.startNum = startNum;
    }

    public void setEndNum(int endNum) {
        this.endNum = endNum;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    /**
     * Initializes the view
     */
    public void init() {
        numView = (WheelView) findViewById(R.id.num);
        numHelper = new NumPickerHelper();
        numHelper.setLimitNum(startNum, endNum);
        numArr = numHelper.genNum();
        setWheelListener(numView, numArr, false);
        // Preselects the value 2. If 2 lies outside the range, findIndextByValue gives -1 and that
        // index is passed to setCurrentItem.
        numView.setCurrentItem(numHelper.findIndextByValue(2, numArr));

    }

    @Override
    protected String[] convertData(WheelView wheel, Integer[] datas) {
        if (wheel == numView) {
            // Labels come from getDisplayValue, which turns each value into its decimal string,
            // e.g. 3 becomes "3".
            return numHelper.getDisplayValue(datas, "年");
        }
        return new String[0];
    }

    @Override
    protected int getLayout() {
        return R.layout.cbk_wheel_num_picker;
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
        // Reads the value through the wheel's current item rather than newValue, so numArr must
        // already be built by init().
        Integer num = numArr[numView.getCurrentItem()];
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(num);
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
    }

    /**
     * Looks up numArr through the wheel's current index, so this is only valid after init().
     */
    public int getSelectNum() {
        return numArr[numView.getCurrentItem()];
    }
}
