/*
 * Scales the whole frame, children included, by the ratio of its smaller padded side to 678.
 */
package com.elsavan.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BTFrameLayout extends FrameLayout {

    public BTFrameLayout(@NonNull Context context) {
        this(context,null);
    }

    public BTFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BTFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 1356 by 2000 padded area gives scale 2; scaling happens about the view's
        // pivot, by default its center.
        float scale=Math.min((w-getPaddingStart()-getPaddingEnd()) * 1.0f, (h-getPaddingTop()-getPaddingBottom()) * 1.0f)/678;
        setScaleX(scale);
        setScaleY(scale);
    }
}
