// Stand-in for the Dalsaria ad SDK (com.dalsaria.euthenia, not served by a registry), its ad manager: there is
// no ad service here, so every splash container it makes shows no ad and tells its listener so (onFailed) on open.
package com.dalsaria.euthenia.manager;

import android.app.Activity;

import com.dalsaria.euthenia.ui.IAdContainer;

public class DalsariaAdManager {
    private static final DalsariaAdManager INSTANCE = new DalsariaAdManager();

    public static DalsariaAdManager getInstance() {
        return INSTANCE;
    }

    public IAdContainer createSplashAdContainer(Activity activity) {
        return new IAdContainer() {
            private OnAdDisplayListener listener;

            @Override
            public void setOnAdDisplayListener(OnAdDisplayListener listener) {
                this.listener = listener;
            }

            @Override
            public void open() {
                if (listener != null) {
                    listener.onFailed(new IllegalStateException("no ad: the ad SDK is a stand-in"));
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean isDisplaying() {
                return false;
            }

            @Override
            public boolean isBeforeDisplaying() {
                return false;
            }
        };
    }
}
