/*
 * Draws a time shift overlay over the live player and turns remote key presses on its timeline
 * into playback requests sent to a TimeshiftCallback. Keys reach keyListener only while the canvas
 * view has focus. Left and right move the slider, key release schedules a delayed seek through the
 * Handler, and center pauses, resumes or returns to live. The Handler's messages 0 to 3 seek, tick
 * the pause clock, switch channel and hide the panel, and most actions cancel or restart them.
 * Player readiness comes back through onPrepare, which ends the preparing state and records the
 * slider position.
 */
package com.calrovio.live_show.timeshift;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.epg.model.EpgInfo;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_show.LiveShowPresenter;
import com.calrovio.security.TimeUtils;
import com.calrovio.util.Logger;
import com.calrovio.util.NetTimeUtils;

import java.util.ArrayList;

/**
 * Time shift view.
 */
public class TimeshiftPanel implements TimeshiftView {

    /**
     * Offset string handed to the callback; "0" is what resetTimeShiftParam writes and what
     * onPrepare treats as live, while a value starting with "-" is parsed as a number in
     * playOrPause.
     */
    private String timeShiftTime = "0";

    /**
     * Delays in milliseconds: 2 s from key release to the seek, 8 s of idle before auto-hide, 5 s
     * before hiding when time shift is unavailable.
     */
    private static long uiHideDelay = 2000;
    private static long idleHideDelay = 8000;
    private static long failHideDelay = 5000;

    /**
     * Cached from statusIcon's background in showLoading and set back to null in hideLoading, so a
     * non-null value means the loading animation is running.
     */
    private AnimationDrawable loadingAnimation;

    private LinearLayout centerLayout;
    private FrameLayout rootLayout;
    private FrameLayout timeshiftFrame;
    private LinearLayout dialogLayout;
    private ImageView statusIcon;
    private ImageView adsIcon;
    private TextView stopTimeText;
    private TextView timeshiftWordText;

    /**
     * Seconds spent paused, counted up by stopTimeMsg; reset to 0 on pause, on resume and in
     * exitPause.
     */
    private int stopSeconds = 0;
    /**
     * Slider position captured in onPrepare, compared on resume to tell whether the user moved the
     * slider while paused.
     */
    private int savedProgress = 0;
    private TimeshiftCanvasView canvasView;

    // Whether canvasView time adjusts.
    private boolean isPreparing;
    // Whether the player is paused.
    private boolean isPaused;

    // Whether canvasView time shift is turned on.
    private boolean timeShiftEnabled;

    /**
     * Set when a center press sends an immediate seek during preparing, so repeated presses send
     * only one; cleared by stopMsg, seekMsg and key release.
     */
    private boolean isSeekRequested;
    // Whether the limit hint is displayed.
    private boolean isLimitTipShown;

    private ViewGroup container;
    private Context context;

    /**
     * Guards the one-time setup in show2; hide clears it so the next show2 checks the channel
     * again.
     */
    private boolean isPanelShown;
    /**
     * Result of the latest tryStartTimeShift; when false the key listener ignores left, right and
     * center and back only hides.
     */
    private boolean canTimeShift;

    private String stoppedText;

    /**
     * Current network time in seconds, read in tryStartTimeShift and on resume, and copied into
     * the canvas view.
     */
    public long nowTime;

    private LiveShowPresenter presenter;

    private TimeshiftCallback callback;
    /**
     * Builds and attaches the views right away, so the container must be ready to take a child
     * when this runs.
     */
    public TimeshiftPanel(
            Context context, LiveShowPresenter presenter, ViewGroup container,
            TimeshiftCallback callback) {
        this.callback = callback;
        this.container = container;
        this.presenter = presenter;
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent and then given MATCH_PARENT frame params after adding, so
        // the overlay fills the container.
        View view = LayoutInflater.from(context).inflate(R.layout.timeshift_layout, null);
        container.addView(view);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        timeshiftFrame = (FrameLayout) view.findViewById(R.id.new_timeshift_frame);
        rootLayout = (FrameLayout) view.findViewById(R.id.fl_time_shift_root);
        canvasView = (TimeshiftCanvasView) view.findViewById(R.id.new_timeshift_canvas_view);
        dialogLayout = ((LinearLayout) view.findViewById(R.id.linear_ok_dialog));
        centerLayout = (LinearLayout) view.findViewById(R.id.new_timeshift_center);
        statusIcon = (ImageView) view.findViewById(R.id.new_timeshift_icon);
        adsIcon = (ImageView) view.findViewById(R.id.timeshift_ads_icon);
        stopTimeText = (TextView) view.findViewById(R.id.new_timeshift_stoptime);
        timeshiftWordText = (TextView) view.findViewById(R.id.timeshift_word);

        stoppedText = context.getResources().getString(R.string.stoped);

        canvasView.initData();
        // Keys are handled only on the canvas view, which is why every show path requests focus on
        // it.
        canvasView.setOnKeyListener(keyListener);
    }

