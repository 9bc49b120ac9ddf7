/*
 * Displays a boot-time splash ad on top of a parent view, choosing between a third-party ad
 * component and the app's own image ad. The layout is inflated once in the constructor. Each
 * showAds call reads the ad channel from the AdServiceCallback and sends show type "2" to the
 * third-party path and every other type to the own-ad path. The own-ad path shows a bitmap with a
 * once-a-second countdown driven by the Handler. The third-party path waits for component
 * callbacks or a 10-second fallback message, and both paths end in WelcomeAdsListener.onAdFinished
 * with adId. State crosses calls through static AppConfig flags: onPause may set needReshowAd, and
 * onResume consumes it by calling showAds again.
 */
package com.calrovio.live_show.welcomeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;
import com.calrovio.live.MainActivity;
import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.liveads.model.AdsStream;
import com.calrovio.live_data.liveads.model.AdsItem;
import com.calrovio.live_data.liveads.model.AdsChannel;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.live_show.AdServiceCallback;
import com.calrovio.live_show.ad.AdListener;

/**
 * 开屏广告
 */
public class WelcomeAdsView implements WelcomeAdsController {

    private Context context;
    private ViewGroup parentView;
    private FrameLayout defaultBgFrame;
    private FrameLayout loadFrame;
    private FrameLayout adsBgFrame;
    private ImageView defaultBg;
    private RelativeLayout adsTextLayout;
    private TextView timeText;
    private RelativeLayout timeSecLayout;
    private TextView timeSecText; // 秒
    private Button adsClickButton;
    private TextView backTip;

    /**
     * Receives the ad's outcome: ready or failed, download requests and the final finish call
     * carrying adId.
     */
    private WelcomeAdsListener listener;
    /**
     * Supplies the channel, bitmap and adId through queryAd, and gets right-key presses and
     * loading text.
     */
    private AdServiceCallback adCallback; // 服务回调接口

    /**
     * Kept so that a failed third-party ad, whose fallback runs later in a callback, can pass the
     * same first-launch delay choice to loadDefault.
     */
    private boolean isFirstLaunch = false;

    /**
     * Replaced on each showAds call and read again later by the click listener and the third-party
     * end handler, so those see the most recent channel.
     */
    private AdsChannel bootAd; // 开屏广告数据

    /**
     * Seconds left on the own-ad countdown; each HANDLER_ADS_TIME tick decrements it.
     */
    private int bootAdsSec; // 广告秒

    private boolean adShowing = false;
    /**
     * Set from onShowChanged; only while it is true do the close and trigger callbacks end the
     * third-party ad at once.
     */
    private boolean dalsaRiaIsOpening;  // DalsariaAds 广告视图是否显示
    private String splashTag = "test_splash";

    /**
     * parentView must be non-null here, because initView skips inflation otherwise and the other
     * methods use the view fields without null checks.
     */
    public WelcomeAdsView(Context context, ViewGroup parentView, AdServiceCallback callback, WelcomeAdsListener listener) {
        this.context = context;
        this.parentView = parentView;
        this.listener = listener;
        this.adCallback = callback;
        initView();
    }

