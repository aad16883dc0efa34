/*
 * Static logging helpers that pass messages to android.util.Log only while isDebug is true, adding
 * the prefix "----" to every message. The one-argument forms use the fixed tag "TC". The
 * two-argument forms use the given tag, except e, which puts "BEWT-" in front of it.
 */
package com.elsavan.battery.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

    //是否需要打印bug，可以在application的onCreate函数里面初始化

    public static boolean isDebug  = true;

    private static final String TAG = "TC";
    private static final String CUSTOM_TAG = "----";

    /**
     * The class holds only static methods, and even a reflective construction fails with this
     * exception.
     */
    private LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // 下面四个是默认tag的函数

    public static void i(String msg) {
        // Setting isDebug to false silences all eight methods, since each one checks it before
        // calling Log.
        if (isDebug)
            Log.i(TAG, CUSTOM_TAG + msg);
    }

    public static void d(String msg) {
        if (isDebug)
            Log.d(TAG, CUSTOM_TAG + msg);
    }

    public static void e(String msg) {
        if (isDebug)
            Log.e(TAG, CUSTOM_TAG + msg);
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(TAG, CUSTOM_TAG + msg);
    }

    // 下面是传入自定义tag的函数

    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, CUSTOM_TAG + msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, CUSTOM_TAG + msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e("BEWT-" + tag, CUSTOM_TAG + msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, CUSTOM_TAG + msg);
    }


}
