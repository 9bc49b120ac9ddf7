/*
 * Serves EPG data per channel and date from in-memory maps, and queues a request whenever a lookup
 * misses. getChannelEpgInfo sends today's date to getEpgInfo, which expires entries older than
 * three hours and can move the programme cursor to what is airing now; other dates are read from
 * epgInfoByKey. Misses land in pendingRequests, which processPendingRequests drains through
 * startRequestEpgInfo while the network is connected, notifying the EpgLoadListener. The
 * requesting flag and the isToday field carry state between these calls.
 */
package com.calrovio.live_data.epg;

import android.content.Context;

import com.calrovio.live.MainActivity;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.live_data.epg.listener.EpgLoadListener;
import com.calrovio.live_data.epg.listener.EpgProvider;
import com.calrovio.live_data.epg.model.EpgInfo;
import com.calrovio.live_data.epg.model.EpgRequest;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.security.TimeUtils;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ===============================
 * 描述：处理epg请求
 * ===============================
 */
public class EpgManager implements EpgProvider {
    /**
     * Today's EPG per channel id; getEpgInfo evicts an entry once its stored update time is more
     * than three hours old.
     */
    private HashMap<String, EpgInfo> epgInfoCache = new HashMap();
    /**
     * EPG for dates other than today, keyed as channelId_date.
     */
    private HashMap<String, EpgInfo> epgInfoByKey = new HashMap();
    /**
     * Keyed as channelId_true or channelId_false, so a newer miss for the same channel and day
     * kind replaces the older one; for other dates only the last requested date per channel
     * survives.
     */
    private HashMap<String, EpgRequest> pendingRequests = new HashMap();
    private HashMap<String, String> channelNames = new HashMap();

    /**
     * Entry taken from pendingRequests in the current startRequestEpgInfo step; currentKey holds
     * its map key.
     */
    private EpgRequest currentRequest;

    private Context context;
    private Object currentKey;
    private EpgLoadListener listener;
    private static ExecutorService threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Static, so each constructor call replaces the service seen by every EpgManager;
     * startRequestEpgInfo asks it whether playback is running.
     */
    private static LiveDataManager dataManager;

    /**
     * True while startRequestEpgInfo is working through the queue, so processPendingRequests does
     * not start a second pass.
     */
    private boolean requesting = false;
    /**
     * Set by each getChannelEpgInfo call and copied into the queued request; startRequestEpgInfo
     * only logs it.
     */
    private boolean isToday = true;

    private Iterator pendingIterator;

    public EpgManager(Context context, LiveDataManager service, EpgLoadListener listener) {
        this.context = context;
        dataManager = service;
        this.listener = listener;
    }

    @Override
    public void processPendingRequests() {
        if(NetUtils.getInstance().isConnected() && !requesting && pendingRequests.size() > 0){
            startRequestEpgInfo();
        }
    }

    /**
     * Returns the cached entry for a channel, or null when it is missing or expired.
     * PreferenceStore holds the last update time per channel id: 0 means none stored and -1 marks
     * an entry already expired, and either value skips the age check, as does a current time of
     * -1.
     */
    public EpgInfo getEpgInfo(String selectedId, boolean getPlayingProgram) {
        EpgInfo epgInfo = epgInfoCache.get(selectedId);
        Long updateTime = PreferenceStore.getInstance().getLong(selectedId, 0L);
        Long curTime = TimeUtils.getInstance().getCurrentMillis();
        // 10800000 ms is three hours; e.g. an update stored at 1000000 is expired once the clock
        // passes 11800000.
        if ((curTime.longValue() != -1L) && (updateTime.longValue() != -1L) && (updateTime.longValue() != 0L) && (curTime - updateTime.longValue() > 10800000L)) {
            // Expiry deletes the channel's <id>.json in the app files directory and writes -1, so
            // this branch does not fire again until a new time is stored.
            File file = new File(MainActivity.getInstance().getFilesDir(), selectedId + ".json");
            file.delete();
            epgInfoCache.remove(selectedId);
            PreferenceStore.getInstance().putLong(selectedId, -1L);
            Logger.logVerbose("MMNN", "EpgInfo 超过3小时 " + selectedId);
            epgInfo = null;
        } else if (getPlayingProgram) {
            long curTimeLong = TimeUtils.getInstance().getCurrentMillis();
            if (epgInfo != null) {
                int index = -1;
                int curIndex = epgInfo.getCurIndex();
                long startTime = 0;
                // Finds the first i whose start is at or after now while the previous start is at
                // or before now, so i-1 is airing. With starts 100, 200, 300, cursor 0 and now
                // 250, startTime becomes 100, then 200 because 250 > 200, and at 300 the bracket
                // holds, giving index 1.
                for (int i = curIndex; i < epgInfo.getPrograms().size(); i++) {
                    long time = epgInfo.getPrograms().get(i).getStartTime();
                    if (startTime == 0) {
                        startTime = time;
                    }else if (curTimeLong < startTime || curTimeLong > time){
                        startTime = time;
                    }else {
                        index = i - 1;
                        break;
                    }
                }

                // Past the last start the last programme is airing; if nothing else brackets the
                // current time, it falls back to the first programme.
                if (index < 0 && startTime != 0 && curTimeLong >= startTime)
                    index = epgInfo.getPrograms().size() - 1;
                // An empty list, or a cursor at or past the end, skips the loop, so index reaches
                // 0 here as well.
                if ((index < 0) || (index >= epgInfo.getPrograms().size()))
                    index = 0;
                if ((epgInfo.getPrograms() != null) && (epgInfo.getPrograms().size() > 0) && (epgInfo.getPrograms().size() > index)) {
                    Logger.logVerbose("info", "EpgInfo  mEpgInfoStruct curIndex:" + index + " name:" + epgInfo.getPrograms().get(index).getName());
                }
                epgInfo.setCurIndex(index);
                return epgInfo;
            }else {
                Logger.logVerbose("info", "EpgInfo  mEpgInfoStruct == null ");
            }
        }

        // Reached after expiry (null), when no cursor update is asked, or when nothing is cached.
        return epgInfo;
    }

