/*
 * Receives the value confirmed by a dialog's sure button, Date or int.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {

    void onSure(Date date);

    void onSure(int num);
}
