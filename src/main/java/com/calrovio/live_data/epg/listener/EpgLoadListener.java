/*
 * Callback that EpgManager calls with an EpgInfo while working through its request queue.
 */
package com.calrovio.live_data.epg.listener;

import com.calrovio.live_data.epg.model.EpgInfo;

public interface EpgLoadListener {
    void onEpgLoaded(EpgInfo epgInfo);
}
