package com.calrovio.live_show.welcomeads;

import com.calrovio.live_data.liveads.model.AdsItem;

/**
 * Callbacks raised by WelcomeAdsView as the splash ad is prepared, clicked or finished.
 */
public interface WelcomeAdsListener {
    /**
     * 处理下载广告逻辑
     *
     * @param item 广告信息
     */
    void onDownloadRequest(AdsItem item);

    /**
     * 广告流程结束
     *
     * @param adId 点击广告 id，没有时为 -1
     */
    void onAdFinished(int adId);

    /**
     * 广告准备完成
     *
     * @param show 是否显示广告. false 广告图片加载失败
     */
    void onAdReady(boolean show);
}
