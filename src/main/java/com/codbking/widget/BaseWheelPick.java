package com.codbking.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.codbking.widget.view.OnWheelChangedListener;
import com.codbking.widget.view.OnWheelScrollListener;
import com.codbking.widget.view.WheelView;

/**
 * A row of wheels inflated from getLayout(); each wheel set up by setWheelListener reports to this.
 */
abstract class BaseWheelPick extends LinearLayout implements OnWheelChangedListener, OnWheelScrollListener {

    public BaseWheelPick(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayout(), this);
    }

    /** Wheels here are never cyclic; the flag is the callers'. */
    protected void setWheelListener(WheelView wheel, Object[] data, boolean cyclic) {
        wheel.setData(convertData(wheel, (Integer[]) data));
        wheel.addChangingListener(this);
        wheel.addScrollingListener(this);
    }

    /** Labels shown by wheel for the values datas. */
    protected abstract String[] convertData(WheelView wheel, Integer[] datas);

    protected abstract int getLayout();

    /** Item height in px (the wheels keep their own). */
    protected abstract int getItemHeight();

    protected abstract void setData(Object[] datas);
}