    /**
     * The layout is inflated with a null root and then added, so it takes the parent's layout
     * params on addView.
     */
    private void initView() {
        if (parentView != null) {
            View adView = LayoutInflater.from(context).inflate(R.layout.welcome_ads_layout, null);
            defaultBgFrame = (FrameLayout) adView.findViewById(R.id.default_bg_frame);
            loadFrame = (FrameLayout) adView.findViewById(R.id.load_frame);
            adsBgFrame = (FrameLayout) adView.findViewById(R.id.ads_bg_frame);
            defaultBg = (ImageView) adView.findViewById(R.id.default_bg);
            adsTextLayout = (RelativeLayout) adView.findViewById(R.id.ads_text_relative);
            timeSecLayout = (RelativeLayout) adView.findViewById(R.id.time_sec_layout);
            timeSecText = (TextView) adView.findViewById(R.id.time_sec);
            timeText = (TextView) adView.findViewById(R.id.time_text);
            backTip = (TextView) adView.findViewById(R.id.back_tip);
            adsClickButton = (Button) adView.findViewById(R.id.ads_click_button);
            parentView.addView(adView);
            // Focus goes to timeText so its key listener gets D-pad events until the click button
            // takes focus in loadDefault.
            timeText.requestFocus();
            timeText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Only the two right keys are handled; any other key returns false and passes
                    // on to default handling.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_CTRL_RIGHT:
                            Logger.debug("WelcomeAds", "WelcomeAdsONKEY 163 ===>  Key_Right KEYCODE_DPAD_RIGHT");
                            // adId stays -1 until loadDefault or the end of a third-party ad
                            // fetches it. Sent once a press, on key down; the release is consumed.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) adCallback.onRightKey(adId);
                            result = true;
                            break;
                    }
                    return result;
                }
            });
        }
    }

    @Override
    public void showAds(boolean isFirstLaunch) {
        this.isFirstLaunch = isFirstLaunch;
        bootAd = (AdsChannel) adCallback.queryAd(0, null);
        // Reset to "1" before the query, so a null channel leaves the type at "1" rather than at a
        // value from an earlier call.
        AppConfig.bootAdType = "1";
        Logger.debug("WelcomeAds", "WelcomeAds  showWelcomeAds  bootAdStruce == null:" + (bootAd == null));
        if (bootAd != null) {
            if (bootAd != null) {
                AppConfig.bootAdType = bootAd.getShowType();
                // Example: show type "2" goes to loadThirdPartyAds; any other value, including a
                // blank one, is forced to "1" and goes to loadDefault.
                if (!StringUtils.isBlank(AppConfig.bootAdType) && "2".equals(AppConfig.bootAdType)) {
                    // The startup background stays up while the third-party ad loads;
                    // onShowChanged hides it only after the ad opens.
                    defaultBg.setImageResource(R.drawable.bg_startup);
                    loadThirdPartyAds(); // 加载第三方广告
                } else {
                    AppConfig.bootAdType = "1";
                    defaultBg.setImageResource(R.drawable.bg_startup);
                    Logger.debug("WelcomeAds", "WelcomeAds onAdCloseed   loadDefault(isTheFirst)");
                    loadDefault(isFirstLaunch);
                }
            } else {
                if (!bootAd.getShowType().equals("1")) {
                    defaultBg.setImageResource(R.drawable.bg_startup);
                    listener.onAdFinished(-1);
                }
            }
        } else {
            // With no channel the listener is told at once with -1, and no countdown or tip
            // message is scheduled.
            defaultBg.setImageResource(R.drawable.bg_startup);
            listener.onAdFinished(-1);
        }
    }

    /**
     * Hides the load frame, which makes isLoading return false, and drops the bitmap. Only the tip
     * animation message is cancelled here; the countdown message is left to setCountdownRunning or
     * onPause.
     */
    @Override
    public void hideAds() {
        if (loadFrame.getVisibility() == View.VISIBLE) {
            loadFrame.setVisibility(View.GONE);
        }

        defaultBg.setImageBitmap(null);
        if (defaultBg.getVisibility() == View.VISIBLE) {
            defaultBg.setVisibility(View.GONE);
        }

        if (handler.hasMessages(HANDLER_ICON_SHOW)) {
            handler.removeMessages(HANDLER_ICON_SHOW);
        }
    }

    /**
     * The argument is ignored. The flag is cleared before showAds so that one onPause(true) leads
     * to exactly one reshow, and showAds(false) uses the shorter 1000 ms first delay.
     */
    @Override
    public void onResume(boolean isPause) {
        if (AppConfig.needReshowAd) {
            AppConfig.needReshowAd = false;
            Logger.debug("WelcomeAds", "WelcomeAds  showWelcomeAds  showWelcomeAds onResume");
            showAds(false);
        }
    }

    /**
     * Acts only while isLoading is true. bootAdsSec is not reset, so resuming at 3 shows "02" one
     * second later and keeps counting down from there.
     */
    @Override
    public void setCountdownRunning(boolean isContinue) {
        if (isLoading()) {
            if (isContinue) {
                // The pending tick is removed before a new one is sent, so only one chain is
                // queued; two chains would decrement twice a second.
                if (handler.hasMessages(HANDLER_ADS_TIME)) handler.removeMessages(HANDLER_ADS_TIME);
                handler.sendEmptyMessageDelayed(HANDLER_ADS_TIME, 1000);//  隔1S去刷下 时间
            } else {
                if (handler.hasMessages(HANDLER_ADS_TIME)) handler.removeMessages(HANDLER_ADS_TIME);
            }
        }
    }

    /**
     * The countdown and tip messages are always cancelled, and needReshowAd is set only when
     * isPauseAd is true and the load frame is visible.
     */
    @Override
    public void onPause(boolean isPauseAd) {
        if (isPauseAd) { //  需要暂停的
            if (isLoading()) {
                //  暂停广告
                AppConfig.needReshowAd = true;
            }
        }

        if (handler.hasMessages(HANDLER_ADS_TIME)) {
            handler.removeMessages(HANDLER_ADS_TIME);
        }
        if (handler.hasMessages(HANDLER_ICON_SHOW)) {
            handler.removeMessages(HANDLER_ICON_SHOW);
        }
    }

    /**
     * The answer depends only on loadFrame visibility, which starts from the inflated layout and
     * is switched to GONE by hideAds.
     */
    @Override
    public boolean isLoading() {
        return (loadFrame.getVisibility() == View.VISIBLE);
    }

    /**
     * 自有开屏广告
     */
    private void loadDefault(boolean isFirstShow) {
        Logger.debug("WelcomeAds", "WelcomeAds  loadDefault  ");
        // Default of 5 seconds, replaced by showTime when it is all digits: "8" gives 8, while
        // "8s" keeps 5.
        bootAdsSec = 5;
        // Delay before the first tick. With 5 seconds on first launch, ticks come at 2, 3, 4, 5
        // and 6 seconds, so onAdFinished fires at 6000 ms; otherwise it fires at 5000 ms.
        int show_time = 1000;
        if (isFirstShow) {
            show_time = 2000;
        }

        Logger.debug("WelcomeAds", "WelcomeAds 285  SIGNEL_IMAGE_TYPE ==>  getResource_id = " + bootAd.getImgName());
        // The bitmap is looked up by the channel's image name. If it is null, onAdReady(false) is
        // sent and no countdown is scheduled, so ending is up to the listener.
        Bitmap adBitmap = (Bitmap) adCallback.queryAd(3, bootAd.getImgName());
        if (adBitmap != null) {
            // Stays true while the own ad shows; the final countdown tick clears it.
            AppConfig.isBootAdsMode = true;
            listener.onAdReady(true);
            // The default frame is made visible and the ads frame hidden, so the bitmap set on
            // defaultBg is the one on screen.
            if (defaultBgFrame.getVisibility() != View.VISIBLE) {
                defaultBgFrame.setVisibility(View.VISIBLE);
            }
            if (adsBgFrame.getVisibility() == View.VISIBLE) {
                adsBgFrame.setVisibility(View.GONE);
            }

            if (defaultBg.getVisibility() != View.VISIBLE) {
                defaultBg.setVisibility(View.VISIBLE);

            }

            defaultBg.setImageBitmap(adBitmap);

            if (StringUtils.isDigits(bootAd.getShowTime())) {
                bootAdsSec = Integer.valueOf(bootAd.getShowTime());
            }
            if (timeSecLayout.getVisibility() != View.VISIBLE) {
                timeSecLayout.setVisibility(View.VISIBLE);
            }

            // Two-digit format: 5 shows as "05" and 12 as "12".
            timeSecText.setText(String.format("%02d", bootAdsSec));
            Logger.debug("WelcomeAds", "WelcomeAds 285  SIGNEL_IMAGE_TYPE ==>  bootAdsSec = " + bootAdsSec);
            // Clearing first matters when loadDefault runs again, for example on a reshow or a
            // third-party fallback, so two tick chains never run together.
            if (handler.hasMessages(HANDLER_ADS_TIME)) {
                handler.removeMessages(HANDLER_ADS_TIME);
            }
            handler.sendEmptyMessageDelayed(HANDLER_ADS_TIME, show_time);// 延迟后开始倒计时

            // The button is shown only when a custom intent exists, the callback's adId is below 0
            // and the intent data is non-blank. If adId is 0 or more, or the data is blank, its
            // visibility is left as it was.
            if (null != bootAd.getCustomIntent()) {
                // Stored in the field, then sent with right-key presses and passed to onAdFinished
                // when the countdown ends.
                adId = (int) adCallback.queryAd(5, null); // 获取服务广告
                if (adId < 0) {
                    if (!StringUtils.isBlank(bootAd.getCustomIntent().getData())) {
                        adsClickButton.setVisibility(View.VISIBLE);
                        adsClickButton.requestFocus();
                    }
                }
            } else {
                adsClickButton.setVisibility(View.GONE);
            }
        } else {
            listener.onAdReady(false);
            defaultBg.setBackgroundResource(R.drawable.bg_startup);

        }

        // Once started, the tip animation reschedules itself every 200 ms until hideAds or onPause
        // removes the message.
        if (adsClickButton.getVisibility() == View.VISIBLE) {
            cycleTip();
        }

        // Registered again on every loadDefault call, replacing the previous listener; it reads
        // bootAd at click time rather than at registration.
        adsClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsStream adInfo = bootAd.getCustomIntent();
                if (null != adInfo) {
                    String pkg = adInfo.getAction();
                    String downurl = adInfo.getData();
                    if (!StringUtils.isBlank(downurl)) {
                        // Whether the app is installed is checked by the channel's package. If it
                        // is, the app opens with the intent's type, action and data; if not, a
                        // download item is sent up when a download URL exists.
                        if (LiveDataConfig.getInstance().downloader.isAppInstalled(bootAd.getAppPkg())) { // 是否已经安装
                            LiveDataConfig.getInstance().downloader.openApp(adInfo.getType(), pkg, downurl);
                        } else {
                            if (!StringUtils.isBlank(bootAd.getAppDownloadUrl())) {
                                AdsItem item = new AdsItem(); // 创建item 通知上层下载
                                item.setAppDownloadUrl(bootAd.getAppDownloadUrl());
                                item.setAppPkg(bootAd.getAppPkg());
                                // The spare URL is the same download URL, so both download sources
                                // point to one address.
                                item.setSpareDownloadUrl(bootAd.getAppDownloadUrl());
                                item.setAppMd5(bootAd.getAppMd5());
                                item.setEnabled(true);
                                listener.onDownloadRequest(item); // 通知下载
                            }
                            Logger.debug("WelcomeAds", "WelcomeAds 1324  ==>start download");
                        }
                    }
                }
            }
        });

        // Right-key forwarding is repeated here because the click button holds focus once shown,
        // and timeText's listener then no longer gets keys.
        adsClickButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_CTRL_RIGHT:
                        Logger.debug("WelcomeAds", "WelcomeAdsONKEY 796 ===>  Key_Right KEYCODE_DPAD_RIGHT");
                        if (event.getAction() == KeyEvent.ACTION_DOWN) adCallback.onRightKey(adId);
                        result = true;
                        break;
                }
                return result;
            }
        });
    }

    /**
     * 第三方广告(当贝广告)
     */
    private void loadThirdPartyAds() {
        // When the component is not ready, nothing is shown and no listener callback comes from
        // this method.
        if (MainActivity.getInstance().liveComponent.isReady()) {
            AppConfig.isBootAdsMode = true;
            // The listener is set before showAd(0) so that onShowChanged reaches it.
            MainActivity.getInstance().liveComponent.setListener(0, new AdListener() {
                @Override
                public void onShowChanged(boolean success) {
                    dalsaRiaIsOpening = success;
                    Logger.debug("WelcomeAds", "WelcomeAds third_party DalsariaAds_SplashAd  onAdOpened ==> success = " + success);
                    if (success) {
                        Logger.debug("WelcomeAds", "WelcomeAds loadHuanWangAds  ==> DalsariaAds_SplashAd");
                        if (defaultBg.getVisibility() == View.VISIBLE) {
                            defaultBg.setVisibility(View.GONE);
                        }
                        // Fallback: the ad ends through HANDLER_END_OTHER_ADS after 10 seconds if
                        // no close or trigger callback arrives first.
                        handler.sendEmptyMessageDelayed(HANDLER_END_OTHER_ADS, 10000);
                    } else {
                        // Cleared before the own-ad fallback; loadDefault sets it again only if
                        // the bitmap loads.
                        AppConfig.isBootAdsMode = false;
                        loadDefault(isFirstLaunch); // 第三方广告失败  加载默认自有广告逻辑
                    }
                }

                @Override
                public void onAdDone() {
                    Logger.debug("WelcomeAds", "WelcomeAds third_party  DalsariaAds_SplashAd   onAdCloseed == dalsaRiaIsOpening:" + dalsaRiaIsOpening);
                    // The pending 10-second fallback is removed and the end message sent now, so
                    // the end logic runs immediately instead of again at the timeout.
                    if (dalsaRiaIsOpening) {
                        if (handler.hasMessages(HANDLER_END_OTHER_ADS))
                            handler.removeMessages(HANDLER_END_OTHER_ADS);
                        handler.sendEmptyMessage(HANDLER_END_OTHER_ADS);
                    }
                }

                @Override
                public void onAdTriggered() {
                    Logger.debug("WelcomeAds", "WelcomeAds third_party  DalsariaAds_SplashAd   onAdClick == dalsaRiaIsOpening:" + dalsaRiaIsOpening);
                    if (dalsaRiaIsOpening) {
                        if (handler.hasMessages(HANDLER_END_OTHER_ADS))
                            handler.removeMessages(HANDLER_END_OTHER_ADS);
                        handler.sendEmptyMessage(HANDLER_END_OTHER_ADS);
                    }
                }
            });
            MainActivity.getInstance().liveComponent.showAd(0);
        }
    }


    // 广告显示时间  单位S类型
    private static final int HANDLER_ADS_TIME = 1;
    /**
     * Distinct message codes, so hasMessages and removeMessages each target a single timer.
     */
    private static final int HANDLER_END_OTHER_ADS = 0;   // 结束第三方广告
    private static final int HANDLER_ICON_SHOW = 2; //  图标闪烁start按钮
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * construction must happen on a looper thread such as the UI thread, where handleMessage also
     * touches views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ICON_SHOW:
                    cycleTip();
                    break;
                case HANDLER_END_OTHER_ADS:
                    // Without a network the message only sets the unavailable text; nothing is
                    // rescheduled and the component's ad is not closed.
                    if (NetUtils.getInstance().isConnected()) { // 网络是否可用
                        Logger.debug("WelcomeAds", "WelcomeAdsL Handler ==>HANDLER_END_OTHER_ADS  ");
                        MainActivity.getInstance().liveComponent.closeAd(0);
                        // If init is done, adId is refreshed when a custom intent exists and the
                        // finish callback follows. Otherwise the background is shown again and the
                        // loading text cleared, with no finish call.
                        if (AppConfig.isInitFinished) {
                            AppConfig.isBootAdsMode = false;
                            if (bootAd != null && bootAd.getCustomIntent() != null) {
                                adId = (int) adCallback.queryAd(5, null); // 获取服务广告
                            }
                            listener.onAdFinished(adId);
                        } else {
                            AppConfig.isBootAdsMode = false;
                            if (defaultBg.getVisibility() != View.VISIBLE)
                                defaultBg.setVisibility(View.VISIBLE);
                            adCallback.setLoadingText("", false);
                        }
                    } else {
                        adCallback.setLoadingText(context.getString(R.string.net_unAvailable), false);
                    }
                    break;
                case HANDLER_ADS_TIME:
                    Logger.debug("WelcomeAds", "WelcomeAds Handler ==>HANDLER_ADS_TIME  ");
                    // Worked case: from 2, a tick leaves 1, shows "01" and reschedules; the next
                    // tick reaches 0, stops and finishes.
                    bootAdsSec = bootAdsSec - 1;
                    Logger.debug("WelcomeAds", "WelcomeAds Handler ==>SIGNEL_IMAGE_TYPE     VIDEO_TYPE===>   ");
                    if (bootAdsSec > 0) {
                        Logger.debug("WelcomeAds", "WelcomeAds 112  Handler ==>SIGNEL_IMAGE_TYPE     VIDEO_TYPE===>   bootAdsSec = " + bootAdsSec);
                        timeSecText.setText(String.format("%02d", bootAdsSec));
                        if (handler.hasMessages(HANDLER_ADS_TIME)) {
                            handler.removeMessages(HANDLER_ADS_TIME);
                        }
                        handler.sendEmptyMessageDelayed(HANDLER_ADS_TIME, 1000);
                    } else {
                        Logger.debug("WelcomeAds", "WelcomeAds 120   Handler ==>SIGNEL_IMAGE_TYPE     VIDEO_TYPE===>   bootAdsSec = " + bootAdsSec);
                        if (handler.hasMessages(HANDLER_ADS_TIME)) {
                            handler.removeMessages(HANDLER_ADS_TIME);
                        }
                        AppConfig.isBootAdsMode = false;
                        // adId is still -1 unless loadDefault fetched one.
                        listener.onAdFinished(adId);
                    }

                    break;

            }
        }

    };

    /**
     * -1 means no clicked ad, as WelcomeAdsListener.onAdFinished documents.
     */
    private int adId = -1;

    //   ==========================  图标闪烁 start
    private int tipIndex;
    /**
     * Six frames cycled in order on the click button's background.
     */
    private int[] tipDrawables = {
            R.drawable.bg_bootad_click_tip_1,
            R.drawable.bg_bootad_click_tip_2,
            R.drawable.bg_bootad_click_tip_3,
            R.drawable.bg_bootad_click_tip_4,
            R.drawable.bg_bootad_click_tip_5,
            R.drawable.bg_bootad_click_tip_6
    };

    /**
     * The index wraps when it equals the length: after frame 5 the next call shows frame 0 and
     * sets the index to 1. At 200 ms a frame, a full cycle takes 1.2 s, and the index keeps its
     * value across ads.
     */
    private void cycleTip() {
        if (tipIndex == tipDrawables.length) {
            tipIndex = 0;
            adsClickButton.setBackgroundResource(tipDrawables[0]);
        } else {
            adsClickButton.setBackgroundResource(tipDrawables[tipIndex]);
        }
        tipIndex++;
        if (handler.hasMessages(HANDLER_ICON_SHOW)) {
            handler.removeMessages(HANDLER_ICON_SHOW);
        }
        handler.sendEmptyMessageDelayed(HANDLER_ICON_SHOW, 200);
    }

    //  ==========================   图标闪烁 end
}
