/*
 * Plain holder for one nearby device's names, signal strength and MAC.
 */
package com.elsavan.battery.bean;

public class NearDevicesBean {

    public String deviceName;
    public int rssi;
    public String deviceMac;
    public String bleName;

}
