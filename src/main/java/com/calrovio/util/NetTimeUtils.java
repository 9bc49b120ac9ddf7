/*
 * Gives the current Unix time in seconds, taken from TimeUtils' network-checked milliseconds when
 * they are positive and otherwise from the system clock.
 */
package com.calrovio.util;

import com.calrovio.security.TimeUtils;

/**
 * 网络校验过的当前时间；校验前用系统时间
 */
public class NetTimeUtils {
    private static NetTimeUtils instance;

    public static synchronized NetTimeUtils getInstance() {
        if (instance == null) {
            instance = new NetTimeUtils();
        }
        return instance;
    }

    /**
     * 当前时间(秒)
     */
    public long getCurrentTimeSeconds() {
        long millis = TimeUtils.getInstance().getCurrentMillis();
        // Integer division drops the fraction: 1700000000999 ms gives 1700000000 s.
        return (millis > 0 ? millis : System.currentTimeMillis()) / 1000;
    }
}
