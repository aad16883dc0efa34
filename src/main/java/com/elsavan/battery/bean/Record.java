/*
 * A trip row persisted by LitePal through DataSupport, which maps each private field to a column.
 * The accessors only read and write the fields, and nothing here checks that the end time follows
 * the start time.
 */
package com.elsavan.battery.bean;

import org.litepal.crud.DataSupport;

/**
 * A trip: the span from readings leaving the 13–14 V band to their return, saved by HomeFragment.
 * hasHeader marks the first record of a day in the Records list.
 */
public class Record extends DataSupport {

    private long startTime;
    private long endTime;
    private boolean hasHeader;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }
}
