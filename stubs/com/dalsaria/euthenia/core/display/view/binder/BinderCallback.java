// Stand-in for the Dalsaria ad SDK (not served by a registry): the callback of ViewKeyBinder (which stays in
// the app's sources).
package com.dalsaria.euthenia.core.display.view.binder;

public interface BinderCallback<V, M> {
    void onError(Throwable e);

    void onBound(V view, M presenter);

    void onClick();

    void onClose();
}
