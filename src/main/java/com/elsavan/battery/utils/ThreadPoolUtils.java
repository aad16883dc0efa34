/*
 * Tasks run off the caller's thread on a cached pool that creates threads on demand and reuses
 * idle ones, so they may overlap and their order is not fixed.
 */
package com.elsavan.battery.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background pool for short tasks such as playing a sound.
 */
public class ThreadPoolUtils {

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
