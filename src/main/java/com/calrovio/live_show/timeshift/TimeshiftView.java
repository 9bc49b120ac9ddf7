package com.calrovio.live_show.timeshift;

import com.calrovio.live_show.overlay.OverlayView;

/**
 * View for time shift playback.
 */
public interface TimeshiftView extends OverlayView {
    /**
     * exit timeShift and reset the timeShift parameter
     */
    void exitTimeShift();

    /**
     * set the timeShift progress from the time stamp and then ask the callback
     * to switch channel to play timeShift
     * @param categoryIndex category index
     * @param channelIndex channel index
     * @param timeStamp time to shift to, in seconds
     */
    void playTimeShift(int categoryIndex, int channelIndex, long timeStamp);

    boolean isTimeShifting();

    /**
     * play or pause
     */
    void playOrPause();

    /**
     * Called once playback is ready at the requested position. It clears the preparing state and
     * sets whether playback is time shifted.
     */
    void onPrepare();
}
