/*
 * Brackets a WheelView gesture: started on the first drag or release, finished once the wheel
 * rests on an item.
 */
package com.codbking.widget.view;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
