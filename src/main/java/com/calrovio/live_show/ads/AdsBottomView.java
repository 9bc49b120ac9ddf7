/*
 * Places a bottom ad image inside a given parent view and toggles it as an overlay. The layout is
 * inflated and added to the parent in the constructor, so the image view exists before any call.
 * Showing makes the image visible and hands it to the AdsImageListener to fill. Hiding also drops
 * the bitmap, so each show relies on the listener to supply the picture again.
 */
package com.calrovio.live_show.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrovio.live.R;
import com.calrovio.live_show.LiveShowPresenter;
import com.calrovio.util.Logger;

public class AdsBottomView implements AdsView {
    private LiveShowPresenter callback;
    private ImageView adImageView;
    private AdsImageListener imageListener;
    private String tag = "ShoppingBottom";

    public AdsBottomView(Context context, LiveShowPresenter callback, ViewGroup viewGroup, AdsImageListener imageListener) {
        this.imageListener = imageListener;
        this.callback = callback;
        initView(context, viewGroup);
    }

    private void initView(Context context, ViewGroup parentVG) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View bottomAdsView = inflater.inflate(R.layout.ads_bottom_pic_layout, null);
        parentVG.addView(bottomAdsView);
        adImageView = (ImageView) bottomAdsView.findViewById(R.id.ig_ads_bottom_pic);
    }

    @Override
    public void show2() {
        Logger.logInfo("PPSS",tag + "haishi --------- showView judgeViewIsNOShowing DSBottomBitmap :" + isShowing());
        // The listener is called on every show, even when the image was already visible, so
        // repeated shows refresh the picture.
        if (adImageView.getVisibility() != View.VISIBLE) {
            adImageView.setVisibility(View.VISIBLE);
        }

        // show image
        imageListener.onAdImageReady(adImageView);
    }

    @Override
    public void hide() {
        if (adImageView.getVisibility() == View.VISIBLE) {
            // The bitmap is cleared only on a visible-to-gone change; a hide on an already hidden
            // image leaves it untouched.
            adImageView.setVisibility(View.GONE);
            adImageView.setImageBitmap(null);
        }
    }

    @Override
    public boolean isShowing() {
        return adImageView.getVisibility() == View.VISIBLE;
    }


}
