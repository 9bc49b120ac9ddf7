/*
 * Builds the live-TV overlay views in attachTo and routes remote-control keys, playback events,
 * network changes and download progress between them and the player reached through
 * MainActivity.getInstance(). Views that take this presenter as their controller call back through
 * the anonymous listener fields, which turn view actions into player calls, config saves or APK
 * downloads. A Handler keyed on small integer codes carries work that must run on its thread, such
 * as EPG refresh, stream changes from other threads and the shield check queued by
 * onVideoPrepared. Shared state includes the shield entries for the current channel, the pending
 * top-info state and the global AppConfig.isDownloading flag, which every download path here sets
 * and the download callback clears. attachTo must run first, since most other methods use the
 * views it creates without null checks.
 */
package com.calrovio.live_show;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrovio.security.TimeUtils;
import com.calrovio.util.AppConfig;
import com.calrovio.util.DesCipher;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;
import com.calrovio.http.HttpResultFunc;
import com.calrovio.http.HttpUtils;
import com.calrovio.http.api.ImgApi;
import com.calrovio.http.bean.DibarPic;
import com.calrovio.live.MainActivity;
import com.calrovio.live.R;
import com.calrovio.live.SysApplication;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.ShirldInfo.model.ShieldInfo;
import com.calrovio.live_data.model.ServerConfig;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.download.ApkDownloader;
import com.calrovio.live_data.download.listener.DownloadCallback;
import com.calrovio.live_data.epg.model.EpgInfo;
import com.calrovio.live_data.liveads.model.AdsItem;
import com.calrovio.live_data.liveads.model.AdsTrack;
import com.calrovio.live_data.liveads.model.AdsSchedule;
import com.calrovio.live_show.channel.ChannelPanel;
import com.calrovio.live_show.channel.ChannelPanelControl;
import com.calrovio.live_show.dialog.DownloadAppDialog;
import com.calrovio.live_show.dialog.ExitDialogView;
import com.calrovio.live_show.dialog.DownloadDialogView;
import com.calrovio.live_show.dialog.DownloadListener;
import com.calrovio.live_show.dialog.ExitAdsActionListener;
import com.calrovio.live_show.dialog.ExitAdsDialog;
import com.calrovio.live_show.exit_view.ExitListener;
import com.calrovio.live_show.exit_view.RecommendView;
import com.calrovio.live_show.exit_view.ExitWindow;
import com.calrovio.live_show.exit_view.exit_ads.ApkProgressListener;
import com.calrovio.live_show.exit_view.exit_ads.VodProgressListener;
import com.calrovio.live_show.info.DefaultInfoView;
import com.calrovio.live_show.info.InfoView;
import com.calrovio.live_show.loading2.LoadingView;
import com.calrovio.live_show.loading2.WelcomeLoadingView;
import com.calrovio.live_show.loading.LoadingDialog;
import com.calrovio.live_show.menu.MenuActionListener;
import com.calrovio.live_show.menu.MenuPopup;
import com.calrovio.live_show.menu.MenuStateListener;
import com.calrovio.live_show.network.NetworkDialog;
import com.calrovio.live_show.network.NetworkView;
import com.calrovio.live_show.okbar_new.ChannelPlayCallback;
import com.calrovio.live_show.okbar_new.OkBarListener;
import com.calrovio.live_show.okbar_new.OkBarPopup;
import com.calrovio.live_show.shield.Shield;
import com.calrovio.live_show.shield.ShieldView;
import com.calrovio.live_show.ads.AdsView;
import com.calrovio.live_show.ads.AdsBottomView;
import com.calrovio.live_show.ads.AdsImageListener;
import com.calrovio.live_show.timeshift.TimeshiftCallback;
import com.calrovio.live_show.timeshift.TimeshiftPanel;
import com.calrovio.live_show.timeshift.TimeshiftView;
import com.calrovio.live_show.topinfo.TopChannelInfo;
import com.calrovio.live_show.topinfo.TopInfoListener;
import com.calrovio.live_show.topinfo.TopInfoView;
import com.calrovio.live_show.welcomeads.WelcomeAdsController;
import com.calrovio.live_show.welcomeads.WelcomeAdsListener;
import com.calrovio.live_show.welcomeads.WelcomeAdsView;
import com.bumptech.glide.Glide;
import com.debug.log.DebugLog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LiveShowPresenter implements LiveShowController, AdServiceCallback {
    private Context context;
    private ViewGroup container;
    private PlaybackCallback parentCallback;
    private TopInfoView liveLoader;
    private InfoView infoView;
    private OkBarListener okBar;
    private WelcomeAdsController welcomeAds;
    /**
     * Cleared when the welcome ad reports ready or finished or is hidden. Set by
     * isChildViewShowing when a key arrives while the loading tip or welcome ads are up.
     */
    private boolean isWelcoming;
    private ShieldView shieldView;
    private RecommendView exitView;
    private LoadingDialog loadingDialog;
    private ChannelPanelControl quickMenu;
    private ExitDialogView downloadDialog;
    private DownloadDialogView appDownloadDialog;
    private NetworkView netChangeView;
    private TimeshiftView timeShiftView;
    private LoadingView loadingTip;
    private AdsView shoppingBottom;
    /**
     * True between onPause and onResume. showToast drops its message while this is set.
     */
    private boolean isHidden;
    private String currentEpg;
    private ServerConfig currentChannel;
    /**
     * Failed bottom-image requests since the last success. loadDibarPic retries only while this
     * stays below 3, and resets it to 0 on any successful response.
     */
    private int dibarRetryCount = 0;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the presenter. Codes: 0 refreshes EPG in the info view and OK bar, 1 and 2 refresh
     * exit recommendations, 3 and 4 notify or release the OK bar, 5 applies a stream change posted
     * from another thread, 6 runs the shield check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception raised while handling a message is printed and swallowed instead of
            // propagating out of handleMessage.
            try {
                switch (msg.what) {
                    case 0:
                        if (infoView != null) {
                            infoView.updateEpg(false);
                        }
                        if (okBar != null) {
                            okBar.refresh();
                        }
                        break;
                    case 1:
                        if (exitView != null) {
                            exitView.refreshRecommend();
                        }
                        break;
                    case 2:
                        if (exitView != null) {
                            exitView.refreshRecommend();
                        }
                        break;
                    case 3:
                        if (okBar != null) {
                            okBar.onDataLoaded();
                        }
                        break;
                    case 4:
                        if (okBar != null) {
                            okBar.release();
                        }
                        break;
                    case 5:
                        // Message 5 carries the stream index boxed as an Integer by
                        // onStreamChanged, and repeats that method's main-thread branch.
                        int urlIndex = (int) msg.obj;
                        menuView.onStreamChanged(urlIndex);
                        // The info panel pops up only when neither the OK bar nor the timeshift
                        // panel is visible and no timeshift playback is active.
                        if (!okBar.isShowing() && !timeShiftView.isShowing() && !timeShiftView.isTimeShifting()) {
                            showInfo();
                            infoView.setInfoShowing(true);
                        }
                        break;
                    case 6:
                        DebugLog.debug("handleMessage: HANDLER_NOTIFY_CHANNEL_SHIRLD");
                        // Walks the shield entries gathered by onVideoPrepared. Entries for
                        // another channel, or outside their time window, hide the shield image.
                        // The first entry that matches the current EPG id and the current time
                        // stops playback and shows the shield plus the download dialog.
                        for (int i = 0; i < shieldInfos.size(); i++) {
                            ShieldInfo shieldInfo = shieldInfos.get(i);
                            if (shieldInfo == null || StringUtils.isBlank(shieldInfo.getChannel()) ||
                                    getCurrentChannel() == null ||
                                    !shieldInfo.getChannel().equals(getCurrentChannel().getEpgId())) {
                                Logger.logVerbose("Show", "Show 796 ===>  SHIRLD_INFO ==>removeMessages 166 HANDLER_NOTIFY_CHANNEL_SHIRLD");
                                // Drops queued shield checks; onVideoPrepared can queue one per
                                // matching area of each entry.
                                handler.removeMessages(6);
                                //隐藏静止图
                                shieldView.hide();
                                continue;
                            }

                            //如果频道匹配
                            if (shieldInfo != null && !StringUtils.isBlank(shieldInfo.getChannel()) &&
                                    getCurrentChannel() != null &&
                                    shieldInfo.getChannel().equals(getCurrentChannel().getEpgId())) {
                                //如果时间不匹配
                                if (!TimeUtils.isNowBetween(shieldInfo.getStartTime(), shieldInfo.getEndTime())) {
                                    //隐藏静止图
                                    shieldView.hide();
                                    continue;
                                }

                                //如果时间匹配，弹框
                                Logger.logVerbose("Show", "Show 796 ===>  SHIRLD_INFO ==>166 mDownloadAppDialog show");

                                //释放视频资源
                                if (MainActivity.getInstance().playerController != null) {
                                    // Playback is released before the shield appears, so the
                                    // channel stops streaming while the shield and dialog are up.
                                    MainActivity.getInstance().playerController.releasePlayer();
                                }
                                shieldView.show2();
                                appDownloadDialog.show();
                                // The dialog offers the ad item that LiveDataConfig holds for
                                // shields, bound after show() is called.
                                appDownloadDialog.bindAd(LiveDataConfig.getInstance().shieldAdsItem);
                                // Removing the remaining code-6 messages keeps duplicate queued
                                // checks from showing the dialog again.
                                handler.removeMessages(6);//移除定时器
                                // This break leaves the for loop, so later entries are not
                                // examined once one has matched.
                                break;
                            } else {
                                shieldView.hide();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Channel info captured at the last onVideoPrepared.
     */
    private ConnectionInfo currentEpgStruct = null;
    /**
     * Shield entries whose channel equals the current EPG id; filled by onVideoPrepared and read
     * by handler code 6.
     */
    private List<ShieldInfo> shieldInfos = new ArrayList<>();
    /**
     * Copies the top info bar's visibility into the global AppConfig.canSwitchChannel flag.
     */
    private TopInfoListener barCallback = new TopInfoListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            AppConfig.canSwitchChannel = visible;
        }
    };
    /**
     * Latest channel change given to showTopInfo. Created on first use and then updated in place;
     * exposed through getPendingState.
     */
    private ShowState pendingState;
    /**
     * Handles a channel picked from the OK bar, choosing between timeshift playback and live
     * playback.
     */
    private ChannelPlayCallback okBarCallback = new ChannelPlayCallback() {
        @Override
        public void playChannel(int typeIndex, int provinceIndex, int channelIndex, long epgTime) {
            Logger.logVerbose("Show", "ShowcategoryListIndex =  " + typeIndex + " channelListIndex = " + channelIndex + " epg_sLong_Time = " + epgTime);
            // A positive epgTime means a past programme was picked, so playback goes through the
            // timeshift panel; zero or less plays the channel live.
            if (epgTime > 0) {

                if (infoView != null && infoView.isShowing()) {
                    infoView.hide();
                }
                // The info view is hidden first so it does not stay over the timeshift panel.
                timeShiftView.playTimeShift(typeIndex, channelIndex, epgTime);
            } else {
                // Any active timeshift is ended before live playback starts.
                if (timeShiftView.isTimeShifting()) {
                    timeShiftView.exitTimeShift();
                }

                // Live playback passes "0" as programme name and 0 as time, while
                // TimeshiftCallback.switchChannel passes real values.
                MainActivity.getInstance().playerController.playChannel(typeIndex, provinceIndex, channelIndex, "0", 0);

                Logger.logVerbose("Show", "88------------showInfoView Show 553");
                // After a live switch the info view is shown and marked showing.
                showInfoView(true);
            }
        }
    };

    /**
     * Turns timeshift panel actions into calls on MainActivity's playerController; the panel
     * supplies the times and indexes.
     */
    private TimeshiftCallback timeShiftCallback = new TimeshiftCallback() {

        @Override
        public void seekTo(long time, String timeshiftTime) {
            Logger.logVerbose("Show", "471  ITimeShiftCallBack====>playUrl()===> nowLongTime =  " + time + "  timeShiftTime =  " + timeshiftTime);
            MainActivity.getInstance().playerController.playTimeShift(time, timeshiftTime);
        }

        @Override
        public void switchChannel(int typeIndex, int channelIndex, String programName, long time) {
            Logger.logVerbose("Show", " 478   ITimeShiftCallBack====>playUrl()===>+typeIndex = " + typeIndex + " programIndex = " + channelIndex + " nowLongTime =  " + time + "  timeshiftTime =  " + programName);
            // The province index is fixed at 0 for switches from the timeshift panel.
            MainActivity.getInstance().playerController.playChannel(typeIndex, 0, channelIndex, programName, time);
        }

        @Override
        public void onResume() {
            Logger.logVerbose("Show", "ITimeShiftCallBack====>notifyVideoViewStart() ");
            MainActivity.getInstance().playerController.start();
        }

        @Override
        public void onPause() {
            Logger.logVerbose("Show", "ITimeShiftCallBack====>notifyVideoViewPause() ");
            // Pause releases the player only if it is playing; onResume below restarts it with
            // start().
            MainActivity.getInstance().playerController.releaseIfPlaying();
        }

        @Override
        public void onPlayLive() {
            Logger.logVerbose("Show", "ITimeShiftCallBack====>showOkList() ");
            timeShiftView.hide();
        }
    };

    /**
     * Decides whether the bottom shopping bar gets an image: the bar is hidden unless the view
     * exists and SysApplication's mRealUrlStruct has an http image URL.
     */
    private AdsImageListener shoppingCallback = new AdsImageListener() {
        @Override
        public void onAdImageReady(ImageView view) {
            Logger.logVerbose("Show", "Show 799 ===>  shoppingBottom. setImageBitmap; ");
            if (SysApplication.getInstance().mRealUrlStruct == null) {
                Logger.logVerbose("Show", "Show 799 ===>  shoppingBottom. setImageBitmap mRealUrlStruct == null");
            } else {
                Logger.logVerbose("Show", "Show 799 ===>  shoppingBottom. setImageBitmap BootAdImageUrl：" + SysApplication.getInstance().mRealUrlStruct.getImgUrl());
            }
            if (view == null || SysApplication.getInstance().mRealUrlStruct == null ||
                    !StringUtils.isHttpUrl(SysApplication.getInstance().mRealUrlStruct.getImgUrl())) {
                shoppingBottom.hide();
            } else {
                // Uses the EPG id up to the first '#': for "news#2" the title looked up is "news";
                // an id without '#' is used whole.
                String channelName = SysApplication.getInstance().mRealUrlStruct.getEpgId().split("#")[0];
                DebugLog.debug("setADSBottomBitmap: " + channelName);
                loadDibarPic(channelName, view);
            }
        }
    };
    /**
     * Handles the exit window: VOD and APK entries go to the download or open-app paths, and exit
     * leaves live playback.
     */
    private ExitListener exitCallback = new ExitListener() {
        @Override
        public void onVodJump(VodProgressListener holder, AdsSchedule adsPara) {
            // The third argument is not read by tryDownloadAd.
            tryDownloadAd(holder, adsPara, true);
        }

        @Override
        public void onApkJump(ApkProgressListener holder, AdsTrack extObj) {
            jumpOtherApp(holder, extObj);
        }

        @Override
        public void onExit() {
            Logger.logVerbose("Show", "Show958   exit() ===> isWelcoming =" + isWelcoming);
            // Both arguments false; menu action 4 calls exitLive with true as the second argument.
            MainActivity.getInstance().exitLive(false, false);
        }
    };

    /**
     * On a failed ad the parent is told at once; on success it is told only when onAdFinished
     * runs, which always calls parentCallback.onReady().
     */
    private WelcomeAdsListener welcomeAdsCallback = new WelcomeAdsListener() {
        @Override
        public void onAdReady(boolean success) {
            Logger.logInfo("Show", " welcomeAdsCallBack onAdOpened success:" + success);
            if (success) {
                isWelcoming = false;
            } else {
                isWelcoming = false;
                parentCallback.onReady();
            }
        }

        @Override
        public void onAdFinished(int adId) {
            Logger.logInfo("Show", " welcomeAdsCallBack onAdCloseed ");
            isWelcoming = false;
            // A positive id from the finished ad is passed on as a forced channel number, e.g.
            // adId 12 gives setForceChannelNum(12); zero or negative skips it.
            if (adId > 0) {
                Logger.logInfo("Show", " welcomeAdsCallBack onAdCloseed clickOpStruct. forceIntentNum: " + adId);
                // Exceptions from setForceChannelNum are printed and swallowed, so onReady below
                // still runs.
                try {
                    MainActivity.getInstance().dataManager.setForceChannelNum(adId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            parentCallback.onReady();
        }

        @Override
        public void onDownloadRequest(AdsItem adsItem) {
            // Download requests from the welcome ad reuse the app download dialog; nothing happens
            // if it was not created.
            if (appDownloadDialog != null) {
                appDownloadDialog.show();
                appDownloadDialog.bindAd(adsItem);
            }
        }
    };
    /**
     * Menu popup created in attachTo, also told about stream changes and channel refreshes.
     */
    private MenuStateListener menuView;
    /**
     * Maps menu action codes to effects: 0 picks a stream URL by index, 1 sets favourite from
     * flag, 2 saves scale, 3 saves the change type, 4 resets the info password and exits live, 5
     * saves boot-start. Unknown codes do nothing.
     */
    private MenuActionListener menuCallback = new MenuActionListener() {
        @Override
        public void onMenuAction(int actionType, int value, boolean flag) {
            Logger.logVerbose("PPSS", "============ callbackMenuChangeType changedType:" + actionType + " type:" + value + " isFav:" + flag);
            switch (actionType) {
                //对语言进行设置
                case 0:
                    MainActivity.getInstance().playerController.selectUrl(value);
                    break;

                case 1:
                    MainActivity.getInstance().dataManager.setCurrentFavorite(flag);
                    break;
                //对频道源进行设置
                case 2:
                    LiveDataConfig.getInstance().saveScale(value);
                    break;
                //对播放器进行设置
                case 3:
                    LiveDataConfig.getInstance().saveOnChangeType(value);
                    break;

                case 4:
                    // The password is cleared before exitLive runs.
                    LiveDataConfig.getInstance().resetInfoJsonPasswd();
                    MainActivity.getInstance().exitLive(false, true);
                    break;
                case 5:
                    LiveDataConfig.getInstance().saveBootStart(value);
                    break;
            }
        }
    };


    /**
     * Confirm in the exit-ad dialog starts the APK download through downloadApkAd; cancel only
     * logs; loadImage delegates to the shared bitmap loader with no callback.
     */
    private ExitAdsActionListener downloadDialogCallback = new ExitAdsActionListener() {
        @Override
        public void onConfirm(VodProgressListener iHotVodRecView, AdsSchedule iMainRecManager) {
            Logger.logVerbose("Show", "ShowiDownloadDialogCallBack  startDownloadApp()  ");
            downloadApkAd(iHotVodRecView, iMainRecManager);
        }

        @Override
        public void onCancel() {
            Logger.logVerbose("Show", "ShowiDownloadDialogCallBack  cancelDownload()  ");
        }

        @Override
        public void loadImage(String url, ImageView iv) {
            LiveDataManager.getInstance().bitmapLoader.showImage(url, iv, null);
        }
    };

    /**
     * Passes the dialog itself as the download target, so downloadCallback updates its progress
     * and dismisses it on completion.
     */
    private DownloadListener appDialogCallback = new DownloadListener() {
        @Override
        public void startDownload(AdsItem adsItem) {
            LiveShowPresenter.this.startDownload(adsItem, appDownloadDialog);
        }
    };

    /**
     * Receives status, progress and completion from ApkDownloader. The object argument is the UI
     * target given to startDownload and decides which view is updated.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onStatus(int status) {
            // Codes 3, 4 and 5 select size, MD5 and socket messages; 2 and any other code show the
            // generic download error.
            switch (status) {
                case 2:
                    showToast(context.getString(R.string.download_error));
                    break;
                case 3:
                    showToast(context.getString(R.string.download_total_size_error));
                    break;
                case 4:
                    showToast(context.getString(R.string.download_md5_error));
                    break;
                case 5:
                    showToast(context.getString(R.string.download_socket_error));
                    break;
                default:
                    showToast(context.getString(R.string.download_error));
                    break;
            }
        }

        @Override
        public void onFinished(String path, Object object) {
            // With a target, completion updates that target, installs the APK at path and clears
            // the global downloading flag; with null none of this runs.
            if (object != null) {
                if (object instanceof VodProgressListener) {
                    ((VodProgressListener) object).hideDownloadLayout();
                } else if (object instanceof ApkProgressListener) {
                    ((ApkProgressListener) object).showApkState();
                } else if (object instanceof DownloadDialogView) {
                    ((DownloadDialogView) object).dismiss();
                }
                apkDownloader.installApk(path);
                AppConfig.isDownloading = false;
            } else {
                Logger.logVerbose("Show", "Show1143    object error ");
            }

        }

        @Override
        public void onProgress(int progress, Object object, boolean isPre) {
            if (object != null) {
                Logger.logVerbose("Show", "Show1166    object  ");
                if (object instanceof VodProgressListener) {
                    Logger.logVerbose("Show", "Show1168    object  ");
                    VodProgressListener iHotVodRecView = (VodProgressListener) object;
                    // isPre marks the first progress report, which reveals the progress layout
                    // before the bar is set.
                    if (isPre) {
                        Logger.logVerbose("Show", "Show   1995     iHotVodRecView    object  isPreExecute =  " + isPre);
                        iHotVodRecView.showDownloadLayout();
                    }
                    iHotVodRecView.setSeekBarProgress(progress);
                } else if (object instanceof ApkProgressListener) {
                    Logger.logVerbose("Show", "Show1174    object  ");
                    ((ApkProgressListener) object).showProgress(progress);
                } else if (object instanceof DownloadDialogView) {
                    ((DownloadDialogView) object).setProgress(progress);
                }
            } else {
                Logger.logVerbose("Show", "Show1183    object error ");
            }
        }

        @Override
        public void onSpareResult(boolean isSpare, Object object) {
            // isSpare true means the download moved to the spare URL and continues, so the flag
            // stays set; false ends the download, clears the flag and resets the target view.
            if (isSpare) {
                showToast(context.getString(R.string.notify_download_spare_url));
            } else {
                AppConfig.isDownloading = false;
                if (object != null) {
                    Logger.logVerbose("Show", "Show1166    object  ");
                    if (object instanceof VodProgressListener) {
                        Logger.logVerbose("Show", "Show1168    object  ");
                        VodProgressListener iHotVodRecView = (VodProgressListener) object;
                        iHotVodRecView.hideDownloadLayout();
                    } else if (object instanceof ApkProgressListener) {
                        Logger.logVerbose("Show", "Show1174    object  ");
                        ((ApkProgressListener) object).showApkState();
                    } else {
                        Logger.logVerbose("Show", "Show1179    object  ");
                    }
                } else {
                    Logger.logVerbose("Show", "Show1183    object error ");
                }
            }

        }
    };
    /**
     * Created lazily by the first download path and shared by all of them, always with
     * downloadCallback.
     */
    private ApkDownloader apkDownloader;

    @Override
    public void attachTo(Context context, ViewGroup container, PlaybackCallback callback) {
        this.context = context;
        this.container = container;
        this.parentCallback = callback;

        welcomeAds = new WelcomeAdsView(this.context, this.container, this, welcomeAdsCallback);
        loadingTip = new WelcomeLoadingView(this.context, this.container);
        liveLoader = new TopChannelInfo(this.context, this.container, this, barCallback);
        timeShiftView = new TimeshiftPanel(this.context, this, this.container, timeShiftCallback);
        shoppingBottom = new AdsBottomView(this.context, this, this.container, shoppingCallback);
        shieldView = new Shield(this.context, this, this.container);
        infoView = new DefaultInfoView(this.context, this, this.container);
        okBar = new OkBarPopup(this.container, okBarCallback);
        exitView = new ExitWindow(this.container, exitCallback);
        menuView = new MenuPopup(this.context, this.container, this, menuCallback);
        downloadDialog = new ExitAdsDialog(this.context, this, R.style.TransParentDialog, downloadDialogCallback);
        appDownloadDialog = new DownloadAppDialog(this.context, this, R.style.TransParentDialog, appDialogCallback);
        quickMenu = new ChannelPanel(this.context, this.container, this);
    }

    @Override
    public void onResume(boolean visible) {
        isHidden = false;
        if (welcomeAds != null) {
            welcomeAds.onResume(visible);
        }

        if (!visible) {
            if (timeShiftView != null && timeShiftView.isTimeShifting()) {
                timeShiftView.show2();
            } else if (infoView != null) {
                showInfo();
                infoView.setInfoShowing(true);
            }
        }
    }

    @Override
    public void onPause() {
        isHidden = true;

        if (welcomeAds != null) {
            welcomeAds.onPause(true);
        }
        if (menuView != null && menuView.isShowing()) {
            menuView.hide();
        }
        if (okBar != null && okBar.isShowing()) {
            okBar.hide();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void showToast(String content) {
        Logger.logVerbose("Show", "Show  showToastInfo()  ==content = " + content);
        if (!isHidden) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public ConnectionInfo getCurrentChannel() {
        return MainActivity.getInstance().dataManager != null ? MainActivity.getInstance().dataManager.getCurrentStruct() : null;
    }

    @Override
    public void showWelcomeAds() {
        if (welcomeAds != null) {
            Logger.logVerbose("Show", "Show  show  showWelcomeAds");
            welcomeAds.showAds(true);
        }
    }

    @Override
    public void hideWelcomeAds() {

        if (welcomeAds != null) {
            isWelcoming = false;
            welcomeAds.hideAds();

            if (loadingTip != null) {
                // The loading tip is cancelled only when welcome ads exist, since the whole block
                // depends on welcomeAds.
                loadingTip.setCancelled(true);
            }
        }

    }

    @Override
    public boolean isChildViewShowing(int keyCode) {
        Logger.logVerbose("demo", "ONKEY haveChildViewShowing start ");
        if (exitView != null && exitView.isShowing()) {
            Logger.logVerbose("demo", "ONKEY adsQuitPop.isShowing()");
            return true;
        }
        if (netChangeView != null && netChangeView.isShowing() && keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE) {
            Logger.logVerbose("demo", "ONKEY netChangeView.isShowing()");
            return true;
        }
        if (menuView != null && menuView.isShowing()) {
            Logger.logVerbose("demo", "ONKEY menuView.isShowing()");
            return true;
        }
        if ((loadingTip != null && loadingTip.isShown()) || (welcomeAds != null && welcomeAds.isLoading())) {
            Logger.logVerbose("demo", "ONKEY loadingShowTip.isShowing()");
            isWelcoming = true;
            Logger.logVerbose("Show", "ShowONKEY 266  welcomeAdsCallBack =  isWelcoming " + isWelcoming);
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        Logger.logVerbose("demo", "ONKEY haveChildViewShowing ==>return false ");
        return false;
    }

    @Override
    public boolean interceptBack() {
        Logger.logVerbose("Show", "haveChildViewShow ==> ");
        if (infoView != null && infoView.isShowing()) {
            if (infoView.isShowing()) {
                infoView.hide();
            }
            if (exitView != null) {
                exitView.show2();
            }
            return true;
        }

        if (timeShiftView != null && timeShiftView.isTimeShifting()) {
            timeShiftView.exitTimeShift();

            MainActivity.getInstance().playerController.releasePlayer();
            // The player is released before the new playTimeShift call with time 0 and shift "0".
            MainActivity.getInstance().playerController.playTimeShift(0L, "0");

            if (infoView != null) {
                showInfo();
                infoView.setInfoShowing(true);
            }
            return true;
        }


        return false;
    }

    @Override
    public void showInfoView(boolean visible) {
        if (infoView != null) {
            showInfo();
            // loadingTip is used without a null check, so attachTo must have run.
            if (loadingTip.isShown()) {
                loadingTip.setCancelled(true);
            }
            if (visible) {
                infoView.setInfoShowing(true);
            }
        }

    }

    private void showInfo() {
        if (infoView != null) {
            infoView.show2();
        }
    }

    /**
     * Delegates ad lookup for a channel to MainActivity's dataManager.
     */
    public Object queryAd(int channelIndex, String channelKey) {
        return MainActivity.getInstance().dataManager.queryAd(channelIndex, channelKey);
    }

    @Override
    public void refreshRecommend(int status) {
        if (status == 0) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void notifyApkInstall() {
        if (exitView != null) {
            exitView.notifyApkInstall();
        }
    }

    @Override
    public void onStreamChanged(int urlIndex) {
        Logger.logVerbose("Show", "Show 759   notifyCurrentTypeIndex ===> position =  " + urlIndex + " Thread.currentThread().getId() = " + Thread.currentThread().getId());
        if (Thread.currentThread().getId() == 1) {
            menuView.onStreamChanged(urlIndex);
            if (!okBar.isShowing() && !timeShiftView.isShowing() && !timeShiftView.isTimeShifting()) {
                showInfo();
                infoView.setInfoShowing(true);
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = urlIndex;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onVideoPrepared(ServerConfig struct) {
        timeShiftView.onPrepare();
        this.currentChannel = struct;
        if (infoView != null && infoView.isShowing()) {
            infoView.setInfoShowing(false);
        }
        if (liveLoader != null) {
            liveLoader.hide();
        }
        currentEpgStruct = getCurrentChannel();

        // Cancels checks queued for the previous channel before new ones are queued.
        if (handler.hasMessages(6)) {
            handler.removeMessages(6);//移除定时器
        }
        if (currentEpgStruct != null) {
            String channelName = currentEpgStruct.getEpgId();
            DebugLog.debug("videoViewOnPrepare: CurrentEpg=" + channelName);
            if (LiveDataConfig.getInstance().shieldList != null && LiveDataConfig.getInstance().shieldList.size() > 0) {
                shieldInfos.clear();
                for (ShieldInfo shieldChannel : LiveDataConfig.getInstance().shieldList) {
                    DebugLog.debug("videoViewOnPrepare: shieldChannel=" + shieldChannel.toString());
                    if (shieldChannel != null && !StringUtils.isBlank(shieldChannel.getChannel()) && shieldChannel.getChannel().equals(channelName)) {
                        shieldInfos.add(shieldChannel);
                    }
                }
            }
            if (shieldInfos.size() == 0) {
                shieldView.hide();
            } else {
                for (ShieldInfo currentShieldInfo : shieldInfos) {
                    DebugLog.debug("currentShieldInfo: " + currentShieldInfo);
                    // An entry without an area list hides the shield and queues no check.
                    if (currentShieldInfo.getArea() == null) {
                        shieldView.hide();
                    } else {
                        List<String> areas = currentShieldInfo.getArea();
                        for (String area : areas) {
                            if (TextUtils.equals(area, "ALL")) {
                                handler.sendEmptyMessage(6);
                            } else if (LiveDataConfig.getInstance().localArea.contains(area)) {
                                handler.sendEmptyMessage(6);
                            } else {
                                shieldView.hide();
                            }
                        }
                    }
                }
            }
            Logger.logVerbose("Show", "Show 796  ##===>  setImageBitmap shoppingBottom.showView(); ==>epg = " + channelName);
            // Remembers the EPG id of the prepared channel.
            currentEpg = channelName;


        } else {
            Logger.logVerbose("Show", "Show 808 ===>  mCurrentChannelStruct ==null ");
        }
        hideLoadingDialog();
    }

    @Override
    public void setUrlIndex(int urlIndex) {
        menuView.onStreamChanged(urlIndex);
        quickMenu.onSourceSelected(urlIndex);
    }

    @Override
    public void onChannelChanged(int mode, ConnectionInfo newStruct, ConnectionInfo currentStruct) {
        switch (mode) {
            case 0:
            case 1:
            case 3:
                Logger.logVerbose("Show", "TimeShiftView changeChannelExitTimeShift ==>exitTimeShift()");
                if (timeShiftView != null) {
                    Logger.logVerbose("Show", "TimeShiftView changeChannelExitTimeShift ==>exitTimeShift()");
                    timeShiftView.exitTimeShift();
                    liveLoader.hide();
                }
                if (menuView != null) {
                    menuView.refresh();
                }
                if (infoView != null) {
                    Logger.logVerbose("Show", "88------------showInfoView Show 435");
                    showInfoView(false);
                }
                break;
            case 2:
                if (newStruct != null) {
                    Logger.logVerbose("Show", "Show2   type = 2 =====> timeShiftView.(currentChannelStruct==null)  =   " + (currentStruct == null) + "   +newStruct.getEpg_id() = " + newStruct.getEpgId());
                    Logger.logVerbose("Show", "Show2   type = 2 =====> timeShiftView. currentChannelStruct.getEpg_id()  =   " + (currentStruct == null ? null : currentStruct.getEpgId()) + "   +newStruct.getEpg_id() = " + newStruct.getEpgId());
                    if (currentStruct == null || !TextUtils.equals(newStruct.getEpgId(), currentStruct.getEpgId())) {
                        if (timeShiftView != null) {
                            timeShiftView.exitTimeShift();
                        }
                        if (menuView != null) {
                            menuView.refresh();
                        }
                        if (infoView != null) {
                            Logger.logVerbose("Show", "88------------showInfoView Show 464");
                            showInfoView(false);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void showTopInfo(int mode, Object newStruct, ConnectionInfo currentStruct) {
        if (pendingState == null) {
            pendingState = new ShowState((ConnectionInfo) newStruct, mode, currentStruct);
        } else {
            pendingState.setTypeIndex(mode);
            pendingState.setCurrentStruct((ConnectionInfo) newStruct);
            pendingState.setNewStruct(currentStruct);
        }
        liveLoader.show2();
    }

    public ShowState getPendingState() {
        return pendingState;
    }

    /**
     * The timeshift panel is hidden before the OK bar opens.
     */
    private void showOkList() {
        Logger.logVerbose("Show", "Key_Center    == ==>showOkList()");
        timeShiftView.hide();
        if (okBar != null) {
            okBar.show2();
        }
    }

    /**
     * Fetches a JSON list of bottom-bar images for the distribution channel from getChannelName(),
     * and loads into img the image of each entry whose title equals channelName. Errors retry with
     * a fixed title until three failures in a row: failures 1 and 2 retry, failure 3 stops. The
     * counter resets only on success, not on a new call.
     */
    private void loadDibarPic(String channelName, ImageView img) {
        String url = "http://live.example/v1/channel/" + getChannelName() + "/gwpd_dibar_config.json";
        DebugLog.debug("getDiBarPic: 请求广告图片：" + url);

        // The request runs on the io scheduler and results arrive on the Android main thread,
        // where Glide and the view are touched.
        HttpUtils.getInstance().getRetrofit4NoFilter().create(ImgApi.class)
                .getPhotosByChannel(url)
                .map(new HttpResultFunc<List<DibarPic>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DibarPic>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<DibarPic> picList) {
                        DebugLog.debug("onNext: " + picList.toString());
                        dibarRetryCount = 0;
                        for (DibarPic pic : picList) {
                            if (TextUtils.equals(pic.getTitle(), channelName)) {
                                // If several titles match, each load targets the same view.
                                Glide.with(context).load(pic.getImgUrl())
                                        .into(img);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.error("onError: " + e.getMessage());
                        dibarRetryCount++;
                        if (dibarRetryCount < 3) {
                            loadDibarPic("dalsaria", img);
                        }
                    }

                    @Override
                    public void onComplete() {
                        DebugLog.debug("onComplete: 获取底部购物图片完成");
                    }
                });
    }

    /**
     * Reads the "channel_name" system setting; an empty setting, or an empty result after
     * decryption, falls back to the application metadata value.
     */
    private String getChannelName() {
        String channelName;
        String channelBase64 = Settings.System.getString(context.getContentResolver(), "channel_name");
        if (TextUtils.isEmpty(channelBase64)) {
            channelName = MainActivity.getMetaData(context, "UMENG_AAA_CHANNEL");
        } else {
            // The setting is decrypted with DesCipher using a fixed key.
            channelName = DesCipher.decryptString("YOUR_DES_KEY", channelBase64);
            if (TextUtils.isEmpty(channelName)) {
                channelName = MainActivity.getMetaData(context, "UMENG_AAA_CHANNEL");
            }
        }
        DebugLog.debug("getDiBarPic: 当前渠道:" + channelName);
        return channelName;
    }

    @Override
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this.context, R.style.TransParentDialog);
        }
        loadingDialog.show2();
    }

    @Override
    public void hideLoadingDialog() {
        // Does nothing before the first showLoadingDialog.
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void setLoadingText(String content, boolean isCache) {
        if (loadingTip != null) {
            Logger.logVerbose("Show", "352  ============== setLoddingContent content:" + content);
            Logger.logVerbose("Show", " 354  ============== livePlay.isStartPlay()== ");
            if (AppConfig.isStartPlay && infoView.isShowing()) {
                Logger.logVerbose("Show", " 396  ============== livePlay.isStartPlay()==false ");
                loadingTip.setCancelled(true);
            } else {
                Logger.logVerbose("Show", " 396  ============== livePlay.isStartPlay()==false ");
                loadingTip.updateMessage(content, isCache);
            }

        }
    }

    @Override
    public void showMenu() {
        if (menuView != null) {
            menuView.show2();
        }

        if (infoView != null && infoView.isShowing()) {
            infoView.hide();
        }
    }

    @Override
    public void onOkKey() {
        if (timeShiftView != null && timeShiftView.isTimeShifting()) {
            Logger.logVerbose("Show", "Key_Center    == ==>timeShiftView.playOrPause()");
            timeShiftView.playOrPause();
        } else {
            showOkList();
        }
    }

    @Override
    public void onInfoKey() {
        Logger.logVerbose("Show", "Key_Info()   timeShiftView.isTimeShift() ==>" + timeShiftView.isTimeShifting());
        if (timeShiftView != null && timeShiftView.isTimeShifting()) {
            timeShiftView.show2();
        } else {
            infoView.show2();
        }
    }

    @Override
    public void onRightKey(int keyCode) {
        Logger.logVerbose("Show", "Show ONKEY 796 ===>  Key_Right ==>Configure.WelcomeAdsType = " + AppConfig.bootAdType);
        if (welcomeAds.isLoading() && AppConfig.bootAdType.equals("1")) {
            MainActivity.getInstance().dataManager.setChannelIndex(keyCode, 1001);
        } else if (timeShiftView != null && timeShiftView.isTimeShifting()) {
            timeShiftView.show2();
        }
    }

    @Override
    public void onLeftKey() {
        if (timeShiftView != null) {
            timeShiftView.show2();
        } else {
            Logger.logVerbose("Show", " Key_Left===> timeShiftView==null");
        }
        if (infoView != null && infoView.isShowing()) {
            infoView.hide();
        }
    }

    @Override
    public void onBackKey() {
        if (quickMenu.isShowing()) {
            quickMenu.hide();
        } else if (exitView != null) {
            exitView.show2();
        }
    }

    @Override
    public void toggleChannelPanel() {
        if (quickMenu.isShowing()) {
            quickMenu.hide();
        } else {
            quickMenu.show();
            quickMenu.refresh();
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {

        if (loadingTip.isShown() || welcomeAds.isLoading()) {
            if (!connected) {
                loadingTip.updateMessage(LiveDataConfig.getInstance().netUnavailableText, false);
            }
            if (welcomeAds != null) {
                welcomeAds.setCountdownRunning(connected);
            }
        } else {
            if (netChangeView == null) {
                netChangeView = new NetworkDialog(this.context, this, this.container);
            }
            if (connected) {
                if (netChangeView != null) {
                    netChangeView.hide();
                }
            } else {
                netChangeView.show2();
                if (infoView != null && infoView.isShowing()) {
                    infoView.hide();
                }
                if (timeShiftView != null && timeShiftView.isShowing()) {
                    timeShiftView.hide();
                }
                if (okBar != null && okBar.isShowing()) {
                    okBar.hide();
                }
                if (menuView != null && menuView.isShowing()) {
                    menuView.hide();
                }

                if (exitView != null && exitView.isShowing()) {
                    exitView.hide();
                }
            }
        }
    }

    /**
     * Synchronized on the presenter; loads EPG for the first entry of TimeUtils.dayDates with the
     * dialog flag set.
     */
    public synchronized EpgInfo getEpgInfo(ConnectionInfo channelUrlStruct) {
        return MainActivity.getInstance().dataManager.loadEpg(channelUrlStruct.getEpgId(), TimeUtils.dayDates.get(0), true);
    }

    @Override
    public void refreshEpg() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Delegates to dataManager.loadEpg with the caller's date and dialog flag.
     */
    public EpgInfo getEpg(String epgChannel, String date, boolean showDialog) {
        return MainActivity.getInstance().dataManager.loadEpg(epgChannel, date, showDialog);
    }


    /**
     * Does nothing unless both arguments are present. Installed apps are opened with the ad's
     * action data, or a toast shows when it has none; missing apps open the confirm dialog only
     * while no download is running.
     */
    private void tryDownloadAd(VodProgressListener holder, AdsSchedule adsPara, boolean showToast) {
        if (adsPara != null && holder != null) {
            if (LiveDataConfig.getInstance().downloader.isAppInstalled(adsPara.getAppPkg())) {
                if (adsPara.getActionData() != null) {
                    LiveDataConfig.getInstance().downloader.openApp(adsPara.getActionData().getType(), adsPara.getActionData().getAction(), adsPara.getActionData().getData());
                } else {
                    showToast(context.getString(R.string.toast_downloading_apk));
                }
            } else {
                Logger.logVerbose("Show", "Show 1324  ==>start download");
                if (!AppConfig.isDownloading) {
                    downloadDialog.show();
                    downloadDialog.bindExitAd(holder, adsPara);
                } else {
                    showToast(context.getString(R.string.toast_downloading_apk));
                }
            }
        }
    }

    /**
     * Opens the target app when installed; otherwise starts its download with the exit-window view
     * as progress target, unless another download is running. A missing track or empty package
     * name shows the jump error toast.
     */
    private void jumpOtherApp(ApkProgressListener iRecEmptyView, AdsTrack extAndExtObj) {
        if (extAndExtObj != null) {
            String packageName = extAndExtObj.getAppPkg();
            Logger.logVerbose("Show", "Show jumpOtherApk ===> packageName:" + packageName);
            Logger.logVerbose("Show", "Show jumpOtherApk ===> Title:" + extAndExtObj.getTitle());
            Logger.logVerbose("Show", "Show jumpOtherApk ===> IconUrl:" + extAndExtObj.getIconUrl());
            Logger.logVerbose("Show", "Show jumpOtherApk ===> AppDownloadUrl:" + extAndExtObj.getAppDownloadUrl());
            if (!TextUtils.isEmpty(packageName)) {


                boolean flag = LiveDataConfig.getInstance().downloader.isAppInstalled(packageName);

                Logger.logVerbose("Show", "Show jumpOtherApk ===> checkAppHasInstall flag:" + flag);
                if (flag) {
                    LiveDataConfig.getInstance().downloader.openApp(0, packageName, null);
                } else {
                    if (!AppConfig.isDownloading) {
                        if (extAndExtObj != null && iRecEmptyView != null) {
                            if (apkDownloader == null) {
                                apkDownloader = new ApkDownloader(this.context, downloadCallback);
                            }
                            // The same download URL is passed as main and spare URL.
                            apkDownloader.startDownload(extAndExtObj.getAppPkg(), extAndExtObj.getAppMd5(), extAndExtObj.getAppDownloadUrl(), extAndExtObj.getAppDownloadUrl(), iRecEmptyView, true);
                            AppConfig.isDownloading = true;
                        } else {
                            Logger.logVerbose("Show", "Show jumpOtherApk ===>error  1");
                        }
                    } else {
                        showToast(context.getString(R.string.toast_downloading_apk));
                    }
                }
            } else {
                Logger.logVerbose("Show", "Show jumpOtherApk ===>error 2423 2");
                showToast(context.getString(R.string.jump_error));
            }

        } else {
            Logger.logVerbose("Show", "Show jumpOtherApk ===>error 2433 4 ");
            showToast(context.getString(R.string.jump_error));
        }
    }

    /**
     * A null schedule shows the configuration error toast instead of downloading.
     */
    private void downloadApkAd(VodProgressListener holder, AdsSchedule adsPara) {
        if (adsPara != null) {
            downloadApk2(adsPara, holder);
        } else {
            showToast(context.getString(R.string.configure_error));
            Logger.logVerbose("Show", "object==null  ==> apk.json 配置错误 或epg信息错误 ==> ");
        }
    }

    /**
     * Used by the app download dialog; passes the item's spare URL and the target object, then
     * marks a download as running. A null item does nothing.
     */
    private void startDownload(AdsItem item, Object object) {
        if (!AppConfig.isDownloading) {
            if (item != null) {
                if (apkDownloader == null) {
                    apkDownloader = new ApkDownloader(this.context, downloadCallback);
                }

                apkDownloader.startDownload(item.getAppPkg(), item.getAppMd5(), item.getAppDownloadUrl(), item.getSpareDownloadUrl(), object, true);
                AppConfig.isDownloading = true;
            }
        } else {
            showToast(context.getString(R.string.toast_downloading_apk));
        }
    }

    /**
     * isDownloading is not tested here; in this class it is reached only through the exit-ad
     * dialog, which tryDownloadAd opens only when no download is running.
     */
    private void downloadApk2(AdsSchedule adsPara, VodProgressListener object) {
        Logger.logVerbose("Show", "Show 1061===> downloadApk()  ===>start");

        if (adsPara != null) {
            if (apkDownloader == null) {
                apkDownloader = new ApkDownloader(this.context, downloadCallback);
            }
            apkDownloader.startDownload(adsPara.getAppPkg(), adsPara.getAppMd5(), adsPara.getAppDownloadUrl(), adsPara.getAppDownloadUrl(), object, true);
            AppConfig.isDownloading = true;
        } else {
            Logger.logVerbose("Show", "Show apk json error ");
        }
    }

    @Override
    public void hideInfoLater() {
        infoView.setInfoShowing(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                infoView.hide();
            }
        }, 10 * 1000);
    }

    @Override
    public void hideTopInfo() {
        liveLoader.hide();
    }

    @Override
    public void setShoppingBottomVisible(boolean visible) {
        if (visible) {
            shoppingBottom.show2();
        } else {
            shoppingBottom.hide();
        }
    }

    @Override
    public void showOkBar() {
        if (!okBar.isShowing()) {
            okBar.show2();
        }
    }

    @Override
    public void prepareTimeshift() {
        timeShiftView.onPrepare();
    }

    /**
     * Holder for the mode and two channel infos passed to showTopInfo, read back through
     * getPendingState.
     */
    public class ShowState {
        private ConnectionInfo currentStruct;
        private int typeIndex;

        public void setNewStruct(ConnectionInfo newStruct) {
            this.newStruct = newStruct;
        }

        private ConnectionInfo newStruct;
        public ShowState(ConnectionInfo current, int typeIndex, ConnectionInfo newStruct) {
            this.currentStruct = current;
            this.newStruct = newStruct;
            this.typeIndex = typeIndex;
        }

        public void setCurrentStruct(ConnectionInfo currentStruct) {
            this.currentStruct = currentStruct;
        }

        public void setTypeIndex(int typeIndex) {
            this.typeIndex = typeIndex;
        }
        public ConnectionInfo getCurrentStruct() {
            return currentStruct;
        }

        public int getTypeIndex() {
            return typeIndex;
        }

        public ConnectionInfo getNewStruct() {
            return newStruct;
        }
    }
}
