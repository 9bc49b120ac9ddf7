package com.calrovio.live_play.control;

import android.content.Context;
import android.view.ViewGroup;

import com.calrovio.live_data.model.ConnectionInfo;

/**
 * Contract for a player's on-screen control: attaching to a parent view, playback state callbacks,
 * seeking by progress, and access to connection entries.
 */
public interface PlayerControl {
    void attachTo(Context mContext, ViewGroup parent);
    void hide();
    void playTimeShift(long current,String url);
    void setIndex(int curpos);
    void playChannel(int curpos, int total, int curTime, String url, long sTime);
    void prepare();
    void reset();
    void onPrepared();
    void onComplete();
    void releasePlayer();
    void stopPlay();
    boolean isStartPlay();
    boolean isPlaying();
    void showControls();
    void start();
    void pause();
    void resume();
    ConnectionInfo getItem(int position);
    ConnectionInfo getCurrent();
    void seekTo(int progress);
    void refresh();
}
