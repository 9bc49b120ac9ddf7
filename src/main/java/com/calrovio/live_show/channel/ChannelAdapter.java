/*
 * Feeds a RecyclerView with one row per entry in a list and paints the row at a stored selected
 * position with a distinct background color. Clicking a row reports it to the registered click
 * listener and moves the highlight to that row. It then rebinds every row so the old highlight is
 * cleared.
 */
package com.calrovio.live_show.channel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovio.live.R;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter {

    interface ChannelClickListener {
        void onItemClick(View view, ChannelViewHolder holder, int position);
    }


    private ChannelClickListener listener;
    private List<String> channelNames;
    private Context context;
    /**
     * Row index painted with the selected background; it starts from the constructor argument and
     * changes on each click.
     */
    private int selectedPosition;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChannelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    public ChannelAdapter(Context context, int selectedPosition, List<String> channelNames) {
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.channelNames = channelNames;
    }

    public ChannelViewHolder inflateItemView(ViewGroup view, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_select_channel, view, false);
        return new ChannelViewHolder(itemView);
    }

    public void bindItem(final ChannelViewHolder holder, final int position) {
        if (selectedPosition == position) {
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.bg_selected_item_channel));
        } else {
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.bg_right_select_channel));
        }
        // Only the list's size is used here; each row shows a fixed prefix plus a 1-based number,
        // so position 0 shows the prefix followed by 1.
        holder.nameView.setText("源" + (position + 1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be registered before any row is clicked, because it is called
                // without a null check.
                listener.onItemClick(v, holder, holder.getPosition());
                selectedPosition = position;
                // A full data-set change rebinds every visible row, so the previously highlighted
                // row gets the normal background back.
                notifyDataSetChanged();
            }
        });
    }


    public int getItemCount() {
        return channelNames.size();
    }

    public void setChannelClickListener(ChannelClickListener listener) {
        this.listener = listener;
    }

    /**
     * 自定义RecyclerView的ViewHolder，用于查找控件
     */
    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public ChannelViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_channel_name);
        }
    }
}
