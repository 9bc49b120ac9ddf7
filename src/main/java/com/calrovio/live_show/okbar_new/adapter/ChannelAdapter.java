/*
 * Feeds a list of ConnectionInfo channels into an AdapterView, one row per channel. Each row shows
 * the channel number and title, an optional sale logo, a placeholder program line, and an animated
 * marker on the row whose number matches LiveDataManager's current struct. setChannels replaces
 * the data and notifies the list, and getView rebinds recycled rows through a ChannelViewHolder
 * kept in each row's tag. setFocusState and getView share focusEnabled and the three last* views.
 * When the list loses focus, the selected row's text views are disabled and remembered, and the
 * next setFocusState call re-enables them before doing anything else.
 */
package com.calrovio.live_show.okbar_new.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_show.okbar_new.func.TvFrameLayout;
import com.calrovio.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {


    /**
     * Whether the list currently has focus; while true, getView enables the text views of every
     * row it binds.
     */
    private boolean focusEnabled;
    private List<ConnectionInfo> channels;
    private Context context;
    private ColorStateList textColors;
    /**
     * Text views of the row disabled by the last unfocused setFocusState call, kept so the next
     * call can re-enable them; this leaves at most one row disabled at a time.
     */
    private View lastIndexView;
    private View lastNameView;
    private View lastEpgView;

    public ChannelAdapter(Context context) {
        this.context = context;
        // One shared ColorStateList is applied to all row text, so the color each view shows is
        // resolved against its enabled state.
        textColors = this.context.getResources().getColorStateList(R.color.main_channel_clazz_text_color);
    }

    /**
     * Re-enables the previously remembered views first. Only when focus is lost and a row view is
     * given does it then disable that row's three text views and remember them. Passing null or
     * focusing=true only restores the old row, and a view whose tag is not a ChannelViewHolder is
     * ignored.
     */
    public void setFocusState(View view, boolean focusing) {
        focusEnabled = focusing;
        if (lastIndexView != null) {
            lastIndexView.setEnabled(true);
        }
        if (lastNameView != null) {
            lastNameView.setEnabled(true);
        }
        if (lastEpgView != null) {
            lastEpgView.setEnabled(true);
        }
        Logger.logWarn("PPSS", "=====  getView view != null:" + (view != null) );
        if (view != null && !focusing) {
            ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
            if (holder != null) {
                holder.indexView.setEnabled(false);
                holder.nameView.setEnabled(false);
                holder.epgView.setEnabled(false);
                lastIndexView = holder.indexView;
                lastNameView = holder.nameView;
                lastEpgView = holder.epgView;
            }
        }
    }

    /**
     * Looks up a row's child views once at inflation so getView can rebind recycled rows without
     * repeated findViewById calls.
     */
    class ChannelViewHolder {

        final ChannelAdapter adapter;
        View mainView;
        TvFrameLayout channelLayout;
        TextView indexView;
        ImageView adsIcon;
        TextView nameView, epgView;
        ImageView animIcon;

        public ChannelViewHolder(ChannelAdapter channelAdapter, View view) {
            adapter = channelAdapter;
            mainView = view.findViewById(R.id.main_view);
            indexView = (TextView) view.findViewById(R.id.channel_index);
            nameView = (TextView) view.findViewById(R.id.channel_name);
            epgView = (TextView) view.findViewById(R.id.channel_epg);
            adsIcon = (ImageView) view.findViewById(R.id.iv_ads);
            channelLayout = (TvFrameLayout) view.findViewById(R.id.channelLayout);
            animIcon = (ImageView) view.findViewById(R.id.ivAnim);
        }
    }

    @Override
    public int getCount() {
        return channels != null ? channels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A missing list, a negative position or one at or beyond the size all yield null instead
        // of throwing.
        return (channels == null || channels.size() <= position || position < 0) ? null : channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    /**
     * Scratch fields overwritten by each getView call; they hold the last bound row, not per-row
     * state.
     */
    private ConnectionInfo currentChannel;
    private ConnectionInfo playingChannel;
    Bitmap logoBitmap;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view means there is nothing to recycle, so the row is inflated and its holder
        // stored as the tag, which getView and setFocusState both read back.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_channel_new, null);
            view.setTag(new ChannelViewHolder(this, view));
        }

        ChannelViewHolder holder = (ChannelViewHolder) view.getTag();

        // The list is read without a null check, so setChannels must have run before the list asks
        // for rows.
        currentChannel = channels.get(position);
        holder.channelLayout.setVisibility(View.VISIBLE);
        // Display channel number
        int channelNumber = currentChannel.getNum();
        // Reassigning the same layout params makes the view request a new layout pass.
        holder.indexView.setLayoutParams(holder.indexView.getLayoutParams());
        holder.indexView.setText(channelNumber + "");
        Logger.logWarn("PPSS","=====  getView getName:" + currentChannel.getTitle());
        Logger.logWarn("PPSS","=====  getView getEpg_id:" + currentChannel.getEpgId());
        // The name text comes from getTitle().
        holder.nameView.setText(currentChannel.getTitle());

        // Visibility is only changed when it differs; hiding also drops the bitmap so a recycled
        // row cannot show a stale logo.
        if (!currentChannel.isSaleChannel()) {
            if (holder.adsIcon.getVisibility() != View.GONE) {
                holder.adsIcon.setVisibility(View.GONE);
                holder.adsIcon.setImageBitmap(null);
            }
        } else {
            // The logo is looked up by getEpgId(). A null result leaves the icon visible but empty.
            logoBitmap = (Bitmap) LiveDataManager.getInstance().queryAd(4,
                    currentChannel.getEpgId());
            if (holder.adsIcon.getVisibility() != View.VISIBLE) {
                holder.adsIcon.setVisibility(View.VISIBLE);
            }
            holder.adsIcon.setImageBitmap(logoBitmap);
        }


        // First, clear the epg message
        holder.epgView.setText("暂无节目信息");
        // A row counts as playing when its getNum() equals that of the current struct. With
        // no current struct, no row is marked.
        playingChannel = LiveDataManager.getInstance().getCurrentStruct();
        boolean isNowPlaying = playingChannel != null && playingChannel.getNum() == currentChannel.getNum();
        // Playing rows get the animated background, which is started when it is an
        // AnimationDrawable; other rows get a transparent background and a hidden icon so a
        // recycled row does not keep the marker.
        if(isNowPlaying){
            holder.animIcon.setBackgroundResource(R.drawable.anim_channel_now_playing);
            holder.animIcon.setVisibility(View.VISIBLE);
            Drawable background = holder.animIcon.getBackground();
            if(background != null && background instanceof AnimationDrawable){
                ((AnimationDrawable) background).start();
            }
        }else{
            holder.epgView.setTextColor(textColors);
            holder.animIcon.setBackgroundColor(Color.TRANSPARENT);
            holder.animIcon.setVisibility(View.GONE);
        }
        holder.indexView.setTextColor(textColors);
        holder.nameView.setTextColor(textColors);
        // apply focus
        applyFocus(view, holder.indexView);
        applyFocus(view, holder.nameView);
        applyFocus(view, holder.epgView);

        return view;
    }

    private void applyFocus(View view, TextView currentView) {
        if (focusEnabled) {
            currentView.setEnabled(true);
        }
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach the adapter, and null becomes an empty list. The old list is cleared first, and the
     * attached list is then told to redraw.
     */
    public void setChannels(List<ConnectionInfo> channels) {
        if (this.channels != null) {
            this.channels.clear();
            this.channels = null;
        }
        this.channels = new ArrayList<>();
        if (channels != null) {
            this.channels.addAll(channels);
        }
        Logger.logInfo("PPSS", " Adapter mLiveChannel.size():" + this.channels.size());
        notifyDataSetChanged();
    }


}
