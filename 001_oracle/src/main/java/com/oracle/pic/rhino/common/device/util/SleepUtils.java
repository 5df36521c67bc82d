/*
 * Blocks the current thread for a given time and turns an interrupt into a RuntimeException;
 * sleepSec widens to long before multiplying by 1000.
 */
package com.oracle.pic.rhino.common.device.util;

public class SleepUtils {
    public static void sleepMsec(long msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException ex) {
            throw new RuntimeException("unexpected interrupt of operation", ex);
        }
    }

    public static void sleepSec(int sec) {
        sleepMsec(1000 * (long)sec);
    }
}
