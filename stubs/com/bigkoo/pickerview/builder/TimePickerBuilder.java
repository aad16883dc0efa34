/*
 * Stand-in for the Android-PickerView library's builder (com.bigkoo.pickerview.builder), which no
 * reachable registry serves. Written for this app from its callers.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Which of year, month, day, hour, minute and second are picked. Only a date dialog is made
     * here, so the time of day is always midnight, as the app's {y, m, d} choice wants.
     */
    public TimePickerBuilder setType(boolean[] type) {
        return this;
    }

    public TimePickerView build() {
        // Only the context and listener reach the picker here; the library's builder also passes
        // on the fields chosen with setType.
        return new TimePickerView(context, listener);
    }
}
