/*
 * Builds a full-screen, focusable popup with three linked lists (categories, provinces, channels)
 * inflated from one layout, each with its own adapter. The constructor inflates the content, sets
 * up the window, binds the views and adapters, and only then calls bindListeners. This order lets
 * subclasses attach listeners to lists and adapters that already exist. Subclasses supply the
 * listener wiring and the OkBarListener overlay behaviour.
 */
package com.calrovio.live_show.okbar_new;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrovio.live.R;
import com.calrovio.live_show.okbar_new.adapter.ChannelAdapter;
import com.calrovio.live_show.okbar_new.adapter.ClassAdapter;
import com.calrovio.live_show.okbar_new.adapter.TextListAdapter;
import com.calrovio.live_show.okbar_new.func.TvRelativeLayout;

public abstract class BaseOkBarPopup extends PopupWindow implements OkBarListener {

    protected AutoShowLastSelectedListView classList;
    protected AutoShowLastSelectedListView provinceList;
    protected AutoShowLastSelectedListView channelList;
    protected TvRelativeLayout channelLayout;
    protected TextView tipView;
    protected Context context;
    protected ClassAdapter categoryAdapter;
    protected TextListAdapter provinceAdapter;
    protected ChannelAdapter channelAdapter;
    protected String tag = "PopOkBar";
    protected ViewGroup parent;
    protected ChannelPlayCallback callback;

    protected BaseOkBarPopup(ViewGroup parent, ChannelPlayCallback callback) {
        super();

        this.context = parent.getContext();
        this.parent = parent;
        this.callback = callback;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channellist_new,
                null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // PopupWindow reacts to outside touches only when it has a background, and an empty
        // BitmapDrawable provides one that draws nothing.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.update();
        // Must run before bindListeners, because listeners are set on the list fields assigned
        // here.
        bindViews(view);

        // Calls this class's own private reset, not a subclass method of the same name, since
        // private methods are not overridden.
        reset();
        bindListeners();
    }

    protected abstract void bindListeners();

    private void bindViews(View v) {
        classList = (AutoShowLastSelectedListView) v.findViewById(R.id.lvClass);
        provinceList = (AutoShowLastSelectedListView) v.findViewById(R.id.lvProvince);
        channelList = (AutoShowLastSelectedListView) v.findViewById(R.id.lvChannels);
        channelLayout = (TvRelativeLayout) v.findViewById(R.id.channelLayout);
        tipView = (TextView) v.findViewById(R.id.tvFavTip);
        // Forces the channel panel visible, whatever the layout declares.
        channelLayout.setVisibility(View.VISIBLE);

        // The adapters are created once, and later code changes their contents rather than
        // replacing them.
        categoryAdapter = new ClassAdapter(this.context, true);
        provinceAdapter = new TextListAdapter(this.context, true);
        channelAdapter = new ChannelAdapter(this.context);

        classList.setAdapter(categoryAdapter);
        provinceList.setAdapter(provinceAdapter);
        channelList.setAdapter(channelAdapter);
    }

    private void reset() {
    }
}
