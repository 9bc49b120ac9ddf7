// Stand-in for the Dalsaria ad SDK (not served by a registry): the presenter of a shown ad, as ViewKeyBinder reads it.
package com.dalsaria.euthenia.core.display.presenter;

import com.dalsaria.euthenia.core.data.model.entity.AdData;

public interface AdPresenter<T extends AdData> {
    T getModel();

    int getMinSkipTime();
}
