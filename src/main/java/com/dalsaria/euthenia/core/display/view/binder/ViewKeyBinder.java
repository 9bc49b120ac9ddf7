/*
 * Ties an ad view to its presenter. bind stores the controller, keeps only a weak reference to the
 * view, and calls the subclass's onBind. A false result becomes a BindException, and any Throwable
 * goes to callback.onError. After a successful bind, the binder becomes the view's key listener
 * and notifies the callback and then the observer. unbind notifies the observer before onUnbind.
 * onKey turns remote keys into click or close calls, depending on the ad's show type.
 */
package com.dalsaria.euthenia.core.display.view.binder;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dalsaria.euthenia.core.data.model.entity.AdData;
import com.dalsaria.euthenia.core.data.model.entity.AdInfo;
import com.dalsaria.euthenia.core.display.exception.BindException;
import com.dalsaria.euthenia.core.display.observer.binding.BindingObserver;
import com.dalsaria.euthenia.core.display.presenter.AdPresenter;
import com.dalsaria.euthenia.core.display.view.ShowViewType;
import com.dalsaria.euthenia.ui.style.h5.H5Manager;
import com.dalsaria.euthenia.util.UrlUtil;

import java.lang.ref.WeakReference;

public abstract class ViewKeyBinder<V extends View, M extends AdPresenter<AdData>>
        implements View.OnKeyListener {

    protected static final String TAG = ViewKeyBinder.class.getSimpleName();

    /**
     * view可以为空
     */
    private WeakReference<V> viewRef;
    /**
     * Set in bind before doBind runs, so it is non-null whenever onKey fires, since the key
     * listener is attached only during doBind.
     */
    protected AdPresenter controller;
    private BindingObserver<V, M> bindingObserver;
    /**
     * When null, bind errors are dropped and onKey consumes no keys.
     */
    @Nullable
    protected BinderCallback<V, M> callback;
    /**
     * Starts false; while false, the right key never closes a non-screen-saver ad.
     */
    private boolean screenSaverEnabled;

    public void setObserver (BindingObserver<V, M> bindingObserver) {
        this.bindingObserver = bindingObserver;
    }
    
    /**
     * view可以为空
     */
    @MainThread
    @Nullable
    public abstract V createView(@NonNull Context context);

    @Nullable
    public BinderCallback<V, M> getCallback () {
        return callback;
    }

    /**
     * Despite its name, this sets callback; the bindingObserver field is set only by setObserver.
     */
    public void setBindingObserver (@Nullable BinderCallback callback) {
        this.callback = callback;
    }

    /**
     * Every Throwable is caught here, so callers never see a bind failure except through
     * callback.onError.
     */
    public final void bind(View view, AdPresenter<AdData> controller) {
        try {
            this.controller = controller;
            doBind((V) view, (M) controller);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    private void doBind (V v, M c) throws Throwable {
        // viewRef is set before onBind, so getView works inside onBind and still returns the view
        // after a failed bind.
        this.viewRef = new WeakReference<>(v);
        if (!onBind(v, c)) {
            throw new BindException("Target bind error.");
        }
        // Reached only when onBind returns true, so a failed bind leaves the view without this key
        // listener.
        v.setOnKeyListener(this);
        if (callback != null) {
            callback.onBound(v, c);
        }
        if (bindingObserver != null) {
            bindingObserver.onViewBound(this, c, viewRef);
        }
    }

    /**
     * Unlike bind, failures from onUnbind propagate to the caller.
     */
    public final void unbind (View view) throws Throwable {
        if (bindingObserver != null) {
            bindingObserver.onViewUnbound();
        }
        onUnbind((V) view);
    }

    @Nullable
    public V getView () {
        // Null before the first bind or once the view has been garbage-collected.
        return viewRef == null ? null : viewRef.get();
    }

    protected abstract boolean onBind(V v, M c) throws Throwable;

    public abstract void onUnbind (V view) throws Throwable;

    // Center/enter on a splash opens its link; the right key, or any key on a screen saver, closes the ad.
    @Override
    public boolean onKey (View v, int keyCode, KeyEvent event) {
        boolean isKeyProcess = false;
        if (callback != null) {
            AdInfo info = controller.getModel().getAdInfo();
            // The Integer is unboxed in each comparison with getValue().
            Integer showViewType = info.getShowViewType();
            // The first branch applies to any action except ACTION_UP. A key-up of center/enter on
            // a splash falls through to the last branch and is still consumed.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                    && event.getAction() != KeyEvent.ACTION_UP
                    && showViewType == ShowViewType.SPLASH.getValue()) {
                isKeyProcess = true;
                if (info.isClickable(false) && !TextUtils.isEmpty(info.getJumpUrl())) {
                    String path = UrlUtil.resolve(info.getJumpUrl());
                    callback.onClick();
                    // new Handler() binds to the looper of the thread delivering the key event,
                    // and the link opens 500 ms after onClick.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run () {
                            H5Manager
                                    .getInstance()
                                    .getLauncher()
                                    .open(path);
                        }
                    }, 500);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || showViewType == ShowViewType.SCREEN_SAVER.getValue()) {
                isKeyProcess = true;
                // Closes once elapsed time meets the minimum. For example, duration 30 and
                // countdown 20 give 10, which closes when getMinSkipTime() is 10 or less. A right
                // key that fails this test on another ad type is consumed without closing.
                if (screenSaverEnabled && info.getDuration(0) - info.getCountdown(100) >= controller.getMinSkipTime()) {
                    callback.onClose();
                } else if (showViewType == ShowViewType.SCREEN_SAVER.getValue()) {
                    // 确保屏保消息被消耗掉
                    callback.onClose();
                }
            } else if (showViewType == ShowViewType.SPLASH.getValue()) {
                // 确保开屏消息被消耗掉
                isKeyProcess = true;
            }
        }
        return isKeyProcess;
    }

    public void setScreenSaverEnabled (boolean screenSaverEnabled) {
        this.screenSaverEnabled = screenSaverEnabled;
    }
}
