/*
 * Adds an image overlay to a parent view and toggles its visibility. The picture is set once when
 * the layout is inflated and is kept across hides. Show and hide therefore only switch visibility
 * and log the state.
 */
package com.calrovio.live_show.shield;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrovio.live.R;
import com.calrovio.live_show.LiveShowPresenter;
import com.calrovio.util.Logger;

/**
 * Desc:    显示屏蔽的图片
 */
public class Shield implements ShieldView {
    private LiveShowPresenter callback;
    private ImageView shieldView;
    private String tag = "ShoppingBottom";

    public Shield(Context context, LiveShowPresenter callback, ViewGroup viewGroup) {
        this.callback = callback;
        initView(context, viewGroup);
    }

    private void initView(Context context, ViewGroup parentVG) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View shieldLayout = inflater.inflate(R.layout.shield_layout, null);
        parentVG.addView(shieldLayout);
        shieldView = (ImageView) shieldLayout.findViewById(R.id.shield_view);

        // The drawable is set here rather than in show2, so it stays loaded for the view's
        // lifetime; hide never clears it.
        shieldView.setImageResource(R.drawable.shirld_bg);
    }

    @Override
    public void show2() {
        // isShowing is evaluated before the change, so this logs the state from before showing.
        Logger.logInfo("PPSS",tag + "haishi --------- showView judgeViewIsNOShowing DSBottomBitmap :" + isShowing());
        if (shieldView.getVisibility() != View.VISIBLE) {
            shieldView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (shieldView.getVisibility() == View.VISIBLE) {
            shieldView.setVisibility(View.GONE);
            // This log runs after the change, so it records the state after hiding.
            Logger.logVerbose("PPSS",tag + "haishi --------- showView judgeViewIsShowing DSBottomBitmap :" + isShowing());
        }
    }

    @Override
    public boolean isShowing() {
        return shieldView.getVisibility() == View.VISIBLE;
    }
}
