/*
 * Formats epoch milliseconds as year-month-day in the default time zone, so 0 gives "1970-01-01"
 * when that zone is UTC.
 */
package com.elsavan.battery.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String dateStr(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(time));
    }
}
