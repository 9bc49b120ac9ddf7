/*
 * Coordinates the data side of the live TV screen: init builds the upgrade checker, channel-list
 * loader, player loader, ads, EPG, network and shield-info helpers, and a Handler then drives a
 * start-up chain. A network connection with nothing playing and no pause starts the upgrade check.
 * Its callback posts message 1, which loads the channel list and starts the ads and shield-info
 * services. The list callback posts message 3, which loads the player, and the player's ready
 * callback reports a step code to the StateCallback view. The current channel, the saved last
 * channel restored from PreferenceStore, and the cur*Index position fields are shared state that
 * the lookups, favourite edits and saveCurrentChannel all read and rewrite. init must run before
 * any other call, because every helper and the view are assigned there; onExit undoes its
 * registrations and services.
 */
package com.calrovio.live_data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.calrovio.live.MainActivity;
import com.calrovio.live.SysApplication;
import com.calrovio.live_data.ShirldInfo.ShieldInfoLoader;
import com.calrovio.live_data.ShirldInfo.ShirldInfoService;
import com.calrovio.live_data.ShirldInfo.callback.ShieldInfoCallback;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.live_data.dex.DexLoader;
import com.calrovio.live_data.dex.jar.JarLoadCallback;
import com.calrovio.live_data.dex.jar.Loadable;
import com.calrovio.live_data.epg.EpgManager;
import com.calrovio.live_data.epg.listener.EpgLoadListener;
import com.calrovio.live_data.epg.listener.EpgProvider;
import com.calrovio.live_data.epg.model.EpgInfo;
import com.calrovio.live_data.info.InfoJsonLoader;
import com.calrovio.live_data.listener.ChangeListener;
import com.calrovio.live_data.listener.NetworkState;
import com.calrovio.live_data.liveads.AdsController;
import com.calrovio.live_data.liveads.AdsService;
import com.calrovio.live_data.liveads.ads.AdsEventHandler;
import com.calrovio.live_data.liveads.ads.AdsListener;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.model.ServerEntry;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.live_data.net.NetworkReceiver;
import com.calrovio.live_data.network.callback.BooleanCallback;
import com.calrovio.live_data.network.callback.DownloadCallback;
import com.calrovio.security.ActivityUtils;
import com.calrovio.security.BitmapLoader;
import com.calrovio.upgrade.UpgradeCallback;
import com.calrovio.upgrade.UpgradeChecker;
import com.calrovio.util.AppConfig;
import com.calrovio.util.LocationHelper;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveDataManager implements LiveController{

    /**
     * Shared instance. getInstance creates it lazily, and init overwrites it with the object init
     * runs on, so helpers built in init see that object.
     */
    private static LiveDataManager instance;
    /**
     * Stays -1 until startUpgradeCheck first runs, which sets it to 0; no other value is written
     * here.
     */
    public static int upgradeState = -1;
    private MainActivity mainActivity;
    // 上下文
    private Context context;
    /**
     * Receives status text through onMessage, network changes, and step codes 0, 1 and 2 through
     * onStep. It is set in init and used without null checks, so no callback may fire before init.
     */
    public StateCallback liveView;
    // 升级
    private UpgradeChecker upgradeChecker;
    // 频道加载
    private NetworkState channelLoader;
    // 播放器加载
    private Loadable playerLoader;
    // EPG信息
    private EpgProvider epgManager;
    // 广告控制
    public AdsEventHandler adsController;
    public BitmapLoader bitmapLoader;
    // 网络监听
    private DownloadCallback networkWatcher;
    private ShieldInfoCallback shieldInfoLoader;
    private Intent adsIntent, bluePlayIntent;
    /**
     * Last channel restored by loadLastChannel. While it is present, the getCur*Index getters let
     * it override the position fields. getChannelStructSaved consumes it once by setting it to
     * null.
     */
    public ConnectionInfo lastInfoChannel = new ConnectionInfo();
    public ConnectionInfo channelBuffer = new ConnectionInfo();

    public HashMap<Integer, ConnectionInfo> channelById = new HashMap<>();
    /**
     * Keyed by channel num. Each entry carries origin type, province and program indices, which
     * removeFavoriteFromList and saveCurrentChannel use to map a favourite back to its home list.
     */
    public HashMap<Integer, ConnectionInfo> favoriteById = new HashMap<>();
    public ArrayList<ServerEntry> categories = new ArrayList<>();
    public ArrayList<ConnectionInfo> currentChannelList = new ArrayList<>();
    public ArrayList<ConnectionInfo> favoriteChannels = new ArrayList<>();
    /**
     * Maps a category name or a province name to its channel list. It is replaced wholesale from
     * the loader and also holds the favourites list under LiveDataConfig.favoriteText.
     */
    public HashMap<String, ArrayList<ConnectionInfo>> channelsByCat = new HashMap<>();
    /**
     * Pending channel to jump to; -1 means none. A value of 0 or more makes loadLastChannel skip
     * restoring the saved channel.
     */
    public int jumpChannelNum = -1;
    /**
     * Menu presses counted by onKeyDown; message 5 clears it three seconds after the latest press.
     */
    private int keyMenuCount = 0;
    public Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();

    /**
     * Channel being shown. It becomes null after a failed lookup in getChannelStructSaved;
     * getCurrentStruct then falls back to lastInfoChannel.
     */
    private ConnectionInfo currentChannel = new ConnectionInfo();
    public ArrayList<String> favoriteNums = new ArrayList<>();
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object, and messages 1, 3 and 5 run there. Message 1 loads the channel list and starts
     * services, 3 loads the player, and 5 clears the menu count.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case 1:
                    liveView.onMessage("正在加载节目列表");
                    // channelListener was handed to this loader in init, so the loaded lists
                    // arrive in its onChanged, which continues the chain with message 3.
                    channelLoader.start();
                    startAdsService();
                    startBluePlayService();
                    adsController.loadAdLayer();
                    break;
                case 3:
                    liveView.onMessage("正在加载播放器");
                    playerLoader.checkAndLoad();
                    break;
                case 5:
                    // 菜单键计数超时清零
                    keyMenuCount = 0;
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Guards both registerReceiver and unregisterReceiver. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, so onExit checks this flag first.
     */
    private boolean receiverRegistered = false;
    public int channelCount;
    /**
     * Lets onResume skip its first call.
     */
    private boolean firstNetEvent = true;
    /**
     * On connect with ads disabled, the upgrade check starts the load chain if nothing is playing;
     * if something is playing, playback restarts. With ads enabled a connect only logs. On loss,
     * the no-network text shows when isBootAdsMode is set or nothing is playing; otherwise the
     * player is told.
     */
    private BooleanCallback netListener = new BooleanCallback() {

        @Override
        public void onResult(boolean connected) {
            Logger.logVerbose("info","NET_CHANGED isConnect=" + connected);
            liveView.onNetworkChanged(connected);
            // Channel switching is allowed only while a connection exists.
            AppConfig.canSwitchChannel = connected;
            if (connected) {
                //连接
                if (!MainActivity.getInstance().playerController.isStartPlay()&&!AppConfig.isPaused) {
                    onNetworkConnected();
                } else if(!AppConfig.isPaused&&MainActivity.getInstance().playerController.isStartPlay()){
                    // Playback restarts from offset 0 with time "0", and the view then gets change
                    // code 3 with null arguments.
                    MainActivity.getInstance().playerController.playTimeShift(0L, "0");
                    MainActivity.getInstance().liveShowView.onChannelChanged(3,null,null);

                }else {
                    Logger.logVerbose("error","NET_CHANGED 1515");
                }

            } else {
                //无连接
                Logger.logVerbose("info","NET_CHANGED getIsBootAdsMode=" + AppConfig.isBootAdsMode);
                if (AppConfig.isBootAdsMode) {
                    liveView.onMessage(LiveDataConfig.getInstance().unavailableWifiText);
                    // 显示无网络
                } else {
                    Logger.logVerbose("info","NET_CHANGED isStartPlay11=" + MainActivity.getInstance().playerController.isStartPlay());
                    // 显示无网络
                    if (!MainActivity.getInstance().playerController.isStartPlay()) {
                        Logger.logVerbose("error","===========NET_CHANGED 1244 R.string.unavailable_wifi");
                        liveView.onMessage(LiveDataConfig.getInstance().unavailableWifiText);
                    } else {
                        // While playing, a lost connection releases the player instead of showing
                        // the no-network text.
                        MainActivity.getInstance().playerController.releasePlayer();
                    }

                }
            }

        }

    };
    /**
     * Both callbacks continue the start-up chain, and because isFirstEnter returns true they post
     * message 1. onUpgradeResult continues only for a false status and starts the ads service
     * first; a true status ends the chain here. onStatus continues only for status 0.
     */
    private UpgradeCallback upgradeListener = new UpgradeCallback() {

        @Override
        public void onUpgradeResult(boolean status) {
            Logger.logVerbose("error","======= EnterLive upgradeAble iUpgradeCallBack isForce:" + status + " isFirstEnter:" + isFirstEnter());
            if (!status) {
                // 非强制升级
                startAdsService();
                if (isFirstEnter()) {
                    sendMessage(1, 0);
                } else {
                    // Cancelling before posting keeps at most one message 3 pending.
                    cancelMessage(3);
                    sendMessage(3, 0);
                }
            }
        }
        @Override
        public void onStatus(int status) {
            if (status == 0) {
                if (isFirstEnter()) {
                    sendMessage(1, 0);
                } else {
                    cancelMessage(3);
                    sendMessage(3, 0);
                }
            }
        }
    };
    /**
     * Copies the loaded lists and start position from the loader, then queues the player load
     * unless isStartPlay is set.
     */
    private ChangeListener channelListener = new ChangeListener() {

        @Override
        public void onChanged() {
            Logger.logVerbose("Data", "======= EnterLive LoadInfoComplete");
            categories = channelLoader.getCategories();
            channelsByCat = channelLoader.getGroups();
            // These start values hold only until the getCur*Index getters replace them from
            // lastInfoChannel.
            curTypeIndex = channelLoader.getCurTypeIndex();
            curProvinceIndex = channelLoader.getCurProvinceIndex();
            curProgramIndex = channelLoader.getCurProgramIndex();
            Logger.logVerbose("Data", "======= EnterLive LoadInfoComplete startUpgradeInfoJson curTypeIndex:" + curTypeIndex + " curProvinceIndex:" + curProvinceIndex + " curProgramIndex:" + curProgramIndex + " Configure.isStartPlay:" + AppConfig.isStartPlay);
            // When playback has already started, the player is not loaded again.
            if (!AppConfig.isStartPlay) {
                cancelMessage(3);
                sendMessage(3, 0);
            }

        }

    };
    /**
     * Reports 1 to the view on the first ready after isAdsClick was set, then clears the
     * flag so later loads report 0.
     */
    private JarLoadCallback playerListener = new JarLoadCallback() {

        @Override
        public void onReady() {
            Logger.logVerbose("Data", "======= EnterLive LoadZhiboDexComplete");
            if (AppConfig.isAdsClick) {
                liveView.onStep(1);
            } else {
                liveView.onStep(0);
            }
            if (AppConfig.isAdsClick) {
                AppConfig.isAdsClick = false;
            }
            // isFirstEnter returns true, so the channel list is not reloaded from here.
            if (!isFirstEnter()) {
                Logger.logVerbose("Data", " PPSS==>LoadZhiboDexComplete ");
                sendMessage(1, 0);
            }


        }

        @Override
        public void onProgress(int error) {
            // Only logs the code; nothing here retries the load.
            Logger.logVerbose("Data", "======= EnterLive LoadZhiboDexError error_code:" + error);
        }

    };
    /**
     * Only setPosition acts; the two visibility callbacks do nothing.
     */
    private AdsListener adsListener = new AdsListener() {


        @Override
        public void setRequestFocus(boolean visibility) {
        }

        @Override
        public void setCornerAdSwitch(boolean visibility) {
        }

        @Override
        public void setPosition(int position) {
            Logger.logInfo("Data","======= initListener RecommendContent 149 type:" + position);
            // Position 1004 refreshes the recommend view with 0; any other position only logs.
            if (position == 1004) {
                MainActivity.getInstance().liveShowView.refreshRecommend(0);

            }
        }
    };
    private EpgLoadListener epgListener = new EpgLoadListener() {

        @Override
        public void onEpgLoaded(EpgInfo info) {
            Logger.logVerbose("MMNN", "=============  频道EpgInfo加载完成  =============");

            // The view is refreshed on every load, and the loaded info itself is not handed to it.
            MainActivity.getInstance().liveShowView.refreshEpg();
        }

    };
    /**
     * Position of the channel to show: category (type) index, province index within that category,
     * and channel index within the list. Type starts at 1. saveChannelPosition,
     * removeFavoriteFromList, saveCurrentChannel and the getters rewrite these fields.
     */
    private int curTypeIndex = 1;
    private int curProvinceIndex = 0;
    private int curProgramIndex = 0;
    /**
     * Time-shift offset and time stored by saveChannelPosition; getChannelStruct applies them to
     * each struct it returns.
     */
    private long timeshiftMillis;
    /**
     * -1 when unset; only stored and returned through the force getters.
     */
    private int forceChannelNum = -1;
    private String timeshiftTime;
    /**
     * Scratch results of the latest lookup in getChannelStruct or getChannelStructSaved.
     */
    private String curCatName;
    private ServerEntry curCategory;
    private ArrayList<ConnectionInfo> curChannelList;
    private BroadcastReceiver channelReceiver;
    private long timeshiftValue;


    /**
     * On the thread whose id is 1, a missing instance is created. Any other thread only gets the
     * existing one, which is null before the first creation or init.
     */
    public static LiveDataManager getInstance(){
        if (Thread.currentThread().getId() == 1) {
            if (null == instance){
                instance = new LiveDataManager();
            }
            return instance;
        } else {
            return instance != null ? instance : null;
        }
    }

    /**
     * A zero delay posts at once through obtainMessage; any other value posts an empty message
     * after that many milliseconds. Either way it runs on the handler's thread in queue order.
     */
    public void sendMessage(int messageID, int delayMill) {
        if (delayMill == 0) {
            handler.obtainMessage(messageID).sendToTarget();
        } else {
            handler.sendEmptyMessageDelayed(messageID, delayMill);
        }
    }

    /**
     * Removes every pending message with this id; does nothing when none is queued.
     */
    public void cancelMessage(int messageID) {
        if (handler.hasMessages(messageID)) {
            handler.removeMessages(messageID);
        }
    }
    /**
     * Order matters. PreferenceStore is set up first because loadFavorites, loadChannelNum and
     * loadLastChannel at the end read it. adsController.init runs before startAds(true).
     * loadChannelNum must come before loadLastChannel, since a pending jump number makes the
     * restore skip.
     */
    @Override
    public void init(boolean hasIntent, Context context,MainActivity mainActivity, StateCallback liveView){
        this.context = context;
        // Set before the helpers are built, so getInstance called from them returns this object.
        instance = this;
        this.mainActivity = mainActivity;
        this.liveView = liveView;
        AppConfig.isExiting = false;
        PreferenceStore.getInstance().init(this.context);
        LiveDataConfig.getInstance().init(this.context, instance);
        com.calrovio.live.SysApplication.getInstance();
        com.calrovio.live.SysApplication.isVideoActivityTop = true;
        NetUtils.getInstance().setContext(this.context);
        NetUtils.getInstance().checkEthernet();
        upgradeChecker = new UpgradeChecker(this.context,instance,upgradeListener);
        channelLoader = new InfoJsonLoader(this.context,instance,channelListener);
        playerLoader = new DexLoader(this.context,playerListener);
        adsController = new AdsController(this.context, instance,adsListener);
        adsController.init();
        networkWatcher = new NetworkReceiver(this.context,netListener);
        // From here on, network changes reach netListener, which uses liveView, so liveView is
        // assigned above.
        networkWatcher.register();
        adsController.startAds(true);
        bitmapLoader = new BitmapLoader(this.context,this);
        epgManager = new EpgManager(this.context,this,epgListener);
        shieldInfoLoader = new ShieldInfoLoader(this.context);
        PreferenceStore.getInstance().loadFavorites();
        // Taken after loadFavorites so it reflects the stored favourites.
        favoriteNums = PreferenceStore.getInstance().favorites;
        loadChannelNum();
        loadLastChannel();
        registerJumpReceiver();
    }

    private void loadChannelNum(){

        // Reads a pending jump number once and then resets the stored value to -1, so a later
        // start does not jump again. Example: stored 25 gives jumpChannelNum 25 and leaves -1 in
        // the store. A failed read counts as no jump. Skipped when a jump is already pending.
        if (jumpChannelNum < 0) {
            try {
                jumpChannelNum = PreferenceStore.getInstance().getInt("channel_num", -1);
            } catch (Exception e) {
                jumpChannelNum = -1;
            }
            PreferenceStore.getInstance().putInt("channel_num", -1);
            Logger.logVerbose("info","receiveIntent JumpLiveBroadCastReceiver IntentActivity intentNum=" + jumpChannelNum);
        }
    }

    private void registerJumpReceiver(){
        IntentFilter channelFilter = new IntentFilter();
        channelFilter.addAction("com.ashlive.GO_CHANNEL");
        channelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Acts only while this app's activity is on top; otherwise the broadcast is
                // ignored. Example: channel_num 12 plays channel 12 through setChannelIndex with
                // pop -1. A missing extra gives -1, which plays nothing.
                if (intent != null && intent.getAction().equals("com.ashlive.GO_CHANNEL") && ActivityUtils.isTopActivity(LiveDataManager.this.context)) {
                    jumpChannelNum = intent.getIntExtra("channel_num", -1);
                    Logger.logVerbose("info","IntentActivity VideoActivity BroadCastReceiver intentNum=" + jumpChannelNum);
                    if (jumpChannelNum >= 0) {
                        setChannelIndex(jumpChannelNum,-1);
                    }
                }
            }
        };
        // Registers only while not registered; onExit unregisters and clears the flag.
        if (!receiverRegistered) {
            context.registerReceiver(channelReceiver, channelFilter);
            receiverRegistered = true;
        }
    }

    @Override
    public void startUpgradeCheck(){
        upgradeState = 0;
        liveView.onMessage("正在检测升级");
        upgradeChecker.checkUpgradeInfo();

        // The location request runs regardless of the upgrade outcome.
        LocationHelper.getInstance().requestLocation();
    }

    /**
     * Used by both the network callback and onResume. It only starts the upgrade check, whose
     * callback leads into the load chain.
     */
    private void onNetworkConnected(){
        startUpgradeCheck();
    }

    /**
     * Counts menu presses, either KEYCODE_MENU or KEYCODE_META_LEFT. Each press restarts a 3 second
     * timer that clears the count. The third press before the timer fires stores
     * is_infojson_passwd and exits. Presses at 0 s, 2 s and 4 s exit; presses at 0 s and 3.5 s
     * leave the count at 1. Any other key clears the count. Nothing is counted in test mode.
     */
    @Override
    public void onKeyDown( int keyCode){
            Logger.logInfo("Data"," Key_Menu Configure.IS_PASSWD_URL:" + AppConfig.isTestMode);
            if (!AppConfig.isTestMode) {

                // 连按三次菜单键退出
                if (keyCode == KeyEvent.KEYCODE_MENU||keyCode==KeyEvent.KEYCODE_META_LEFT) {
                    keyMenuCount++;
                    Logger.logInfo("Data"," Key_Menu keyMenuCount:" + keyMenuCount);
                    // A count above 2 is the third press. The reset timer is cancelled so message
                    // 5 cannot fire after the exit has started.
                    if (keyMenuCount > 2) {
                        PreferenceStore.getInstance().putBoolean("is_infojson_passwd", true);
                        keyMenuCount = 0;
                        cancelMessage(5);
                        MainActivity.getInstance().exitLive(false, true);
                    } else {
                        cancelMessage(5);
                        sendMessage(5, 3000);
                    }
                } else {
                    keyMenuCount = 0;
                    cancelMessage(5);
                }
            }

    }

    /**
     * Passes the first-load flag to the ads controller; does nothing before init.
     */
    public void loadAdsInfo(boolean isFirstLoad){
        if (adsController != null) {
            adsController.startAds(isFirstLoad);
        }
    }

    /**
     * Asks the EPG manager to handle its queued requests; does nothing before init.
     */
    public void refreshEpg(){
        if (epgManager != null) {
            epgManager.processPendingRequests();
        }
    }

    public void updateBluePlay(){
        if (shieldInfoLoader != null) {
            shieldInfoLoader.loadShieldInfo();
        }
    }

    /**
     * Builds a new Intent on each call and keeps the latest one for stopAdsService.
     */
    private void startAdsService(){
        Logger.logVerbose("info","timecheck  start startAdsService");
        adsIntent = new Intent(context, AdsService.class);
        context.startService(adsIntent);
    }

    /**
     * Does nothing if the service was never started through this object.
     */
    public void stopAdsService(){
        if(adsIntent != null){
            context.stopService(adsIntent);
        }

    }
    public void stopAds(){
        if (adsController != null) {
            adsController.stopAds();
        }
    }

    private void startBluePlayService(){
        Logger.logVerbose("info","timecheck  start startBluePlayService");
        bluePlayIntent = new Intent(context, ShirldInfoService.class);
        context.startService(bluePlayIntent);
    }

    private void stopBluePlayService(){
        if (bluePlayIntent != null) {
            context.stopService(bluePlayIntent);
        }
    }

    /**
     * The first call only clears firstNetEvent; later calls rerun the upgrade check and
     * upgradeApk. That part is skipped when debugEnabled is set, but the flags above are set
     * either way.
     */
    @Override
    public void onResume(boolean resumed){
            com.calrovio.live.SysApplication.getInstance();
            SysApplication.isVideoActivityTop = true;
            AppConfig.isExiting = false;
            AppConfig.isForeground = true;
            if (!AppConfig.debugEnabled) {
                if (!firstNetEvent) {
                    onNetworkConnected();
                    // The APK upgrade step runs right after the check is started, not after its
                    // result arrives.
                    upgradeChecker.upgradeApk();
                } else {
                    firstNetEvent = false;
                }
                AppConfig.isExiting = false;
            }
    }

    @Override
    public void onPause(){
        // Saving here lets loadLastChannel read this channel back on the next start.
        AppConfig.isForeground = false;
        saveCurrentChannel();
    }

    @Override
    public void onStop(){
        com.calrovio.live.SysApplication.getInstance();
        SysApplication.isVideoActivityTop = false;
    }

    @Override
    public void onExit(boolean exit){
        Logger.logVerbose("info","======= 2402 mHandler.sendEmptyMessage(EXIT_APP) onExit");
        AppConfig.isExiting = true;
        if (!exit) {
            saveCurrentChannel();
        }
        upgradeChecker.unregisterReceiver();
        stopBluePlayService();
        stopAdsService();
        if (receiverRegistered) {
            context.unregisterReceiver(channelReceiver);
            receiverRegistered = false;
        }
        networkWatcher.unregister();
    }

    /**
     * Returns true in every case; the info.json check does not change the result. filesPath is
     * joined directly to the name, so it must end with a separator.
     */
    private boolean isFirstEnter() {
        File f = new File(LiveDataConfig.getInstance().filesPath+"info.json");
        if (f.exists()) {
        }
        return true;
    }

    /**
     * Ignored when there is no current channel, or the position is negative or not below the address
     * count.
     */
    public void selectUrl(int urlIndex){
        if (currentChannel == null || urlIndex < 0 || urlIndex >= currentChannel.getUrls().size()) {
            return;
        } else {

            currentChannel.setUrlIndex(urlIndex);
        }
    }

    /**
     * Resolves the channel to show and makes it currentChannel. A saved last channel with a
     * non-blank EPG id wins once: it is returned and then cleared, and the arguments are ignored.
     * Otherwise the current channel is reused when all three indices match, with only its
     * time-shift updated. Otherwise the channel is looked up by index. Any failure, such as an
     * index out of range or a missing list, returns null and leaves currentChannel null.
     */
    public ConnectionInfo getChannelStructSaved(int typeIndex,int provinceIndex,int channelIndex,String timeshiftTime,long timeshiftMillis) {
        Logger.logVerbose("PPSS","==============saveAndget EnterLive 541 PPSS getChannelStruct typeIndex:" + typeIndex);
        Logger.logVerbose("PPSS","==============saveAndget EnterLive 542 PPSS getChannelStruct provinceIndex:" + provinceIndex);
        Logger.logVerbose("PPSS","==============saveAndget EnterLive 542 PPSS getChannelStruct programIndex:" + channelIndex);
        Logger.logVerbose("PPSS","==============saveAndget EnterLive 542 PPSS getChannelStruct timeshiftTime:" + timeshiftTime);
        try {
            if (lastInfoChannel != null) {
                if (!StringUtils.isBlank(lastInfoChannel.getEpgId())) {
                    // If the saved indices are invalid, the previous currentChannel is returned
                    // instead, yet the saved channel is still consumed.
                    if(lastInfoChannel.getTypeIndex() >= 1 && lastInfoChannel.getProgramIndex() >= 0) {
                        currentChannel = lastInfoChannel;
                    }
                    Logger.logVerbose("PPSS","==============PPSS EnterLive saveAndget 548 getChannelStruct  lastInfoChannelStruct " + currentChannel.getProvince() + " * " + currentChannel.getTitle() + " * " + currentChannel.getTypeIndex() + " * " + currentChannel.getProgramIndex());
                    lastInfoChannel = null;
                    return currentChannel;
                } else {
                    // A blank EPG id makes the saved channel unusable. It is kept, currentChannel
                    // is cleared, and the lookup below decides the result.
                    currentChannel = null;
                    Logger.logVerbose("PPSS","==============PPSS EnterLive 554 saveAndget getChannelStruct lastInfoChannelStruct " + lastInfoChannel.getProvince() + " * " + lastInfoChannel.getTitle() + " * " + lastInfoChannel.getTypeIndex() + " * " + lastInfoChannel.getProgramIndex());
                }
            } else {
                Logger.logVerbose("PPSS","==============PPSS EnterLive 556 getChannelStruct lastInfoChannelStruct == null");
            }

            // Same position as before, so the same object is reused and per-channel state such as
            // the URL index chosen by selectUrl survives.
            if (currentChannel != null && currentChannel.getTypeIndex() == typeIndex && currentChannel.getProvinceIndex() == provinceIndex && currentChannel.getProgramIndex() == channelIndex) {
                Logger.logVerbose("PPSS","==============PPSS EnterLive saveAndget 562 getChannelStruct return last struct "
                        + currentChannel.getProvince() + " * " + currentChannel.getTitle() + " * " + currentChannel.getTypeIndex() + " * " + currentChannel.getOriginTypeIndex() + " * " + currentChannel.getProgramIndex());
                currentChannel.setTimeshiftTime(timeshiftTime);
                currentChannel.setTimeshiftPosition(timeshiftMillis);
                return currentChannel;
            } else {
                // From here on currentChannel is null, so the else branch below returns null.
                currentChannel = null;
            }
            Logger.logVerbose("PPSS","==============PPSS EnterLive saveAndget 327 getChannelStruct " + typeIndex + " * " + provinceIndex + " * " + channelIndex);
            // A negative type or channel index skips the lookup and returns null.
            if (typeIndex >= 0 && channelIndex >= 0) {
                curCategory = categories.get(typeIndex);
                // A category without provinces is looked up by its own name, others by province
                // name. An out-of-range province index is clamped to 0: with 3 provinces, index 5
                // becomes 0, and 0 is also what gets stored on the channel.
                if (!curCategory.hasProvinces()) {
                    curCatName = curCategory.getName();
                } else {
                    if (provinceIndex < 0 || provinceIndex >= curCategory.getProvinces().size()) {
                        provinceIndex = 0;
                    }
                    curCatName = curCategory.getProvinces().get(provinceIndex);
                }
                curChannelList = channelsByCat.get(curCatName);
                Logger.logVerbose("PPSS","==============PPSS EnterLive saveAndget 327 mTheCatType " + curCatName + " mTheChannelList== null:" + (curChannelList == null));
                // The list holds references, so the setters below change the entry inside
                // channelsByCat itself.
                currentChannel = curChannelList.get(channelIndex);
                if (currentChannel != null) {
                    currentChannel.setTypeIndex(typeIndex);
                    currentChannel.setProvinceIndex(provinceIndex);
                    currentChannel.setProgramIndex(channelIndex);
                    currentChannel.setTimeshiftTime(timeshiftTime);
                    currentChannel.setTimeshiftPosition(timeshiftMillis);
                }
                // A null list entry makes this log line throw, and the catch then returns null.
                Logger.logVerbose("PPSS","==============PPSS EnterLive saveAndget 574 getChannelStruct return last struct "
                        + currentChannel.getProvince() + " * " + currentChannel.getTitle() + " * " + currentChannel.getTypeIndex() + " * " + currentChannel.getOriginTypeIndex() + " * " + currentChannel.getProgramIndex() + " * " + currentChannel.getUrls().size());
                return currentChannel;
            } else {
                return currentChannel;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logVerbose("PPSS","==============PPSS EnterLive saveAndget 574 getChannelStruct Exception e" + e);
            currentChannel = null;
            return currentChannel;
        }
    }

    /**
     * Same index lookup as getChannelStructSaved, but without the saved or current channel, and
     * currentChannel is left alone. The time-shift comes from the fields stored by
     * saveChannelPosition, not from arguments. Negative indices or any failure return null. The
     * struct returned is the list's own entry, updated in place.
     */
    public ConnectionInfo getChannelStruct(int typeIndex,int provinceIndex,int channelIndex) {
        Logger.logVerbose("PPSS","==============saveAndget EnterLive 541 PPSS getChannelStruct typeIndex:" + typeIndex);
        Logger.logVerbose("PPSS","==============saveAndget EnterLive 542 PPSS getChannelStruct provinceIndex:" + provinceIndex);
        Logger.logVerbose("PPSS","==============saveAndget EnterLive 542 PPSS getChannelStruct programIndex:" + channelIndex);
        Logger.logVerbose("PPSS","==============saveAndget EnterLive 542 PPSS getChannelStruct timeshiftTime:" + timeshiftTime);
        try {
            if (typeIndex >= 0 && channelIndex >= 0) {
                curCategory = categories.get(typeIndex);
                if (!curCategory.hasProvinces()) {
                    curCatName = curCategory.getName();
                } else {
                    if (provinceIndex < 0 || provinceIndex >= curCategory.getProvinces().size()) {
                        provinceIndex = 0;
                    }
                    curCatName = curCategory.getProvinces().get(provinceIndex);
                }
                curChannelList = channelsByCat.get(curCatName);
                ConnectionInfo struct = curChannelList.get(channelIndex);
                if (struct != null) {
                    struct.setTypeIndex(typeIndex);
                    struct.setProvinceIndex(provinceIndex);
                    struct.setProgramIndex(channelIndex);
                    struct.setTimeshiftTime(timeshiftTime);
                    struct.setTimeshiftPosition(timeshiftMillis);
                }
                Logger.logVerbose("PPSS","==============PPSS EnterLive saveAndget 574 getChannelStruct return last struct "
                        + struct.getProvince() + " * " + struct.getTitle() + " * " + struct.getTypeIndex() + " * " + struct.getProgramIndex());
                return struct;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the position only when the type and channel indices are both 0 or more; the province
     * index is stored as given. These fields feed the getters and getChannelStruct.
     */
    public void saveChannelPosition(int typeIndex,int provinceIndex,int channelIndex,String timeshiftTime,long timeshiftMillis) {
        if (typeIndex >= 0 && channelIndex >= 0) {
            Logger.logVerbose("data","saveAndget ============== loadCurChannelInfo curTypeIndex:" + typeIndex + " provinceIndex:" + provinceIndex + " curProgramIndex = " + channelIndex + " timeshiftTime:" + timeshiftTime+" time:"+timeshiftMillis);
            curTypeIndex = typeIndex;
            curProvinceIndex = provinceIndex;
            curProgramIndex = channelIndex;
            this.timeshiftTime = timeshiftTime;
            this.timeshiftMillis = timeshiftMillis;
        }
    }

    @Override
    public ConnectionInfo getCurrentStruct(){
        if (currentChannel != null) {
            Logger.logVerbose("Data","DataPopOkBar 673  ====> struct  (getCurTypeIndex " + currentChannel.getTypeIndex());
            Logger.logVerbose("Data","DataPopOkBar 673  ====> struct  (getCurProvinceIndex " + currentChannel.getOriginTypeIndex());
            Logger.logVerbose("Data","DataPopOkBar 673  ====> struct  (getCurProgramIndex " + currentChannel.getProgramIndex());
        } else {
            Logger.logVerbose("Data","DataPopOkBar 673  ====> struct  == null");
        }
        if (lastInfoChannel != null) {
            Logger.logVerbose("Data","DataPopOkBar 673  ====> lastInfoChannelStruct  (getCurTypeIndex " + lastInfoChannel.getTypeIndex());
            Logger.logVerbose("Data","DataPopOkBar 673  ====> lastInfoChannelStruct  (getCurProvinceIndex " + lastInfoChannel.getOriginTypeIndex());
            Logger.logVerbose("Data","DataPopOkBar 673  ====> lastInfoChannelStruct  (getCurProgramIndex " + lastInfoChannel.getProgramIndex());
        } else {
            Logger.logVerbose("Data","Data 673  ====> lastInfoChannelStruct  == null");
        }
        // Adopts the saved last channel as current without clearing lastInfoChannel, so
        // getChannelStructSaved can still consume it later.
        if (currentChannel == null && lastInfoChannel != null) {
            currentChannel = lastInfoChannel;
        }
        return currentChannel;
    }

    /**
     * Returns 0 when there is no channel or its URL index is negative.
     */
    public int getCurUrlIndex() {
        if(currentChannel!=null&&currentChannel.getUrlIndex()>=0) {
            return currentChannel.getUrlIndex();
        }else{
            return 0;
        }
    }

    /**
     * A saved channel with a positive type index overrides the field, and the override sticks
     * after lastInfoChannel is cleared. Example: field 1 and saved type 3 returns 3, and the field
     * stays 3.
     */
    public int getCurTypeIndex() {
        if (lastInfoChannel != null) {
            if (lastInfoChannel.getTypeIndex() > 0) {
                curTypeIndex = lastInfoChannel.getTypeIndex();
                Logger.logVerbose("PPSS","EnterLive saveAndget PPSS ============== 741 getCurTypeIndex struct curTypeIndex:" + curTypeIndex + " curProgramIndex:" + curProgramIndex);
            }
        }
        Logger.logVerbose("PPSS","EnterLive saveAndget PPSS ============== 1460 getCurTypeIndex struct curTypeIndex:" + curTypeIndex + " curProgramIndex:" + curProgramIndex);
        return curTypeIndex;
    }

    /**
     * Likewise, a positive tag index (getProvinceIndex) on the saved channel overrides the tag index.
     */
    public int getCurProvinceIndex() {
        if (lastInfoChannel != null) {
            if (lastInfoChannel.getProvinceIndex() > 0) {
                curProvinceIndex = lastInfoChannel.getProvinceIndex();
            }
        }
        Logger.logVerbose("PPSS","EnterLive saveAndget PPSS ============== 1460 getCurTypeIndex struct curTypeIndex:" + curTypeIndex + " curProgramIndex:" + curProgramIndex);
        return curProvinceIndex;
    }

    /**
     * The check uses the saved type index, not the program index, so a saved program 0 still
     * applies. Example: saved type 2, program 0 and field 7 returns 0.
     */
    public int getCurProgramIndex() {
        if (lastInfoChannel != null) {
            if (lastInfoChannel.getTypeIndex() > 0) {
                curProgramIndex = lastInfoChannel.getProgramIndex();
            }
        }
        Logger.logVerbose("PPSS","EnterLive saveAndget PPSS ============== 1460 getCurProgramIndex struct curTypeIndex:" + curTypeIndex + " curProgramIndex:" + curProgramIndex);
        return curProgramIndex;
    }

    /**
     * Returns the stored string unchanged. As a side effect, a non-blank value other than "0" is
     * parsed as an int into timeshiftValue. A non-numeric value keeps the old timeshiftValue,
     * because the exception is swallowed.
     */
    public String getTimeshiftTime() {
        if (!StringUtils.isBlank(timeshiftTime) && !"0".equals(timeshiftTime)) {
            try {
                if (!StringUtils.isBlank(timeshiftTime)) {
                    timeshiftValue = Integer.valueOf(timeshiftTime);
                }
            } catch (Exception e) {

            }
        }
        return timeshiftTime;
    }

    public long getTimeshiftPosition(){
        return timeshiftMillis;
    }




    @Override
    public Object queryAd(int requestCode, String position){
        // Returns null before init, when no ads controller exists.
        return adsController != null ? adsController.queryAd(requestCode,position) : null;
    }

    public boolean isPlaying() {
        // False when the player controller is not set; MainActivity.getInstance() must be
        // non-null.
        return MainActivity.getInstance().playerController != null && MainActivity.getInstance().playerController.isPlaying();
    }


    /**
     * Returns null for a blank channel id or before init; otherwise whatever the EPG manager
     * returns.
     */
    @Override
    public EpgInfo loadEpg(String channelId, String channelName, boolean flag) {

        Logger.logVerbose("MMNN","-- 开始获取频道 EpgInfo  -- ");
        EpgInfo epgInfo=null;
        if(!StringUtils.isBlank(channelId)){
            Logger.logVerbose("MMNN","--频道 EpgInfo "+channelId+" * "+channelName);
            if(epgManager!=null) {
                epgInfo=epgManager.getChannelEpgInfo(channelId,channelName,flag);
            }
        }
        return epgInfo;
    }


    /**
     * Favorites are keyed by getNum as a string. The struct comes from
     * getChannelStructSaved, so this may consume the saved last channel. favoriteNums is taken again
     * from the store after each reload.
     */
    @Override
    public void setCurrentFavorite(boolean isAdd){
        Logger.logVerbose("Data","changeCurrentProgramFovourite  start >> fav =" + isAdd);
        // The position comes from the getters, so a saved last channel can decide it. The struct
        // returned must be non-null, or getNum throws.
        ConnectionInfo struct = getChannelStructSaved(getCurTypeIndex(), getCurProvinceIndex(), getCurProgramIndex(), getTimeshiftTime(), getTimeshiftPosition());
        String epg_key = String.valueOf(struct.getNum());
        Logger.logVerbose("Data","changeCurrentProgramFovourite  >>374   ==> epg_key =" + epg_key);
        if (!isAdd) {
            Logger.logVerbose("Data","changeCurrentProgramFovourite  >>380   ==> isFav =" + isAdd);
            // Looks up the stored entry for this key in favoriteMap and removes that entry, then
            // reloads the store.
            PreferenceStore.getInstance().removeFavorite(PreferenceStore.getInstance().favoriteMap.get(epg_key));
            PreferenceStore.getInstance().loadFavorites();
            favoriteNums = PreferenceStore.getInstance().favorites;
            struct.setFavorite(false);
            removeFavoriteFromList(struct);
        } else {
            Logger.logVerbose("Data","changeCurrentProgramFovourite  >>389   ==> isFav =" + isAdd);
            PreferenceStore.getInstance().addFavorite(epg_key);
            PreferenceStore.getInstance().loadFavorites();
            favoriteNums = PreferenceStore.getInstance().favorites;
            struct.setFavorite(true);
            addFavoriteToList(struct);
        }
    }


    /**
     * Removes the first favourites entry with the same num. Then, if favoriteById holds origin
     * indices with type 1 or more, it moves the position fields to that channel's home list.
     * Example: removing num 40 with origin 3, 0, 12 sets the fields to 3, 0, 12. Does nothing when
     * channelsByCat is empty.
     */
    private void removeFavoriteFromList(ConnectionInfo struct) {
        if (channelsByCat != null && channelsByCat.size() > 0) {
            currentChannelList = channelsByCat.get(LiveDataConfig.getInstance().favoriteText);
            for (int i = 0; i < currentChannelList.size(); i++) {
                if (currentChannelList.get(i).getNum() == struct.getNum()) {
                    currentChannelList.remove(i);
                    // Stops at the first match, so only one copy is removed if a num appears
                    // twice.
                    break;
                }
            }
            int curTypeId = -1, curProvinceId = -1, curProgramId = -1;
            if (favoriteById != null && favoriteById.size() > 0) {
                ConnectionInfo favstruct = favoriteById.get(struct.getNum());
                if (favstruct != null) {
                    curTypeId = favstruct.getOriginTypeIndex();
                    curProvinceId = favstruct.getOriginProvinceIndex();
                    curProgramId = favstruct.getOriginProgramIndex();
                }
            }
            if (curTypeId >= 1) {
                curTypeIndex = curTypeId;
                curProvinceIndex = curProvinceId;
                curProgramIndex = curProgramId;
            }
            Logger.logVerbose("info","deleteFavInfo curTypeIndex=" + curTypeIndex + " curProgramIndex=" + curProgramIndex);
        }
    }

    /**
     * Inserts before the first entry with a larger num and appends when none is larger, so a list
     * sorted by num stays sorted: nums 3, 7, 12 plus 9 gives 3, 7, 9, 12. There is no duplicate
     * check, and an equal num lands after the existing one. Does nothing when channelsByCat is
     * empty.
     */
    public void addFavoriteToList(ConnectionInfo struct) {
        int targetNumid = struct.getNum();
        int index = -1;
        if (channelsByCat != null && channelsByCat.size() > 0) {
            currentChannelList = channelsByCat.get(LiveDataConfig.getInstance().favoriteText);
            for (int i = 0; i < currentChannelList.size(); i++) {
                if (currentChannelList.get(i).getNum() > targetNumid) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                currentChannelList.add(struct);
            } else {
                currentChannelList.add(index, struct);
            }
        }
    }

        @Override
        public void setForceChannelNum(int channelNum){
            forceChannelNum = channelNum;
        }

        @Override
        public int getForceChannelNum(){
            return forceChannelNum;
        }



        /**
         * pop 1001 marks a boot-ad click. A non-negative index becomes the pending jump, and the
         * saved last channel is replaced by a fresh struct. The view is notified even for a
         * negative index. Any other pop plays the channel directly, and failures from playChannel
         * are dropped. A negative index with any other pop does nothing.
         */
        @Override
        public void setChannelIndex(int index,int pop){
            if (pop == 1001) {

                if (index >= 0) {
                    jumpChannelNum = index;
                    lastInfoChannel = new ConnectionInfo();
                }
                notifyBootAdClick();
            } else if (index >= 0) {
                try {
                    MainActivity.getInstance().playChannel(index);
                } catch (Exception e) {

                    return;
                }
            }
        }

    /**
     * Only signals the view with 2 (the boot-ad click: the view is set up).
     */
    private void notifyBootAdClick() {
            Logger.logVerbose("info"," ===== 4038 jumpChannelFromAds = false");
            liveView.onStep(2);
            Logger.logVerbose("info","Upgrade onUpgrade Data 1870 upgradeApk");
    }

    /**
     * Persists currentChannel for loadLastChannel to read back. When the position is type 1, or
     * the channel's own type is 1 or less, a favourite's origin indices replace the position
     * first. Example: position 1, 0, 4 with origin 3, 0, 12 saves 3, 0, 12. Nothing is written
     * unless type is at least 1 and program at least 0; failures are only logged.
     */
    public void saveCurrentChannel() {
            try {
                if (currentChannel != null) {
                    Logger.logVerbose("info","saveAndget saveCurrentChannelInfo   680 struct =" + currentChannel.getTitle() + " " + currentChannel.getProvince() + " " + currentChannel.getTypeIndex() + " " + currentChannel.getOriginTypeIndex() + " " + currentChannel.getProgramIndex() + "  " + currentChannel.getSequenceNumber() + " " + currentChannel.getNum());
                    Logger.logVerbose("info","saveAndget saveCurrentChannelInfo   685 curTypeIndex =" + curTypeIndex);

                    if (curTypeIndex == 1 || currentChannel.getTypeIndex() <= 1) {
                        if (favoriteById != null && favoriteById.size() > 0) {
                            ConnectionInfo favstruct = favoriteById.get(currentChannel.getNum());
                            if (favstruct != null) {
                                int curTypeId = favstruct.getOriginTypeIndex();
                                int curProvinceId = favstruct.getOriginProvinceIndex();
                                int curProgramId = favstruct.getOriginProgramIndex();
                                Logger.logVerbose("info","saveAndget 693 curTypeIndex=" + curTypeId + " curProgramIndex=" + curProgramId);
                                // The origin indices are applied only when type is at least 1 and
                                // program at least 0; otherwise the channel keeps its current
                                // position.
                                if (curTypeId >= 1 && curProgramId >= 0) {
                                    curTypeIndex = curTypeId;
                                    curProvinceIndex = curProvinceId;
                                    curProgramIndex = curProgramId;
                                    currentChannel.setTypeIndex(curTypeIndex);
                                    currentChannel.setProvinceIndex(curProvinceIndex);
                                    currentChannel.setProgramIndex(curProgramIndex);
                                }
                            } else {
                                Logger.logVerbose("info","saveAndget saveCurrentChannelInfo   702 s==mill");
                            }
                        }
                    }
                    // The same type and program indices are each written under two keys.
                    if (currentChannel.getTypeIndex() >= 1 && currentChannel.getProgramIndex() >= 0) {
                        PreferenceStore.getInstance().putInt("last_num", currentChannel.getNum());
                        PreferenceStore.getInstance().putString("last_epg_id", currentChannel.getEpgId());
                        PreferenceStore.getInstance().putInt("last_type_id", currentChannel.getTypeIndex());
                        PreferenceStore.getInstance().putInt("last_province_id", currentChannel.getProvinceIndex());
                        PreferenceStore.getInstance().putInt("last_program_id", currentChannel.getProgramIndex());
                        PreferenceStore.getInstance().putBoolean("last_isfav", currentChannel.isFavorite());
                        PreferenceStore.getInstance().putString("last_program_name", currentChannel.getTitle());
                        PreferenceStore.getInstance().putInt("last_pid", currentChannel.getSequenceNumber());
                        PreferenceStore.getInstance().putStringListCopy("last_program_url", currentChannel.getUrls());
                        PreferenceStore.getInstance().putStringList("last_program_timeshift", currentChannel.getTimeshiftUrls());
                        PreferenceStore.getInstance().putString("last_cat_name", currentChannel.getProvince());
                        PreferenceStore.getInstance().putInt("last_cat_index", currentChannel.getTypeIndex());
                        PreferenceStore.getInstance().putInt("last_channel_index", currentChannel.getProgramIndex());
                        PreferenceStore.getInstance().putString("last_epg_name", currentChannel.getEpgName());
                        Logger.logVerbose("info","saveAndget saveCurrentChannelInfo 658  struct =" + currentChannel.getTitle() + " " + currentChannel.getProvince() + " " + currentChannel.getTypeIndex() + " " + currentChannel.getProgramIndex() + "  " + currentChannel.getSequenceNumber() + " " + currentChannel.getEpgName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logVerbose("error","saveAndget saveCurrentChannelInfo   Exception e=" + e);
            }
    }

    /**
     * Restores the saved channel only when no jump is pending. lastInfoChannel is first replaced
     * by a new struct. It is filled only if num is above 0, the EPG id, title and category name
     * are non-blank, type is at least 1, and the program and channel indices are at least 0.
     */
    private void loadLastChannel() {
        if (jumpChannelNum < 0) {
            lastInfoChannel = new ConnectionInfo();
            String last_epg_id = PreferenceStore.getInstance().getString("last_epg_id", "");
            int last_type_id = PreferenceStore.getInstance().getInt("last_type_id", 0);
            int last_program_id = PreferenceStore.getInstance().getInt("last_program_id", 0);
            int last_num = PreferenceStore.getInstance().getInt("last_num", 0);
            String last_program_name = PreferenceStore.getInstance().getString("last_program_name", "");
            String last_cat_name = PreferenceStore.getInstance().getString("last_cat_name", "");
            // last_cat_index is only logged; the type index applied comes from last_type_id.
            int last_cat_index = PreferenceStore.getInstance().getInt("last_cat_index", 0);
            int last_province_id = PreferenceStore.getInstance().getInt("last_province_id", 0);
            int last_channel_index = PreferenceStore.getInstance().getInt("last_channel_index", 0);
            String last_epg_name = PreferenceStore.getInstance().getString("last_epg_name", "");
            int last_pid = PreferenceStore.getInstance().getInt("last_pid", 0);
            ArrayList<String> url = PreferenceStore.getInstance().getStringListCopy("last_program_url");
            ArrayList<String> timeshift = PreferenceStore.getInstance().getStringList("last_program_timeshift");
            Logger.logVerbose("info","saveAndget EnterLive getLastChannel  pid:" + last_pid + " catIndex:" + last_cat_index + " provinceIndex:" + last_province_id + " channelIndex:" + last_channel_index + " pname:" + last_program_name + " cat_name:" + last_cat_name + " epg_id:" + last_epg_id + " type_id:" + last_type_id + " program_id:" + last_program_id + " epg_name:" + last_epg_name);
            if (last_num > 0 && !StringUtils.isBlank(last_epg_id) && !StringUtils.isBlank(last_program_name) && !StringUtils.isBlank(last_cat_name) && last_type_id >= 1 && last_program_id >= 0 && last_channel_index >= 0) {
                lastInfoChannel.setNum(last_num);
                lastInfoChannel.setEpgId(last_epg_id);
                lastInfoChannel.setSequenceNumber(last_pid);
                lastInfoChannel.setTypeIndex(last_type_id);
                lastInfoChannel.setProvinceIndex(last_province_id);
                lastInfoChannel.setProgramIndex(last_program_id);
                lastInfoChannel.setTitle(last_program_name);
                lastInfoChannel.setUrls(url);
                lastInfoChannel.setTimeshiftUrls(timeshift);
                lastInfoChannel.setProvince(last_cat_name);
                lastInfoChannel.setEpgName(last_epg_name);
            }
        }

    }

}
