/*
 * Declares the ad lifecycle calls: init, ad query, start, layer load and stop.
 */
package com.calrovio.live_data.liveads.ads;

public interface AdsEventHandler {

    void init();

    Object queryAd(int type, String param);

    void startAds(boolean isFirstLoad);

    void loadAdLayer();

    void stopAds();
}
