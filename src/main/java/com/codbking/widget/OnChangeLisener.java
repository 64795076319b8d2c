/*
 * Receives a picker's new value, either as a Date or as an int.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {

    void onChanged(Date date);

    void onChanged(int num);
}
