/*
 * Stand-in for the FastBle library's BleDevice (com.clj.fastble.data), which no reachable registry
 * serves: a found or connected device. Written for this app from its callers.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/** Keeps the name and address in its own fields, so that they survive a trip through a Parcel. */
public class BleDevice implements Parcelable {

    private final BluetoothDevice device;
    private final String name;
    private final String mac;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
        // Name and address are read once here, so a null device throws; FastBle's getName and
        // getMac ask the BluetoothDevice on each call and give null without one.
        this.name = device.getName();
        this.mac = device.getAddress();
    }

    private BleDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
        mac = in.readString();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(name);
        dest.writeString(mac);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
