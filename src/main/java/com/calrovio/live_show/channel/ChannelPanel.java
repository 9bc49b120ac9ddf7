/*
 * Builds a channel source list inside a parent view and fills it from the application's current
 * connection record, highlighting that record's URL index. Picking a row asks the main activity's
 * player controller to switch to that URL. Showing the panel starts a ten-second Handler timer
 * that hides it again. Refresh and source-selected calls rebuild the list from the current record
 * with a fresh adapter.
 */
package com.calrovio.live_show.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calrovio.live.MainActivity;
import com.calrovio.live.R;
import com.calrovio.live.SysApplication;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_show.LiveShowPresenter;

import java.util.ArrayList;
import java.util.List;

public class ChannelPanel implements ChannelPanelControl {
    private LiveShowPresenter callback;
    private LinearLayout container;
    private Context context;
    private RecyclerView channelList;
    private ChannelAdapter adapter;
    /**
     * The adapter reads this shared list for its row count; loadSources clears and refills it in
     * place.
     */
    private List<String> sourceUrls = new ArrayList<String>();

    public ChannelPanel(Context context, ViewGroup parent, LiveShowPresenter liveShowPresenter) {
        this.context = context;
        this.callback = liveShowPresenter;
        initView(context, parent, liveShowPresenter);
    }

    public void initView(Context context, ViewGroup parent, LiveShowPresenter liveShowPresenter) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View channelListView = inflate.inflate(R.layout.channel_list, null);
        parent.addView(channelListView);

        channelList = (RecyclerView) channelListView.findViewById(R.id.lv_channel);
        container = (LinearLayout) channelListView.findViewById(R.id.ll_select_channel);
        channelList.setLayoutManager(new LinearLayoutManager(context));
        // The list is filled once at construction; later updates come only from refresh or
        // onSourceSelected.
        loadSources();
    }

    private void loadSources() {
        // Nothing is loaded when no presenter was given or the application has no current record,
        // so any earlier adapter stays in place.
        if (callback != null) {
            try {
                ConnectionInfo struct = SysApplication.getInstance().mCurrentStruct;
                if (struct != null) {
                    sourceUrls.clear();
                    sourceUrls.addAll(struct.getUrls());
                    // getUrlIndex() is passed as the highlighted row index.
                    adapter = new ChannelAdapter(context, struct.getUrlIndex(), sourceUrls);
                    channelList.setAdapter(adapter);
                    adapter.setChannelClickListener(new ChannelAdapter.ChannelClickListener() {
                        public void onItemClick(View view, ChannelAdapter.ChannelViewHolder holder, int position) {
                            MainActivity.getInstance().playerController.selectUrl(position);
                        }
                    });
                }
            } catch (Exception e) {
                // Failures are only printed, so a bad channel record never reaches the caller.
                e.printStackTrace();
            }
        }
    }

    public void show() {
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
            if (hideHandler.hasMessages(1)) {
                hideHandler.removeMessages(1);
            }
            // The 10000 ms delay hides the panel ten seconds after it becomes visible; a show
            // while it is already visible does not restart the timer.
            hideHandler.sendEmptyMessageDelayed(1, 10000);
        }
    }

    /**
     * Field initializers run before the constructor body, so this Handler exists before show can
     * be called. The no-argument Handler binds to the looper of the thread that creates the panel.
     */
    private Handler hideHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hide();
                    break;
            }
        }
    };

    public void hide() {
        // Hiding does not cancel a pending timer message; the next show removes it before
        // scheduling a new one.
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * The index is not used; the list is rebuilt from the current channel.
     */
    public void onSourceSelected(int urlIndex) {
        loadSources();
    }

    public void refresh() {
        loadSources();
    }
}
