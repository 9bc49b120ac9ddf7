/*
 * Keeps a channel catalog built from two JSON files: cateinfo.json for the groups and info.json
 * for the channels. Both are downloaded when the network is up; otherwise the copies already on
 * disk are reparsed. start leads to fetchInfoJson, which downloads on a worker thread and hands on
 * to downloadChannelInfoJson and then loadInfoJsonFromLocal. That method parses on another thread,
 * rebuilds the groups and the numbering through loadChannelList and indexChannels, notifies the
 * ChangeListener and schedules the next version check. The Handler drives the timing: an offline
 * start is retried three times before falling back to the cached files, and each version check
 * either reschedules itself or downloads and reloads. The catalog state lives in fields shared by
 * these threads and the Handler, and the channel maps and counters of LiveDataManager are rebuilt
 * on every successful load.
 */
package com.calrovio.live_data.info;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calrovio.security.CacheUtils;
import com.calrovio.security.FileDownloader;
import com.calrovio.http.HttpUtils;
import com.calrovio.http.api.UpdateApi;
import com.calrovio.live.SysApplication;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.live_data.listener.ChangeListener;
import com.calrovio.live_data.listener.NetworkState;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.model.ProbeResult;
import com.calrovio.live_data.model.ServerEntry;
import com.calrovio.live_data.net.HttpUtil;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves the parsed catalog through the NetworkState getters, which return the live fields
 * themselves rather than copies.
 */
public class InfoJsonLoader implements NetworkState {


    private Context context;
    private ChangeListener listener;
    /**
     * Set true when the download thread starts, and false when local parsing begins or
     * loadChannelList catches an exception.
     */
    private boolean loadingInfo = false;
    /**
     * Thread running the most recent loadInfoJsonFromLocal parse; a newer call interrupts it and
     * replaces this reference.
     */
    private Thread loadThread;
    /**
     * Group list as shown: after loadChannelList, index 0 is the favorites entry, and the
     * local-province entry, if any, sits just before the group its tag was taken from.
     */
    private ArrayList<ServerEntry> categoryGroups = new ArrayList<>();
    /**
     * All channels from the latest parse of info.json, including those hidden by the shield list.
     */
    private ArrayList<ConnectionInfo> channels = new ArrayList<>();
    /**
     * Channels in sequence-number order, rebuilt by indexChannels; LOAD_INFO_CHECK_BAK reloads
     * only while this is non-empty.
     */
    private ArrayList<ConnectionInfo> orderedChannels = new ArrayList<>();

    /**
     * Maps a province tag, or the name of a group without provinces, to its visible channels, and
     * the favorites text to liveData.favoriteChannels. It is cleared and refilled in place on each
     * load, so a map obtained from getGroups changes while a reload runs.
     */
    private HashMap<String, ArrayList<ConnectionInfo>> channelsByProvince = new HashMap<>();
    /**
     * Scratch slots reused by loadChannelList and indexChannels; after a call they hold whatever
     * was handled last.
     */
    private ConnectionInfo tempChannel;
    private ArrayList<ConnectionInfo> provinceChannels = new ArrayList<>();
    /**
     * Copy of the parsed group list, taken before the favorites and local-province entries are
     * inserted.
     */
    private ArrayList<ServerEntry> backupGroups = new ArrayList<>();
    /**
     * Favorites entry placed at index 0, named by favoriteText.
     */
    private ServerEntry defaultGroup;
    private ServerEntry currentGroup;
    private ProbeResult parsedInfo;
    /**
     * Channel to show: an index into categoryGroups, an index into that group's province tags (-1
     * for a group without provinces), and an index into the channel list found for that key.
     */
    private int curTypeIndex = 0;
    private int curProvinceIndex = 0;
    private int curProgramIndex = 0;
    /**
     * Entry made for the local province and named after LiveDataConfig.localProvince; it is given
     * no type.
     */
    private ServerEntry localProvinceGroup;
    private int reservedIndex = 0;
    /**
     * True from the start of a version check until its reload finishes or the check gives up.
     * While it is true, startUpgradeInfoJson does nothing and loadChannelList may take the last
     * channel from channelBuffer.
     */
    private boolean upgrading = false;
    private boolean reservedFlag = false;
    /**
     * Cleared and given one entry on each successful load: the number of parsed channels, hidden
     * ones included.
     */
    private ArrayList<Integer> channelCounts = new ArrayList<>();
    private LiveDataManager liveData;
    boolean needReload = false;
    /**
     * True until the first local load completes, and set again by start; it selects the short
     * delay before the first version check.
     */
    private boolean firstLoad = true;
    /**
     * True while the parse in loadInfoJsonFromLocal runs; LOAD_INFO_CHECK_BAK waits while it is
     * set.
     */
    public boolean loadingLocal = false;
    private UpdateApi updateApi;
    /**
     * getNum() of the channel to restore, or -1 when there is none; indexChannels sets it back to
     * -1 once it finds that channel.
     */
    int lastChannelNum = -1;
    /**
     * Becomes true the first time indexChannels finds lastChannelNum, and nothing in this class
     * sets it back, so every later rebuild locates liveData.getCurrentStruct() instead.
     */
    boolean isFindLastIndex = false;

