/*
 * The contract DownloadAppDialog meets: bind an ad, show, report download progress and dismiss.
 */
package com.calrovio.live_show.dialog;

import com.calrovio.live_data.liveads.model.AdsItem;

public interface DownloadDialogView {

    void bindAd(AdsItem item);
    void show();
    void setProgress(int progress);
    void dismiss();
}
