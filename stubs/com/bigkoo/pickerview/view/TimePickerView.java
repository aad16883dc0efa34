/*
 * Stand-in for the Android-PickerView library's picker (com.bigkoo.pickerview.view), which no
 * reachable registry serves: a date dialog. Written for this app from its callers.
 */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Opens on today; the day set is handed to the listener at its midnight. */
    public void show() {
        Calendar today = Calendar.getInstance();
        // The library draws its own wheel picker; here the platform DatePickerDialog is shown,
        // with no time fields.
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, dayOfMonth);
            listener.onTimeSelect(picked.getTime(), null);
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
