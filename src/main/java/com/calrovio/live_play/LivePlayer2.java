/*
 * Drives live-TV playback for one player: explicit channel choice, up/down stepping, numeric
 * entry, source switching and timeshift all save the wanted position in the LiveDataManager, then
 * queue a start as handler message 0. Since schedulePlay drops any pending message 0 before
 * queuing, only the most recent request reaches startPlay. startPlay re-reads the saved struct and
 * chooses a source index, resetting per-channel source state when the channel number differs from
 * the last one started. It then hands the chosen URLs to the LivePlayer callback. curUrlIndex,
 * firstUrlIndex and timeshiftUrlIndex are shared between startPlay, changeUrl and
 * switchTimeshiftUrl, so a switch only works against the state the last start left.
 */
package com.calrovio.live_play;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calrovio.live.MainActivity;
import com.calrovio.live.R;
import com.calrovio.live.SysApplication;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.security.PlaytimeTracker;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.util.ArrayList;

public class LivePlayer2 {
    /**
     * Public and mutable. If two up/down presses come less than this many milliseconds apart, the
     * start is queued with this delay instead of at once. Each press re-queues it, so a fast run
     * of presses plays only the last channel.
     */
    public static long keyContinuationDelay = 200L;
    private boolean switching = false;

    private LiveDataManager dataManager;
    private LivePlayer playCallback;
    private Context context;

    /**
     * typeIndex, subIndex and programIndex are working copies. Up/down loads them from the data
     * manager's current position, moves them to the target and saves them. checkNumChannel fills
     * them from the digital fields.
     */
    public int typeIndex = 0;
    public int subIndex = 0;
    public int programIndex = 0;
    /**
     * Copied from the struct on each startPlay. Blank or "0" means live playback, and any other
     * value means timeshift.
     */
    private String timeshiftTime = "0";
    /**
     * -1 means no channel has started yet, so the first startPlay always takes the channel-change
     * path.
     */
    private int lastPid = -1;

    private ConnectionInfo lastStruct;
    /**
     * The struct for the saved position, re-read after each save. checkNumChannel, selectUrl,
     * exitTimeshift, switchTimeshiftUrl and the handler's message 2 read it without loading it
     * themselves.
     */
    private ConnectionInfo currentStruct;
    /**
     * Reset to 0 whenever startPlay sees a new channel number.
     */
    public int selectedIndex = 0;

    private ArrayList<String> urlList = new ArrayList<>();
    /**
     * Live source index used by startPlay. It is 0 or firstUrlIndex on a channel change, and the
     * struct's url index otherwise.
     */
    private int curUrlIndex = 0;

    /**
     * digitalTypeIndex, digitalSubIndex and digitalProgramIndex hold checkDigitalKey's result,
     * with -1 meaning no match. checkNumChannel acts on them, so it must run after
     * checkDigitalKey.
     */
    private int digitalTypeIndex = -1;
    private int digitalSubIndex = -1;
    private int digitalProgramIndex = -1;

    /**
     * Most timeshift URLs passed together on the first timeshift attempt of a channel.
     */
    public int timeshiftCount = 7;

    /**
     * Source index the current channel started on. changeUrl treats coming back to it as having
     * tried every source.
     */
    private int firstUrlIndex = 0;

    /**
     * Struct url index at the most recent start, or -1 right after a channel change.
     */
    public int lastUrlIndex = -1;

    /**
     * 0 means the first timeshift attempt, which passes several URLs. A value n above 0 makes
     * startPlay play only the timeshift URL at n - 1. switchTimeshiftUrl advances it, and a
     * channel change resets it to 0.
     */
    private int timeshiftUrlIndex = 0;

    private String firstUrl = "";

    /**
     * Time of the previous and current up/down press in milliseconds, compared against
     * keyContinuationDelay.
     */
    private long lastKeyUpOrDownTime = 0L;
    private long keyUpOrDownTime = 0L;

    /**
     * Category name and its channel list for the current type index, refreshed on each up/down
     * press.
     */
    private String catType;
    private ArrayList<ConnectionInfo> channelList;

    /**
     * messageHandler is built with the no-argument Handler constructor during field
     * initialisation. It therefore binds to the Looper of the thread running this constructor, and
     * startPlay and replay later run on that thread.
     */
    public LivePlayer2(Context context, LivePlayer playCallback, LiveDataManager dataManager) {
        this.context = context;
        this.playCallback = playCallback;
        this.dataManager = dataManager;
    }

    /**
     * Any start already pending is replaced, so the last caller's delay wins. A delay of 0 still
     * goes through the handler, so startPlay runs later on the handler's thread, never inline.
     */
    public void schedulePlay(long time) {
        Logger.logVerbose("playFunction", "playFunctionplayChannel ==> PLAY_URL ");
        if (messageHandler.hasMessages(0)) {
            messageHandler.removeMessages(0);
        }
        messageHandler.sendEmptyMessageDelayed(0, time);
    }


