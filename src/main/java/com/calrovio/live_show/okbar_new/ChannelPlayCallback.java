package com.calrovio.live_show.okbar_new;

public interface ChannelPlayCallback {
    /**
     * Indexes are list positions. OkBarPopup passes 0 for accessStartTime.
     */
    void playChannel(int classIdx, int locationIdx, int liveChannelIdx, long accessStartTime);
}
