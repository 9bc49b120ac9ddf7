package com.calrovio.live_data.liveads.ads;

public interface AdsEventHandler {

    void startAd();

    /**
     * The return type is Object, so callers must cast it according to type.
     */
    Object queryAd(int type, String param);

    void setAdEnabled(boolean value);

    void stopAd();

    void release();
}
