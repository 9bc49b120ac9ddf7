/*
 * Shows, closes and reports readiness of ads keyed by an integer ad type.
 */
package com.calrovio.live_show.ad.callback;

import com.calrovio.live_show.ad.AdListener;

public interface AdController {
    boolean isReady();
    void showAd(int ad);
    void closeAd(int ad);
    void setListener(int ad, AdListener listener);
}
