/*
 * Declares the operations a player controller offers: attaching to a parent view, playing channels
 * by index with optional time-shift, choosing a URL, stepping channels, mapping a typed channel
 * number to a ConnectionInfo, and stopping or releasing playback. It holds only signatures, so any
 * call order is set by implementations.
 */
package com.calrovio.live_play.control;

import android.content.Context;
import android.view.ViewGroup;

import com.calrovio.live_data.model.ConnectionInfo;

public interface PlayerControl {
    void attachTo(Context mContext, ViewGroup parent);
    void startPlayChannel();
    void playTimeShift(long timeshiftPosition, String timeshiftTime);
    void selectUrl(int urlIndex);
    void playChannel(int typeIndex, int provinceIndex, int programIndex, String timeshiftTime, long timeshiftPosition);
    void prepare();
    void checkNumChannel();
    void replay();
    void releaseIfPlaying();
    void releasePlayer();
    void stopPlay();
    boolean isStartPlay();
    boolean isPlaying();
    void showControls();
    void start();
    void upChannel();
    void downChannel();
    ConnectionInfo checkDigitalKey(int channelNum);
    ConnectionInfo getCurrent();
    void setVideoSize(int mode);
    void exit();
}