    /**
     * A negative type or program index returns after only cancelling the pending start. subIndex
     * is not checked, since favourites use -1 there. A null struct is only logged and leaves the
     * saved position unchanged. Exceptions are printed and swallowed.
     */
    public void playChannel(int typeIndex, int subIndex, int programIndex, String timeshiftTime, long timeshiftPosition) {
        try {
            if (messageHandler.hasMessages(0)) {
                messageHandler.removeMessages(0);
            }
            if (typeIndex < 0 || programIndex < 0) {
                return;
            }
            // The lookup uses the requested values before they are saved, so the position is only
            // stored once a struct for it exists.
            currentStruct = dataManager.getChannelStructSaved(typeIndex, subIndex, programIndex, timeshiftTime, timeshiftPosition);
            if (currentStruct != null) {
                Logger.logVerbose("PPSS", "==============PPSS EnterLive saveAndget 574 playChannelStruct return last struct " + currentStruct.getChannelId() + " * " + currentStruct.getChannelId() + " * " + currentStruct.getTypeIndex() + " * " + currentStruct.getProgramIndex() + " * " + currentStruct.getUrls().size());
                dataManager.saveChannelPosition(typeIndex, subIndex, programIndex, timeshiftTime, timeshiftPosition);
                // The channel info banner is shown only for live playback, not when the call
                // starts a timeshift.
                if (StringUtils.isBlank(timeshiftTime) || timeshiftTime.equals("0")) {
                    MainActivity.getInstance().showChannelInfo(3, currentStruct, dataManager.channelBuffer);
                }
                Logger.logVerbose("PPSS", "==============PPSS EnterLive saveAndget 574 playChannelStruct playChannel");
                schedulePlay(0L);
                // The playtime event is recorded when the start is queued, not when playback
                // actually begins.
                PlaytimeTracker.recordEvent(context, currentStruct.getChannelId());
                return;
            }
            Logger.logVerbose("PPSS", "==============PPSS EnterLive saveAndget 574 playChannelStruct  mStruct == null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playTimeshift(long timeshiftPosition, String timeshiftTime) {
        try {
            if (messageHandler.hasMessages(0)) {
                messageHandler.removeMessages(0);
            }
            // timeshiftTime is saved in the timeshift-time slot of the current channel. A blank time or
            // a negative position leaves the saved state untouched.
            if (!StringUtils.isBlank(timeshiftTime) && timeshiftPosition >= 0) {
                dataManager.saveChannelPosition(dataManager.getCurTypeIndex(), dataManager.getCurProvinceIndex(), dataManager.getCurProgramIndex(), timeshiftTime, timeshiftPosition);
                // This reads back through the data manager's saved time and position rather than
                // the arguments, so currentStruct matches what startPlay will load.
                currentStruct = dataManager.getChannelStructSaved(dataManager.getCurTypeIndex(), dataManager.getCurProvinceIndex(), dataManager.getCurProgramIndex(), dataManager.getTimeshiftTime(), dataManager.getTimeshiftPosition());
                schedulePlay(0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next channel. Outside type 0 it goes by sequence number across all categories;
     * inside type 0, the favourites list, it goes by index. The result is saved as live (time "0",
     * position 0) and queued with key debouncing. Without categories or channelsByCat nothing
     * happens. Any exception, such as an out-of-range type index or a null struct, is printed and
     * leaves the saved position as it was.
     */
    public void upChannel() {
        switching = true;
        try {
            if (messageHandler.hasMessages(0)) {
                messageHandler.removeMessages(0);
            }
            typeIndex = dataManager.getCurTypeIndex();
            subIndex = dataManager.getCurProvinceIndex();
            programIndex = dataManager.getCurProgramIndex();
            Logger.logVerbose("playFunction", "UpAndDownChannel upChannel 90===>programInfoList =" + typeIndex + " curProgramIndex = " + programIndex + "  ");
            if (dataManager.categories != null && dataManager.categories.size() > 0 && dataManager.channelsByCat != null) {
                // The data manager's type index is used directly as a position in categories. An
                // out-of-range value throws and is caught below.
                catType = dataManager.categories.get(typeIndex).getName();
                Logger.logVerbose("playFunction", "UpAndDownChannel upChannel 90===>mTheCatType =" + catType);
                channelList = dataManager.channelsByCat.get(catType);
                boolean isAdd = true;
                if (!StringUtils.isBlank(catType) && catType.equals(LiveDataConfig.getInstance().favoriteText)) {
                    Logger.logVerbose("playFunction", "UpAndDownChannel upChannel 90===>mTheChannelList.size() =" + channelList.size());
                    // A favourites category holding exactly one channel has nowhere to step. It
                    // shows the favOnly toast and saves nothing.
                    if (channelList.size() > 0 && channelList.size() == 1) {
                        MainActivity.getInstance().liveShowView.showToast(LiveDataConfig.getInstance().favOnly);
                        isAdd = false;
                    }
                }
                if (isAdd) {

                    // Type 0 is handled as the favourites list. Every other type steps through
                    // channelById, which is keyed by sequence number.
                    if (dataManager.channelById != null && dataManager.channelById.size() > 0 && typeIndex != 0) {
                        currentStruct = dataManager.getChannelStructSaved(dataManager.getCurTypeIndex(), dataManager.getCurProvinceIndex(), dataManager.getCurProgramIndex(), dataManager.getTimeshiftTime(), dataManager.getTimeshiftPosition());
                        Logger.logVerbose("PPSS", "============== UpAndDownChannel upChannel mStruct " + typeIndex + " * " + programIndex);
                        Logger.logVerbose("PPSS", "============== UpAndDownChannel upChannel mStruct " + currentStruct.getChannelId() + " * " + currentStruct.getEpgId() + " * " + currentStruct.getChannelId() + " * " + currentStruct.getTypeIndex() + " * " + currentStruct.getProgramIndex());
                        int the_num = currentStruct.getSequenceNumber();
                        Logger.logVerbose("info", "WWQQQ :UpAndDownChannel upChannel  the_num=" + the_num + " * total_num" + dataManager.channelCount);
                        the_num = the_num + 1;
                        // dataManager.channelCount is the highest sequence number, so the
                        // step wraps: with 50 channels, sequence 50 becomes 1.
                        if (the_num > dataManager.channelCount) {
                            the_num = 1;
                        }
                        Logger.logVerbose("info", "WWQQQ :UpAndDownChannel upChannel 153 the_num=" + the_num);
                        // If no channel has the stepped number, the indices keep the current
                        // channel, which is then saved again and restarted.
                        ConnectionInfo m = dataManager.channelById.get(the_num);
                        if (m != null) {
                            typeIndex = m.getOriginTypeIndex();
                            subIndex = m.getOriginProvinceIndex();
                            programIndex = m.getOriginProgramIndex();
                            Logger.logVerbose("info", "WWQQQ :UpAndDownChannel upChannel name:" + m.getChannelId() + " * " + m.getChannelId() + " * " + m.getSequenceNumber() + "  curTypeIndex=" + typeIndex + " curProgramIndex:" + programIndex);
                        }
                    } else if (typeIndex == 0 && channelList != null) {//fav
                        // Favourites wrap at the end. With 5 favourites, index 4 becomes 0 and
                        // subIndex becomes -1. Otherwise subIndex keeps the data manager's value.
                        programIndex++;
                        if (programIndex >= channelList.size()) {
                            programIndex = 0;
                            subIndex = -1;
                        }
                    }

                    // Saving time "0" and position 0 means a channel change always leaves
                    // timeshift and starts live.
                    dataManager.saveChannelPosition(typeIndex, subIndex, programIndex, "0", 0L);
                    currentStruct = dataManager.getChannelStructSaved(dataManager.getCurTypeIndex(), dataManager.getCurProvinceIndex(), dataManager.getCurProgramIndex(), dataManager.getTimeshiftTime(), dataManager.getTimeshiftPosition());
                    Logger.logVerbose("playFunction", "playFunction" + "   " + "upChannel" + "   "+"");

                    this.keyUpOrDownTime = System.currentTimeMillis();
                    Logger.logVerbose("PPSS", "============== UpAndDownChannel upChannel playChannel theKeyUpOrDownTime - lastKeyUpOrDownTime:" + (this.keyUpOrDownTime - this.lastKeyUpOrDownTime));
                    // Trace with a 200 ms delay: the first press ever compares against time 0, so
                    // it starts at once. A press 150 ms after the previous one queues the start
                    // 200 ms later, replacing any start still pending.
                    if (this.keyUpOrDownTime - this.lastKeyUpOrDownTime < keyContinuationDelay) {
                        Logger.logVerbose("PPSS", "============== UpAndDownChannel upChannel playChannel KEY_CONTINUATION_DELAY");
                        schedulePlay(keyContinuationDelay);
                    } else {
                        Logger.logVerbose("PPSS", "============== UpAndDownChannel upChannel playChannel 0");
                        schedulePlay(0L);
                    }
                    this.lastKeyUpOrDownTime = this.keyUpOrDownTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switching = false;
    }

    /**
     * Mirrors upChannel in the opposite direction. The favourites-only check, the live save, the
     * debounce and the exception handling are the same.
     */
    public void downChannel() {
        switching = true;
        try {
            if (messageHandler.hasMessages(0)) {
                messageHandler.removeMessages(0);
            }
            subIndex = dataManager.getCurProvinceIndex();
            typeIndex = dataManager.getCurTypeIndex();
            programIndex = dataManager.getCurProgramIndex();
            Logger.logVerbose("playFunction", "UpAndDownChannel downChannel 90===>programInfoList =" + typeIndex + " curProgramIndex = " + programIndex + "  ");
            if (dataManager.categories != null && dataManager.categories.size() > 0 && dataManager.channelsByCat != null) {
                catType = dataManager.categories.get(typeIndex).getName();
                Logger.logVerbose("playFunction", "UpAndDownChannel upChannel 90===>mTheCatType =" + catType);
                // channelList is read even when catType is not the favourites text. Only the
                // type-0 branch below uses it.
                channelList = dataManager.channelsByCat.get(catType);
                boolean isAdd = true;
                if (!StringUtils.isBlank(catType) && catType.equals(LiveDataConfig.getInstance().favoriteText)) {
                    if (channelList.size() > 0 && channelList.size() == 1) {
                        MainActivity.getInstance().liveShowView.showToast(LiveDataConfig.getInstance().favOnly);
                        isAdd = false;
                    }
                }
                if (isAdd) {
                    if (dataManager.channelById != null && dataManager.channelById.size() > 0 && typeIndex != 0) {
                        currentStruct = dataManager.getChannelStructSaved(dataManager.getCurTypeIndex(), dataManager.getCurProvinceIndex(), dataManager.getCurProgramIndex(), dataManager.getTimeshiftTime(), dataManager.getTimeshiftPosition());
                        int the_num = currentStruct.getSequenceNumber();
                        Logger.logVerbose("info", "WWQQQ :UpAndDownChannel downChannel 219 the_num=" + the_num);
                        the_num = the_num - 1;
                        // Stepping down from sequence 1 wraps to dataManager.channelCount, the
                        // highest number used by upChannel.
                        if (the_num <= 0) {
                            the_num = dataManager.channelCount;
                        }
                        Logger.logVerbose("info", "WWQQQ :UpAndDownChannel downChannel 225 the_num =" + the_num);
                        ConnectionInfo m = dataManager.channelById.get(the_num);
                        if (m != null) {
                            typeIndex = m.getOriginTypeIndex();
                            subIndex = m.getOriginProvinceIndex();
                            programIndex = m.getOriginProgramIndex();
                            Logger.logVerbose("info", "WWQQQ :UpAndDownChannel downChannel  curTypeIndex=" + typeIndex + " curProgramIndex:" + programIndex);
                        }
                    } else if (typeIndex == 0 && channelList != null) {//fav
                        // Favourites wrap at the start. With 5 favourites, index 0 becomes 4 and
                        // subIndex becomes -1.
                        programIndex--;
                        if (programIndex < 0) {
                            programIndex = channelList.size() - 1;
                            subIndex = -1;
                        }
                    }

                    dataManager.saveChannelPosition(typeIndex, subIndex, programIndex, "0", 0L);
                    currentStruct = dataManager.getChannelStructSaved(dataManager.getCurTypeIndex(), dataManager.getCurProvinceIndex(), dataManager.getCurProgramIndex(), dataManager.getTimeshiftTime(), dataManager.getTimeshiftPosition());
                    Logger.logVerbose("PPSS", "============== UpAndDownChannel downChannel mStruct " + typeIndex + " * " + programIndex);
                    Logger.logVerbose("PPSS", "============== UpAndDownChannel downChannel mStruct " + currentStruct.getChannelId() + " * " + currentStruct.getEpgId() + " * " + currentStruct.getChannelId() + " * " + currentStruct.getTypeIndex() + " * " + currentStruct.getProgramIndex());

                    this.keyUpOrDownTime = System.currentTimeMillis();
                    Logger.logVerbose("PPSS", "============== UpAndDownChannel upChannel downChannel theKeyUpOrDownTime - lastKeyUpOrDownTime:" + (this.keyUpOrDownTime - this.lastKeyUpOrDownTime));
                    if (keyUpOrDownTime - lastKeyUpOrDownTime < keyContinuationDelay) {
                        Logger.logVerbose("PPSS", "============== UpAndDownChannel downChannel playChannel KEY_CONTINUATION_DELAY");
                        schedulePlay(keyContinuationDelay);
                    } else {
                        Logger.logVerbose("PPSS", "============== UpAndDownChannel downChannel playChannel 0");
                        schedulePlay(0L);
                    }
                    this.lastKeyUpOrDownTime = this.keyUpOrDownTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a typed channel number to a struct and never returns null. A number above 100000
     * returns a new struct with number 100001. A hit in favoriteById returns that stored struct
     * and records its origin indices for checkNumChannel. Otherwise a new struct carrying the
     * typed number is returned, with the type, sub and program digital indices all set to -1.
     */
    public ConnectionInfo checkDigitalKey(int channelNum) {
        ConnectionInfo struct = new ConnectionInfo();
        if (channelNum > 100000) {
            struct.setNum(100001);
            digitalTypeIndex = -1;
            digitalProgramIndex = -1;
        } else {
            digitalTypeIndex = -1;
            digitalProgramIndex = -1;

            // The typed number is the lookup key in favoriteById.
            ConnectionInfo m = dataManager.favoriteById.get(channelNum);
            if (m != null) {
                digitalTypeIndex = m.getOriginTypeIndex();
                digitalSubIndex = m.getOriginProvinceIndex();
                digitalProgramIndex = m.getOriginProgramIndex();
                Logger.logVerbose("info", "WWQQQ :checkDigitalKey  typeIndex=" + digitalTypeIndex + " programIndex:" + digitalProgramIndex + " Name:" + m.getChannelId() + " Epg_id:" + m.getEpgId() + " Num:" + m.getNum());
            }
            Logger.logVerbose("PPSS", "============== checkDigitalKey typeIndex:" + digitalTypeIndex + " programIndex:" + digitalProgramIndex);

            try {
                // The match counts only when both its type and program indices were found.
                if (digitalTypeIndex == -1 || digitalProgramIndex == -1) {
                    struct = new ConnectionInfo();
                    struct.setNum(channelNum);
                    digitalTypeIndex = -1;
                    digitalSubIndex = -1;
                    digitalProgramIndex = -1;
                } else {
                    return m;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logVerbose("PPSS", "============== checkDigitalKey Exception e:" + e);
            }
        }
        return struct;
    }

    /**
     * Switches to the channel found by the last checkDigitalKey and saves it as live. Nothing
     * happens when either digital index is -1. Exceptions are printed and swallowed.
     */
    public void checkNumChannel() {
        try {
            if (digitalTypeIndex != -1 && digitalProgramIndex != -1) {
                // The target's number is read through getChannelStruct, which does not save. A
                // null struct throws here and is caught, so playback is left untouched.
                int targetNum = dataManager.getChannelStruct(digitalTypeIndex, digitalSubIndex, digitalProgramIndex).getNum();
                int currentNum = -1;
                if (currentStruct != null) {
                    currentNum = currentStruct.getNum();
                }
                Logger.logVerbose("PPSS", "==== PPSS numChannel 126 targetNum：" + targetNum + " currentNum:" + currentNum);
                // Entering the number of the channel already playing does nothing. With no current
                // struct, currentNum stays -1 and the switch always happens.
                if (targetNum != currentNum) {
                    if (messageHandler.hasMessages(0)) {
                        messageHandler.removeMessages(0);
                    }
                    typeIndex = digitalTypeIndex;
                    subIndex = digitalSubIndex;
                    programIndex = digitalProgramIndex;

                    // The new channel is saved as live with position 0, so numeric entry also
                    // leaves timeshift.
                    dataManager.saveChannelPosition(typeIndex, subIndex, programIndex, "0", 0L);
                    currentStruct = dataManager.getChannelStructSaved(dataManager.getCurTypeIndex(), dataManager.getCurProvinceIndex(), dataManager.getCurProgramIndex(), dataManager.getTimeshiftTime(), dataManager.getTimeshiftPosition());
                    schedulePlay(0L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logVerbose("PPSS", "==== PPSS numChannel 126  e：" + e);
        }
    }

    /**
     * Restarts whatever position is saved. schedulePlay already clears the pending start, so the
     * check here only repeats that step.
     */
    public void restartPlay() {
        if (messageHandler.hasMessages(0)) {
            messageHandler.removeMessages(0);
        }
        schedulePlay(0L);
    }

    /**
     * An index at or beyond the current struct's URL count, or no current struct at all, moves to
     * the next channel instead. Negative indices are not checked here. For an unchanged channel,
     * startPlay takes curUrlIndex from the struct that this method re-reads.
     */
    public void selectUrl(int urlIndex) {
        if (this.currentStruct == null || this.currentStruct.getUrls().size() <= urlIndex) {
            upChannel();
        } else {
            if (messageHandler.hasMessages(0)) {
                messageHandler.removeMessages(0);
            }
            dataManager.selectUrl(urlIndex);
            currentStruct = dataManager.getChannelStructSaved(dataManager.getCurTypeIndex(), dataManager.getCurProvinceIndex(), dataManager.getCurProgramIndex(), dataManager.getTimeshiftTime(), dataManager.getTimeshiftPosition());
            schedulePlay(0L);
        }
    }

    /**
     * Does nothing while no struct is current. Otherwise it records the exit event before any
     * source switch.
     */
    public void exitTimeshift() {
        if (this.currentStruct != null) {
            PlaytimeTracker.recordExitEvent(context, this.currentStruct.getChannelId());
            // During live playback (time "0") only the live source rotates; during timeshift,
            // switchTimeshiftUrl tries the next timeshift source and queues its replay.
            if (!StringUtils.isBlank(this.currentStruct.getTimeshiftTime()) && this.currentStruct.getTimeshiftTime().equals("0")) {
                changeUrl();
            } else if (!switchTimeshiftUrl()) {
                // No timeshift source is left: posts the timeshift-unavailable notice and saves
                // time "0" with position 0 so the replay below starts live.
                if (this.messageHandler.hasMessages(0)) {
                    this.messageHandler.removeMessages(0);
                }
                Logger.logVerbose("PPSS", "============ 时移切源失败 ，返回直播");
                this.messageHandler.obtainMessage(2).sendToTarget();
                dataManager.saveChannelPosition(this.dataManager.getCurTypeIndex(), this.dataManager.getCurProvinceIndex(), this.dataManager.getCurProgramIndex(), "0", 0L);
                schedulePlay(0L);
            }
        }
    }

    /**
     * Thread id 1 is treated as the main thread, where replay runs directly. Any other thread
     * posts message 1 so replay runs on messageHandler's thread.
     */
    public void refreshOnMainThread() {
        if (Thread.currentThread().getId() == 1) {
            playCallback.replay();
        } else {
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Rotates the live source of the current channel. It returns false while the network is down
     * or after a caught exception, and true in every other case. The pending start is cancelled
     * only while connected.
     */
    public boolean changeUrl() {
        boolean ret = false;
        try {
            if (NetUtils.getInstance().isConnected()) {
                if (messageHandler.hasMessages(0)) {
                    messageHandler.removeMessages(0);
                }

                currentStruct = dataManager.getChannelStructSaved(dataManager.getCurTypeIndex(), dataManager.getCurProvinceIndex(), dataManager.getCurProgramIndex(), dataManager.getTimeshiftTime(), dataManager.getTimeshiftPosition());
                ArrayList urlInfos = currentStruct.getUrls();
                Logger.logVerbose("info", "PlayActivity:onChangeUrl onCachedListener urlInfos.size():" + urlInfos.size());
                if (urlInfos.size() > 1) {//有2个源以上才换台
                    // Trace with 3 URLs, firstUrlIndex 0 and current index 0: the next index is 1,
                    // which differs from firstUrlIndex, so 1 is stored and started. From index 2,
                    // the next is 3, which wraps to 0 and equals firstUrlIndex.
                    curUrlIndex = currentStruct.getUrlIndex() + 1;
                    Logger.logVerbose("playFunction", "playFunction===>348" + " =============== onCachedListener onLiveChangeUrl lastUrlIndex:" + lastUrlIndex + "  theCurUrlIndex:" + curUrlIndex);
                    MainActivity.getInstance().liveShowView.onStreamChanged(curUrlIndex);
                    // The struct is read again before the bounds check, and the wrap uses this
                    // fresh struct's URL count.
                    currentStruct = dataManager.getChannelStructSaved(dataManager.getCurTypeIndex(), dataManager.getCurProvinceIndex(), dataManager.getCurProgramIndex(), dataManager.getTimeshiftTime(), dataManager.getTimeshiftPosition());
                    if (curUrlIndex < 0 || curUrlIndex >= currentStruct.getUrls().size()) {
                        curUrlIndex = 0;
                    }
                    Logger.logVerbose("playFunction", "playFunction===>386" + " =============== onCachedListener onLiveChangeUrl   theCurUrlIndex:" + curUrlIndex);
                    // Coming back to the starting source counts as every source tried.
                    // onChangeType 1 then moves to the next channel, and any other value queues
                    // nothing but still returns true.
                    if (curUrlIndex == firstUrlIndex) {
                        if (LiveDataConfig.getInstance().onChangeType == 1) {
                            upChannel();
                        }
                        ret = true;
                    } else {
                        Logger.logVerbose("playFunction", "playFunction===>386" + " =============== onCachedListener onLiveChangeUrl   theCurUrlIndex:" + curUrlIndex);
                        currentStruct.setUrlIndex(curUrlIndex);
                        schedulePlay(0L);
                        ret = true;
                    }
                } else {
                    Logger.logVerbose("info", "PlayActivity:onChangeUrl onChangeUrl//无可用视频资源");
                    // With one URL or none there is nothing to rotate to. onChangeType 0 restarts
                    // source 0, and any other value queues nothing.
                    curUrlIndex = 0;
                    Logger.logVerbose("info", "PlayActivity:onChangeUrl return true curUrlIndex=" + curUrlIndex);
                    if (LiveDataConfig.getInstance().onChangeType == 0) {
                        MainActivity.getInstance().liveShowView.onStreamChanged(0);
                        schedulePlay(0L);
                    }
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Advances to the next single timeshift source and returns true only when one was queued. With
     * 3 timeshift URLs, successive calls set the index to 1 and 2, so startPlay plays URLs 0 and
     * 1. The next call reaches 3, resets to 0 and returns false. A down network or a null struct
     * returns false without changing the index.
     */
    public boolean switchTimeshiftUrl() {
        boolean ret = false;
        try {
            if (NetUtils.getInstance().isConnected()) {
                if (messageHandler.hasMessages(0)) {
                    messageHandler.removeMessages(0);
                }
                Logger.logVerbose("PPSS", "============ 时移切源 timeshiftUrlIndex:" + timeshiftUrlIndex);
                if (currentStruct == null) {
                    Logger.logVerbose("PPSS", "============ 时移切源 mStruct == null");
                } else {
                    Logger.logVerbose("PPSS", "============ 时移切源 size:" + currentStruct.getTimeshiftUrls().size());
                    timeshiftUrlIndex++;
                    if (timeshiftUrlIndex >= currentStruct.getTimeshiftUrls().size()) {
                        timeshiftUrlIndex = 0;
                        Logger.logVerbose("PPSS", "============ 时移切源 timeshiftUrlIndex:" + timeshiftUrlIndex);
                    } else {
                        schedulePlay(0L);
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logVerbose("PPSS", "============ 时移切源 Exception e:" + e);
        }
        return ret;
    }


    /**
     * Only drops a queued start. Playback already running is not touched.
     */
    public void cancelPlay() {
        if (messageHandler.hasMessages(0)) {
            messageHandler.removeMessages(0);
        }
    }

    /**
     * Runs from message 0. It re-reads the saved struct, publishes it to SysApplication, chooses
     * the URLs, and hands them with the struct's time and position to the callback. A null struct
     * is only logged.
     */
    public void startPlay() {
        ArrayList urlInfos;
        String timeshiftUrl;
        this.lastStruct = dataManager.lastInfoChannel;
        this.currentStruct = this.dataManager.getChannelStructSaved(
                this.dataManager.getCurTypeIndex(),
                this.dataManager.getCurProvinceIndex(),
                this.dataManager.getCurProgramIndex(),
                this.dataManager.getTimeshiftTime(),
                this.dataManager.getTimeshiftPosition()
        );
        SysApplication.getInstance().mCurrentStruct = this.currentStruct;
        if (this.currentStruct != null) {
            urlInfos = new ArrayList();
            // A struct with a negative type index is not played. The start is retried every 200 ms
            // until the index is valid or a newer request replaces the message.
            if (this.currentStruct.getTypeIndex() < 0) {
                Logger.logVerbose("info", "WWQQQ 891 EnterLive PlayActivity:mHandler:PLAY_URL Delayed 200");
                this.messageHandler.sendEmptyMessageDelayed(0, 200L);
            } else {
                try {
                    Logger.logInfo("PPSS", "== EnterLive onCachedListener " + this.currentStruct.getSequenceNumber() + "  " + this.currentStruct.getNum() + "  " + this.currentStruct.getEpgId() + "  " + this.currentStruct.getUrls().size() + " " + this.curUrlIndex);
                    Logger.logInfo("playFunction", " last_pid =  " + lastPid);

                    Logger.logInfo("info", "VideoView:mErrorListener last_pid:" + this.lastPid + "  mStruct.getNum():" + this.currentStruct.getNum());
                    // Channel changes are detected by the struct's number, not its sequence
                    // number. Since lastPid starts at -1, the first start and each new number
                    // reset the source state below.
                    if (this.lastPid != this.currentStruct.getNum()) {
                        this.lastPid = this.currentStruct.getNum();
                        this.lastUrlIndex = -1;
                        this.timeshiftUrlIndex = 0;
                        this.selectedIndex = 0;
                        this.firstUrlIndex = -1;
                        this.curUrlIndex = 0;
                        // The preference key is the EPG id followed by "_url". It is cleared when
                        // the remembered URL is not in the channel's list.
                        String kk = this.currentStruct.getEpgId() + "_url";
                        Logger.logVerbose("info", "== onCachedListener first_url getEpg_id:" + this.currentStruct.getEpgId() + "_url" + " url:" + this.firstUrl);
                        // A blank firstUrl or a missing URL list makes the channel start on source
                        // 0.
                        if (StringUtils.isBlank(this.firstUrl) || this.currentStruct.getUrls() == null) {
                            this.firstUrlIndex = this.curUrlIndex;
                        } else {
                            // The first URL equal to firstUrl wins. When none matches,
                            // firstUrlIndex stays -1 and the check below falls back to source 0.
                            for (int i = 0; i < this.currentStruct.getUrls().size(); i++) {
                                Logger.logVerbose("info", "== onCachedListener check url:" + this.currentStruct.getUrls().get(i));
                                if (!StringUtils.isBlank(this.currentStruct.getUrls().get(i)) && this.currentStruct.getUrls().get(i).equals(this.firstUrl)) {
                                    this.firstUrlIndex = i;
                                    Logger.logVerbose("info", "== onCachedListener check first_url_index:" + this.firstUrlIndex);
                                    break;
                                }
                            }
                            if (this.firstUrlIndex < 0 || this.firstUrlIndex >= this.currentStruct.getUrls().size()) {
                                PreferenceStore.getInstance().putString(kk, "");
                                this.firstUrlIndex = this.curUrlIndex;
                            } else {
                                this.curUrlIndex = this.firstUrlIndex;
                            }
                        }

                        // The video-view check only logs here and does not reset anything.
                        if (this.playCallback.videoView != null) {
                            Logger.logVerbose("info", "VideoView:mErrorListener onCachedListener 488 mPlay.videoView.onErrorCount = " + 0);
                        }
                        Logger.logVerbose("info", "VideoView:mErrorListener onCachedListener 529 set theCurUrlIndex:" + this.curUrlIndex);
                        //保存
                        LiveDataManager.getInstance().saveCurrentChannel();
                    } else {
                        // On the same channel, the struct's url index carries over the source
                        // chosen by changeUrl or selectUrl.
                        this.curUrlIndex = this.currentStruct.getUrlIndex();
                        Logger.logVerbose("info", "VideoView:mErrorListener onCachedListener 532 set theCurUrlIndex:" + this.curUrlIndex);
                    }
                    // The EPG is reported on every start, including source switches within one
                    // channel.
                    this.playCallback.reportEpg();
                    this.timeshiftTime = this.currentStruct.getTimeshiftTime();
                    Logger.debug("PPSS", "==  onCachedListener timeshiftTime:(" + timeshiftTime + ") theCurUrlIndex:" + this.curUrlIndex);
                    if (StringUtils.isBlank(this.timeshiftTime) || this.timeshiftTime.equals("0")) {
                        Logger.logVerbose("PPSS", "== onCachedListener 直播");
                        // An out-of-range index falls back to source 0. For example, index 5 with
                        // 3 URLs plays source 0.
                        if (this.curUrlIndex < 0 || this.curUrlIndex >= this.currentStruct.getUrls().size()) {
                            this.curUrlIndex = 0;
                        }
                        Logger.logVerbose("playFunction", " onCachedListener ==>450" + "  start play " + "  theCurUrlIndex = " + "  " + this.curUrlIndex + "");
                        // With an empty URL list even index 0 fails this test, so the callback
                        // receives an empty list.
                        if (this.curUrlIndex < this.currentStruct.getUrls().size()) {
                            dataManager.selectUrl(this.curUrlIndex);
                            urlInfos.add(this.currentStruct.getUrls().get(this.curUrlIndex));
                        }
                    } else {
                        Logger.logVerbose("PPSS", "== onCachedListener 时移");
                        if (this.currentStruct.getTimeshiftUrls() != null && !this.currentStruct.getTimeshiftUrls().isEmpty()) {
                            // First attempt: below timeshiftCount every URL is added, blanks
                            // included. At or above it, only the first timeshiftCount entries are
                            // read and blank ones are skipped, so 10 URLs with a count of 7 pass
                            // at most 7.
                            if (this.timeshiftUrlIndex == 0) {
                                if (this.currentStruct.getTimeshiftUrls().size() < this.timeshiftCount) {
                                    urlInfos.addAll(this.currentStruct.getTimeshiftUrls());
                                } else {
                                    for (int i = 0; i < this.timeshiftCount; i++) {
                                        timeshiftUrl = this.currentStruct.getTimeshiftUrls().get(i);
                                        if (!StringUtils.isBlank(timeshiftUrl)) {
                                            urlInfos.add(timeshiftUrl);
                                        }
                                    }
                                }
                            } else {
                                // Index n plays timeshift URL n - 1. An index above the list size
                                // falls back to the first URL and resets the index to 0.
                                if (this.timeshiftUrlIndex < 0 || this.timeshiftUrlIndex > this.currentStruct.getTimeshiftUrls().size()) {
                                    this.timeshiftUrlIndex = 0;
                                    urlInfos.add(this.currentStruct.getTimeshiftUrls().get(0));
                                } else {
                                    urlInfos.add(this.currentStruct.getTimeshiftUrls().get(this.timeshiftUrlIndex - 1));
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Logger.logVerbose("info", "== onCachedListener PPSS Exception e:" + e2);
                }
                Logger.logVerbose("info", "== onCachedListener PPSS 2284 Best End");
                // This part also runs after a caught exception above, so the view and the callback
                // are updated with whatever URLs were collected.
                MainActivity.getInstance().liveShowView.onStreamChanged(this.currentStruct.getUrlIndex());
                this.lastUrlIndex = this.currentStruct.getUrlIndex();
                this.playCallback.playChannel(urlInfos, this.currentStruct, this.currentStruct.getTimeshiftTime(), this.currentStruct.getTimeshiftPosition());
            }
        } else {
            Logger.logVerbose("info", "EnterLive startPlay()  == mStruct == null");
        }
    }

    public void notifyTimeshiftUnavailable() {
        // Posts message 2 so the notice and channel info are shown on messageHandler's thread.
        this.messageHandler.obtainMessage(2).sendToTarget();
    }

    // 0: start playing, 1: refresh the player, 2: timeshift resources unavailable
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startPlay();
                    break;
                case 1:
                    playCallback.replay();
                    break;
                case 2:
                    // The notice text comes from the activity's string resources, and
                    // showChannelInfo receives the current struct as both arguments.
                    MainActivity.getInstance().liveShowView.showToast(MainActivity.getInstance().getString(R.string.unavailable_timeshiftresources));
                    MainActivity.getInstance().showChannelInfo(1, currentStruct, currentStruct);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


}
