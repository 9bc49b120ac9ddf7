/*
 * Wraps the Dalsaria SDK splash ad. init stores the context, activity and event listener and adds
 * the ad layout to a root view. showSplash creates and opens a new splash container, and
 * closeSplash closes it while it is displaying or about to. Each SDK display callback is logged
 * and forwarded with ad type 0.
 */
package com.calrovio.live_show.ad.dalsaria;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calrovio.live.R;
import com.calrovio.live_show.ad.callback.AdEventListener;
import com.calrovio.util.Logger;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;
import com.dalsaria.euthenia.ui.IAdContainer;

/**
 * Process-wide singleton around the Dalsaria splash container. init must run before showSplash,
 * since the display callbacks forward to listener.
 */
public class DalsariaSplashAd {
    /**
     * Public and mutable; when false, showSplash does nothing and isEnabled, hence
     * ThirdPartyAdController.isReady, reports false.
     */
    public boolean enabled = true;
    private Context context;
    private Activity activity;
    /**
     * Holds only the most recently opened container, which is the one closeSplash acts on.
     */
    private IAdContainer adContainer;
    private AdEventListener listener;
    private RelativeLayout adLayout;

    /**
     * Holder-class idiom: the JVM creates the instance once, lazily on first call, under
     * class-initialisation locking.
     */
    public static final DalsariaSplashAd getInstance() {
        return DalsariaSplashAd.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final DalsariaSplashAd instance = new DalsariaSplashAd();
    }
    /**
     * Each call replaces the stored context, activity and listener with the new ones.
     */
    public void init(Context context, Activity activity, AdEventListener listener, ViewGroup rootViewGroup) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dalsaria_ad_layout, null);
        adLayout = view.findViewById(R.id.dalsaria_ad_container_rl);
        // Exceptions here propagate to the caller; ThirdPartyAdController catches and logs them.
        rootViewGroup.addView(adLayout);
    }

    public boolean isEnabled() {
        return enabled;
    }

    // ad type 0 is the Dalsaria splash ad
    private void openSplashAd() {
        // A new container on every call; the previous reference is overwritten.
        adContainer = DalsariaAdManager.getInstance()
                                .createSplashAdContainer(activity);
        // The listener is attached before open so any callback raised during open already reaches
        // it.
        adContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
            @Override
            public void onDisplaying() {
                Logger.logVerbose("info","third_party" + " DalsariaAds_SplashAd "+ "onDisplaying");
                listener.onDisplaying(0);
            }

            @Override
            public void onFailed(Throwable throwable) {
                Logger.logVerbose("info","third_party" + " DalsariaAds_SplashAd "+ "onFailed:" + throwable.toString());
                listener.onFailed(0, throwable);
            }

            @Override
            public void onFinished() {
                Logger.logVerbose("info","third_party" + " DalsariaAds_SplashAd "+ "onFinished");
                listener.onFinished(0);
            }

            @Override
            public void onClosed() {
                Logger.logVerbose("info","third_party" + " DalsariaAds_SplashAd "+ "onClosed");
                listener.onClosed(0);
            }

            @Override
            public void onTerminated() {
                Logger.logVerbose("info","third_party" + " DalsariaAds_SplashAd "+ "onTerminated");
                listener.onTerminated(0);
            }

            @Override
            public void onSkipped() {
                Logger.logVerbose("info","third_party" + " DalsariaAds_SplashAd "+ "onSkipped");
                listener.onSkipped(0);
            }

            @Override
            public void onTriggered() {
                Logger.logVerbose("info","third_party" + " DalsariaAds_SplashAd "+ "onTriggered");
                listener.onTriggered(0);
            }
        });
        adContainer.open();
    }

    public void showSplash(int ad) {
        // Example: showSplash(1) returns at once; showSplash(0) with enabled true opens a splash.
        if (!enabled || (ad != 0)) return;
        openSplashAd();
    }

    public void closeSplash(int ad) {
        IAdContainer container = null;
        // For any ad other than 0, container stays null and isAdContainerActive(null) is false, so
        // nothing closes; the same holds before any showSplash.
        if (ad == 0) {
            container = adContainer;
        }
        if (AdContainerUtils.isAdContainerActive(container)) {
            container.close();
        }
    }


}
