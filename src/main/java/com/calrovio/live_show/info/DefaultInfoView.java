/*
 * Builds and drives the bottom channel-info panel. initViews inflates it into the root view; show2
 * makes it visible, schedules a hide after 10 s and a refresh after 100 ms, and the refresh reads
 * the presenter's current channel to fill number, name, EPG lines and timeshift tip. Both delayed
 * steps go through one Handler made with the no-argument constructor, so they run on the looper of
 * the thread that built the view, and every path that reschedules or cancels the hide first
 * removes the pending hide message. Starting the loading indicator cancels the hide; stopping it
 * schedules one.
 */
package com.calrovio.live_show.info;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovio.live.R;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_show.LiveShowPresenter;
import com.calrovio.security.EpgLoader;
import com.calrovio.util.Logger;

import java.util.List;

/**
 * Bottom info panel for the current channel. The panel hides itself 10 s after show2 or
 * after the loading indicator stops.
 */
public class DefaultInfoView implements InfoView {
    private Context context;
    private LiveShowPresenter channelSource;
    /**
     * Mirrors infoLayout visibility; changed only by show2 and hide, so each toggles the view once
     * per change.
     */
    private boolean showing;

    private LinearLayout infoLayout;
    private TextView channelNumView;
    private TextView channelNameView;
    private ImageView channelIconView;
    private TextView currentProgramView;
    private TextView nextProgramView;
    private TextView timeshiftTipView;
    private ImageView loadingIconView;
    /**
     * Null until the first refresh message runs.
     */
    private ConnectionInfo programInfo;
    private Animation loadingAnimation;
    private static final int MESSAGE_HIDE_LAYOUT = 0;
    private static final int MESSAGE_UPDATE_UI = 1;
    /**
     * Starts at -1 so the first channel, unless numbered -1, counts as new in updateInfo.
     */
    private int channelNumber = -1;
    private boolean pendingFlag = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_UI:
                    // programInfo is refreshed here, 100 ms after show2, and updateEpg reads
                    // it.
                    programInfo = channelSource.getCurrentChannel();
                    updateInfo(programInfo);
                    break;
                case MESSAGE_HIDE_LAYOUT:
                    hide();
                    break;
                default:
                    break;
            }
        }
    };

    public DefaultInfoView(Context context, LiveShowPresenter channelSource, ViewGroup rootView) {
        this.context = context;
        this.channelSource = channelSource;
        initViews(rootView);
    }

    private void initViews(ViewGroup rootView) {
        View view = LayoutInflater.from(context).inflate(R.layout.info_view_layout, null);
        infoLayout = (LinearLayout) view.findViewById(R.id.info_linear_new);
        channelNumView = (TextView) view.findViewById(R.id.info_channel_num_new);
        channelNameView = (TextView) view.findViewById(R.id.info_channel_name_new);
        currentProgramView = (TextView) view.findViewById(R.id.current_program_name_new);
        nextProgramView = (TextView) view.findViewById(R.id.next_program_name_new);
        timeshiftTipView = (TextView) view.findViewById(R.id.timeshift_tip_text_new);
        channelIconView = (ImageView) view.findViewById(R.id.info_channel_icon);
        loadingIconView = (ImageView) view.findViewById(R.id.clv_loading_new);
        rootView.addView(view);
        // Panel size comes from dimension resources; gravity and bottom margin pin it
        // bottom-centre.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.x1080),
                context.getResources().getDimensionPixelOffset(R.dimen.y120));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.y20);
        infoLayout.setLayoutParams(params);
        // Loaded once here; showLoadingAnimation reloads it only if it is still null.
        if(loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.info_progress_animation);
        }
    }

    @Override
    public void setInfoShowing(boolean showing) {
        if (showing) {
            showLoadingAnimation();
        } else {
            hideLoadingAnimation();
        }
    }

    @Override
    public void updateEpg(final boolean isInit) {
        try {
            // With programInfo still null, as before the first refresh, this throws and takes the
            // catch path like a loader failure.
            EpgLoader.loadEpg(programInfo.getEpgId(), currentProgramView, nextProgramView);
        } catch (final Exception e) {
            e.printStackTrace();
            // isInit true, as updateInfo passes, leaves the waiting text on failure; false writes
            // the no-EPG string to both lines.
            if (!isInit) {
                currentProgramView.setText(context.getResources().getString(R.string.no_epg_info));
                nextProgramView.setText(context.getResources().getString(R.string.no_epg_info));
            }
        }
    }

    private void showLoadingAnimation() {
        if(loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.info_progress_animation);
        }

        loadingIconView.setVisibility(View.VISIBLE);
        try {
            // The catch keeps a layer-type failure from stopping the animation below.
            loadingIconView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } catch (Exception e) {

        }
        // Cancelling the pending hide keeps the panel up for as long as loading runs.
        if (handler.hasMessages(MESSAGE_HIDE_LAYOUT)) {
            handler.removeMessages(MESSAGE_HIDE_LAYOUT);
        }
        loadingIconView.startAnimation(loadingAnimation);
    }

    private void hideLoadingAnimation() {
        loadingIconView.setVisibility(View.GONE);
        loadingIconView.clearAnimation();
        try {
            loadingIconView.setLayerType(View.LAYER_TYPE_NONE, null);
        } catch (Exception e) {

        }
        if (handler.hasMessages(MESSAGE_HIDE_LAYOUT)) {
            handler.removeMessages(MESSAGE_HIDE_LAYOUT);
        }
        // Example: called at t = 0, the panel hides at t = 10 s unless show2 or
        // showLoadingAnimation removes the message first.
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_LAYOUT, 10000);
    }


    @Override
    public void show2() {
        // Repeat calls skip this block but still restart both timers below.
        if (!showing) {
            showing = true;
            infoLayout.setVisibility(View.VISIBLE);
        }

        if (handler.hasMessages(MESSAGE_HIDE_LAYOUT)) {
            handler.removeMessages(MESSAGE_HIDE_LAYOUT);
        }
        // Example: show2 at t = 0 and at t = 6 s; the first hide is removed, so the panel hides at
        // 16 s. Update messages are not removed, so each call triggers its own refresh.
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_LAYOUT, 10000);
        handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_UI, 100);
    }


    private void updateInfo(ConnectionInfo info) {
        if (info != null) {
            int channNum = info.getNum();
            // Only renders the padded text; the channelNumber field is compared and updated
            // separately below.
            setChannelNumber(channNum);
            // On a refresh of the same channel, the waiting text and loading indicator are skipped
            // and only EPG, title and tip update.
            if (channelNumber != channNum) {
                channelNumber = channNum;
                currentProgramView.setText(context.getResources()
                        .getString(R.string.waiting));
                nextProgramView.setText(context.getResources().getString(
                        R.string.waiting));
                // A new channel shows the waiting text and the loading indicator and cancels the
                // pending hide. The panel then stays up until setInfoShowing(false) or another
                // show2.
                setInfoShowing(true);
                if (handler.hasMessages(MESSAGE_HIDE_LAYOUT)) {
                    handler.removeMessages(MESSAGE_HIDE_LAYOUT);
                }
            }
            updateEpg(true);
            String channName = info.getTitle();
            channelNameView.setText(channName);
            // A non-empty getTimeshiftUrls list shows the timeshift tip; null or empty hides it.
            List channNumber = info.getTimeshiftUrls();
            if (channNumber != null && channNumber.size() > 0) {
                if(timeshiftTipView.getVisibility() != View.VISIBLE){
                    timeshiftTipView.setVisibility(View.VISIBLE);
                }
            } else {
                if(timeshiftTipView.getVisibility() == View.VISIBLE){
                    timeshiftTipView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Pads to four digits: 7 gives 0007, 42 gives 0042, 512 gives 0512; from 1000 up the number
     * prints as is, so 12345 stays 12345.
     */
    private void setChannelNumber(int channNum) {
        String str = "";
        if (channNum < 10) {
            str = "000" + String.valueOf(channNum);
        } else if (channNum < 100) {
            str = "00" + String.valueOf(channNum);
        } else if (channNum < 1000) {
            str = "0" + String.valueOf(channNum);
        }else{
            str = String.valueOf(channNum);
        }
        channelNumView.setText(str);
    }

    @Override
    public void hide() {

        // A visible panel becomes INVISIBLE, keeping its layout space; removing the pending
        // message matters when hide is called directly rather than by the handler.
        if (showing) {
            showing = false;
            infoLayout.setVisibility(View.INVISIBLE);
            if (handler.hasMessages(MESSAGE_HIDE_LAYOUT)) {
                handler.removeMessages(MESSAGE_HIDE_LAYOUT);
            }
            Logger.logVerbose("infoView", "infoView " + " judgeViewIsShowing" + "==> 256 ");
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }
}
