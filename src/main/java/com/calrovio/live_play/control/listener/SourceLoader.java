/*
 * Single-method contract for resolving a named source from a URL list plus time-shift values;
 * PlaySourceResolver reads only the first URL.
 */
package com.calrovio.live_play.control.listener;

import android.content.Context;

import java.util.ArrayList;

/**
 * @Title SourceLoader
 */

public interface SourceLoader {
    void parseSource(Context context, int requestType, String name, ArrayList<String> urls, String timesecond, long starttime);
}
