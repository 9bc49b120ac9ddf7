package com.calrovio.live_data.listener;

/**
 * Called on the load thread when the channel list has been (re)loaded.
 */
public interface ChangeListener {

    void onChanged();
}
