package com.calrovio.live_show.dialog;

import android.widget.ImageView;

import com.calrovio.live_data.liveads.model.AdsSchedule;
import com.calrovio.live_show.exit_view.exit_ads.VodProgressListener;

/**
 * Receives ExitAdsDialog actions; loadImage gets the poster's getPosterImgUrl() value and view.
 */
public interface ExitAdsActionListener {

    void onConfirm(VodProgressListener adListener, AdsSchedule exitAd);

    void onCancel();

    void loadImage(String posterImgUrl, ImageView adImageView);
}
