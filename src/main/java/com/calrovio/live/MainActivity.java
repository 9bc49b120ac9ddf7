/*
 * Hosts a full-screen live TV player that is driven mainly by remote-control keys. onCreate
 * measures the screen, builds the data, presentation, player and ad components, and registers a
 * package-change receiver. It also starts the shield-channel request, whose completion or error
 * calls resetState to show the welcome screen and start the upgrade check. Data-step callbacks and
 * the welcome listener both post message 0 to the main-thread handler, which prepares playback and
 * then posts message 2 to start the channel. Digit keys fill numberInput and schedule a delayed
 * message 3 that commits the switch, while OK confirms early or runs the OK action through message
 * 4. Player events arm a ten-second timer that moves to the next URL index when it fires.
 */
package com.calrovio.live;

import io.reactivex.Observer;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cntv.player.media.player.KooMediaPlayer;

import com.calrovio.http.Constants;
import com.calrovio.http.HttpUtils;
import com.calrovio.http.api.UpdateApi;
import com.calrovio.http.bean.ShieldChannel;
import com.calrovio.live_data.LiveController;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.StateCallback;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.live_play.LivePlayer;
import com.calrovio.live_play.control.PlayerControl;
import com.calrovio.live_show.LiveShowController;
import com.calrovio.live_show.LiveShowPresenter;
import com.calrovio.live_show.PlaybackCallback;
import com.calrovio.live_show.ad.ThirdPartyAdController;
import com.calrovio.live_show.ad.callback.AdController;
import com.calrovio.model.FlagHolder;
import com.calrovio.model.Placeholder;
import com.calrovio.security.TimeUtils;
import com.calrovio.util.AppConfig;
import com.calrovio.util.DesCipher;
import com.calrovio.util.Logger;
import com.calrovio.util.PingbiManager;
import com.calrovio.util.StringUtils;
import com.blankj.utilcode.util.SPUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.song.videoplayer.ClickRightEvent;
import org.song.videoplayer.PlayListener;
import org.song.videoplayer.VideoViewClickEvent;

public class MainActivity extends Activity {

    /**
     * Assigned in initComponents and read through getInstance, including by onLocation; it holds
     * the most recently created instance and is null until the first onCreate reaches
     * initComponents.
     */
    public static MainActivity instance = null;
    /**
     * Pixel size of the default display, measured once in onCreate and copied into AppConfig;
     * onTouchEvent measures the screen again through ScreenUtils instead of reading these.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * The four public components are created in initComponents during onCreate, before the
     * handler, key handlers and callbacks of this class call into them.
     */
    public LiveController dataManager;
    public LiveShowController liveShowView;
    public PlayerControl playerController;
    public AdController liveComponent;
    private Context context;
    /**
     * Channel that was current when the latest digit preview was built; message 3 compares its EPG
     * id with the previewed channel to decide whether a switch happens.
     */
    private ConnectionInfo currentChannel;
    private FrameLayout mainLayout;
    private FrameLayout videoViewLayout;
    /**
     * 应用安装/卸载广播接收
     */
    private BroadcastReceiver packageReceiver;
    /**
     * Guards registerPackageReceiver against a second registration and tells onDestroy whether
     * there is a receiver to unregister.
     */
    private boolean receiverRegistered;

    private boolean isFirstPlay = true;

    /**
     * Digits typed since the last switch, kept as a decimal string; message 3 clears it when it
     * runs, and a digit typed while switching is disallowed clears it at once.
     */
    private String numberInput = "";

