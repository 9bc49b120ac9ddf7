package com.calrovio.live_data;

import android.content.Context;

import com.calrovio.live.MainActivity;
import com.calrovio.live_data.epg.model.EpgInfo;
import com.calrovio.live_data.model.ConnectionInfo;

/**
 * The data side as MainActivity and the presenter see it; LiveDataManager implements it.
 */
public interface LiveController {

    void initPlayer(boolean hasIntent, Context context, MainActivity mainActivity, StateCallback liveView);

    void release();

    void setMuted(boolean unMute);

    void refresh();

    void reset();

    void setChannel(int keyCode);

    void setVisible(boolean exit);

    void setVolume(int position);

    int getPosition();

    void setLocked(boolean isAdd);

    ConnectionInfo getCurrentStruct();

    Object getData(int requestCode, String position);

    void setChannelIndex(int index, int pop);

    EpgInfo loadEpg(String channelId, String channelName, boolean flag);
}
