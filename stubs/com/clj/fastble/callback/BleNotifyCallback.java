/*
 * Stand-in for the FastBle library's notification callback (com.clj.fastble.callback), which no
 * reachable registry serves. Written for this app from its callers. Called on the main thread.
 */
package com.clj.fastble.callback;

public abstract class BleNotifyCallback {

    /** The characteristic is missing or its notifications could not be turned on. */
    public abstract void onNotifyFailure();

    public abstract void onCharacteristicChanged(byte[] data);
}
