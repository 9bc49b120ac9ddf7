// Stand-in for the Dalsaria ad SDK (not served by a registry): the observer of ViewKeyBinder's binding.
package com.dalsaria.euthenia.core.display.observer.binding;

import android.view.View;

import com.dalsaria.euthenia.core.data.model.entity.AdData;
import com.dalsaria.euthenia.core.display.presenter.AdPresenter;
import com.dalsaria.euthenia.core.display.view.binder.ViewKeyBinder;

import java.lang.ref.WeakReference;

public interface BindingObserver<V extends View, M extends AdPresenter<AdData>> {
    void onViewBound(ViewKeyBinder<V, M> binder, M presenter, WeakReference<V> viewRef);

    void onViewUnbound();
}
