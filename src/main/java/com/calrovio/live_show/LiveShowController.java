/*
 * Declares what a playback screen calls on its show layer: attaching to a ViewGroup with a
 * PlaybackCallback, reacting to stream, channel, network and EPG changes, showing and hiding
 * loading, info, menu, toast and ad views, passing on remote keys, and relaying pause, resume and
 * stop.
 */
package com.calrovio.live_show;

import android.content.Context;
import android.view.ViewGroup;

import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.model.ServerConfig;

/**
 * Controls the show layer drawn over playback: the overlays, the keys they take, and the
 * activity's lifecycle calls.
 */
public interface LiveShowController {

    boolean interceptBack();

    /**
     * The callback given here is the PlaybackCallback whose onReady the show layer can call back
     * into.
     */
    void attachTo(Context context, ViewGroup viewGroup, PlaybackCallback callback);

    void onStreamChanged(int urlIndex);

    void showLoading();

    void setUrlIndex(int urlIndex);

    void showOkBar();

    void prepareTimeshift();

    /**
     * Both the new and the current ConnectionInfo are passed, together with an int mode.
     */
    void onChannelChanged(int mode, ConnectionInfo newChannel, ConnectionInfo currentChannel);

    void showInfoView(boolean visible);

    void setLoadingText(String text, boolean isCache);

    void onStop();

    void refreshEpg();

    void onResume(boolean visible);

    void setShoppingBottomVisible(boolean visible);

    boolean isReady();

    void hideInfoLater();

    void showToast(String text);

    void hideLoadingDialog();

    void showTopInfo(int mode, Object newChannel, ConnectionInfo currentChannel);

    void onVideoPrepared(ServerConfig source);

    void refreshRecommend(int status);

    ConnectionInfo getCurrentChannel();

    void showMenu();

    void onNetworkChanged(boolean connected);

    void onPause();

    void hideTopInfo();

    void notifyApkInstall();

    boolean isChildViewShowing(int keyCode);

    void showWelcomeAds();

    void onRightKey(int keyCode);

    void toggleChannelPanel();

    void hideWelcomeAds();

    void showLoadingDialog();

    void onOkKey();

    void onInfoKey();

    void onLeftKey();

    void onBackKey();
}