    public InfoJsonLoader(Context context, LiveDataManager liveData, ChangeListener listener) {
        this.context = context;
        this.listener = listener;
        this.liveData = liveData;
        // UpdateApi client created from the Retrofit instance that getRetrofit4NoFilter returns.
        updateApi = HttpUtils.getInstance().getRetrofit4NoFilter().create(UpdateApi.class);
    }


    @Override
    public void start() {
        // Marks the coming local load as the first, so it schedules the version check after
        // LOAD_INFO_DELAYED_2.
        firstLoad = true;
        fetchInfoJson();
    }

    @Override
    public int getCurTypeIndex() {
        return curTypeIndex;
    }

    @Override
    public int getCurProvinceIndex() {
        return curProvinceIndex;
    }

    @Override
    public int getCurProgramIndex() {
        return curProgramIndex;
    }

    @Override
    public ArrayList<ServerEntry> getCategories() {
        // Returns the field itself: loadChannelList inserts entries into it, and a later parse may
        // assign a different list.
        return categoryGroups;
    }

    @Override
    public HashMap<String, ArrayList<ConnectionInfo>> getGroups() {
        return channelsByProvince;
    }


    // 加载网络json, 然后下载服务器json
    private void fetchInfoJson() {
        // When offline, the Handler's retry path takes over; pending connect messages are dropped
        // first so that only one retry chain runs.
        if (!NetUtils.getInstance().isConnected()) {

            if (handler.hasMessages(LOAD_INFO_CONNECT_REUSLT))
                handler.removeMessages(LOAD_INFO_CONNECT_REUSLT);
            handler.obtainMessage(LOAD_INFO_CONNECT_REUSLT).sendToTarget();
        } else {
            // The downloads stay off the calling thread, and this worker carries on through
            // downloadChannelInfoJson into loadInfoJsonFromLocal.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Logger.logVerbose("LoadInfoJson", "============ 161 LoadInfoJsonFromNet ");

                    loadingInfo = true;

                    String url = LiveDataConfig.getInstance().cateInfoJsonUrl;
                    Logger.logVerbose("LoadInfoJson", "PlayActivity:startDownloadInfoJson:url=" + url);
                    // A null result counts as a failed download; the file is written under
                    // infoPath first.
                    File f = FileDownloader.downloadFile(url, LiveDataConfig.getInstance().infoPath + "cateinfo.json");
                    Logger.logVerbose("LoadInfoJson", "PlayActivity:startDownloadInfoJson:f=" + f);

                    if (f == null) {
                        // Second attempt with the same URL and target path.
                        File f_bak = FileDownloader.downloadFile(LiveDataConfig.getInstance().cateInfoJsonUrl, LiveDataConfig.getInstance().infoPath + "cateinfo.json");
                        Logger.logVerbose("LoadInfoJson", "PlayActivity:startDownloadInfoJson:f_bak=" + f_bak);
                        if (f_bak != null) {
                            // A download is copied into filesPath only when it succeeds; if both
                            // attempts fail, the copy already there stays in place.
                            CacheUtils.copyFile(LiveDataConfig.getInstance().infoPath + "cateinfo.json", LiveDataConfig.getInstance().filesPath, "cateinfo.json");
                        }

                    } else {
                        CacheUtils.copyFile(LiveDataConfig.getInstance().infoPath + "cateinfo.json", LiveDataConfig.getInstance().filesPath, "cateinfo.json");
                    }

                    // Runs even when cateinfo.json failed, so info.json is still fetched and the
                    // catalog is rebuilt from whatever files exist.
                    downloadChannelInfoJson();

                }
            }).start();
        }

    }


    /**
     * Only when connected does this download; either way it goes on to loadInfoJsonFromLocal.
     */
    private void downloadChannelInfoJson() {

        if (NetUtils.getInstance().isConnected()) {
            File f1 = null;
            String url = LiveDataConfig.getInstance().infoJsonUrl;
            Logger.logVerbose("LoadInfoJson", " ==== startDownloadChannelInfoJson url: " + url);
            // Exceptions from either attempt or from the copy are only printed; the reload below
            // still runs.
            try {
                f1 = FileDownloader.downloadFile(url, LiveDataConfig.getInstance().infoPath + "info.json");
                if (f1 != null) {
                    // save file
                    CacheUtils.copyFile(LiveDataConfig.getInstance().infoPath + "info.json", LiveDataConfig.getInstance().filesPath, "info.json");
                } else {
                    // Retry with the same URL and target path.
                    File f_bak = FileDownloader.downloadFile(LiveDataConfig.getInstance().infoJsonUrl, LiveDataConfig.getInstance().infoPath + "info.json");
                    Logger.logVerbose("LoadInfoJson", "PlayActivity:startDownloadInfoJson:f_bak=" + f_bak);
                    if (f_bak != null) {
                        // save file
                        CacheUtils.copyFile(LiveDataConfig.getInstance().infoPath + "info.json", LiveDataConfig.getInstance().filesPath, "info.json");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        loadInfoJsonFromLocal();
    }


    public void loadInfoJsonFromLocal() {

        Logger.logVerbose("LoadInfoJson", " ==== LoadInfoJsonFromLocal ");

        // Set before the thread starts, so LOAD_INFO_CHECK_BAK sees a load in progress at once.
        loadingLocal = true;

        // The old thread is interrupted and its reference overwritten; the new run does not wait
        // for the old one to end.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
        }

        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {

                loadingInfo = false;

                Logger.logVerbose("LoadInfoJson", " ==== parInfojsonCatStructs start ");
                // backupGroups copies the parsed list before loadChannelList inserts the
                // favorites and local-province entries. The entries themselves are shared, so the
                // tag removed below is also gone from the backup.
                categoryGroups = InfoJsonParser.parseCategories();
                Logger.logVerbose("LoadInfoJson", " ==== parInfojsonCatStructs end ");
                backupGroups = new ArrayList<>();

                if (categoryGroups != null) {
                    // A null parse leaves backupGroups empty, and loadChannelList then returns 0
                    // because it needs categoryGroups.
                    backupGroups.addAll(categoryGroups);
                }

                Logger.logVerbose("LoadInfoJson", " testTime ============ 175 LoadInfoJsonFromLocal ===>loadChannelList() start ");
                // Returns the info.json timestamp, or 0 when nothing was parsed or an exception
                // was caught.
                long temp = loadChannelList();
                Logger.logVerbose("LoadInfoJson", "testTime ============ 175 LoadInfoJsonFromLocal ===>loadChannelList() end ");

                // A non-zero timestamp becomes the stored version that startUpgradeInfoJson
                // compares against. Removing the key on 0 makes the next check treat any valid
                // server timestamp as newer.
                if (temp != 0) {
                    PreferenceStore.getInstance().putLong("infojson_version", temp);
                } else {
                    PreferenceStore.getInstance().removeKey("infojson_version");
                }

                // The listener is told about every load, including one that returned 0.
                listener.onChanged();

                // Cleared only after loadChannelList has run. This keeps the upgrading flag true
                // while a reload triggered by an upgrade picks its last channel from
                // channelBuffer.
                upgrading = false;

                loadingLocal = false;

                // The next version check comes after LOAD_INFO_DELAYED_2 on the first load or
                // after a load that returned 0, and otherwise after LOAD_INFO_DELAYED_30. Each
                // branch drops any pending check first, so only one is ever queued.
                if (firstLoad) {
                    Logger.logVerbose("LoadInfoJson", "============ 186 LoadInfoJsonFromLocal ===>start");

                    Logger.logVerbose("LoadInfoJson", "============ 161 LoadInfoJsonFromLocal ifFirstLoadInfo LOAD_INFO_DELAYED_2");
                    if (handler.hasMessages(LOAD_INFO_START_UPGRADE))
                        handler.removeMessages(LOAD_INFO_START_UPGRADE);
                    handler.sendEmptyMessageDelayed(LOAD_INFO_START_UPGRADE, AppConfig.LOAD_INFO_DELAYED_2);
                } else if (temp == 0) {
                    Logger.logVerbose("LoadInfoJson", "============ 161 LoadInfoJsonFromLocal hasDownloadErrorCat LOAD_INFO_DELAYED_2");
                    if (handler.hasMessages(LOAD_INFO_START_UPGRADE))
                        handler.removeMessages(LOAD_INFO_START_UPGRADE);
                    handler.sendEmptyMessageDelayed(LOAD_INFO_START_UPGRADE, AppConfig.LOAD_INFO_DELAYED_2);
                } else {
                    Logger.logVerbose("LoadInfoJson", "============ 161 LoadInfoJsonFromLocal LOAD_INFO_DELAYED_30");
                    if (handler.hasMessages(LOAD_INFO_START_UPGRADE))
                        handler.removeMessages(LOAD_INFO_START_UPGRADE);
                    handler.sendEmptyMessageDelayed(LOAD_INFO_START_UPGRADE, AppConfig.LOAD_INFO_DELAYED_30);
                }

                Logger.logVerbose("LoadInfoJson", "============ 161 LoadInfoJsonFromLocal ===>end");

                // Cleared only here, at the end of a load, so every load before the first one
                // completes uses the short delay.
                firstLoad = false;
            }
        });
        loadThread.start();


    }

    private long loadChannelList() {
        // Index in categoryGroups of the group whose tag matched the local province, or -1 if no
        // tag matched.
        int localProvinceIndex = -1;
        // Defaults before restoring: the first group after favorites and its first channel.
        // curProvinceIndex keeps its earlier value.
        curTypeIndex = 1;
        curProgramIndex = 0;
        needReload = false;

        Logger.logVerbose("LoadInfoJson", " ==== loadChannelList parseInfoJson 290");
        parsedInfo = InfoJsonParser.parseInfo();
        Logger.logVerbose("LoadInfoJson", " ==== loadChannelList parseInfoJson 293");

        // Needs a category list and at least one parsed channel; otherwise nothing is rebuilt and
        // 0 is returned.
        if (categoryGroups != null && parsedInfo != null && parsedInfo.getItems() != null && parsedInfo.getItems().size() > 0) {

            channels = parsedInfo.getItems();
            Logger.logVerbose("LoadInfoJson", " ==== loadChannelList infoJsonChannelStructs size():" + channels.size());


            try {


                lastChannelNum = -1;

                // The channel to restore comes first from jumpChannelNum, then from
                // lastInfoChannel if its host, ip and gateway are all non-blank. During an
                // upgrade, channelBuffer is used last. The number compared is getNum().
                if (liveData.jumpChannelNum >= 0) {
                    // jumpChannelNum takes precedence whenever it is zero or more.
                    lastChannelNum = liveData.jumpChannelNum;
                } else if (liveData.lastInfoChannel != null && !StringUtils.isBlank(liveData.lastInfoChannel.getEpgId()) && !StringUtils.isBlank(liveData.lastInfoChannel.getEpgName()) && !StringUtils.isBlank(liveData.lastInfoChannel.getTitle())) {
                    // The fields checked for non-blank values are getEpgId, getEpgName and
                    // getTitle of lastInfoChannel.
                    lastChannelNum = liveData.lastInfoChannel.getNum();
                }

                Logger.logVerbose("LoadInfoJson", " ==== loadChannelList 323 EnterLive lastChannel:" + lastChannelNum);

                if (lastChannelNum < 0) {
                    // Same three-field check on channelBuffer, applied only while upgrading.
                    if (upgrading && liveData.channelBuffer != null && !StringUtils.isBlank(liveData.channelBuffer.getEpgId()) && !StringUtils.isBlank(liveData.channelBuffer.getEpgName()) && !StringUtils.isBlank(liveData.channelBuffer.getTitle())) {
                        lastChannelNum = liveData.channelBuffer.getNum();
                    }
                }

                Logger.logVerbose("LoadInfoJson", " ==== loadChannelList 327 EnterLive lastChannel:" + lastChannelNum);


                // Per-load state is reset before grouping; liveData.channelCount is counted again
                // in indexChannels.
                channelCounts.clear();

                channelsByProvince.clear();

                liveData.channelCount = 0;

                for (int i = 0; i < categoryGroups.size(); i++) {

                    // 去除省份，把省份排除
                    if (categoryGroups.get(i).getName().contains(LiveDataConfig.getInstance().provinceType)) {

                        for (int j = 0; j < categoryGroups.get(i).getProvinces().size(); j++) {
                            String province = categoryGroups.get(i).getProvinces().get(j);

                            Logger.logVerbose("LoadInfoJson", " get local  province=" + province + "  GetLocalFunc.localProvince=" + LiveDataConfig.getInstance().localProvince);

                            // When no localProvince is configured, a fixed default province name
                            // is written into the config and used from then on.
                            if (LiveDataConfig.getInstance().localProvince == null) {
                                LiveDataConfig.getInstance().localProvince = "北京";
                            }

                            // Substring match: a tag matches when it contains localProvince, so
                            // the first such tag in list order wins.
                            if (province.contains(LiveDataConfig.getInstance().localProvince)) {

                                localProvinceIndex = i;

                                localProvinceGroup = new ServerEntry();
                                localProvinceGroup.setName(LiveDataConfig.getInstance().localProvince);

                                // Removing the tag keeps that province out of this group's tags;
                                // the break right after it means the loop index is never used on
                                // the shortened list.
                                categoryGroups.get(i).getProvinces().remove(j);

                                Logger.logVerbose("LoadInfoJson", " get local  ContainProvinces=" + categoryGroups.get(i).getProvinces());
                                Logger.logVerbose("LoadInfoJson", " get local  province=" + province + "  localProvinceIndex" + i + "  " + categoryGroups.get(i).getName());

                                break;
                            }
                        }

                        // The group scan stops after a match at an index above 0. A match in group
                        // 0 lets later province groups be scanned too, and a later match
                        // overwrites localProvinceIndex and localProvinceGroup.
                        if (localProvinceIndex > 0) {
                            break;
                        }

                    }

                }


                Logger.logVerbose("LoadInfoJson", "  localProvinceIndex" + localProvinceIndex);
                if (localProvinceIndex >= 0) {
                    if (localProvinceGroup != null) {
                        Logger.logVerbose("LoadInfoJson", "  localProvinceIndex info " + localProvinceGroup.getName() + " " + localProvinceGroup.getType());
                        // Example: parsed groups [A, P, C], where P has the tags X, L and Y and L
                        // is the local province. localProvinceIndex is 1, P's tags become X and Y,
                        // and this insert gives [A, L, P, C]; adding favorites below makes it
                        // [Fav, A, L, P, C].
                        categoryGroups.add(localProvinceIndex, localProvinceGroup);
                    }


                }

                defaultGroup = new ServerEntry();
                defaultGroup.setName(LiveDataConfig.getInstance().favoriteText);
                defaultGroup.setType(LiveDataConfig.getInstance().invalidChannelNum);    // 设置为无效的参数
                categoryGroups.add(0, defaultGroup);    // 放在最前面
                // The favorites list is stored under favoriteText by reference; indexChannels
                // skips index 0, so favorites receive no sequence numbers.
                channelsByProvince.put(LiveDataConfig.getInstance().favoriteText, liveData.favoriteChannels);


                for (int i = 0; i < channels.size(); i++) {

                    ConnectionInfo temp = channels.get(i);

                    // A channel whose type equals that of a group without provinces takes that
                    // group's name as its province. Only the first such group counts. Channels
                    // matching only groups with provinces keep their own province. The province is
                    // the key used for grouping below.
                    for (ServerEntry entry : categoryGroups) {
                        // A channel whose getType() is null throws here, and the catch below turns
                        // the whole load into a 0 return.
                        if (temp.getType().equals(entry.getType())) {
                            if (!entry.hasProvinces()) {
                                temp.setProvince(entry.getName());
                                break;
                            }
                        }
                    }

                    // Gets or creates the list for the channel's province key. The put after the
                    // shield check runs either way, so a key can map to an empty list when its
                    // only channel is hidden.
                    provinceChannels = channelsByProvince.get(temp.getProvince());
                    if (provinceChannels == null) {
                        provinceChannels = new ArrayList<>();
                    }

                    // 屏蔽列表中的频道不显示
                    boolean showChannel = true;
                    if (SysApplication.getInstance().shieldChannel != null) {

                        // A channel is hidden when its getEpgName() equals any entry of the shield
                        // list; TextUtils.equals treats two nulls as equal.
                        for (String ip : SysApplication.getInstance().shieldChannel.getChannel()) {

                            if (TextUtils.equals(temp.getEpgName(), ip)) {

                                com.orhanobut.logger.Logger.d("not show=" + temp.getEpgName());
                                showChannel = false;
                                break;

                            }
                        }

                    }

                    if (showChannel) {
                        provinceChannels.add(temp);
                    }


                    channelsByProvince.put(temp.getProvince(), provinceChannels);


                }


                // This counts parsed channels including hidden ones, while liveData.channelCount,
                // set in indexChannels, counts only the channels that were numbered.
                int size = channels.size();
                channelCounts.add(size);

                // 把序号存放进hashmap管理
                indexChannels();

                // Timestamp from info.json; loadInfoJsonFromLocal stores it as the version, and a
                // 0 here has the same effect as a failed parse.
                return parsedInfo.getTimestamp();

            } catch (Exception e) {
                // After an exception the groups and channelsByProvince may be partly rebuilt, and
                // the method returns 0.
                e.printStackTrace();
                loadingInfo = false;
                Logger.logVerbose("LoadInfoJson", "PlayActivity:parseInfoJson 608 !e=" + e);
            }


        } else {
            Logger.logVerbose("LoadInfoJson", "513  mInfojsonCatStructs != null && temp != null  ==>false  ");
        }


        return 0;

    }


    /**
     * Checks on a worker thread for a newer info.json and downloads and reloads it if needed;
     * force skips the check. A call made while another check runs returns at once and schedules
     * nothing.
     */
    public void startUpgradeInfoJson(final boolean force) {
        Logger.logVerbose("LoadInfoJson", "PPSS ======= startUpgradeInfoJson 8770 isUpdateInfoJson = true");

        if (!upgrading) {

            // A queued timed check is dropped because this one replaces it.
            if (handler.hasMessages(LOAD_INFO_START_UPGRADE))
                handler.removeMessages(LOAD_INFO_START_UPGRADE);

            upgrading = true;

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // 如果是强制更新
                    if (force) {

                        startUpdateInfoJson();

                    } else {

                        try {


                            // 0 when no version is stored.
                            long old_version = PreferenceStore.getInstance().getLong("infojson_version", 0);

                            String strResult = HttpUtil.fetchUrl(new URL(LiveDataConfig.getInstance().infoJsonVersionUrl));
                            JSONObject jsonObj = new JSONObject(strResult);
                            // optString gives an empty string and optLong gives 0 when a key is
                            // missing, and either value fails the test below.
                            String msg = jsonObj.optString("msg");

                            long timestamp = jsonObj.optLong("timestamp");


                            Logger.logVerbose("LoadInfoJson", "PPSS ======= startUpgradeInfoJson 8811 msg：" + msg + " timestamp:" + timestamp + " old_version:" + old_version);

                            // Only a msg of exactly success with a positive timestamp counts;
                            // anything else retries after LOAD_INFO_DELAYED_30.
                            if (StringUtils.isBlank(msg) || !msg.equals("success") || timestamp <= 0) {

                                Logger.logVerbose("LoadInfoJson", "PPSS ======= startUpgradeInfoJson 8811 strResult error LOAD_INFO_DELAYED_30");

                                handler.sendEmptyMessageDelayed(LOAD_INFO_START_UPGRADE, AppConfig.LOAD_INFO_DELAYED_30);
                                upgrading = false;

                            } else {

                                // 检查是不是已经更新.如果已经更新了就不再更新了
                                if (old_version != 0 && timestamp <= old_version) {
                                    Logger.logVerbose("LoadInfoJson", "PPSS ======= startUpgradeInfoJson 8811 isUpdateInfoJson = true LOAD_INFO_DELAYED_30");
                                    handler.sendEmptyMessageDelayed(LOAD_INFO_START_UPGRADE, AppConfig.LOAD_INFO_DELAYED_30);
                                    upgrading = false;
                                } else {

                                    Logger.logVerbose("LoadInfoJson", "PPSS ======= startUpgradeInfoJson 8811 SAVE_VERSION != getTime startUpdateInfoJson");
                                    // upgrading stays true here; the reload in
                                    // loadInfoJsonFromLocal, or the failure branch in
                                    // startUpdateInfoJson, clears it and queues the next check.
                                    startUpdateInfoJson();

                                }
                            }

                        } catch (Exception e) {
                            // Network or JSON errors end this check and retry it after
                            // LOAD_INFO_DELAYED_30.
                            e.printStackTrace();
                            handler.sendEmptyMessageDelayed(LOAD_INFO_START_UPGRADE, AppConfig.LOAD_INFO_DELAYED_30);
                            upgrading = false;
                        }

                    }
                }
            }).start();
        }
    }

    /**
     * Downloads cateinfo.json, tries the same URL once more on failure, and then goes through
     * downloadChannelInfoJson. That method downloads info.json and reparses through
     * loadInfoJsonFromLocal, which replaces the categoryGroups parsed here.
     */
    private void startUpdateInfoJson() {
        Logger.logVerbose("LoadInfoJson", "startUpdateInfoJson()");
        File f = null;
        Logger.logVerbose("LoadInfoJson", "PlayActivity:startUpdateInfoJson");
        String url = LiveDataConfig.getInstance().cateInfoJsonUrl;
        Logger.logVerbose("LoadInfoJson", "PlayActivity:startUpdateInfoJson:url=" + url);
        f = FileDownloader.downloadFile(url, LiveDataConfig.getInstance().infoPath + "cateinfo.json");
        Logger.logVerbose("LoadInfoJson", "PlayActivity:startUpdateInfoJson:f=" + f);
        if (f != null) {
            // save file
            CacheUtils.copyFile(LiveDataConfig.getInstance().infoPath + "cateinfo.json", LiveDataConfig.getInstance().filesPath, "cateinfo.json");
            // Parsed here so that categoryGroups and backupGroups hold the new file at once; the
            // reload through downloadChannelInfoJson parses it again.
            categoryGroups = InfoJsonParser.parseCategories();
            backupGroups = new ArrayList<ServerEntry>();
            backupGroups.addAll(categoryGroups);

            downloadChannelInfoJson();
        } else {
            File f_bak = FileDownloader.downloadFile(LiveDataConfig.getInstance().cateInfoJsonUrl, LiveDataConfig.getInstance().infoPath + "cateinfo.json");
            Logger.logVerbose("LoadInfoJson", "PlayActivity:startUpdateInfoJson:f_bak=" + f_bak);
            if (f_bak != null) {
                // save file
                CacheUtils.copyFile(LiveDataConfig.getInstance().infoPath + "cateinfo.json", LiveDataConfig.getInstance().filesPath, "cateinfo.json");
                categoryGroups = InfoJsonParser.parseCategories();
                backupGroups = new ArrayList<ServerEntry>();
                backupGroups.addAll(categoryGroups);

                downloadChannelInfoJson();
            } else {
                Logger.logVerbose("LoadInfoJson", "PPSS ======= startUpgradeInfoJson 8880 isUpdateInfoJson = true");
                // Both attempts failed, so info.json is not fetched, no reload happens, and the
                // next check is queued.
                upgrading = false;
                handler.sendEmptyMessageDelayed(LOAD_INFO_START_UPGRADE, AppConfig.LOAD_INFO_DELAYED_30);
            }

        }
    }


    /**
     * Numbers channels 1, 2, 3… across all groups except index 0 (favorites) and records each
     * channel's place on the channel itself. For a group with provinces the channels come from its
     * tags in tag order: originTypeIndex = group index, originProvinceIndex = tag index,
     * originProgramIndex = position in the tag list, sequenceNumber = running number. For a group
     * without provinces they come from the list keyed by the group name, with
     * originProvinceIndex = -1. Example: group 1 has tags A (2 channels) and B (1 channel),
     * and group 2 has no provinces and 2 channels. That gives A0 = 1 (1,0,0), A1 = 2 (1,0,1), B0 = 3
     * (1,1,0), then 4 (2,-1,0) and 5 (2,-1,1).
     */
    public void indexChannels() {


        // Both LiveDataManager maps and orderedChannels are rebuilt from scratch on each call.
        liveData.channelById.clear();
        liveData.favoriteById.clear();
        orderedChannels.clear();

        try {

            Logger.logVerbose("LoadInfoJson", "loadOklistVodInfo ============ 175 IntentActivity isFindLastIndex:" + isFindLastIndex + " lastChannel:" + lastChannelNum);

            liveData.channelCount = 0;
            Logger.logVerbose("LoadInfoJson", "== 503 mInfojsonCatStructs:[" + categoryGroups.size() + "]");
            // Running number; it is incremented before use, so the first channel gets 1.
            int channelIndex = 0;
            for (int i = 0; i < categoryGroups.size(); i++) {

                // Index 0 holds the favorites and is skipped.
                if (i > 0) {

                    currentGroup = categoryGroups.get(i);
                    if (currentGroup.hasProvinces()) {

                        Logger.logVerbose("LoadInfoJson", "loadOklistVodInfo == 503 type:[" + currentGroup.getName() + "]");

                        for (int j = 0; j < currentGroup.getProvinces().size(); j++) {

                            // A tag without a channel list is skipped and uses no number.
                            provinceChannels = channelsByProvince.get(currentGroup.getProvinces().get(j));
                            if (provinceChannels != null) {

                                for (int x = 0; x < provinceChannels.size(); x++) {
                                    liveData.channelCount++;
                                    tempChannel = provinceChannels.get(x);

                                    channelIndex++;
                                    tempChannel.setOriginTypeIndex(i);
                                    tempChannel.setOriginProvinceIndex(j);
                                    tempChannel.setOriginProgramIndex(x);
                                    tempChannel.setSequenceNumber(channelIndex);
                                    orderedChannels.add(tempChannel);

                                    liveData.channelById.put(channelIndex, tempChannel);
                                    // Keyed by getNum(). If two channels share that value,
                                    // the one indexed later replaces the earlier one in this map.
                                    liveData.favoriteById.put(tempChannel.getNum(), tempChannel);


                                    // First match of the channel to restore: records its place,
                                    // clears lastInfoChannel and lastChannelNum, and sets
                                    // isFindLastIndex, so no later channel takes this branch.
                                    if (!isFindLastIndex && lastChannelNum >= 0 && lastChannelNum == tempChannel.getNum()) {

                                        liveData.lastInfoChannel = null;
                                        lastChannelNum = -1;
                                        isFindLastIndex = true;
                                        curTypeIndex = i;
                                        curProvinceIndex = j;
                                        curProgramIndex = x;

                                        Logger.logVerbose("data", "loadOklistVodInfo ============ 559 Name:" + tempChannel.getTitle() + " num:" + tempChannel.getNum() + "curTypeIndex:" + curTypeIndex + " curProvinceIndex:" + curProvinceIndex + " curProgramIndex:" + curProgramIndex);
                                    } else if (isFindLastIndex && liveData.getCurrentStruct() != null && liveData.getCurrentStruct().getNum() == tempChannel.getNum()) {
                                        curTypeIndex = i;
                                        curProvinceIndex = j;
                                        curProgramIndex = x;
                                        Logger.logVerbose("data", "loadOklistVodInfo ============ 564 Name:" + tempChannel.getTitle() + " num:" + tempChannel.getNum() + "curTypeIndex:" + curTypeIndex + " curProvinceIndex:" + curProvinceIndex + " curProgramIndex:" + curProgramIndex);
                                    }

                                }

                            }
                        }
                    } else {
                        provinceChannels = channelsByProvince.get(currentGroup.getName());

                        Logger.logVerbose("LoadInfoJson", "loadOklistVodInfo == 526 type:[" + currentGroup.getName() + "]");

                        if (provinceChannels != null) {
                            for (int x = 0; x < provinceChannels.size(); x++) {

                                tempChannel = provinceChannels.get(x);

                                liveData.channelCount++;
                                channelIndex++;
                                tempChannel.setOriginTypeIndex(i);
                                // -1 marks a channel reached through a group without provinces.
                                tempChannel.setOriginProvinceIndex(-1);
                                tempChannel.setOriginProgramIndex(x);
                                tempChannel.setSequenceNumber(channelIndex);

                                Logger.logVerbose("LoadInfoJson", "== channel :" + tempChannel.getTitle() + " " + tempChannel.getSequenceNumber() + " " + tempChannel.getOriginTypeIndex() + " " + tempChannel.getOriginProvinceIndex() + " " + tempChannel.getOriginProgramIndex());

                                orderedChannels.add(tempChannel);

                                liveData.channelById.put(channelIndex, tempChannel);
                                liveData.favoriteById.put(tempChannel.getNum(), tempChannel);

                                if (!isFindLastIndex && lastChannelNum >= 0 && lastChannelNum == tempChannel.getNum()) {

                                    liveData.lastInfoChannel = null;
                                    lastChannelNum = -1;
                                    isFindLastIndex = true;
                                    curTypeIndex = i;
                                    curProvinceIndex = -1;
                                    curProgramIndex = x;
                                    Logger.logVerbose("data", "loadOklistVodInfo ============ 597  Name:" + tempChannel.getTitle() + " num:" + tempChannel.getNum() + " curTypeIndex:" + curTypeIndex + " curProvinceIndex : -1" + " curProgramIndex:" + curProgramIndex);
                                } else if (isFindLastIndex && liveData.getCurrentStruct() != null && liveData.getCurrentStruct().getNum() == tempChannel.getNum()) {
                                    curTypeIndex = i;
                                    curProvinceIndex = -1;
                                    curProgramIndex = x;
                                    Logger.logVerbose("data", "loadOklistVodInfo ============ 602 Name:" + tempChannel.getTitle() + " num:" + tempChannel.getNum() + "curTypeIndex:" + curTypeIndex + " curProvinceIndex : -1" + " curProgramIndex:" + curProgramIndex);
                                }
                            }

                        } else {
                            Logger.logVerbose("LoadInfoJson", "== type:" + currentGroup.getName() + " channel == null");
                        }

                    }


                }

            }

            Logger.logVerbose("LoadInfoJson", "HashMap  size: " + liveData.channelCount);

            Logger.logVerbose("LoadInfoJson", "testTime ============ 813 lastChannel:" + lastChannelNum);
            // Falls back to the first channel of group 1 (the first group after favorites). If a
            // usable last channel was given but not found, the indices keep the values reset in
            // loadChannelList.
            if (!isFindLastIndex) {
                // The blank checks apply to lastInfoChannel itself. A number from jumpChannelNum
                // or channelBuffer that is not found, with lastInfoChannel null or incomplete,
                // still resets the indices to group 1.
                if (lastChannelNum < 0 || liveData.lastInfoChannel == null || StringUtils.isBlank(liveData.lastInfoChannel.getEpgId()) || StringUtils.isBlank(liveData.lastInfoChannel.getEpgName()) || StringUtils.isBlank(liveData.lastInfoChannel.getTitle())) {

                    curTypeIndex = 1;
                    curProvinceIndex = 0;
                    curProgramIndex = 0;
                }
            }

            Logger.logVerbose("LoadInfoJson", "loadOklistVodInfo ============ 813 curTypeIndex:" + curTypeIndex + " curProvinceIndex:" + curProvinceIndex + " curProgramIndex:" + curProgramIndex);

        } catch (Exception e) {
            // An exception stops the numbering partway, and the maps keep what was added up to
            // that point.
            e.printStackTrace();
            Logger.logVerbose("LoadInfoJson", "testTime ============IntentActivity 175 LoadInfoJsonFromLocal (Exception e:" + e);
        }
    }

    /**
     * Counts offline retries; nothing in this class resets it, so after the fallback every later
     * offline start loads the local files at once.
     */
    private int retryConnectCount = 0;

    /**
     * Message codes: the timed version check, the offline result from fetchInfoJson, a retry of
     * fetchInfoJson, and the periodic local reload.
     */
    private static final int LOAD_INFO_START_UPGRADE = 0;
    private static final int LOAD_INFO_CONNECT_REUSLT = 1;
    private static final int LOAD_INFO_SUCCESS = 2;
    private static final int LOAD_INFO_CHECK_BAK = 3;

    /**
     * Built during construction with the no-argument Handler constructor, so it binds to the
     * Looper of the constructing thread and every case below runs on that thread. Constructing
     * this object on a thread without a Looper throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case LOAD_INFO_START_UPGRADE:
                    startUpgradeInfoJson(false);
                    break;

                case LOAD_INFO_CONNECT_REUSLT:
                // Trace: offline reports arriving with the count at 0, 1 and 2 each schedule a
                // retry and raise the count; the fourth, at 3, parses the cached files and queues
                // a version check.
                if (retryConnectCount > 2) {
                    loadInfoJsonFromLocal();
                    // The local load also queues a check when it finishes, and drops this one if
                    // it is still pending.
                    handler.sendEmptyMessageDelayed(LOAD_INFO_START_UPGRADE, AppConfig.LOAD_INFO_DELAYED_2);
                } else {
                    handler.sendEmptyMessageDelayed(LOAD_INFO_SUCCESS, AppConfig.CONNECT_RETRY_DELAY);
                    retryConnectCount++;
                }

                break;

                case LOAD_INFO_SUCCESS:
                    // Retries the whole fetch, which checks connectivity again.
                    fetchInfoJson();
                    break;

                case LOAD_INFO_CHECK_BAK:
                    // Reloads from the files on disk only when no local load is running and a
                    // catalog already exists; otherwise it checks again in 60 seconds. A reload
                    // that starts here does not queue another check.
                    if (!loadingLocal && orderedChannels.size() > 0) {
                        loadInfoJsonFromLocal();
                    } else {
                        if (handler.hasMessages(LOAD_INFO_CHECK_BAK))
                            handler.removeMessages(LOAD_INFO_CHECK_BAK);
                        handler.sendEmptyMessageDelayed(LOAD_INFO_CHECK_BAK, 60 * 1000);
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

}
