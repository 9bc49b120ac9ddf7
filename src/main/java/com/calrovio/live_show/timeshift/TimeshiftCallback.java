/*
 * Lets the time shift panel drive playback: switching channel, seeking to a time, going live,
 * pausing and resuming.
 */
package com.calrovio.live_show.timeshift;

/**
 * Callback of the time shift panel.
 */
public interface TimeshiftCallback {
    void switchChannel(int categoryIndex, int channelIndex, String timeShiftTime, long nowTime);
    void seekTo(long targetUtcTime, String timeShiftTime);
    void onPlayLive();
    void onPause();
    void onResume();
}
