/*
 * A plain FrameLayout with no added behaviour; only the XML constructor exists, so it is created
 * by inflation.
 */
package com.elsavan.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of the loading dialog's content (layout_dialog_loading).
 */
public class ShadowLayout extends FrameLayout {

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
