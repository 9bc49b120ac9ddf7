/*
 * Shows a channel number and title label in the top end corner of a parent view. show2 reads the
 * presenter's pending show state to choose the text. It also decides whether a Handler hides the
 * label after two seconds. hide notifies the TopInfoListener and removes the label. Visibility is
 * tracked in a boolean flag rather than read back from the view.
 */
package com.calrovio.live_show.topinfo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrovio.live.R;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_show.LiveShowPresenter;
import com.calrovio.util.AppConfig;

public class TopChannelInfo implements TopInfoView {
    private LiveShowPresenter presenter;
    /**
     * Starts false; only show2 sets it and only hide clears it.
     */
    private boolean visible;
    private TextView programName;
    private Context context;
    private TopInfoListener listener;

    public TopChannelInfo(Context context, ViewGroup viewGroup, LiveShowPresenter callback, TopInfoListener listener) {
        this.context = context;
        this.presenter = callback;
        this.listener = listener;
        initView(viewGroup);
    }

    private void initView(ViewGroup topViewGroup) {
        // With a null parent nothing is inflated and programName stays null.
        if (topViewGroup != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View timeView = inflater.inflate(R.layout.top_channel_info_layout, null);
            programName = (TextView) timeView.findViewById(R.id.top_programname);
            topViewGroup.addView(timeView);

            FrameLayout.LayoutParams mlayoutParams_mid = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mlayoutParams_mid.gravity = Gravity.END | Gravity.TOP;
            // setMargins takes left, top, right and bottom. This gives a top margin of 10 times
            // zoomOffset and a right margin of 26 times zoomScale, truncated to int; with
            // zoomScale 1.5 the right margin is 39 pixels.
            mlayoutParams_mid.setMargins(0, (int) (10.0F * AppConfig.zoomOffset), (int) (26.0F * AppConfig.zoomScale), 0);
            programName.setLayoutParams(mlayoutParams_mid);
        }
    }

    public void show2() {
        if (!visible) {

            programName.setVisibility(View.VISIBLE);
        }
        visible = true;

        LiveShowPresenter.ShowState pendingState = presenter.getPendingState();
        if (pendingState == null) {
            // Without a pending state, the label stays visible with whatever text it already had.
            return;
        }
        // type indexes 0, 1 and 3 show the playing channel's name without auto-hide
        if (pendingState.getTypeIndex() == 0 || pendingState.getTypeIndex() == 1 || pendingState.getTypeIndex() == 3) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            ConnectionInfo info = presenter.getCurrentChannel();
            if (info != null) {
                programName.setText(info.getTitle());
            }
            return;
        }

        ConnectionInfo connectionInfo = pendingState.getCurrentStruct();

        // A record missing either its title or its EPG id is shown as its number plus the
        // no-channel string, and it always hides after two seconds.
        if (connectionInfo == null || TextUtils.isEmpty(connectionInfo.getTitle()) || TextUtils.isEmpty(connectionInfo.getEpgId())) {
            programName.setText((connectionInfo != null ? connectionInfo.getNum() + "  " : "") + context.getResources().getString(R.string.no_channel));
            // getNum() must parse as an integer. Above 100000 the listener is told false
            // before the two-second hide.
            if (connectionInfo != null && Integer.valueOf(connectionInfo.getNum()) > 100000) {
                listener.onVisibilityChanged(false);
            }
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(0, 2000L);
            return;
        }
        // A valid record cancels any earlier hide before deciding whether to schedule a new one.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        // Two spaces separate number and title, so number 5 and title News read as "5  News".
        programName.setText(connectionInfo.getNum() + "  " + connectionInfo.getTitle());
        // The two-second hide is scheduled only when a channel is playing and the pending new
        // record has the same EPG id as the one displayed. Otherwise the label stays until it is
        // hidden elsewhere.
        if (presenter.getCurrentChannel() != null && TextUtils.equals(pendingState.getNewStruct().getEpgId(), connectionInfo.getEpgId())) {
            handler.sendEmptyMessageDelayed(0, 2000L);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hide();
                    break;
            }

        }
    };

    public void hide() {
        // Both the two-second timer and direct calls end here, and the notification runs before
        // the visibility check.
        listener.onVisibilityChanged(true);
        if (visible) {
            programName.setVisibility(View.GONE);
        }
        visible = false;
    }

    public boolean isShowing() {
        return visible;
    }
}
