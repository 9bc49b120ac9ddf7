/*
 * Drives live-TV playback on a DemoQSVideoView placed inside a host container, and hands channel
 * navigation to a LivePlayer2 helper. attachTo must run first: it creates the source resolver and
 * the helper, and prepare then builds the view. A channel play cancels any pending timer and
 * queues the URL list on a Timer for the resolver. The resolver's callback posts back onto the
 * view, updates the shared MainActivity and LiveDataManager state, and starts the decoded stream.
 * State is shared through static AppConfig flags, the static instance and cache, and public timing
 * fields.
 */
package com.calrovio.live_play;

import android.content.Context;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrovio.live.MainActivity;
import com.calrovio.live.SysApplication;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.model.ServerConfig;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.live_play.control.PlayerControl;
import com.calrovio.live_play.control.error.PlayErrorListener;
import com.calrovio.live_play.control.listener.SourceListener;
import com.calrovio.live_play.control.listener.SourceLoader;
import com.calrovio.live_play.source.PlaySourceResolver;
import com.calrovio.model.FlagHolder;
import com.calrovio.security.PlaytimeTracker;
import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;
import com.calrovio.util.NetTimeUtils;
import com.calrovio.util.StringUtils;
import com.logging.debug.DebugLog;
import com.daldatia.core.Media;
import com.google.gson.Gson;
import com.meidia.h.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.song.videoplayer.DemoQSVideoView;
import org.song.videoplayer.PlayListener;

public class LivePlayer implements PlayerControl {

    private Context context;

    private PlayListener listener;
    /**
     * Static, so it holds whichever player called attachTo most recently.
     */
    private static LivePlayer instance;

    public DemoQSVideoView videoView;
    /**
     * The host layout. prepare and replay call removeAllViews on it, so anything else placed in it
     * is dropped.
     */
    private ViewGroup container;

    /**
     * Created in attachTo. Most navigation and play methods call it without a null check, so they
     * throw NullPointerException if called before attachTo.
     */
    public LivePlayer2 playFunction;

    private SourceLoader sourceLoader;
    private ConnectionInfo pendingChannel;

    /**
     * Filled by resolveRealUrl from a header= query item and passed to setUp. It is reset to null
     * on every resolve, so a URL without headers does not reuse the previous ones.
     */
    private Map<String, String> headers;
    private ConnectionInfo currentChannel;
    private boolean firstStart = true;
    /**
     * The latest resolved source, written in onSourceLoaded before the posted Runnable runs.
     * onSourcePrepared and startPlay both read it from this field.
     */
    private ServerConfig realSource;
    /**
     * scheduleSource replaces this with a new Timer on each call. playChannel calls cancelTimer
     * first, so the earlier Timer is cancelled rather than left running.
     */
    public Timer timer;
    /**
     * Static and shared by every instance. It is created in attachTo only when cacheMode is 1, and
     * detectMediaType checks it for null.
     */
    public static Cache cache;

    public LivePlayer() {
    }

