package com.calrovio.live_show;

/**
 * What the welcome ad screen asks of the show layer: ad data by query type, the right key on the
 * countdown, and a text on the loading tip when the welcome ends before the data is ready.
 */
public interface AdServiceCallback {

    Object getChannelInfo(int type, String id);

    void setErrorCode(int adId);

    void setText(String content, boolean isCache);
}
