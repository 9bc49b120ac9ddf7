/*
 * Receives the AdsItem whose app the user asked DownloadAppDialog to download.
 */
package com.calrovio.live_show.dialog;

import com.calrovio.live_data.liveads.model.AdsItem;

public interface DownloadListener {
    void startDownload(AdsItem currentDownloadAd);
}
