/*
 * Stand-in for the FastBle library's connection callback (com.clj.fastble.callback), which no
 * reachable registry serves. Written for this app from its callers. Called on the main thread.
 */
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;

public abstract class BleGattCallback {

    /**
     * FastBle also passes a BleException describing the failure; not here.
     */
    public abstract void onConnectFail(BleDevice bleDevice);

    /** Connected and its services discovered. */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** The connection was lost (not reported for BleManager.disconnect). */
    public abstract void onDisConnected(BleDevice bleDevice);
}
