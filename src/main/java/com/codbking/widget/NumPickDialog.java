/*
 * Bottom-anchored, screen-wide dialog that hosts a NumPicker wheel. The title and the start and
 * end numbers must be set before the dialog is first shown, because onCreate builds the picker
 * from them. Wheel changes are passed on to the onChangeLisener, and the sure button dismisses the
 * dialog and then hands the selected number to the onSureLisener.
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

import java.util.Date;

public class NumPickDialog extends Dialog implements OnChangeLisener {

    private FrameLayout wheelLayout;
    private TextView titleTv;
    private TextView sure;
    private TextView cancel;
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;
    private String title;
    /**
     * Both bounds default to 0, so a dialog shown without the setters offers the single number 0.
     */
    private int startNum = 0;
    private int endNum = 0;
    private NumPicker mNumPicker;

    public NumPickDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbk_dialog_pick_num);
        // The picker is built here from the current startNum and endNum. Setting them after the
        // first show has no effect on the wheel.
        initView();
        initParas();
    }

    private void initView() {
        sure = findViewById(R.id.sure);
        cancel = findViewById(R.id.cancel);
        wheelLayout = findViewById(R.id.wheelLayout);
        titleTv = findViewById(R.id.title);
        mNumPicker = getNumPicker();
        wheelLayout.addView(mNumPicker);
        titleTv.setText(title);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is called, and mNumPicker is still
                // read afterwards for the chosen value.
                dismiss();
                if (onSureLisener != null) {
                    onSureLisener.onSure(mNumPicker.getSelectNum());
                }
            }
        });
    }

    private NumPicker getNumPicker() {
        NumPicker numPicker = new NumPicker(getContext());
        numPicker.setStartNum(startNum);
        numPicker.setEndNum(endNum);
        // The dialog listens to its own picker, and onChanged(int) forwards each change to the
        // outside listener, which may be null.
        numPicker.setOnChangeLisener(this);
        numPicker.init();
        return numPicker;
    }

    private void initParas() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        // The width is taken from the screen width reported by DateUtils, which makes the sheet
        // full-width.
        params.width = DateUtils.getScreenWidth(getContext());
        getWindow().setAttributes(params);
    }


    /**
     * The picker only reports integers, so the date callback has nothing to do.
     */
    @Override
    public void onChanged(Date date) {

    }

    @Override
    public void onChanged(int num) {
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(num);
        }
    }
}
