package com.calrovio.live_show;

import android.content.Context;
import android.view.ViewGroup;

import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.model.ServerConfig;

/**
 * Controls the show layer drawn over playback. The mode-setting methods and isSupported all take
 * an int mode. Timers are driven through pause and stop calls.
 */
public interface LiveShowController {

    boolean interceptBack();

    /**
     * Attaches into the given parent ViewGroup; the callback is notified through onReady.
     */
    void attachTo(Context context, ViewGroup viewGroup, PlaybackCallback callback);

    void setMode(int mode);

    void showLoading();

    void setIndex(int index);

    void showCover();

    void clearPlayError();

    void setModeWithAds(int mode, ConnectionInfo adInfo, ConnectionInfo preAdInfo);

    void setEnabled(boolean enable);

    void setText(String text, boolean hideLogo);

    void reset();

    void hideLoading();

    void showAll(boolean visible);

    void setFullscreen(boolean fullscreen);

    boolean isReady();

    void updatePlayState();

    void setTitle(String org);

    void hideError();

    void setModeWithPayload(int viewMode, Object payload, ConnectionInfo curAdInfo);

    void showAdInfo(ServerConfig info);

    void setDuration(int duration);

    ConnectionInfo getAdInfo();

    void hideBanner();

    void setLoop(boolean loop);

    void hideAll();

    void cancelPlayTimeout();

    void showBanner();

    boolean isSupported(int mode);

    void pauseTimer();

    void setErrorCode(int errorCode);

    void refresh();

    void stopTimer();

    void showError();

    void showExit();

    void hideExit();

    void showPlayer();

    void keyBack();
}
