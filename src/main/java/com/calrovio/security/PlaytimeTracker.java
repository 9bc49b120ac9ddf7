/*
 * Logs play-session timing from the entry time kept in TimeUtils and the current network time.
 * logExit converts both with TimeUtils.timeToSeconds. When the gap exceeds the configured
 * tolerance, it logs each whole-hour slot the session touches as a "HH:00:00~HH:00:00" range.
 */
package com.calrovio.security;

import android.content.Context;

import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;
import com.calrovio.util.NetTimeUtils;

/**
 * 播放时长记录器
 *
 */
public class PlaytimeTracker {
    public static void recordEvent(Context context, String event) {
    }

    public static void logElapsedTime(Context context, long enterTime,
                                      String label) {
        // An enterTime of 0 skips the calculation entirely.
        if (enterTime != 0) {
            try {
                long exitTime = NetTimeUtils.getInstance()
                        .getCurrentTimeSeconds();
                long elapseTime = (int) (exitTime - enterTime);
                long expireSec = AppConfig.cacheExpireSec;
            } catch (Exception e1) {

            }
        }

    }

    public static void logExit(Context context) {
        try {
            long enter = TimeUtils.timeToSeconds(TimeUtils.liveEnterTime);
            // A non-positive entry time means no session is recorded, and nothing is logged.
            if (enter > 0) {
                long exit = TimeUtils
                        .timeToSeconds(NetTimeUtils.getInstance().getCurrentTimeSeconds());
                Logger.logVerbose("info", "PlayActivity:exit" + "  entertime="
                        + enter + " exittime=" + exit);
                String time;
                // Slots are listed only when exit - enter exceeds AppConfig.timeSyncToleranceSec.
                if (exit - enter > AppConfig.timeSyncToleranceSec) {
                    int begin = 0;
                    // Finds the first hour h with 3600*h <= enter <= 3600*(h+1). A boundary
                    // belongs to the earlier slot, so enter 7200 stops at begin 1. With no match,
                    // the loop ends at begin 25.
                    for (; begin <= 24; begin++)
                        if (enter >= 60 * 60 * begin
                                && (begin + 1) * 60 * 60 >= enter)
                            break;
                    int end = begin;
                    // The exit search starts at begin, so end is never below begin.
                    for (; end <= 24; end++)
                        if (exit >= 60 * 60 * end
                                && (end + 1) * 60 * 60 >= exit)
                            break;
                    // For example, enter 3700 and exit 11000 give begin 1 and end 3, logging
                    // 01:00:00~02:00:00, 02:00:00~03:00:00 and 03:00:00~04:00:00. A slot of 24
                    // prints 24:00:00~25:00:00.
                    for (; begin <= end && begin <= 24; begin++) {
                        String b = String.format("%02d", begin) + ":00:00" ;
                        String e = String.format("%02d", (begin + 1))
                                + ":00:00" ;
                        time = b + '~' + e;
                        Logger.logVerbose("info", "PlayActivity:exit  m="
                                + begin + " enter=" + time);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void recordExitEvent(Context context, String event) {
    }
}
