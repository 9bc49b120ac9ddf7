/*
 * Callback that receives the ad image view on each bottom ad show, so it can load the picture.
 */
package com.calrovio.live_show.ads;

import android.widget.ImageView;

public interface AdsImageListener {
    void onAdImageReady(ImageView adImageView);

}
