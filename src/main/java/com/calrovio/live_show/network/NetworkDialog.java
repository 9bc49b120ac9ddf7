/*
 * Adds a network status icon to a parent view and toggles it as an overlay. Each show makes the
 * icon visible and sets the disconnect drawable. A hide that actually hides the icon also clears
 * the drawable, so the picture is present only while the icon is shown.
 */
package com.calrovio.live_show.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrovio.live.R;
import com.calrovio.live_show.LiveShowPresenter;
import com.calrovio.util.Logger;

public class NetworkDialog implements NetworkView {
    private LiveShowPresenter callback;
    private ImageView networkIcon;
    private String tag = "NetDialog";

    public NetworkDialog(Context context, LiveShowPresenter callback, ViewGroup viewGroup) {
        initView(context, viewGroup);
        this.callback = callback;
    }

    private void initView(Context context, ViewGroup parentVG) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View networkView = inflater.inflate(R.layout.dialog_network_unavailiable, null);
        parentVG.addView(networkView);
        networkIcon = (ImageView) networkView.findViewById(R.id.image_network_change);
    }

    @Override
    public void show2() {
        Logger.logVerbose(tag,tag + " show() ====>48   " );
        if (networkIcon.getVisibility() != View.VISIBLE) {
            Logger.logVerbose(tag,tag + "   50   ==>  visible"  );
            networkIcon.setVisibility(View.VISIBLE);
        }
        Logger.logVerbose(tag,tag + "   52   ==>  visible"  );
        // The drawable is set on every show, outside the visibility check, so it comes back after
        // a hide has cleared it.
        networkIcon.setImageResource(R.drawable.net_disconnect);
    }

    @Override
    public void hide() {
        if (networkIcon.getVisibility() == View.VISIBLE) {
            networkIcon.setVisibility(View.GONE);
            // Resource id 0 clears the image.
            networkIcon.setImageResource(0);
        }
    }

    @Override
    public boolean isShowing() {
        return networkIcon.getVisibility() == View.VISIBLE;
    }

}
