/*
 * Adapter that draws the six settings rows of the menu popup. It reads the row titles and scope
 * names from the shared LiveDataConfig and reads the live values (stream position, favourite flag,
 * scope index, boot setting) from public fields of the MenuPopup it is given. Each row gets its
 * text and icon from those values. The popup changes a field and then calls refresh, so the list
 * redraws from the current state.
 */
package com.calrovio.live_show.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataConfig;

public class MenuAdapter extends BaseAdapter {
    private Context context;
    private int layoutRes;
    private int bgSourceRes;
    private int favBgRes;
    private int favIconRes;
    private int normalBgRes;
    private int closeIconRes;
    private int openIconRes;
    private MenuPopup popup;
    private boolean newStyle;

    /**
     * Drawable and layout ids are chosen only when isNewStyle is true; the popup always passes
     * true.
     */
    public MenuAdapter(Context ctx, MenuPopup menuPopup, boolean isNewStyle) {
        this.context = ctx;
        this.newStyle = isNewStyle;
        this.popup = menuPopup;

        if (isNewStyle) {
            this.layoutRes = R.layout.item_menu_new;
            this.bgSourceRes = R.drawable.bg_win_setting_source_new;
            this.favBgRes = R.drawable.bg_fav;
            this.favIconRes = R.drawable.ic_fav_had;
            this.normalBgRes = R.drawable.bg_normal_setting_new;
            this.closeIconRes = R.drawable.ic_group_close;
            this.openIconRes = R.drawable.ic_group_open;
        }
    }

    @Override
    public int getCount() {
        // The row count is the number of menu titles, or 0 when the titles are not loaded yet.
        return LiveDataConfig.getInstance().menuTitles != null ? LiveDataConfig.getInstance().menuTitles.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return (LiveDataConfig.getInstance().menuTitles != null && position >= 0 && position < LiveDataConfig.getInstance().menuTitles.length)
                ? LiveDataConfig.getInstance().menuTitles[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Rows are identified only by position, so every id is 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A recycled row of 3 or 5 has the icons switched; every row starts from the layout's state.
        holder.icon.setVisibility(View.VISIBLE);
        holder.arrowIcon.setVisibility(View.GONE);
        // Positions above 5 match no case and keep the recycled view's text and images.
        switch (position) {
            case 0:
                // Shows the stream as a 1-based position over the count. For example, streamIndex
                // 0 and streamCount 3 give "title(源1/3)".
                holder.nameText.setText(LiveDataConfig.getInstance().menuTitles[0] + "(源" + (this.popup.streamIndex + 1) + "/" + this.popup.streamCount + ")");
                holder.icon.setImageResource(bgSourceRes);
                break;
            case 1:
                holder.nameText.setText(LiveDataConfig.getInstance().menuTitles[1]);
                // A favourite channel (showGroup true) gets the filled favourite icon, and any
                // other channel gets the plain one.
                holder.icon.setImageResource(this.popup.showGroup ? favIconRes : favBgRes);
                break;
            case 2:
                // typeIndex must be a valid index into scopeNames. The popup wraps it within that
                // array's length.
                holder.nameText.setText(LiveDataConfig.getInstance().menuTitles[2] + "(" + LiveDataConfig.getInstance().scopeNames[this.popup.typeIndex] + ")");
                holder.icon.setImageResource(bgSourceRes);
                break;
            case 3:
                holder.nameText.setText(LiveDataConfig.getInstance().menuTitles[3]);
                holder.icon.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                // The arrow shows the closed icon when onChangeType is 0 and the open icon for any
                // other value.
                holder.arrowIcon.setImageResource(LiveDataConfig.getInstance().onChangeType == 0 ? closeIconRes : openIconRes);
                break;
            case 4:
                holder.nameText.setText(LiveDataConfig.getInstance().menuTitles[4]);
                holder.icon.setImageResource(normalBgRes);
                break;
            case 5:
                holder.nameText.setText(LiveDataConfig.getInstance().menuTitles[5]);
                holder.icon.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.VISIBLE);
                // Only bootStart 1 shows the open icon. Both the stored default 0 and the toggled
                // value 2 show the closed one.
                holder.arrowIcon.setImageResource(this.popup.bootStart == 1 ? openIconRes : closeIconRes);
                break;
        }

        return convertView;
    }

    /**
     * The adapter notifies the list only when titles exist, so an empty or missing title array
     * causes no redraw.
     */
    public void refresh() {
        if (LiveDataConfig.getInstance().menuTitles != null && LiveDataConfig.getInstance().menuTitles.length != 0) {
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView nameText;
        ImageView icon;
        ImageView arrowIcon;

        public ViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.menu_icon);
            this.arrowIcon = (ImageView) view.findViewById(R.id.menu_icon1);
            this.nameText = (TextView) view.findViewById(R.id.menu_name);
        }
    }
}