    /**
     * 主线程消息处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages run on the thread that created the activity, the main thread, because the
            // Handler is built in a field initialiser with no Looper argument. Codes: 0 prepares
            // playback, 1 swaps the welcome ads for loading views, 2 starts the channel, 3 commits
            // a digit channel switch and 4 runs the OK action.
            switch (msg.what) {
                // HANDLER_PLAY_URL
                case 0:
                    Logger.logVerbose("MainActivity", "Upgrade ------------- EnterLive >"
                            + "HANDLER_PLAY_URL  ==>isDataComplete =  " + isDataComplete + " isAdsClick:" + AppConfig.isAdsClick);
                    // Playback starts only when the channel data is ready and isAdsClick is
                    // false. Message 0 can come from the data callback and from the welcome
                    // listener, and it plays only once both conditions hold.
                    if (isDataComplete && !AppConfig.isAdsClick) {
                        // The stored zoom mode is applied after prepare, falling back to 2 when
                        // none is saved; message 2 is queued rather than called, so
                        // startPlayChannel runs in a later pass of the message loop.
                        playerController.prepare();
                        Logger.logInfo("PPSS", "==== setVideoSize 93");
                        playerController.setVideoSize(PreferenceStore.getInstance().getInt(AppConfig.zoomInfoKey, 2));
                        handler.sendEmptyMessage(2);
                    }
                    break;
                // HANDLER_INIT_PLAY_VIEW1
                case 1:
                    Logger.logVerbose("MainActivity", "Upgrade --------------- EnterLive >HANDLER_INIT_PLAY_VIEW1 ");
                    // Posted by data step 2; it only changes what is on screen and starts no
                    // playback.
                    liveShowView.hideWelcomeAds();
                    liveShowView.showLoading();
                    liveShowView.showLoadingDialog();
                    break;
                case 2:
                    Logger.logVerbose("MainActivity", "88-------------EnterLive"
                            + " >HANDLER_PLAY_URL  ==>isFirst =  " + isFirstPlay);
                    isFirstPlay = false;
                    liveShowView.showLoading();
                    // The overlays are refreshed with mode 1, the same mode the Down key passes to
                    // showChannelInfo.
                    playerController.startPlayChannel();
                    Logger.logVerbose("MainActivity", "88------------showInfoView MainActivity");
                    liveShowView.showInfoView(false);
                    liveShowView.showTopInfo(1, null, liveShowView.getCurrentChannel());
                    liveShowView.onChannelChanged(1, null, liveShowView.getCurrentChannel());
                    liveShowView.hideWelcomeAds();
                    liveShowView.hideLoadingDialog();
                    break;
                // 数字键换台
                case 3:
                    // obj is the channel that checkDigitalKey returned when the countdown was set.
                    // If it or currentChannel is null, or both share an EPG id, nothing switches
                    // and only the digit buffer is cleared.
                    ConnectionInfo channel = (ConnectionInfo) msg.obj;
                    if (channel != null && currentChannel != null) {
                        if (!TextUtils.equals(channel.getEpgId(), currentChannel.getEpgId())) {
                            PingbiManager.getInstance(context).onChannelChanged();
                            playerController.checkNumChannel();
                            // Mode 2 makes showChannelInfo skip the top info and only report the
                            // new and previous channel to onChannelChanged.
                            showChannelInfo(2, channel, currentChannel);
                        }
                    }
                    numberInput = "";
                    break;
                case 4:
                    // Arrives either one second after an OK press, or at once from onKeyUp when
                    // the key is released before that delay ends.
                    liveShowView.onOkKey();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Receives progress from dataManager, which is handed this callback in initComponents. Steps
     * 0, 1 and 2 each check the network first; while offline they show the unavailable text and
     * return without touching isDataComplete or posting a message.
     */
    private StateCallback dataCallback = new StateCallback() {
        @Override
        public void onMessage(String message) {
            if (liveShowView != null) {
                liveShowView.setLoadingText(message, true);
            }
        }

        @Override
        public void onStep(int type) {
            Logger.logVerbose("MainActivity", "MainActivity dataCallBack   type = " + type);
            switch (type) {
                // FIRST_PLAY_COMPLETE
                case 0:

                    if (!NetUtils.getInstance().isConnected()) {

                        this.onMessage(LiveDataConfig.getInstance().unavailableWifiText);
                        return;
                    }
                    Logger.logVerbose("MainActivity", "Upgrade EnterLive ------DataComplete-------FIRST_PLAY_COMPLETE"
                            + " isBootAdsMode :" + AppConfig.isBootAdsMode + " isAdsClick " + AppConfig.isAdsClick);
                    // Setting isDataComplete here is what lets a later message 0, for instance
                    // from the welcome listener, start playback once isAdsClick is false.
                    isDataComplete = true;
                    AppConfig.isInitFinished = true;
                    // Auto-play is held back while either flag is set. Case 1 below clears
                    // isAdsClick and then forces playback.
                    if (!AppConfig.isBootAdsMode && !AppConfig.isAdsClick) {
                        handler.sendEmptyMessage(0);
                    }
                    break;
                // BOOTADS_CLICK_PLAY
                case 1:
                    Logger.logVerbose("MainActivity", "Upgrade EnterLive ------DataComplete-------"
                            + "BOOTADS_CLICK_PLAY");
                    if (!NetUtils.getInstance().isConnected()) {
                        this.onMessage(LiveDataConfig.getInstance().unavailableWifiText);
                        return;
                    }
                    // isAdsClick must be cleared before posting message 0, because message 0
                    // checks it again and would otherwise do nothing.
                    AppConfig.isAdsClick = false;
                    isDataComplete = true;
                    handler.sendEmptyMessage(0);
                    break;
                // BOOTADS_CLICK_INITBVIEW
                case 2:
                    Logger.logVerbose("MainActivity", "Upgrade ------DataComplete-------BOOTADS_CLICK_INITBVIEW");
                    if (!NetUtils.getInstance().isConnected()) {
                        this.onMessage(LiveDataConfig.getInstance().unavailableWifiText);
                        return;
                    }
                    // Message 1 only shows the loading views; playback waits for step 0 or 1.
                    handler.sendEmptyMessage(1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNetworkChanged(boolean connected) {
            liveShowView.onNetworkChanged(connected);
        }
    };

    /**
     * Returns null until some instance has run initComponents.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.orhanobut.logger.Logger.d("onCreate: ");
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // requestWindowFeature has to run before setContentView, since Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Ratios against a 1280 by 720 layout, computed in float: a 1920 by 1080 display gives 1.5
        // for both, and a 1280 by 800 display gives 1.0 and about 1.11.
        AppConfig.zoomScale = screenWidth / 1280F;
        AppConfig.zoomOffset = screenHeight / 720F;
        AppConfig.screenWidth = screenWidth;
        AppConfig.screenHeight = screenHeight;
        AppConfig.isPaused = false;
        // Views are looked up before initComponents because the ad controller, the presenter and
        // the player attach to mainLayout and videoViewLayout.
        findViews();
        initComponents();
        registerPackageReceiver();

    }

    private void findViews() {
        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        videoViewLayout = (FrameLayout) findViewById(R.id.videoview_linear);
    }

    private void initComponents() {

        // context and instance are set first because the constructors and init calls below receive
        // them.
        context = this;
        instance = this;
        dataManager = new LiveDataManager();
        liveShowView = new LiveShowPresenter();
        // playListener is declared further down but, like every field initialiser, runs when the
        // activity is constructed, so it is already non-null here.
        playerController = new LivePlayer(playListener);

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);

        liveComponent = new ThirdPartyAdController(context, this, mainLayout);
        // From here on data steps come back through dataCallback.onStep, which posts messages to
        // the handler.
        dataManager.init(true, context, instance, dataCallback);
        liveShowView.attachTo(context, mainLayout, welcomeAdsListener);
        playerController.attachTo(context, videoViewLayout);

        // On API 23 and above initChannel runs only after the permission result arrives, so it may
        // finish after onCreate returns.
        initChannelWithPermission();

        StringUtils.getChannel(context);

        loadPlayerLibs();

        // The welcome screen and the upgrade check start only when this request ends, since both
        // its completion and its error path call resetState.
        loadShieldChannel();

        PingbiManager.getInstance(this).fetchPingbiConfig();
    }

    /**
     * 加载播放器核心
     */
    private void loadPlayerLibs() {
        // An Exception from the native load is logged, and onCreate goes on.
        try {
            KooMediaPlayer.loadLibrariesOnce(null);
            com.orhanobut.logger.Logger.d("onCreate: 加载IjkPlayer的so库成功");
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e("onCreate: " + e.toString());
        }
    }

    /**
     * Clears both readiness flags so that message 0 plays nothing until a data step sets
     * isDataComplete again, then refreshes the time state, shows the welcome ads and starts the
     * upgrade check. It runs on the main thread from the shield-channel observer.
     */
    private void resetState() {
        isDataComplete = false;
        isWelcomeAdsComplete = false;
        TimeUtils.refreshTime(context);
        liveShowView.showWelcomeAds();

        dataManager.startUpgradeCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.orhanobut.logger.Logger.d("onResume: ");
        // isPaused is false while this activity is in front and set to true again in onPause.
        AppConfig.isPaused = false;
        TCAgent.onPageStart(this, "MainActivity");
        MobclickAgent.onPageStart("MainActivity"); // 统计页面
        MobclickAgent.onResume(context);
        Logger.logInfo("PPSS", "======= TDLog TONGJI onResume");

        // The components resume in the order data, presentation, player, and replay restarts the
        // playback that onPause stopped with stopPlay.
        if (dataManager != null) {
            dataManager.onResume(true);
        }

        if (liveShowView != null) {
            liveShowView.onResume(true);
        }

        if (playerController != null) {
            playerController.replay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.orhanobut.logger.Logger.d("onPause: ");
        // Mirrors onResume: isPaused becomes true and the analytics page ends before the
        // components pause and playback stops.
        AppConfig.isPaused = true;
        TCAgent.onPageEnd(this, "MainActivity");
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(context);
        Logger.logInfo("PPSS", "======= TDLog TONGJI onPause");

        if (dataManager != null) {
            dataManager.onPause();
        }

        if (liveShowView != null) {
            liveShowView.onPause();
        }

        if (playerController != null) {
            playerController.stopPlay();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribers get events only between onStart and onStop. The two sticky subscriptions
        // also receive the last sticky FlagHolder or Placeholder as soon as this registration
        // happens, even if it was posted while the activity was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        com.orhanobut.logger.Logger.d("onStop: ");
        Logger.logInfo("PPSS", "======= TDLog TONGJI onStop");

        if (dataManager != null) {
            dataManager.onStop();
        }

        if (liveShowView != null) {
            liveShowView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.orhanobut.logger.Logger.d("onDestroy: ");
        // Runs before the service, the receiver and the timer are released.
        PingbiManager.getInstance(this).clearAppDataIfForced();

        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, so
            // that case is swallowed.
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            // 服务未绑定
        }
        if (receiverRegistered) {
            this.unregisterReceiver(packageReceiver);
        }
        // Cancelling the timer keeps a pending retry task from calling selectUrl after the
        // activity is gone.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    /**
     * 广播接收器，监听应用的安装与卸载
     */
    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getDataString has the form package:name, so the text after the first colon is the
            // package name; package:com.example.app gives com.example.app. With no colon, indexOf
            // returns -1 and substring(0) keeps the whole string.
            String action = intent.getAction();
            String packageName = intent.getDataString();
            packageName = packageName.substring(packageName.indexOf(":") + 1);
            Logger.logInfo("MainActivity", " RecommendContent pkgName:" + packageName);
            Logger.logInfo("MainActivity", " RecommendContent action:" + action);
            if (StringUtils.isBlank(packageName)) return;
            // An install and a removal lead to the same notifyApkInstall call; other actions are
            // ignored.
            if (TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED")) {
                if (liveShowView != null) {
                    liveShowView.notifyApkInstall();
                }
            } else if (TextUtils.equals(action, "android.intent.action.PACKAGE_REMOVED")) {
                if (liveShowView != null) {
                    liveShowView.notifyApkInstall();
                }
            }
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerPackageReceiver() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        // The package data scheme is needed because these broadcasts carry a package URI, and an
        // intent with data does not match a filter that declares no scheme.
        packageFilter.addDataScheme("package");
        packageReceiver = new PackageChangeReceiver();
        // The flag keeps a repeated call from registering twice, although a new receiver object is
        // still built on each call.
        if (!receiverRegistered) {
            this.registerReceiver(packageReceiver, packageFilter);
            receiverRegistered = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        Logger.logVerbose("MainActivity", "MainActivityONKEY onKeyDown ===>  Key_Right " + "KEYCODE_DPAD_RIGHT");
        // A child view that claims this key makes the method return false before dataManager or
        // any case below sees the key.
        if (liveShowView != null && (liveShowView.isChildViewShowing(keyCode))) {
            Logger.logVerbose("MainActivity", "ONKEY onKeyDown()==>" + " haveChildViewShowing==true");
            return false;
        } else {
            Logger.logVerbose("MainActivity", "onKeyDown()==>" + " haveChildViewShowing==false  keyCode=" + keyCode);
        }

        // Every key that gets past the child-view check is reported to dataManager first, whatever
        // the switch then does with it.
        dataManager.onKeyDown(keyCode);

        // 遥控器
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // When the presenter intercepts Back, onBackKey is skipped, but the key still
                // counts as handled.
                if (liveShowView.interceptBack()) {
                    result = true;
                    break;
                }
                Logger.logVerbose("MainActivity", "MainActivity onKeyDown() ==>  KeyEvent.KEYCODE_BACK "
                        + "KeyEvent.KEYCODE_ESCAPE ==>live_show.Key_Back()  ");
                liveShowView.onBackKey();
                result = true;
                break;
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // 第一个数字键 重置倒计时
                if (handler.hasMessages(3)) {
                    handler.removeMessages(3);
                }

                // The digit key codes are consecutive, so subtracting KEYCODE_0 gives the digit:
                // KEYCODE_5 minus KEYCODE_0 is 5.
                int number = keyCode - KeyEvent.KEYCODE_0;
                // The buffer grows by one digit per key and is parsed as a whole number for the
                // lookup, so 0 then 7 gives "07" and asks for channel 7.
                numberInput += number + "";

                // While canSwitchChannel is false, typed digits are thrown away and no channel
                // preview is shown.
                if (!AppConfig.canSwitchChannel) {
                    // 如果是禁止换台状态中不允许切换
                    numberInput = "";
                    result = true;
                    break;
                }
                // 设置UI
                ConnectionInfo bean = playerController.checkDigitalKey(Integer.parseInt(numberInput));
                currentChannel = liveShowView.getCurrentChannel();
                liveShowView.showTopInfo(2, bean, currentChannel);

                // 再次发送切换频道消息 2s倒计时
                Message message = Message.obtain();
                // Each digit removes the older countdown and posts a new one, so the switch
                // happens two seconds after the last digit and carries the channel looked up for
                // the full number so far.
                message.what = 3;
                message.obj = bean;
                handler.sendMessageDelayed(message, 2000);
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_BUTTON_R1:
                // Down and R1 call upChannel and report mode 1; Up and R2, below, call downChannel
                // and report mode 0.
                PingbiManager.getInstance(this).onChannelChanged();
                playerController.upChannel();
                showChannelInfo(1, null, liveShowView.getCurrentChannel());
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_BUTTON_R2:
                PingbiManager.getInstance(this).onChannelChanged();
                playerController.downChannel();
                showChannelInfo(0, null, liveShowView.getCurrentChannel());
                result = true;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                liveShowView.onLeftKey();
                result = true;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                Logger.logVerbose("MainActivity", "MainActivity 796 ===>  Key_Right "
                        + "KEYCODE_DPAD_RIGHT");
                liveShowView.onRightKey(-1);
                result = true;
                break;

            /*
            遥控器中间键按住调出退出界面
             */
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Logger.logVerbose("MainActivity", "MainActivity    onKeyDown()  keyCode = " + keyCode);
                // 如果数字键已经触发了 就发送对应频道
                if (AppConfig.canSwitchChannel && handler.hasMessages(3)) {
                    // With a countdown pending, OK commits the typed number at once: the lookup is
                    // repeated on the current buffer and message 3 is queued without delay.
                    handler.removeMessages(3);
                    ConnectionInfo bean1 = playerController.checkDigitalKey(Integer.parseInt(numberInput));
                    currentChannel = liveShowView.getCurrentChannel();
                    handler.obtainMessage(3, bean1).sendToTarget();
                } else {
                    // 首次按下时开始长按识别并延时显示退出界面
                    Logger.logVerbose("MainActivity", "MainActivity  event.getReqeatCount() = " + event.getRepeatCount());
                    // Only the first down event of a press starts tracking and posts the
                    // one-second message 4, and key repeats are ignored. A quick release lets
                    // onKeyUp send message 4 at once, while onKeyLongPress removes it, so a held
                    // key does not reach onOkKey this way.
                    if (event.getRepeatCount() == 0) {
                        event.startTracking();// 开始长按识别
                        handler.sendEmptyMessageDelayed(4, 1000);
                    }
                }
                result = true;
                break;

            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_META_LEFT:
                liveShowView.showMenu();
                result = true;
                break;
            case KeyEvent.KEYCODE_INFO:
            case 249:
                liveShowView.onInfoKey();
                result = true;
                break;
            default:
                // Keys not listed above fall back to the Activity default, which decides their
                // result.
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;

    }

    /**
     * This follows the same preview-then-switch path as the digit keys, but with a ready-made
     * index, no digit buffer, and no canSwitchChannel check.
     */
    public void playChannel(int channelNum) {
        // 重置换台倒计时
        if (handler.hasMessages(3)) {
            handler.removeMessages(3);
        }
        ConnectionInfo bean = playerController.checkDigitalKey(channelNum);
        currentChannel = liveShowView.getCurrentChannel();
        liveShowView.showTopInfo(2, bean, currentChannel);
        // The digit buffer is neither used nor changed here, but message 3 still clears
        // numberInput when it runs.
        Message message = Message.obtain();
        message.what = 3;
        message.obj = bean;
        handler.sendMessageDelayed(message, 2000);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        Logger.logVerbose("MainActivity", "MainActivity    onKeyMultiple()  keyCode = " + keyCode);
        // Only logs, then defers to the Activity default.
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.logVerbose("MainActivity", "on  Key UP");
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // If the delayed message 4 is still pending, the release replaces it with an
                // immediate one, so a short OK press runs onOkKey without waiting the full second.
                if (handler.hasMessages(4)) {
                    handler.removeMessages(4);
                    handler.obtainMessage(4).sendToTarget();

                }
                break;

            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 广告启动页面标记
     */
    private boolean isDataComplete, isWelcomeAdsComplete;
    /**
     * 欢迎页面监听
     */
    private PlaybackCallback welcomeAdsListener = new PlaybackCallback() {
        @Override
        public void onReady() {
            Logger.logVerbose("MainActivity", " WelcomeAdsShowComplete ");
            // Message 0 is posted before the flag is set; the handler does not read
            // isWelcomeAdsComplete, so playback still depends only on isDataComplete and
            // isAdsClick.
            handler.sendEmptyMessage(0);
            isWelcomeAdsComplete = true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        com.orhanobut.logger.Logger.d("onTouchEvent: ");
        // While the presenter reports ready, every touch is consumed here and nothing below runs.
        if (liveShowView.isReady()) {
            return true;
        } else {
            // 点击屏幕右侧区域
            float x = event.getX();
            float y = event.getY();
            int width = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
            int height = com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
            // The right 40 percent of the screen is the panel area: on a 1920-pixel-wide screen, a
            // release with x above 1152 toggles the channel panel.
            if (x > width * 0.6 && x < width && y > 0 && y < height
                    && event.getAction() == MotionEvent.ACTION_UP) {

                liveShowView.toggleChannelPanel();
                return true;
            }
            Logger.logVerbose("MainActivity", "MainActivity  446  ====> ");
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch down while a digit countdown is pending commits the typed number at
                // once, just as OK does.
                if (AppConfig.canSwitchChannel && handler.hasMessages(3)) {
                    handler.removeMessages(3);
                    ConnectionInfo bean1 = playerController.checkDigitalKey(Integer.parseInt(numberInput));
                    currentChannel = liveShowView.getCurrentChannel();
                    handler.obtainMessage(3, bean1).sendToTarget();

                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Logger.logVerbose("MainActivity", "MainActivity  451  ====> ");
                if (liveShowView != null) {
                    // A release elsewhere runs the OK action right away, without the one-second
                    // delay the key path uses.
                    liveShowView.onOkKey();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                Logger.logVerbose("MainActivity", "MainActivity  454   ====> ");
            }

        }
        // A touch down with no countdown pending, and a move, both fall through to the default
        // handling.
        return super.onTouchEvent(event);
    }


    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Logger.logVerbose("MainActivity", "MainActivity    onKeyLongPress()  keyCode = " + keyCode);
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // A long press of OK cancels the pending message 4, so onOkKey does not run for it
                // and onKeyUp then finds nothing to send.
                if (handler.hasMessages(4)) {
                    handler.removeMessages(4);
                }
                result = true;
                break;
            default:
                result = super.onKeyLongPress(keyCode, event);
                break;
        }
        return result;
    }

    /*
     * 设定 导播图及出現条件
     */
    public void showChannelInfo(int mode, ConnectionInfo upNode, ConnectionInfo downNode) {
        // Mode 1 is used by Down and mode 0 by Up. Mode 2, the number entry, skips the top info
        // update and only goes on to onChannelChanged.
        if (mode == 1) {
            liveShowView.showTopInfo(1, upNode, liveShowView.getCurrentChannel());

        } else if (mode == 0) {
            liveShowView.showTopInfo(0, upNode, liveShowView.getCurrentChannel());
        } else if (mode == 2) {
            Logger.logVerbose("MainActivity", "key  number ");
        } else if (mode == 3) {
            // Mode 3 also refreshes the top info; any other mode value goes straight to
            // onChannelChanged.
            liveShowView.showTopInfo(3, upNode, liveShowView.getCurrentChannel());
        }
        // onChannelChanged is called for every mode, with upNode and downNode passed through
        // unchanged.
        liveShowView.onChannelChanged(mode, upNode, downNode);
    }

    /*
     * 退出直播
     */
    public void exitLive(boolean returnHomePage, boolean boot) {
        Logger.logVerbose("MainActivity", "MainActivity exit==>退出直播 ");

        // Ends the analytics page as onPause does, then lets dataManager and the player shut down.
        // With returnHomePage true the activity stays open with the player exited; otherwise it
        // finishes and restartApp takes over.
        TCAgent.onPageEnd(this, "MainActivity");
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(context);
        Logger.logInfo("PPSS", "======= TDLog TONGJI exit");
        dataManager.onExit(boot);
        playerController.exit();
        if (!returnHomePage) {
            finish();
            restartApp(boot);
        }
    }

    public void restartApp(boolean boot) {
        Logger.logVerbose("MainActivity", " isRestartApp==>" + boot);
        try {
            // With boot true, the launcher intent for this package is started with CLEAR_TOP
            // before the process is killed; with boot false, the process is only killed. If the
            // one-millisecond sleep is interrupted, the catch logs and neither step runs.
            if (boot) {
                Thread.sleep(1);
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (InterruptedException ex) {
            Logger.logVerbose("[CrashReport]", "Error : " + ex.getMessage());
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callbacks only log; this connection is the one onDestroy passes to
            // unbindService.
            com.orhanobut.logger.Logger.d("onServiceConnected: ");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            com.orhanobut.logger.Logger.d("onServiceDisconnected: ");
        }
    };

    /**
     * 版本判断。当版本在6.0以上时，读写SD卡，读取电话状态需要运行时请求权限
     */
    private void initChannelWithPermission() {
        // API level 23 is where runtime permissions start; below it initChannel runs directly.
        if (com.blankj.utilcode.util.DeviceUtils.getSDKVersionCode() >= 23) {
            requestPermissions();
        } else {
            initChannel();
        }
    }

    /**
     * 写入渠道,DES加密
     */
    private void initChannel() {
        //获取指定key对应的系统私有的string值  没有找到返回null
        String channel = Settings.System.getString(getContentResolver(), "channel_name");
        // A missing or empty setting means no channel was stored yet, so the manifest meta-data
        // value is encrypted with Constants.DES_KEY and written to Settings.System. The log shows
        // the plain value on that run, while later runs read and log the stored encrypted string.
        if (channel == null || TextUtils.equals(channel, "")) {
            //获取友盟渠道号
            channel = getMetaData(context, "UMENG_AAA_CHANNEL");
            String data = DesCipher.encryptString(Constants.DES_KEY, channel);

            //设置指定name数据
            Settings.System.putString(getContentResolver(), "channel_name", data);
            com.orhanobut.logger.Logger.d("initChannel: 写入渠道,DES加密：" + data);
        }
        com.orhanobut.logger.Logger.d("initChannel: 当前渠道：" + channel);
    }

    /**
     * 获取权限
     */
    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        )
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // RxPermissions emits a single true only when every requested permission
                        // is granted, so one refusal skips initChannel.
                        if (granted) {
                            com.orhanobut.logger.Logger.d("已获取全部权限");
                            try {
                                // A SecurityException from the settings write is caught, so a
                                // refused write only logs.
                                initChannel();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                com.orhanobut.logger.Logger.e("accept: 获取权限异常");
                            }
                        } else {
                            com.orhanobut.logger.Logger.e("accept: 未授权，部分功能不能使用");
                        }
                    }
                });
    }

    /**
     * 获取项目在Mainfest里面配置的某个name的value 从META-DATA中获取 渠道
     *
     * @param context {@link Context}
     * @param name    要获取的value的name
     */
    public static String getMetaData(Context context, String name) {
        // The fallback string is returned when context is null, name is empty, there is no
        // meta-data bundle or the package lookup fails. If the bundle exists but lacks the key,
        // Bundle.getString returns null instead.
        String value = "dalsaria";
        if (null != context && !TextUtils.isEmpty(name)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (null != info && info.metaData != null) {
                        value = info.metaData.getString(name);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 播放器状态与事件监听
     */
    PlayListener playListener = new PlayListener() {
        // Passed to the LivePlayer in initComponents. onMode and onStatus do nothing, and onEvent
        // reacts to four codes.
        @Override
        public void onMode(int mode) {

        }

        @Override
        public void onStatus(int status) {
        }

        /**
         * 事件回调
         * @param event 事件码
         * @param extras 参数
         */
        @Override
        public void onEvent(int event, Integer... extras) {
            switch (event) {
                // 10 arms the ten-second fallback timer, 11 cancels it, 12 resets the retry count
                // and tidies the overlays, and 13 handles a playback error.
                case 10:
                    // 启动超时计时器
                    scheduleRetry();
                    break;

                case 11:
                    // 停止报错计时器
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    break;

                case 12:
                    retryCount = 0;
                    liveShowView.prepareTimeshift();
                    liveShowView.hideTopInfo();
                    liveShowView.hideInfoLater();
                    break;

                case 13:
                    ConnectionInfo current = playerController.getCurrent();
                    // For a type 5 channel with exactly one URL, errors replay it while retryCount
                    // stays below 10: errors one to nine replay, the tenth moves to the next URL
                    // index, and later errors keep moving on until event 12 resets the count. A
                    // type 5 channel with several URLs takes no action here, and any other type
                    // moves to the next URL index at once.
                    if (current.getTypeIndex() == 5) {
                        if (current.getUrls().size() == 1) {
                            retryCount++;
                            com.orhanobut.logger.Logger.e("onEvent: 轮播频道:" + current.getEpgName() + "播放错误，重试次数：" + retryCount);
                            if (retryCount < 10) {
                                playerController.replay();
                            } else {
                                playerController.selectUrl(LiveDataManager.getInstance().getCurUrlIndex() + 1);
                            }
                        }
                    } else {
                        playerController.selectUrl(LiveDataManager.getInstance().getCurUrlIndex() + 1);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private boolean isPlayPending = false;
    /**
     * Counts errors on a single-URL type 5 channel; only event 12 sets it back to 0.
     */
    private int retryCount = 0;
    /**
     * Holds the one Timer whose task may still be pending; scheduleRetry, event 11 and onDestroy
     * cancel it.
     */
    Timer timeoutTimer;

    private void scheduleRetry() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so runOnUiThread moves
                // selectUrl onto the main thread with the other player calls.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerController.selectUrl(LiveDataManager.getInstance().getCurUrlIndex() + 1);
                    }
                });
            }
        };
        // Each call replaces the Timer of the call before, which event 11 or onDestroy cancels. If
        // nothing cancels it within 10 s, the task advances to the next channel on the main thread.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // A cancelled Timer accepts no new tasks, so a fresh one is created each time; cancel also
        // ends the old Timer's thread.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(task, 10000L);
    }

    /**
     * 获取频道屏蔽信息
     */
    private void loadShieldChannel() {
        // The request runs on the io scheduler and its result arrives on the main thread, where
        // the observer stores it and resets state.
        HttpUtils.getInstance()
                .getRetrofit4NoFilter()
                .create(UpdateApi.class)
                .getShieldChannel(LiveDataConfig.getInstance().shieldCustomChannelsUrl)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShieldChannel>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(ShieldChannel shieldChannel) {
                        // The response is kept on the application object, where other code can
                        // read it.
                        saveShieldChannel(shieldChannel);
                    }

                    private void saveShieldChannel(ShieldChannel shieldChannel) {
                        com.orhanobut.logger.Logger.d("自定义屏蔽频道：" + shieldChannel.toString());
                        SysApplication.getInstance().shieldChannel = shieldChannel;
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.orhanobut.logger.Logger.e(e.toString());
                        // Error and completion both call resetState, so the welcome screen starts
                        // whether or not the shield list loaded; a successful request reaches it
                        // after onNext has stored the list.
                        resetState();
                    }

                    @Override
                    public void onComplete() {
                        com.orhanobut.logger.Logger.d("加载屏蔽信息完成");
                        resetState();
                    }
                });
    }

    /**
     * 订阅服务，处理EventBus中事件
     *
     * 显示底部Ad提示
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onShowBottomAd(FlagHolder info) {
        // Sticky: the latest FlagHolder is delivered on registration, so the bottom bar state
        // survives a stop and start.
        com.orhanobut.logger.Logger.d("onShowBottomAd: " + info.enabled);
        liveShowView.setShoppingBottomVisible(info.enabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoViewClick(VideoViewClickEvent event) {
        // A click on the video view shows the OK bar.
        liveShowView.showOkBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickRightArea(ClickRightEvent event) {
        // This is the same panel toggle that a release on the right side of the screen triggers in
        // onTouchEvent.
        liveShowView.toggleChannelPanel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLocation(Placeholder data) {
        // Only while the app is blocked, a counter stored in SPUtils under the key
        // TimeUtils.nowDate is compared with mTotalIntentCount, and each accepted event sets the
        // force channel number and adds one. Because the test is less than or equal, a limit of 2
        // with a stored 0 accepts three events, storing 1, 2 and 3, and ignores the fourth.
        if (PingbiManager.getInstance(this).isAppBlocked()) {
            int totalIntentCount = SPUtils.getInstance().getInt(TimeUtils.nowDate, 0);
            int intentCount = SysApplication.getInstance().mTotalIntentCount;
            if (totalIntentCount <= intentCount) {
                MainActivity.getInstance().dataManager.setForceChannelNum(SysApplication.getInstance().mForceIntentNum);
                SPUtils.getInstance().put(TimeUtils.nowDate, ++totalIntentCount);
            }
        }
    }

}
