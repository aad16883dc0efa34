/*
 * One stored voltage sample persisted through LitePal's DataSupport: its time, voltage and segment
 * index.
 */
package com.elsavan.battery.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * description 记录的电压值
 */
public class VoltPoint extends DataSupport implements Serializable {
    public long time;
    public float voltage;
    public int index;//区分第几段

}
