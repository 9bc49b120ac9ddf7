/*
 * Bridges the Dalsaria splash singleton to one AdListener. The constructor initialises
 * DalsariaSplashAd with an internal AdEventListener, and that listener turns the seven SDK events
 * into three AdListener calls. Displaying and failure become onShowChanged(true) and
 * onShowChanged(false); finished, closed, terminated and skipped all become onAdDone; triggered
 * becomes onAdTriggered. isReady, showAd and closeAd delegate to the singleton and swallow its
 * exceptions.
 */
package com.calrovio.live_show.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.calrovio.live_show.ad.callback.AdController;
import com.calrovio.live_show.ad.callback.AdEventListener;
import com.calrovio.live_show.ad.dalsaria.DalsariaSplashAd;
import com.calrovio.util.Logger;

/**
 * Routes Dalsaria splash ad events to a single AdListener. Only ad type 0 is handled; other types
 * are ignored.
 */
public class ThirdPartyAdController implements AdController {
    private AdListener listener;
    public Context context;
    /**
     * Initialised as a field, so it is already non-null when the constructor passes it to init.
     */
    private AdEventListener adEventListener = new AdEventListener() {
        @Override
        public void onDisplaying(int ad) {
            notifyAdShowChanged(ad,true);
        }

        @Override
        public void onFailed(int ad, Throwable throwable) {
            notifyAdShowChanged(ad,false);

        }

        @Override
        public void onFinished(int ad) {
            notifyAdDone(ad);
        }

        @Override
        public void onClosed(int ad) {
            notifyAdDone(ad);
        }

        @Override
        public void onTerminated(int ad) {
            notifyAdDone(ad);

        }

        @Override
        public void onSkipped(int ad) {
            notifyAdDone(ad);

        }

        @Override
        public void onTriggered(int ad) {
            notifyAdTriggered(ad);
        }
    };

    public ThirdPartyAdController(Context context, Activity activity, ViewGroup rootView) {
        // A failing init is logged, not thrown, so construction still completes.
        try {
            this.context = context;
            DalsariaSplashAd.getInstance().init(context, activity, adEventListener, rootView);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logVerbose("info","third_party " + " ThirdPartyAd "+ "Exception:" + e);
        }

    }

    @Override
    public boolean isReady() {
        try {
            // Any exception from the singleton counts as not ready.
            return DalsariaSplashAd.getInstance().isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void showAd(int ad) {
        try {
            // Failures are dropped silently, with no log.
            DalsariaSplashAd.getInstance().showSplash(ad);
        } catch (Exception e) {

        }
    }

    @Override
    public void closeAd(int ad) {
        try {
            DalsariaSplashAd.getInstance().closeSplash(ad);
        } catch (Exception e) {

        }
    }

    // ad type 0 is the Dalsaria splash ad
    @Override
    public void setListener(int adtype, AdListener listener) {
        // Any other type leaves the current listener unchanged; passing null for type 0 clears it.
        if (adtype == 0) {
            this.listener = listener;
        }
    }

    public void notifyAdShowChanged(int adType, boolean isShow) {
        if (adType == 0) {
            if (listener != null) {
                listener.onShowChanged(isShow);
            }
        }
    }

    public void notifyAdDone(int adType) {
        if (adType == 0) {
            if (listener != null) {
                listener.onAdDone();
            }
        }
    }

    public void notifyAdTriggered(int adType) {
        // Unlike the other two notify methods, this one also swallows exceptions thrown by the
        // listener itself.
        try {
            if (adType == 0) {
                if (listener != null) {
                    listener.onAdTriggered();
                }
            }
        } catch (Exception e) {
        }
    }
}
