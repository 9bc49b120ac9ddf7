package com.calrovio.live_data;

/**
 * What the data side tells the activity: a text to show, a step of the start (0 = data complete,
 * 1 = boot-ad click play, 2 = boot-ad click init view) and the network state.
 */
public interface StateCallback {

    void onMessage(String message);

    void onStep(int step);

    void onNetworkChanged(boolean connected);
}
