/*
 * Receives a WheelView's old and new current index when scrolling or setCurrentItem changes it.
 */
package com.codbking.widget.view;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
