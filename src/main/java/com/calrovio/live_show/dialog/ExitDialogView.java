/*
 * The contract ExitAdsDialog meets: bind an exit ad schedule with its VodProgressListener, and
 * show the dialog.
 */
package com.calrovio.live_show.dialog;

import com.calrovio.live_data.liveads.model.AdsSchedule;
import com.calrovio.live_show.exit_view.exit_ads.VodProgressListener;

public interface ExitDialogView {

    void bindExitAd(VodProgressListener adListener, AdsSchedule exitAd);

    void show();
}
