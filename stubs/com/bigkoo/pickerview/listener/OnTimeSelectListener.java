/*
 * Stand-in for the Android-PickerView library's listener (com.bigkoo.pickerview.listener), which no
 * reachable registry serves. Written for this app from its callers.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
