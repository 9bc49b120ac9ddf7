/*
 * Asks the host to play a channel chosen by its three list indexes.
 */
package com.calrovio.live_show.okbar_new;

public interface ChannelPlayCallback {
    void playChannel(int typeIndex, int provinceIndex, int channelIndex, long epgTime);
}
