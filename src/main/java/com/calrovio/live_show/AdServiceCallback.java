package com.calrovio.live_show;

/**
 * What the welcome ad screen asks of the show layer: ad data by query type, the right key on the
 * countdown, and a text on the loading tip when the welcome ends before the data is ready.
 */
public interface AdServiceCallback {

    Object queryAd(int type, String id);

    void onRightKey(int adId);

    void setLoadingText(String content, boolean isCache);
}