    public LivePlayer(PlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void attachTo(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;

        // instance is static, so this attach replaces any earlier player held there.
        instance = this;

        // The resolver reports back through sourceCallback, which uses videoView, so prepare must
        // have built the view before any source resolves.
        sourceLoader = new PlaySourceResolver(this.context, sourceCallback);
        playFunction = new LivePlayer2(this.context, this, LiveDataManager.getInstance());

        // cacheMode is read only at this point, so its value at attach time decides whether the
        // cache is created and the native init runs.
        if (cacheMode == 1) {
            cache = new Cache(context);
            Media.nativeInit3();
        }
    }

    @Override
    public void prepare() {
        // The view is built only once. replay clears videoView to force a rebuild.
        if (videoView == null) {
            // Clears the container so the new video view is its only child.
            container.removeAllViews();

            videoView = new DemoQSVideoView(context);
            videoView.setPlayListener(listener);
            container.addView(videoView);
            container.setVisibility(View.VISIBLE);

            prepareView();
        }
    }

    private void prepareView() {

    }

    @Override
    public void playChannel(int typeIndex, int provinceIndex, int programIndex, String timeshiftTime, long timeshiftPosition) {
        playFunction.playChannel(typeIndex, provinceIndex, programIndex, timeshiftTime, timeshiftPosition);
    }

    /**
     * Used when the URL list is already chosen. It records the channel as current, then hands the
     * list to the resolver on a Timer thread instead of the caller's thread.
     */
    public void playChannel(ArrayList<String> urls, ConnectionInfo channel, String timeshift, long time) {
        try {
            cancelTimer();
            currentChannel = channel;

            // Needs prepare() to have run: the resolved source is played on that view. A null
            // channel lands in the catch below.
            scheduleSource(urls, channel.getEpgId(), channel.getNum(), timeshift, time);
            DebugLog.print("playChannel: EPG_ID=" + channel.getEpgId() + ", NAME=" + channel.getChannelId() + ", JDPCornerON=" +
                LiveDataConfig.getInstance().cornerAdOn);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void startPlayChannel() {
        // The flag is set before scheduling, so replay takes its rebuild branch.
        AppConfig.isStartPlay = true;
        Logger.debug("PPSS", "==== PPSS startPlayChannel 126 playChannel");
        // Saves the position only for a positive forced number whose favorite has a positive origin type
        // index and a non-negative origin program index.
        if (MainActivity.getInstance().dataManager.getForceChannelNum() > 0) {
            ConnectionInfo channel =
                LiveDataManager.getInstance().favoriteById.get(MainActivity.getInstance().dataManager.getForceChannelNum());
            if (channel != null && channel.getOriginTypeIndex() > 0 && channel.getOriginProgramIndex() >= 0) {
                LiveDataManager.getInstance().saveChannelPosition(channel.getOriginTypeIndex(), channel.getOriginProvinceIndex(),
                    channel.getOriginProgramIndex(), "", 0L);
            }
            // Resets the forced number to -1, so the next start does not save the position again.
            MainActivity.getInstance().dataManager.setForceChannelNum(-1);
        }
        // Schedules the play with no delay.
        playFunction.schedulePlay(0L);
    }

    @Override
    public ConnectionInfo getCurrent() {
        return currentChannel;
    }

    /**
     * Nulls the field after cancelling, so a second call does nothing.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void upChannel() {
        // The direction flips with channelKeyReversed, and downChannel does the mirror of this.
        if (AppConfig.channelKeyReversed == 1) {
            playFunction.downChannel();
        } else {
            playFunction.upChannel();
        }
        Logger.debug("PPSS", "==== PPSS upChannel 158 playChannel");
    }

    @Override
    public void downChannel() {
        if (AppConfig.channelKeyReversed == 1) {
            Logger.debug("Play", "  mPlayFunction.upChannel();");
            playFunction.upChannel();
        } else {
            Logger.debug("Play", "  mPlayFunction.downChannel();");
            playFunction.downChannel();
        }
    }

    @Override
    public ConnectionInfo checkDigitalKey(int channelNum) {
        return playFunction.checkDigitalKey(channelNum);
    }

    @Override
    public void checkNumChannel() {
        playFunction.checkNumChannel();
    }

    @Override
    public void selectUrl(int urlIndex) {
        playFunction.selectUrl(urlIndex);
    }

    private int detectMediaType(String url) {
        if (url.contains("ijkcntv") && url.contains("url=")) {
            return 4;
        } else if (url.contains("ijkandroid") && url.contains("url=")) {
            return 2;
        } else if (url.startsWith("http://127")) {
            return 5;
        } else if (cacheMode == 1 && cache != null && !url.contains("unused_cache")
            && !url.contains("m3u8")
            && !url.contains("flv")) {
            if (url.contains("play?p2p_id")) {
                return 2;
            } else {
                return 2;
            }
        } else {
            return 2;
        }
    }

    /**
     * Returns the URL unchanged unless it contains "ijkcntv" or "ijkandroid" and a "?". In that
     * case the text after the first "?" is split on "&". A "url=" item is Base64-decoded into the
     * stream URL, and a "header=" item is Base64-decoded and parsed as JSON into headers. When
     * several items match, the later one overwrites the earlier.
     */
    private String resolveRealUrl(String url) {
        headers = null;
        String streamURL = url;
        if ((url.contains("ijkcntv") || url.contains("ijkandroid"))
            && url.toString().contains("?")) {
            String[] ps = url.toString().split("\\?");
            String[] items = ps[1].split("&");

            for (String item : items) {
                if (item.contains("url=")) {
                    // replace removes every "url=" in the item, not just the leading one.
                    // Base64.decode throws IllegalArgumentException on bad input, and nothing here
                    // catches it, so it propagates to startPlay.
                    streamURL = new String(Base64.decode(item.replace("url=", ""), Base64.DEFAULT));
                }
                if (item.contains("header=")) {
                    String header = new String(Base64.decode(item.replace("header=", ""), Base64.DEFAULT));
                    headers = new Gson().fromJson(header, new HashMap().getClass());
                }
            }
        }
        return streamURL;
    }

    @Override
    public void setVideoSize(int mode) {
        // A null videoView, or a missing MainActivity, throws into the catch below and leaves the
        // layout unchanged.
        try {
            int videoWidth = MainActivity.getInstance().screenWidth;
            int videoHeight = MainActivity.getInstance().screenHeight;
            DebugLog.print("setVideoSize: width:" + videoWidth + ", height:" + videoHeight + ", mode:" +
                mode);
            videoView.getWidth();
            videoView.getHeight();
            FrameLayout.LayoutParams params = null;
            switch (mode) {
                case 0:
                    // Mode 0 fits a 4:3 box inside the screen: a screen wider than 4:3 shrinks the
                    // width, otherwise the height shrinks. For 1920x1080, 1920*3=5760 >
                    // 1080*4=4320, so the width becomes 1080*4/3=1440, giving 1440x1080.
                    if (videoWidth * 3 > videoHeight * 4) {
                        videoWidth = videoHeight * 4 / 3;
                    } else {
                        videoHeight = videoWidth * 3 / 4;
                    }
                    params = new FrameLayout.LayoutParams(videoWidth, videoHeight);
                    params.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(params);
                    break;
                case 1:
                    // Mode 1 does the same for 16:9. For 1920x1080, 1920*9=17280 is not greater
                    // than 1080*16=17280, so the height is recomputed as 1920*9/16=1080 and the
                    // size stays 1920x1080.
                    if (videoWidth * 9 > videoHeight * 16) {
                        videoWidth = videoHeight * 16 / 9;
                    } else {
                        videoHeight = videoWidth * 9 / 16;
                    }
                    params = new FrameLayout.LayoutParams(videoWidth, videoHeight);
                    params.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(params);
                    break;
                // Mode 2 fills the container. Any other mode leaves the layout as it was.
                case 2:
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(params);
                    break;
                default:
                    break;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void replay() {
        Logger.debug("PPSS", "============= Configure.isStartPlay:" +
            AppConfig.isStartPlay);
        // replay releases and rebuilds the view only after a play has started. It then reapplies
        // the saved zoom mode (2, fill, when none is stored) and reschedules. Otherwise it does
        // nothing.
        if (AppConfig.isStartPlay) {
            if (videoView != null) {
                videoView.release();
            }
            // Clearing videoView is what makes prepare build a new view instead of returning
            // early.
            videoView = null;
            container.removeAllViews();

            prepare();

            Logger.logInfo("PPSS", "==== setVideoSize 245");
            setVideoSize(PreferenceStore.getInstance().getInt(AppConfig.zoomInfoKey, 2));

            if (NetUtils.getInstance().isConnected()) {
                Logger.debug("PPSS", "==== PPSS rePlay 256 playChannel");
                // Cancels any play already scheduled on the helper before scheduling a new one
                // with no delay. Without a network connection the view is still rebuilt, but
                // nothing is scheduled.
                playFunction.cancelPlay();
                playFunction.schedulePlay(0L);
            }
        } else {
            if (NetUtils.getInstance().isConnected()) {
            }
        }
    }

    @Override
    public void stopPlay() {
        // The selected index returns to 0 on every stop, whatever the flag.
        playFunction.selectedIndex = 0;
        if (AppConfig.isStartPlay) {
            Logger.debug("info", "============ onPause() isPause = true");
            // Needs videoView to exist: unlike releaseIfPlaying, this path has no null check.
            if (videoView.isPlaying()) {
                videoView.release();
            }
            Logger.debug("info", "============ uploadAdsChannelPlay onPause");
        }
    }


    @Override
    public void releaseIfPlaying() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.release();
            }
        }
    }

    @Override
    public void showControls() {
    }

    @Override
    public void start() {
        // Resumes only when a view exists and is not already playing.
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                videoView.play();
            }
        }
    }

    @Override
    public void releasePlayer() {
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void playTimeShift(long timeshiftPosition, String timeshiftTime) {
        if (playFunction != null) {
            playFunction.playTimeshift(timeshiftPosition, timeshiftTime);
        }
    }

    @Override
    public void exit() {
        // Playtime reporting runs first and any exception it throws is swallowed, so the view is
        // still released afterwards.
        try {
            reportEpg();
            PlaytimeTracker.logExit(context);
        } catch (Exception e1) {
        }
        Logger.debug("info", "PlayActivity:exit");
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public boolean isStartPlay() {
        return AppConfig.isStartPlay;
    }

    private void scheduleSource(final ArrayList<String> urls, final String epgId,
                                final int id, final String timeshift, final long time) {
        if (firstStart) {
            firstStart = false;
        }

        // Runs parseSource on the Timer's own thread after 1 ms. Exceptions from parseSource are
        // printed, not passed on, and results come back through sourceCallback.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                Logger.debug("info", "onCachedListener PPSS============ getRealPlaySource timeshiftTime:（" + timeshift + "） urls:" + urls.size());
                try {
                    sourceLoader.parseSource(context, id, epgId, urls, timeshift, time);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }, 1L);
    }

    private SourceListener sourceCallback = new SourceListener() {
        @Override
        public void onReady() {
            playFunction.notifyTimeshiftUnavailable();
        }

        @Override
        public void onSourceLoaded(final ServerConfig realSource, final int errorCode) {
            LivePlayer.this.realSource = realSource;
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLog.print("ProccessPlaySourceComplete: streamUrl:" + realSource.getStreamUrl() +
                        ", epgId:" + realSource.getEpgId());
                    SysApplication.getInstance().mRealUrlStruct = realSource;

                    // Publishes the channel and source to LiveDataManager and the show view, and
                    // clears the pending state, before the FlagHolder event is posted and the
                    // stream is set up.
                    onSourcePrepared();
                    // The event carries true when the resolved source has an image config ("#saleUrl" on its EPG id).
                    if (StringUtils.hasSaleUrl(realSource.getEpgId())) {
                        EventBus.getDefault().post(new FlagHolder(true));
                    } else {
                        EventBus.getDefault().post(new FlagHolder(false));
                    }

                    // Reads the field, not the captured parameter. If a newer onSourceLoaded has
                    // stored its source before this Runnable runs, that newer URL is the one
                    // started.
                    startPlay(LivePlayer.this.realSource.getStreamUrl());

                }
            }, 1L);
        }
    };

    private PlayErrorListener prepareCallback = new PlayErrorListener() {
        @Override
        public void onFail() {
            Logger.logInfo("PPSS", " EpgThread result OnPrepare");
            startTime = NetTimeUtils.getInstance().getCurrentTimeSeconds();
            LiveDataManager.getInstance().channelBuffer = currentChannel;
            MainActivity.getInstance().liveShowView.onVideoPrepared(realSource);
            MainActivity.getInstance().liveShowView.setUrlIndex(LiveDataManager.getInstance().getCurUrlIndex());

            DebugLog.print("OnPrepare: epgId:" + realSource.getEpgId() + ", url:" + realSource.getUrl());
            if (pendingTime > 0) {
                syncTime = System.currentTimeMillis();
                refreshSyncTime();
            }
            pendingChannel = null;
            pendingTime = 0;
            syncTime = 0;
        }
    };

    /**
     * Seconds from NetTimeUtils, set each time a source is prepared. reportEpg passes it to
     * PlaytimeTracker as the start of the watched span.
     */
    public long startTime;

    private void startPlay(String sourceURL) {
        String realURL = resolveRealUrl(sourceURL);
        DebugLog.print("startPlay: sourceURL:" + sourceURL);
        DebugLog.print("startPlay: realURL:" + realURL);
        // A decoded URL starting with "error" moves on to the next URL index instead of playing.
        // Otherwise the old stream is released before the new one is set up.
        if (realURL.startsWith("error")) {
            selectUrl(LiveDataManager.getInstance().getCurUrlIndex() + 1);
        } else {
            videoView.release();
            // The type is detected from the original URL, because the decoded one no longer
            // carries the ijkcntv or ijkandroid markers.
            int type = detectMediaType(sourceURL);
            DebugLog.print("startPlay: MediaType=" + type);
            videoView.setiMediaControl(type);

            videoView.setUp(realURL, headers);
            videoView.play();
        }
    }

    /**
     * Sets startTime, stores the current channel as LiveDataManager.channelBuffer for reportEpg,
     * and tells the show view which source and URL index are live.
     */
    private void onSourcePrepared() {
        startTime = NetTimeUtils.getInstance().getCurrentTimeSeconds();
        LiveDataManager.getInstance().channelBuffer = currentChannel;
        MainActivity.getInstance().liveShowView.onVideoPrepared(realSource);
        MainActivity.getInstance().liveShowView.setUrlIndex(LiveDataManager.getInstance().getCurUrlIndex());

        DebugLog.print("OnPrepare: epgId:" + realSource.getEpgId() + ", url:" + realSource.getUrl());
        // A positive pendingTime makes this read the clock into syncTime. Whichever branch runs,
        // pendingChannel, pendingTime and syncTime are all cleared at the end, so each prepared
        // source starts from empty values.
        if (pendingTime > 0) {
            syncTime = System.currentTimeMillis();
            refreshSyncTime();
        }
        pendingChannel = null;
        pendingTime = 0;
        syncTime = 0;
    }

    // Re-reads the clock a few times while it still reports a time before the fixed threshold
    private void refreshSyncTime() {
        if (syncTime < 1450656000000L) {
            int i;
            // Reads the clock at most three times and stops as soon as a reading passes the
            // threshold. Otherwise syncTime keeps the last reading.
            for (i = 0; i < 3; i++) {
                syncTime = System.currentTimeMillis();
                if (syncTime > 1450656000000L) {
                    return;
                }
            }
        }
    }

    /**
     * Public timing fields. pendingTime and syncTime return to 0 every time a source is prepared.
     */
    public long pendingTime = 0;
    public long syncTime = 0;
    public long lastTime = 0;
    public long lastCheckTime = 0;

    /**
     * Logs the time since startTime for the channel held in channelBuffer. Does nothing while
     * channelBuffer is null.
     */
    public void reportEpg() {
        if (LiveDataManager.getInstance().channelBuffer != null) {
            PlaytimeTracker.logElapsedTime(context, startTime, LiveDataManager.getInstance().channelBuffer.getChannelId());
        }
    }

    /**
     * Static and 1 by default. It is read in attachTo and detectMediaType, so it has to be changed
     * before attachTo to affect whether the cache is created.
     */
    public static int cacheMode = 1;
}
