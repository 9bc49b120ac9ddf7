/*
 * Keeps the ad set in effect, refreshes it on a background thread and manages the image files
 * behind it. The constructor takes AdsParser.parse as currentAds, copies AdsParser.resourceIds
 * into sourceIdList and reports ad positions to the AdsListener. startAds fetches new info through
 * AdsFetcher and queues the welcome image when its file is absent. downloadNextFile then saves it,
 * promotes the fetched info to currentAds and lets removeOldDownloads delete the files of every id
 * left in sourceIdList. hasDownloaded takes the welcome image id out of that list when it finds
 * it, so every id still listed afterwards is pruned.
 */
package com.calrovio.live_data.liveads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calrovio.live.SysApplication;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.liveads.ads.AdsFetcher;
import com.calrovio.live_data.liveads.ads.AdsListener;
import com.calrovio.live_data.liveads.ads.AdsParser;
import com.calrovio.live_data.liveads.ads.AdsPrefs;
import com.calrovio.live_data.liveads.model.AdsChannel;
import com.calrovio.live_data.liveads.model.AdsEntry;
import com.calrovio.live_data.liveads.model.AdsGroup;
import com.calrovio.live_data.liveads.model.AdsInfo;
import com.calrovio.live_data.liveads.model.AdsLabel;
import com.calrovio.security.FileDownloader;
import com.calrovio.security.TimeUtils;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * ===============================
 * 描述：广告管理器
 * 处理广告图片下载
 * ===============================
 */
public class AdsManager {
    /**
     * Ads in effect for queries; replaced by adsInfo once downloads finish and nulled by
     * clearAdsInfo, both on the download thread.
     */
    public AdsInfo currentAds;
    private String channelId = "";
    /**
     * Pending image jobs, taken from index 0 by downloadNextFile; each startAds run queues at most
     * one, the welcome image.
     */
    private ArrayList<AdsEntry> downloadTasks = new ArrayList<>();
    /**
     * Resource ids whose files are still candidates for deletion; removeOldDownloads empties it.
     */
    private ArrayList<String> sourceIdList = new ArrayList<>();
    /**
     * Recomputed from currentAds by every loadAdsState call.
     */
    private boolean hasWelcomeAds = false;
    private boolean hasCornerAds = false;
    private boolean hasBannerAds = false;
    /**
     * Maps an image id to its local path and id_bak to a backup path, and holds each day's force
     * intent count keyed by TimeUtils.todayDate.
     */
    public AdsPrefs adsStorage;
    private Context context;
    private LiveDataManager dataManager;
    private AdsListener callback;
    private AdsFetcher adsParser;
    /**
     * Most recent fetch result; it becomes currentAds when downloadNextFile finds its queue empty.
     */
    public AdsInfo adsInfo;
    /**
     * Thread started by the latest startAds; stopAds interrupts and clears it.
     */
    private Thread downloadThread;

