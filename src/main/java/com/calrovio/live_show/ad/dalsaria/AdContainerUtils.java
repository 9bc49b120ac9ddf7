package com.calrovio.live_show.ad.dalsaria;

import com.dalsaria.euthenia.ui.IAdContainer;

public class AdContainerUtils {
    private static final String TAG = AdContainerUtils.class.getSimpleName();

    /**
     * Check whether the AdContainer is active.
     *
     * @param adContainer 广告容器
     * @return true if active
     */
    public static boolean isAdContainerActive(IAdContainer adContainer) {
        // Null counts as inactive; active covers both waiting to display and displaying.
        return adContainer != null
                && (adContainer.isDisplaying() || adContainer.isBeforeDisplaying());
    }
}
