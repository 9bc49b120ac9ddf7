package com.calrovio.live_show.ad.callback;

/**
 * Every callback carries the ad type, and DalsariaSplashAd always passes 0.
 */
public interface AdEventListener {
    /**
     * 显示中
     */
    void onDisplaying(int ad);

    /**
     * 请求失败
     */
    void onFailed(int ad, Throwable throwable);

    /**
     * 完结播完
     */
    void onFinished(int ad);

    /**
     * 关闭
     */
    void onClosed(int ad);

    /**
     * 中断关闭
     */
    void onTerminated(int ad);

    /**
     * 跳过
     */
    void onSkipped(int ad);

    /**
     * 启动播放
     */
    void onTriggered(int ad);
}
