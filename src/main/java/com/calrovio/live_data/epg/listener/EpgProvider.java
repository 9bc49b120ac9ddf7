/*
 * Lookup contract EpgManager implements: getChannelEpgInfo may queue a request, and
 * processPendingRequests works the queue.
 */
package com.calrovio.live_data.epg.listener;

import com.calrovio.live_data.epg.model.EpgInfo;

public interface EpgProvider {
    public abstract void processPendingRequests();

    public EpgInfo getChannelEpgInfo(String channelId, String date, boolean getPlayingProgram);

}