    /**
     * The literal 3 is hideMsg, so each call restarts the 8 second auto-hide. Only the first call
     * after a hide checks whether the current channel can be time shifted.
     */
    @Override
    public void show2() {
        if (handler.hasMessages(3)) handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, idleHideDelay);

        if (!isPanelShown) {
            isPanelShown = true;
            timeshiftFrame.setVisibility(View.VISIBLE);

            canTimeShift = tryStartTimeShift(null);

            if (canTimeShift) {
                dialogLayout.setVisibility(View.GONE);
            } else {

                if (dialogLayout.getVisibility() == View.VISIBLE) {
                    dialogLayout.setVisibility(View.GONE);
                }
                if (handler.hasMessages(3)) handler.removeMessages(3);
                // Replaces the 8 second timer with the shorter failure delay so an unusable panel
                // goes away sooner.
                handler.sendEmptyMessageDelayed(3, failHideDelay);
            }
        }
        // Focus is requested on every call, even when already shown, so key presses keep reaching
        // keyListener.
        canvasView.requestFocus();
        canvasView.requestFocusFromTouch();
    }


    /**
     * Refresh the timeshift to set the appropriate property according to the starting point.
     */
    private void refreshTimeShift() {
        // Called after each slider step: it rewrites the time label, reloads the EPG for the
        // current channel and restarts the 8 second auto-hide.
        if (handler.hasMessages(3)) handler.removeMessages(3);
        canvasView.setTimeShiftTimeText(true);
        refreshEpgInfo(null);
        handler.sendEmptyMessageDelayed(3, idleHideDelay);
    }


    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    private static final int stopMsg = 0;
    private static final int stopTimeMsg = 1;// pause time
    private static final int seekMsg = 2;
    private static final int hideMsg = 3;
    /**
     * Created with the no-argument constructor, so its messages run on the looper of the thread
     * that built the panel; all view changes below depend on that being the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Delayed seek sent 2 s after the slider is released; it takes the canvas view's
                // offset and absolute time at the moment it runs, not when it was queued.
                case stopMsg:
                    showLoading();
                    if (handler.hasMessages(hideMsg)) handler.removeMessages(hideMsg);
                    canvasView.isTimeShifting = false;
                    isSeekRequested = false;
                    timeShiftTime = canvasView.getTimeShiftTime(); // get the canvasview time format
                    callback.seekTo(canvasView.getNowLongTime(), timeShiftTime);
                    break;
                case stopTimeMsg:
                    // The first field is whole minutes and the second is seconds: stopSeconds 75
                    // gives 75 / 60 = 1 and 75 % 60 = 15, shown as "01:15".
                    stopSeconds++;
                    int hour = stopSeconds / 60;
                    int min = stopSeconds % 60;

                    Logger.logInfo("TimeShiftView", " handler ====>CHANEG_STOPTIME   ====> hour = " + hour);
                    Logger.logInfo("TimeShiftView", " handler ====>CHANEG_STOPTIME   ====> min = " + min);
                    stopTimeText.setText(stoppedText + String.format("%02d", hour) + ":" + String.format("%02d", min));
                    if (handler.hasMessages(stopTimeMsg)) {
                        handler.removeMessages(stopTimeMsg);
                    }
                    // Re-queues itself each second until playOrPause, exitPause, key release or
                    // resetTimeShiftParam removes it; removing first keeps only one tick pending.
                    handler.sendEmptyMessageDelayed(stopTimeMsg, 1000);
                    break;
                // Sent right away by playTimeShift; the category and channel indices travel in the
                // message Bundle because a plain Message holds just two ints.
                case seekMsg:
                    Logger.logInfo("TimeShiftView", "TimeShiftView   FAST_SETUP_SEEK  ===> start ");
                    showLoading();
                    Bundle b = msg.getData();
                    int categoryListINdex = b.getInt("KEY_CATEGORY_INDEX");
                    int channelListIndex = b.getInt("KEY_CHANNEL_INDEX");
                    canvasView.isTimeShifting = false;
                    isSeekRequested = false;
                    timeShiftTime = canvasView.getTimeShiftTime();
                    Logger.logInfo("TimeShiftView", "TimeShiftView 92============> categoryIndex " + categoryListINdex + "  channelIndex = " + channelListIndex);
                    callback.switchChannel(categoryListINdex, channelListIndex, timeShiftTime, canvasView.getNowLongTime());
                    break;
                case hideMsg:
                    hide();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the channel's time shift URLs; only its emptiness is tested, and it keeps the previous
     * channel's list when no channel is found.
     */
    private ArrayList<String> channelNames = new ArrayList<String>();

    /**
     * Check whether the channel can be time shifted and refresh its EPG.
     */
    private boolean tryStartTimeShift(ConnectionInfo curChannelInfo) {
        boolean isSetDataSource = false;
        try {
            // Every check, whether it passes or fails, restarts the 8 second auto-hide.
            if (handler.hasMessages(hideMsg)) handler.removeMessages(hideMsg);
            handler.sendEmptyMessageDelayed(hideMsg, idleHideDelay);

            // The canvas view is given the same network time before any channel checks, so its
            // timeline matches nowTime.
            nowTime = NetTimeUtils.getInstance().getCurrentTimeSeconds();
            canvasView.setNowTime(nowTime);

            if (curChannelInfo == null) {
                Logger.logInfo("TimeShiftView", "TimeShiftView  209===>playTimeShift  ==>");
                curChannelInfo = presenter.getCurrentChannel();
            }
            if (curChannelInfo != null) {
                Logger.logInfo("TimeShiftView", "TimeShiftView  214===>playTimeShift  ==>infoJsonChannelStruct.get" + curChannelInfo.getProgramIndex());
                Logger.logInfo("TimeShiftView", "TimeShiftView  214===>playTimeShift  ==>" + curChannelInfo.getTypeIndex());
                Logger.logInfo("TimeShiftView", "TimeShiftView  214===>playTimeShift  ==>" + curChannelInfo.getEpgId());
                Logger.logInfo("TimeShiftView", "TimeShiftView  214===>playTimeShift  ==>" + curChannelInfo.getProvince());
                Logger.logInfo("TimeShiftView", "TimeShiftView  214===>playTimeShift  ==>" + curChannelInfo.getTimeshiftUrls());
                channelNames = curChannelInfo.getTimeshiftUrls();
            }
            // Time shift is possible only with a non-empty list and a network time past
            // TimeUtils.compareTime. If curChannelInfo stays null, the list from the previous
            // call is reused.
            if (channelNames == null || channelNames.size() <= 0 || nowTime <= TimeUtils.compareTime) {
                Logger.logInfo("TimeShiftView", "TimeShiftView  226===>playTimeShift  ==>");
                canvasView.hideTimeline();
                hideLoading();
                centerLayout.setVisibility(View.GONE);
            } else {
                Logger.logInfo("TimeShiftView", "TimeShiftView  220===>playTimeShift  ==>");
                canvasView.setTimeShiftTimeText(false);
                refreshEpgInfo(curChannelInfo);
                isSetDataSource = true;
            }
        } catch (Exception e) {

        }
        // Any exception from the steps above is swallowed and reported as false, so the panel acts
        // as if time shift were unavailable.
        return isSetDataSource;
    }

    @Override
    public void playTimeShift(int categoryListINdex, int channelListIndex, long timeStamp) {
        try {
            Logger.logInfo("TimeShiftView", "TimeShiftView  228===>playTimeShift  ==>");
            Logger.logInfo("TimeShiftView", "TimeShiftView  228===>playTimeShift  ==>categoryListIndex = " + categoryListINdex);
            Logger.logInfo("TimeShiftView", "TimeShiftView  228===>playTimeShift  ==>channelListIndex " + channelListIndex);
            // The channel the switch below plays (its first tag); tryStartTimeShift falls back to the
            // current one when it is null.
            ConnectionInfo curChannelInfo = LiveDataManager.getInstance().getChannelStruct(categoryListINdex, 0, channelListIndex);
            Logger.logInfo("TimeShiftView", "TimeShiftView  228===>playTimeShift  ==>");
            if (curChannelInfo != null) {
                Logger.logInfo("TimeShiftView", "TimeShiftView  248===>playTimeShift  ==>" + curChannelInfo.getEpgId());
                Logger.logInfo("TimeShiftView", "TimeShiftView  248===>playTimeShift  ==>" + curChannelInfo.getProvince());
                Logger.logInfo("TimeShiftView", "TimeShiftView  248===>playTimeShift  ==>" + curChannelInfo.getTimeshiftUrls());
            }

            // Places the slider at the requested moment: with maxProgress 7200, now minus
            // timeStamp 600 and startOffset 0, diff is 7200 - 600 + 0 = 6600. The slider must be
            // set before tryStartTimeShift, which then draws the timeline from it.
            long diff = canvasView.maxProgress - (int) (NetTimeUtils.getInstance().getCurrentTimeSeconds() - timeStamp) + canvasView.startOffset;
            canvasView.curProgress = (int) diff;
            timeshiftFrame.setVisibility(View.VISIBLE);
            canvasView.requestFocus();
            canvasView.requestFocusFromTouch();
            // Passing the looked-up channel checks that channel's own time shift URLs and EPG
            // instead of the one currently playing.
            canTimeShift = tryStartTimeShift(curChannelInfo);
            if (canTimeShift) {
                Logger.logInfo("TimeShiftView", "TimeShiftView  214===>playTimeShift  ==>canTimeShift " + canTimeShift);
                showLoading();
                dialogLayout.setVisibility(View.GONE);
                if (handler.hasMessages(seekMsg)) handler.removeMessages(seekMsg);
                Bundle b = new Bundle();
                b.putInt("KEY_CATEGORY_INDEX", categoryListINdex);
                b.putInt("KEY_CHANNEL_INDEX", channelListIndex);
                Message aMsg = Message.obtain();
                aMsg.setData(b);
                aMsg.what = seekMsg;
                Logger.logInfo("TimeShiftView", "TimeShiftView  285===>playTimeShift  ==>categoryListIndex = " + categoryListINdex);
                Logger.logInfo("TimeShiftView", "TimeShiftView  285===>playTimeShift  ==>channelListIndex " + channelListIndex);
                // Sent without delay, so the channel switch happens on the next pass of the looper
                // with the slider offset just computed.
                handler.sendMessage(aMsg);
            } else {
                Logger.logInfo("TimeShiftView", "TimeShiftView  266===>playTimeShift  ==>canTimeShift" + canTimeShift);
                if (dialogLayout.getVisibility() == View.VISIBLE) {
                    dialogLayout.setVisibility(View.GONE);
                }
                if (handler.hasMessages(hideMsg)) handler.removeMessages(hideMsg);
                // On failure no channel switch is requested and the panel closes after 5 s.
                handler.sendEmptyMessageDelayed(hideMsg, failHideDelay);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void hide() {
        // Hides the frame only; timers, pause state and offsets stay as they are, so showing again
        // resumes from the same state.
        if (timeshiftFrame.getVisibility() == View.VISIBLE) {
            timeshiftFrame.setVisibility(View.GONE);
        }
        isPanelShown = false;
    }

    @Override
    public boolean isShowing() {
        return timeshiftFrame.getVisibility() == View.VISIBLE;
    }

    @Override
    public void exitTimeShift() {
        Logger.logInfo("TimeShiftView", "TimeShiftView  exitTimeShift()");
        resetTimeShiftParam();
    }

    @Override
    public void playOrPause() {
        // Pausing can happen while the panel is hidden, so it is brought back with focus so the
        // pause display and keys work.
        if (timeshiftFrame.getVisibility() != View.VISIBLE) {
            timeshiftFrame.setVisibility(View.VISIBLE);
            canvasView.requestFocus();
            canvasView.requestFocusFromTouch();
        }

        Logger.logInfo("TimeShiftView", " playOrPause ==>isSetdatasourceTimeShift = " + isPreparing);
        if (isPreparing)  // Adjust timeline
        {
            if (!isSeekRequested) {
                // This stops repeated center presses from sending more than one seek while
                // preparing. The flag is cleared when stopMsg or seekMsg runs or the slider is
                // released again. The seek goes to the slider's new offset and replaces the
                // pending delayed one.
                isSeekRequested = true;
                if (handler.hasMessages(stopMsg)) handler.removeMessages(stopMsg);
                timeShiftTime = canvasView.getTimeShiftTime();
                callback.seekTo(canvasView.getNowLongTime(), timeShiftTime);
            }
        } else {
            Logger.logInfo("TimeShiftView", " playOrPause ==>isStopTimeShift = " + isPaused);
            if (isPaused) {
                Logger.logVerbose("TimeShiftView", "TimeShiftView========= third_party Pass stop");
                isPaused = false;
                if (handler.hasMessages(stopMsg)) handler.removeMessages(stopMsg);
                if (handler.hasMessages(stopTimeMsg)) handler.removeMessages(stopTimeMsg);
                // A pause of at most 2 seconds with the slider unchanged since onPrepare resumes
                // the player in place; anything longer or any slider move needs a fresh seek,
                // because live time kept running.
                if ((stopSeconds <= 2) && (canvasView.curProgress == savedProgress)) {
                    callback.onResume();
                    stopSeconds = 0;
                    stopTimeText.setText("");
                    if (centerLayout.getVisibility() == View.VISIBLE) centerLayout.setVisibility(View.GONE);
                    if (handler.hasMessages(seekMsg)) handler.removeMessages(seekMsg);
                    if (handler.hasMessages(stopMsg)) handler.removeMessages(stopMsg);
                    if (handler.hasMessages(hideMsg)) handler.removeMessages(hideMsg);
                    handler.sendEmptyMessageDelayed(hideMsg, idleHideDelay);
                } else {
                    // Builds the new offset: if the pause lasted at least the whole window, the
                    // window edge; if the current offset is "-300" and 10 s passed, "-310"; any
                    // other offset leaves an empty string.
                    String time = "";
                    if (stopSeconds >= canvasView.maxProgress) {
                        time = "-" + String.valueOf(canvasView.maxProgress);
                    } else if (!TextUtils.isEmpty(timeShiftTime) && timeShiftTime.startsWith("-")) {
                        String temp = timeShiftTime.substring(1);
                        Logger.logInfo("TimeShiftView", "287   time = " + temp);
                        Logger.logInfo("TimeShiftView", "288   stopTime = " + stopSeconds);
                        time = "-" + String.valueOf(Integer.valueOf(temp) + stopSeconds);
                        Logger.logInfo("TimeShiftView", "291   time = " + time);
                    }
                    timeShiftTime = time;
                    nowTime = NetTimeUtils.getInstance().getCurrentTimeSeconds();
                    Logger.logInfo("TimeShiftView", "297   nowtime = " + nowTime);
                    canvasView.setNowTime(nowTime);
                    // Moves the slider back by the paused seconds, so 6600 after a 10 s pause
                    // becomes 6590, which is the position stopMsg then seeks to.
                    canvasView.curProgress -= stopSeconds;
                    Logger.logInfo("TimeShiftView", "302   curProgress = " + canvasView.curProgress);
                    canvasView.setTimeShiftTimeText(false);
                    refreshEpgInfo(null);
                    stopSeconds = 0;
                    if (handler.hasMessages(seekMsg)) handler.removeMessages(seekMsg);
                    if (handler.hasMessages(stopMsg)) handler.removeMessages(stopMsg);
                    // Sent with no delay, so this resume seeks at once instead of waiting 2 s as
                    // it does after key release.
                    handler.sendEmptyMessage(stopMsg);
                }
            } else {
                Logger.logVerbose("TimeShiftView", "TimeShiftView========= third_party Pass start");
                // Pause branch: pending seeks are dropped so a queued seek cannot restart
                // playback, and the auto-hide is cancelled so the paused display stays on screen.
                isPaused = true;
                stopSeconds = 0;
                if (handler.hasMessages(seekMsg)) handler.removeMessages(seekMsg);
                if (handler.hasMessages(stopMsg)) handler.removeMessages(stopMsg);
                callback.onPause();
                if (centerLayout.getVisibility() != View.VISIBLE) {
                    centerLayout.setVisibility(View.VISIBLE);
                }
                if (handler.hasMessages(hideMsg)) handler.removeMessages(hideMsg);
                statusIcon.setImageResource(R.drawable.timeshift_stopicon);
                if (stopTimeText.getVisibility() != View.VISIBLE) stopTimeText.setVisibility(View.VISIBLE);
                stopTimeText.setText(stoppedText + "00:00");
                // Starts the pause clock; the first tick after 1 s changes the label from "00:00"
                // to "00:01".
                handler.sendEmptyMessageDelayed(stopTimeMsg, 1000);
            }
        }
    }

    private void hideTimeShiftWord() {
        if (timeshiftWordText.getVisibility() == View.VISIBLE) {
            timeshiftWordText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isTimeShifting() {
        return timeShiftEnabled;
    }

    private void showTimeShiftWord() {
        if (timeshiftWordText.getVisibility() != View.VISIBLE) {
            timeshiftWordText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to live: offset "0", slider at the right end, time shift and pause flags cleared,
     * and every handler message removed so no queued seek, switch, tick or hide fires afterwards.
     */
    private void resetTimeShiftParam() {
        Logger.logInfo("TimeShiftView", "TimeShiftView  reSetTimeShiftParam()");
        timeShiftTime = "0";
        canvasView.resetTimeShiftTime();
        // maxProgress is the right edge of the timeline, which fastForward treats as the limit, so
        // this puts the slider at the present.
        canvasView.curProgress = canvasView.maxProgress;
        isPaused = false;
        timeShiftEnabled = false;
        hideLoading();
        if (handler.hasMessages(hideMsg)) handler.removeMessages(hideMsg);
        handler.removeMessages(stopMsg);
        handler.removeMessages(seekMsg);
        handler.removeMessages(stopTimeMsg);
        if (timeshiftWordText.getVisibility() == View.VISIBLE) {
            timeshiftWordText.setVisibility(View.GONE);
        }
        centerLayout.setVisibility(View.GONE);

        hide();
    }

    private void showLoading() {
        Logger.logInfo("TimeShiftView", "473   showLoading()==>start   ");
        if (centerLayout.getVisibility() != View.VISIBLE) {
            centerLayout.setVisibility(View.VISIBLE);
        }
        // The foreground image is cleared so the animated background shows through. The drawable
        // is cached until hideLoading sets it to null.
        statusIcon.setImageResource(0);
        statusIcon.setBackgroundResource(R.drawable.animation_loading_list);
        // The animation is read from the background set just above and kept until hideLoading
        // clears it, so repeated showLoading calls restart the same drawable.
        if (loadingAnimation == null) {
            loadingAnimation = (AnimationDrawable) statusIcon.getBackground();
        }
        loadingAnimation.start();
        if (stopTimeText.getVisibility() == View.VISIBLE) {
            stopTimeText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPrepare() {
        Logger.logInfo("TimeShiftView", "onPrePare()===> mTimeshiftCanvasView.getTimeShiftTime() " + canvasView.getTimeShiftTime());
        // Runs once the player is ready and ends the preparing state. An offset of "0" means
        // playback is live, so the time shift label is hidden; any other offset turns time shift
        // on.
        if (TextUtils.equals(canvasView.getTimeShiftTime(), "0")) {
            // Back to the present, hide the set time shift prompt
            timeShiftEnabled = false;
            hideTimeShiftWord();
            hideLoading();
        } else {
            timeShiftEnabled = true;
            showTimeShiftWord();
            // This is the baseline the resume check in playOrPause compares against.
            savedProgress = canvasView.curProgress;
            hideLoading();
        }
        isPreparing = false;
    }

    private void hideLoading() {
        Logger.logInfo("TimeShiftView", "504   hideLoading()==>start   ");
        if (centerLayout.getVisibility() == View.VISIBLE) {
            centerLayout.setVisibility(View.GONE);
        }
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            statusIcon.setBackgroundResource(0);
            statusIcon.clearAnimation();
            loadingAnimation = null;
        }
        // Every hideLoading also restarts the 8 second auto-hide, so a finished load leaves the
        // panel up for another 8 s.
        if (handler.hasMessages(hideMsg)) handler.removeMessages(hideMsg);
        handler.sendEmptyMessageDelayed(hideMsg, idleHideDelay);
    }

    private boolean fastForward() {
        exitPause();
        hideLoading();

        // At the right edge there is no step: the limit tip shows once until the key is released,
        // and the canvas offset is reset.
        if (canvasView.curProgress >= canvasView.maxProgress) {
            if (!isLimitTipShown) {
                isLimitTipShown = true;
                showToast(context.getResources().getString(R.string.max_timeshift_tip));
            }
            canvasView.resetTimeShiftTime();
        } else {
            // Remove the previous FAST_SETUP_SEEK message
            if (handler.hasMessages(seekMsg)) handler.removeMessages(seekMsg);
            if (handler.hasMessages(stopMsg)) handler.removeMessages(stopMsg);
            centerLayout.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.timeshift_forwardicon);
            // The step grows by secondsPerPixel on each repeated key-down and returns to 0 on
            // release, so with secondsPerPixel 10 three repeats move 10, 20 and 30, 60 in total.
            canvasView.timeAdjust = +canvasView.secondsPerPixel + canvasView.timeAdjust;
            canvasView.curProgress += canvasView.timeAdjust;
            // Caps the slider at the present so it never passes live.
            if (canvasView.curProgress > canvasView.maxProgress) canvasView.curProgress = canvasView.maxProgress;
            refreshTimeShift();
        }
        return true;
    }

    // Left key, used to move the slider left
    private boolean rewind() {
        exitPause();
        hideLoading();

        // Remove the previous FAST_SETUP_SEEK message
        if (handler.hasMessages(seekMsg)) handler.removeMessages(seekMsg);
        if (handler.hasMessages(stopMsg)) handler.removeMessages(stopMsg);

        centerLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.timeshift_rewindicon);
        // The same accelerating step as fastForward, taken to the left.
        canvasView.timeAdjust = +canvasView.secondsPerPixel + canvasView.timeAdjust;
        canvasView.curProgress -= canvasView.timeAdjust;

        // Clamps at the left edge of the window; the limit tip shows once until the key is
        // released.
        if (canvasView.curProgress <= 0) {
            canvasView.curProgress = 0;
            if (!isLimitTipShown) {
                isLimitTipShown = true;
                showToast(context.getResources().getString(R.string.min_timeshift_tip));
            }
        }
        refreshTimeShift();
        return true;
    }

    /**
     * Moving the slider while paused drops the pause: the clock stops and its label clears, but
     * callback.onPause is not undone here; the seek after release restarts playback.
     */
    private void exitPause() {
        if (isPaused) {
            Logger.logInfo("TimeShiftView", " exitPause  stopTime = " + stopSeconds);
            if (handler.hasMessages(stopTimeMsg)) {
                handler.removeMessages(stopTimeMsg);
            }
            isPaused = false;
            stopSeconds = 0;
            stopTimeText.setText("");
        }
    }

    /**
     * play live, or play or pause while time shifting
     */
    private boolean onCenterKey() {
        // When not time shifting, center jumps to live; otherwise it runs the pause, resume or
        // seek logic in playOrPause.
        if (!timeShiftEnabled) {
            callback.onPlayLive();
        } else {
            Logger.logInfo("TimeShiftView", "onKeyCenter()  ===");
            playOrPause();
        }
        return true;
    }

    /**
     * back.
     */
    private boolean onBackKey() {
        // While paused, back resumes instead of closing the panel.
        if (isPaused) {
            playOrPause();
        } else {
            if (handler.hasMessages(hideMsg)) {
                handler.removeMessages(hideMsg);
            }
            hide();
        }
        return true;
    }

    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Logger.logInfo("TimeShiftView", " onKeyListener==> ");
            // Movement happens on key-down and the seek is scheduled on key-up, so holding a key
            // keeps stepping the slider and only the final position is sought.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Logger.logInfo("TimeShiftView", " onKeyListener==> KeyEvent.ACTION_DOWN");

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        Logger.logInfo("TimeShiftView", "TimeShiftView   KEYCODE_BACK  ");
                        // Back goes through onBackKey only while time shifting, so back while
                        // paused resumes; in all other cases it just hides the panel.
                        if (canTimeShift && timeShiftEnabled) {
                            Logger.logInfo("TimeShiftView", "TimeShiftView   isTimeShift  ");
                            return onBackKey();
                        } else {
                            Logger.logInfo("TimeShiftView", "TimeShiftView   else  ");
                            hide();
                        }
                        return true;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_BUTTON_THUMBL:
                        if (canTimeShift) {
                            return rewind();
                        }
                        return true;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_CTRL_RIGHT:
                        if (canTimeShift) {
                            return fastForward();
                        }
                        return true;

                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        Logger.logInfo("onKey", "onKey  =====> KEYCODE_DPAD_CENTER ");
                        if (canTimeShift) {
                            return onCenterKey();
                        }
                        return true;
                    // While paused every other key is consumed; otherwise it falls through to
                    // return false and other handlers see it.
                    default :
                        if(isPaused) return true;
                        break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                Logger.logInfo("TimeShiftView", " onKeyListener==> KeyEvent.ACTION_UP ==mTimeshiftCanvasView.ischangeProgress ==>" + canvasView.isTimeShifting);
                // Only a release that follows a slider move starts the seek: the step size resets,
                // the tip may show again, the pause is cleared and preparing begins until
                // onPrepare.
                if (canvasView.isTimeShifting) {
                    isLimitTipShown = false;
                    canvasView.timeAdjust = 0;
                    handler.removeMessages(stopTimeMsg);
                    isPaused = false;
                    isPreparing = true;
                    isSeekRequested = false;
                    if (handler.hasMessages(seekMsg)) handler.removeMessages(seekMsg);
                    if (handler.hasMessages(stopMsg)) handler.removeMessages(stopMsg);

                    if (centerLayout.getVisibility() == View.VISIBLE) centerLayout.setVisibility(View.GONE);
                    // Any key-down within these 2 s removes the pending stopMsg through rewind or
                    // fastForward, so quick repeated presses merge into one seek.
                    handler.sendEmptyMessageDelayed(stopMsg, uiHideDelay);
                }
            }
            // Returns false even for handled releases, so ACTION_UP is never consumed.
            return false;
        }
    };



    /**
     * Loads the EPG for the given channel, or for the current one when null, for the day the
     * canvas view shows: day 0 uses today's date with flag true, a positive day uses its entry in
     * TimeUtils.dayDates with flag false.
     */
    public void refreshEpgInfo(ConnectionInfo info) {
        EpgInfo epgInfo;
        if (info == null) {
            epgInfo = presenter.getEpgInfo(presenter.getCurrentChannel());
        } else {
            epgInfo = presenter.getEpgInfo(info);
        }

        if (epgInfo != null) {
            String channelId = epgInfo.getChannelId();
            int i = canvasView.getDayId();
            // When today's date is not yet known the canvas view keeps its previous EPG and
            // nothing is loaded.
            if (i == 0) {
                if (!TextUtils.isEmpty(TimeUtils.todayDate)) {
                    epgInfo = presenter.getEpg(channelId, TimeUtils.todayDate, true);
                    canvasView.setCurrentEpg(channelId, epgInfo);
                } else {
                    Logger.logInfo("TimeShiftView", "  574   getEpgInfo()  ===>  ");
                }
            } else if (i > 0) {
                epgInfo = presenter.getEpg(channelId, TimeUtils.dayDates.get(i), false);
                canvasView.setCurrentEpg(channelId, epgInfo);
            } else {
                Logger.logInfo("TimeShiftView", "  581    getEpgInfo  ===>  ");
            }
        }
    }
}
