/*
 * Shared float thresholds read directly by other code. The fields are static but not final, so any
 * code can reassign them at runtime, and every later read sees the new value.
 */
package com.elsavan.battery.utils;

public class Constants {
    public static  float idling_normal_min_vol = 13.5f;
    public static  float idling_normal_max_vol = 14.7f;

    public static  float idling_max_vol = 18f;
    public static  float startup_normal_max_vol = 14f;
    public static  float startup_max_vol = 14f;
    public static  float startup_normal_min_vol = 9.6f;
    public static float capability_max = 14.7f;
    public static float capability_min = 12.3f;
    public static  float NORMAL_MIN = 12.4f;
}
