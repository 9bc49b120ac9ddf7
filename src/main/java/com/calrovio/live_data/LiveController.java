/*
 * Entry point through which the activity and presenter drive the data side. init wires in the
 * context, the activity and a StateCallback for messages. Lifecycle and key events are then
 * forwarded through onResume, onPause, onStop, onKeyDown and onExit, alongside queries for the
 * current channel, ads and EPG data.
 */
package com.calrovio.live_data;

import android.content.Context;

import com.calrovio.live.MainActivity;
import com.calrovio.live_data.epg.model.EpgInfo;
import com.calrovio.live_data.model.ConnectionInfo;

/**
 * The data side as MainActivity and the presenter see it; LiveDataManager implements it.
 */
public interface LiveController {

    void init(boolean hasIntent, Context context, MainActivity mainActivity, StateCallback liveView);

    void startUpgradeCheck();

    void onResume(boolean resumed);

    void onPause();

    void onStop();

    void onKeyDown(int keyCode);

    void onExit(boolean exit);

    void setForceChannelNum(int channelNum);

    int getForceChannelNum();

    void setCurrentFavorite(boolean isAdd);

    ConnectionInfo getCurrentStruct();

    Object queryAd(int requestCode, String position);

    void setChannelIndex(int index, int pop);

    EpgInfo loadEpg(String channelId, String channelName, boolean flag);
}
