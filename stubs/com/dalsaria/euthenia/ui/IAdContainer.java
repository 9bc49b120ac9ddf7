// Stand-in for the Dalsaria ad SDK (not served by a registry): an ad container, as the app drives it.
package com.dalsaria.euthenia.ui;

import com.dalsaria.euthenia.manager.OnAdDisplayListener;

public interface IAdContainer {
    void setOnAdDisplayListener(OnAdDisplayListener listener);

    void open();

    void close();

    boolean isDisplaying();

    boolean isBeforeDisplaying();
}
