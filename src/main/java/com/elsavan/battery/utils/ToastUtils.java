/*
 * Holds the application context statically, so toasts can be shown from any code without a view.
 */
package com.elsavan.battery.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts on the application's context, which the Application class hands over in init.
 */
public class ToastUtils {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void showToast(String message) {
        // Requires init to have run first, which BatteryApplication.onCreate does.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
