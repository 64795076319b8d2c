/*
 * Builds a dialog anchored to the bottom of the screen and creates a DatePicker inside its layout
 * in onCreate. The dialog is the picker's OnChangeLisener, so each new selection rewrites the
 * message line through onChanged(Date). The sure button dismisses the dialog and passes the
 * picker's current date to the OnSureLisener. The setters only store fields that onCreate reads.
 */
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bottom dialog holding one DatePicker; the message line shows the selected date in the message
 * format. Set everything before show().
 */
public class DatePickDialog extends Dialog implements OnChangeLisener {

    private String title;
    /**
     * Number of years offered on each side of this year, so the default of 5 gives 11 years.
     */
    private int yearLimt = 5;
    /**
     * SimpleDateFormat pattern for the message line; the default is a four-digit year, month and
     * day joined by hyphens.
     */
    private String messageFormat = "yyyy-MM-dd";
    private OnSureLisener onSureLisener;
    private TextView messageTv;
    private DatePicker mDatePicker;

    public DatePickDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    public void setYearLimt(int yearLimt) {
        this.yearLimt = yearLimt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Year, month and day wheels: TYPE_YMD is the only type. */
    public void setType(DateType type) {
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbk_dialog_pick_time);
        TextView titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);
        FrameLayout wheelLayout = findViewById(R.id.wheelLayout);
        titleTv.setText(title);
        // The picker is created here rather than in the constructor, so it uses the yearLimt
        // stored by this time.
        mDatePicker = new DatePicker(getContext());
        mDatePicker.setYearLimt(yearLimt);
        mDatePicker.setOnChangeLisener(this);
        // init selects today's items, and those selections already report dates through onChanged,
        // which is why messageTv is looked up above.
        mDatePicker.init();
        wheelLayout.addView(mDatePicker);
        // init reports nothing when every target index is 0 (yearLimt 0, January, day 1), so the
        // message line is filled here in every case.
        onChanged(mDatePicker.getSelectDate());
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must have been set through setOnSureLisener before this button is
                // tapped.
                dismiss();
                onSureLisener.onSure(mDatePicker.getSelectDate());
            }
        });
        // Pins the window to the bottom of the screen at the full screen width in pixels.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = DateUtils.getScreenWidth(getContext());
        getWindow().setAttributes(params);
    }

    @Override
    public void onChanged(Date date) {
        // A new formatter is built from messageFormat on each change, in the default locale.
        messageTv.setText(new SimpleDateFormat(messageFormat).format(date));
    }

    /** Dates only: no number wheel here. */
    @Override
    public void onChanged(int num) {
    }
}