    @Override
    public EpgInfo getChannelEpgInfo(String channelId, String date, boolean getPlayingProgram) {
        Logger.logVerbose("EpgInfoFunc", "--EpgInfo getChannelEpgInfo " + channelId + " * " + date);
        EpgInfo epgInfo = null;
        if (StringUtils.isBlank(channelId)) {
            return null;
        }
        // Only an exact match with TimeUtils.todayDate counts as today; a blank date or unset
        // todayDate goes to the other-date map.
        if((!StringUtils.isBlank(date)) && (!StringUtils.isBlank(TimeUtils.todayDate)) && (date.equals(TimeUtils.todayDate))){
            Logger.logVerbose("EpgInfoFunc", "--EpgInfo getChannelEpgInfo " + channelId + " * " + date);
            isToday = true;
            epgInfo = getEpgInfo(channelId, getPlayingProgram);
        }else{
            isToday = false;
            epgInfo = epgInfoByKey.get(channelId + "_" + date);
        }

        if (epgInfo != null) {
            Logger.logVerbose("EpgInfoFunc", "205  --EpgInfo getChannelEpgInfo (mEpgInfoStruct != null) ");
        } else {
            Logger.logVerbose("EpgInfoFunc", "209 --EpgInfo getChannelEpgInfo " + channelId + " * " + date + "  else => put into request list ");
            EpgRequest struct = new EpgRequest();
            struct.setChannelId(channelId);
            struct.setDate(date);
            struct.setUrl("");
            struct.setToday(isToday);
            pendingRequests.put(channelId + "_" + isToday, struct);
            return null;
        }

        return epgInfo;
    }

    /**
     * Handles one queued request per call and recurses for the next, so a pass uses one stack
     * frame per entry, in HashMap iteration order. Each entry is removed whether or not it had a
     * channel and date. The pass stops early once dataManager reports nothing playing, leaving the
     * rest for a later processPendingRequests.
     */
    private void startRequestEpgInfo() {
        requesting = true;
        pendingIterator = pendingRequests.keySet().iterator();
        if (pendingIterator.hasNext()) {
            currentKey = pendingIterator.next();
            currentRequest = pendingRequests.get(currentKey);
        }
        Logger.logVerbose("EpgInfoFunc", "235 --EpgInfo startRequestEpgInfo  ===>struct != null" + (currentRequest != null));
        // The listener is called only for requests with both a non-blank date and a non-blank
        // channel id.
        if ((currentRequest != null) && (!StringUtils.isBlank(currentRequest.getDate()))) {
            Logger.logVerbose("EpgInfoFunc", "239    EpgInfo 准备下载 " + currentKey + " * " + currentRequest.getUrl() + " * " + currentRequest.getChannelId() + " * " + currentRequest.getDate() + " * isToday:" + isToday);
            if (!StringUtils.isBlank(currentRequest.getChannelId())) {
                EpgInfo epgInfo = new EpgInfo();
                listener.onEpgLoaded(epgInfo);
            }
        }

        pendingRequests.remove(currentKey);
        if ((pendingRequests.size() > 0) && (dataManager.isPlaying())) {
            startRequestEpgInfo();
        } else
            requesting = false;
    }
}
