/*
 * Prepares the app process: the base context is wrapped by MultiLanguages before any resources
 * load. LitePal, the BLE manager and ToastUtils are then initialized once in onCreate, before any
 * activity runs.
 */
package com.elsavan.battery;

import android.app.Application;
import android.content.Context;

import com.clj.fastble.BleManager;
import com.elsavan.battery.utils.ToastUtils;
import com.hjq.language.MultiLanguages;

import org.litepal.LitePal;

/**
 * Sets up the libraries: the chosen language, the database, Bluetooth and toasts.
 */
public class BatteryApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MultiLanguages.attach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        BleManager.getInstance().init(this);
        ToastUtils.init(this);
    }
}