    /**
     * Any exception is printed and leaves the rest of the setup undone; e.g. if AdsFetcher's
     * constructor throws, adsStorage and currentAds stay null and loadAdsState is never reached.
     */
    public AdsManager(Context context, LiveDataManager dataManager, AdsListener callback, String channelId) {
        try {
            this.context = context;
            this.callback = callback;
            this.dataManager = dataManager;
            this.channelId = channelId;

            try {
                adsParser = new AdsFetcher(this.context, this.callback, this.dataManager, this.channelId);
                adsStorage = new AdsPrefs(this.context);
                downloadTasks.clear();
                Logger.logInfo("AdsInterface", "  65 AdsParser.parse()");
                currentAds = AdsParser.parse();
                sourceIdList.clear();
                // Entries are copied one by one, so later removals from sourceIdList leave
                // AdsParser.resourceIds unchanged.
                for (int i = 0; i < AdsParser.resourceIds.size(); i++) {
                    sourceIdList.add(AdsParser.resourceIds.get(i));
                    Logger.logWarn("AdsInterface", "AdsInterface:sourceIdList=" + sourceIdList.get(i));
                }
                loadAdsState(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once while the work runs on a new thread; a second call overwrites downloadThread
     * without stopping the first.
     */
    public void startAds(boolean isFirstLoad) throws Exception {
        Logger.logWarn("AdsInterface", "AdsInterface:startAds isFirstLoad:" + isFirstLoad);
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.setRequestFocus(isFirstLoad);
                String key = "";
                // The version of the ads in effect goes to fetchAdsInfo; it stays empty when there
                // are none or their version is blank.
                if ((currentAds != null) && (!StringUtils.isBlank(currentAds.getVersion())))
                    key = currentAds.getVersion();
                Logger.logInfo("AdsInterface", "  91 AdsParser.parse()");
                adsInfo = adsParser.fetchAdsInfo(key, adsStorage);
                Logger.logWarn("AdsInterface", "AdsInterface:hasDownload 100 sourceIdList.size():" + sourceIdList.size());
                // Rebuilt after the fetch, so the prune list matches AdsParser.resourceIds as they
                // stand once fetchAdsInfo returns; leftover tasks from an earlier run are dropped
                // too.
                sourceIdList.clear();
                downloadTasks.clear();
                for (int i = 0; i < AdsParser.resourceIds.size(); i++) {
                    sourceIdList.add(AdsParser.resourceIds.get(i));
                    Logger.logWarn("AdsInterface", "AdsInterface:hasDownload  sourceIdList=" + sourceIdList.get(i));
                }
                Logger.logWarn("AdsInterface", "AdsInterface:hasDownload 107 sourceIdList.size():" + sourceIdList.size());
                Logger.logWarn("AdsInterface", "AdsInterface:hasDownload 107 getVersion:" + (adsInfo == null ? null : adsInfo.getVersion()));
                // A null result or blank version wipes the stored ads through clearAdsInfo instead
                // of applying anything.
                if ((adsInfo != null) && (!StringUtils.isBlank(adsInfo.getVersion()))) {
                    if (adsInfo.getConfig() != null) {
                        com.orhanobut.logger.Logger.d("JDPCornerState: " + adsInfo.getConfig().isCornerAdSwitch());
                        // Published to the shared LiveDataConfig before any download starts.
                        LiveDataConfig.getInstance().cornerAdOn = adsInfo.getConfig().isCornerAdSwitch();
                        String img_name = adsInfo.getConfig().getImgName();
                        Logger.logWarn("AdsInterface", "AdsInterface:hasDownload 107 img_name:" + img_name);
                        if (!StringUtils.isBlank(img_name)) {
                            // hasDownloaded also removes img_name from sourceIdList when it is
                            // listed, which keeps its files out of the later prune even when a
                            // download is queued.
                            boolean hasDownload = hasDownloaded(img_name);
                            Logger.logWarn("AdsInterface", "AdsInterface:hasDownload 107 hasDownload:" + hasDownload);
                            if (!hasDownload) {
                                AdsEntry task = new AdsEntry();
                                // 1001 marks the welcome logo: imgUrl holds the poster URL and
                                // imgName holds the logo id. Only this level is downloaded to
                                // disk.
                                task.setLevel(1001);
                                task.setImgUrl(adsInfo.getConfig().getImgUrl());
                                task.setImgName(img_name);
                                downloadTasks.add(task);
                            }
                        }
                    }

                    // Runs even with an empty queue, because its empty branch is what promotes
                    // adsInfo and prunes old files.
                    downloadNextFile();
                } else {
                    clearAdsInfo();
                }
                //没有新版本的广告  并且不是第一次加载
                Logger.logWarn("AdsInterface", "AdsInterface:startAds sendEndAds isFirstLoad:" + isFirstLoad + "  isSameVersion:" + adsParser.upToDate);
                // Runs only after downloadNextFile or clearAdsInfo has returned, since both work
                // on this same thread.
                callback.setCornerAdSwitch((!isFirstLoad) && (adsParser.upToDate));
            }
        });
        downloadThread.start();
    }

    /**
     * Interrupt only sets the thread's flag; clearing the reference makes repeated calls no-ops
     * until startAds runs again.
     */
    public void stopAds() {
        Logger.logWarn("AdsInterface", "AdsInterface:stopAds");
        if ((downloadThread != null) && (!downloadThread.isInterrupted())) {
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

    /**
     * Order matters: currentAds is nulled first so loadAdsState reports no ads. removeOldDownloads
     * then deletes every id in sourceIdList, which on this path is all of the post-fetch copy of
     * AdsParser.resourceIds. Only after that are the stored info, show counts and version cleared.
     */
    private void clearAdsInfo() {
        try {
            Logger.logWarn("AdsInterface", "AdsInterface:clearAdsInfo");
            currentAds = null;
            loadAdsState(false);
            removeOldDownloads();
            adsStorage.clearAdInfo();
            adsStorage.clearAdShowNum();
            adsStorage.clearAdVersion();
            // Built by plain concatenation, so internalFilesPath must end with a separator for
            // ads.json to sit inside that folder.
            File file = new File(LiveDataConfig.getInstance().internalFilesPath + "ads.json");
            if (file.exists()) {
                file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the head task, removes it and recurses, so tasks run in queue order on the caller's
     * thread. With the queue empty it promotes adsInfo to currentAds, re-reports positions and
     * prunes unused files. Any exception ends the chain before that promotion and leaves
     * currentAds unchanged.
     */
    private void downloadNextFile() {
        try {
            if ((downloadTasks != null) && (downloadTasks.size() > 0)) {
                AdsEntry _info = downloadTasks.get(0);
                String url = _info.getImgUrl();
                String _id = _info.getImgName();
                if(_info.getLevel() == 1001){
                    Logger.logWarn("AdsInterface", "AdsInfo: startDownloadFile 282 id:" + _id + " * url:" + url);
                    // The file name is the image id plus the URL's text from its last dot; e.g. id
                    // logo7 and a URL ending in /p.png give logo7.png under internalFilesPath. A
                    // URL with no dot makes substring throw.
                    String name = _id + url.substring(url.lastIndexOf("."));
                    String backPath = LiveDataConfig.getInstance().downloadPath + name;
                    String file_path = LiveDataConfig.getInstance().internalFilesPath + name;
                    Logger.logWarn("AdsInterface", "AdsInfo: startDownloadFile 282 sdPath:" + backPath);
                    Logger.logWarn("AdsInterface", "AdsInfo: startDownloadFile 282 dataPath:" + file_path);
                    // A name whose canonical path leaves the internal files folder, e.g. an id
                    // containing ../, is skipped; its task is still removed and the chain goes on.
                    if (!isInsideFolder(LiveDataConfig.getInstance().internalFilesPath, file_path)) {
                        Logger.logWarn("AdsInterface", "AdsInfo: startDownloadFile skip path outside files dir:" + file_path);
                    } else {
                        File file = FileDownloader.downloadFile(url, file_path);
                        if ((file != null) && (file.exists())) {
                            Logger.logWarn("AdsInterface", "AdsInfo: startDownloadFile 168 setAdsStringInfo id:" + _id);
                            Logger.logWarn("AdsInterface", "AdsInfo: startDownloadFile 168 setAdsStringInfo dataPath:" + file_path);
                            adsStorage.saveString(_id, file_path);
                        } else {
                            // Second and last attempt with the same URL and path; if it fails too,
                            // nothing is stored for the id.
                            File tmpFile = FileDownloader.downloadFile(url, file_path);
                            if ((tmpFile != null) && (tmpFile.exists())) {
                                Logger.logWarn("AdsInterface", "AdsInfo: startDownloadFile 178 setAdsStringInfo id:" + _id);
                                Logger.logWarn("AdsInterface", "AdsInfo: startDownloadFile 178 setAdsStringInfo dataPath:" + file_path);
                                adsStorage.saveString(_id, file_path);
                            }
                        }
                    }
                } else {
                    // Other levels store the URL itself under the id; loadBitmap ignores values
                    // that are http URLs, so such entries give no bitmap there.
                    Logger.logWarn("AdsInterface", "AdsInfo: startDownloadFile 178 setAdsStringInfo id:" + _id);
                    Logger.logWarn("AdsInterface", "AdsInfo: startDownloadFile 178 setAdsStringInfo url:" + url);
                    adsStorage.saveString(_id, url);
                }
                downloadTasks.remove(0);
                downloadNextFile();
            } else {
                currentAds = adsInfo;
                loadAdsState(false);
                removeOldDownloads();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolves .. and symbolic links, and needs the base plus a
     * separator as prefix, so /data/files2/x is not inside /data/files and neither is the folder
     * itself. A blank folder means the current directory; an IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(StringUtils.isBlank(folder) ? "." : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when the id is in sourceIdList and its stored path or _bak path exists on disk.
     * The matching entry is removed either way, and the loop returns right after, so the index
     * shift has no effect. An unlisted id returns false without touching storage, as does any
     * exception.
     */
    private boolean hasDownloaded(String id) {

        try {
            Logger.logWarn("AdsInterface", "AdsInterface:hasDownload  id=" + id + "  sourceIdList.size():" + sourceIdList.size());
            for (int i = 0; i < sourceIdList.size(); i++) {
                Logger.logWarn("AdsInterface", "AdsInterface:hasDownload  source:" + sourceIdList.get(i));
                if (sourceIdList.get(i).equals(id)) {
                    String back_path = adsStorage.getString(id + "_bak");
                    String path = adsStorage.getString(id);
                    Logger.logWarn("AdsInterface", "AdsInterface:hasDownload  bakPath=" + back_path);
                    Logger.logWarn("AdsInterface", "AdsInterface:hasDownload  path=" + path);
                    sourceIdList.remove(i);
                    if ((!new File(path).exists()) && (!new File(back_path).exists())) {
                        Logger.logWarn("AdsInterface", "AdsInterface:hasDownload  return false");
                        return false;
                    } else {
                        Logger.logWarn("AdsInterface", "AdsInterface:hasDownload  return true");
                        return true;
                    }
                }
            }
            Logger.logWarn("AdsInterface", "AdsInterface:hasDownload  return false");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes both files recorded for the head id, removes its two storage keys and recurses until
     * the list is empty. An exception stops the pass and leaves the remaining ids listed.
     */
    private void removeOldDownloads() {
        try {
            if ((sourceIdList != null) && (sourceIdList.size() > 0)) {
                String source = sourceIdList.get(0);
                String back_path = adsStorage.getString(source + "_bak");
                String path = adsStorage.getString(source);
                Logger.logWarn("AdsInterface", "AdsInterface:removeOldDownload  bakPath=" + back_path);
                Logger.logWarn("AdsInterface", "AdsInterface:removeOldDownload  path=" + path);
                File _file = new File(path);
                if (_file.exists()) {
                    _file.delete();
                }
                File _file1 = new File(back_path);
                if (_file1.exists()) {
                    _file1.delete();
                }
                adsStorage.removeKey(sourceIdList.get(0));
                adsStorage.removeKey(sourceIdList.get(0) + "_bak");
                sourceIdList.remove(0);
                removeOldDownloads();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetFlags() {
        hasWelcomeAds = false;
        hasCornerAds = false;
        hasBannerAds = false;
    }

    /**
     * A welcome ad counts only when the config's image URL is an http URL; app infos count as
     * corner ads and poster infos as banner ads. setPosition(1001) goes out exactly once per call
     * whether or not a welcome ad exists. 1004 goes out once when both lists or neither are
     * filled, and twice when only one is.
     */
    private void loadAdsState(boolean isFirstLoad) {
        try {
            resetFlags();
            if (currentAds != null) {
                if ((currentAds.getConfig() != null) && (StringUtils.isHttpUrl(currentAds.getConfig().getImgUrl()))) {
                    hasWelcomeAds = true;
                    notifyAdsReady(1001);
                }
                if (currentAds.getAppInfos() != null && currentAds.getAppInfos().size() > 0) {
                    hasCornerAds = true;
                }
                if (currentAds.getPosterInfos() != null && currentAds.getPosterInfos().size() > 0) {
                    hasBannerAds = true;
                }
                if (hasCornerAds || hasBannerAds) {
                    notifyAdsReady(1004);
                }
            }
            if (!hasWelcomeAds) {
                notifyAdsReady(1001);
            }
            if((!hasCornerAds) || (!hasBannerAds)) {
                notifyAdsReady(1004);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyAdsReady(int type){
        callback.setPosition(type);
    }

    /**
     * Levels 1001, 1002 and 1003 return currentAds' config, app infos and poster infos; any other
     * level, or no ads in effect, returns null.
     */
    public Object getAdsByType(int type){
        switch (type) {
            case 1001:
                Logger.logVerbose("AdsInterface", "AdsInterface  showWelcomeAds  mAdStruct != null:" + (currentAds != null));
                if (currentAds != null) {
                    return currentAds.getConfig();
                }
                break;
            case 1002:
                if (currentAds != null) {
                    return currentAds.getAppInfos();
                }
                break;
            case 1003:
                if (currentAds != null) {
                    return currentAds.getPosterInfos();
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Returns today's force intent number, or -1. It needs a custom intent and today's stored
     * count j at 0 or below its times limit. The first date label whose day range holds today and
     * whose value is above 0 wins; failing that, the week entry at TimeUtils.todayWeekday is used.
     * Example: times 3, j 1 and a matching label valued 2 return 2 and store 2 as the count.
     */
    public int getForceIntent(){
        int i = -1;
        int j = 0;
        try {
            Logger.logInfo("AdsInterface", "getForceIntent()===000=====");
            AdsChannel channel = (AdsChannel) getAdsByType(1001);
            if ((channel != null) && (channel.getCustomIntent() != null) && (channel.getCustomIntent().getForceIntent() != null)) {
                // The count is keyed by TimeUtils.todayDate, so each day starts again at 0.
                j = adsStorage.getInt(TimeUtils.todayDate);
                Logger.logInfo("AdsInterface", "L welcomeAdsCallBack onAdCloseed TimeUtils.TheDate: " + TimeUtils.todayDate + " totalTimes:" + j);
                if ((j == 0) || (j < channel.getCustomIntent().getTimes())) {
                    AdsGroup group = channel.getCustomIntent().getForceIntent();
                    if ((group.getDates() != null) && (group.getDates().size() > 0)) {
                        Iterator iterator = group.getDates().iterator();
                        while (iterator.hasNext()) {
                            AdsLabel label = (AdsLabel) iterator.next();
                            Logger.logInfo("AdsInterface", "L welcomeAdsCallBack onAdCloseed getForceIntentNum. day: " + label.getKey() + " num:" + label.getValue());
                            if (TimeUtils.isWithinDayRange(label.getKey())) {
                                i = Integer.valueOf(label.getValue());
                                // A matching label valued 0 or less does not stop the search; a
                                // later match can still set i.
                                if (i > 0) {
                                    break;
                                }
                            }
                        }
                    } else {
                        i = -1;
                    }
                    if (i <= 0) {
                        if ((group.getWeek() != null) && (group.getWeek().size() > 0)) {
                            String num = group.getWeek().get(TimeUtils.todayWeekday);
                            Logger.logInfo("AdsInterface", "L welcomeAdsCallBack onAdCloseed getForceIntentNum. TimeUtils.TheWeek :" + TimeUtils.todayWeekday + "num: " + num);
                            if (!StringUtils.isBlank(num)) {
                                i = Integer.valueOf(num);
                            }
                        }
                    }
                } else {
                    // daily limit reached: return without updating the count
                    return i;
                }
            } else {
                i = -1;
            }
            Logger.logInfo("AdsInterface", "getForceIntent()========" + i);
            // Published on the application object before the 0-to-minus-one mapping below.
            SysApplication.getInstance().mForceIntentNum = i;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A result of 0 becomes -1 and leaves the count alone; any other outcome, including -1
        // with no custom intent, raises today's count by one.
        if (i == 0) {
            i = -1;
        } else {
            adsStorage.saveInt(TimeUtils.todayDate, j + 1);
        }
        return i;
    }

    /**
     * Decodes the file stored for imgName, falling back to its _bak path; blank values, http URLs
     * and missing files are skipped. A decoded bitmap also goes into dataManager.bitmapCache under
     * imgName as a SoftReference, which the runtime may clear under memory pressure. Returns null
     * when neither file decodes.
     */
    public Bitmap loadBitmap(String imgName){
        Bitmap map = null;
        if (0 == 0) {
            try {
                String backPath = adsStorage.getString(imgName + "_bak");
                String filePath = adsStorage.getString(imgName);
                if ((!StringUtils.isBlank(filePath)) && (!StringUtils.isHttpUrl(filePath)) && (new File(filePath).exists())) {
                    map = BitmapFactory.decodeFile(filePath);
                }
                if ((map == null) && (!StringUtils.isBlank(backPath)) && (!StringUtils.isHttpUrl(backPath)) && (new File(backPath).exists())) {
                    map = BitmapFactory.decodeFile(backPath);
                }
                if (map != null) {
                    SoftReference<Bitmap> map1 = new SoftReference(map);
                    dataManager.bitmapCache.put(imgName, map1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

}
