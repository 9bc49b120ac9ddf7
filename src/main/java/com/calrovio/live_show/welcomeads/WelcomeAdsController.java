package com.calrovio.live_show.welcomeads;

/**
 * 开屏广告
 */
public interface WelcomeAdsController {


    /**
     * 显示广告
     *
     * @param isFirstLaunch 是否广告是在程序启动时展示
     */
    void showAds(boolean isFirstLaunch);

    /**
     * 隐藏广告
     */
    void hideAds();

    /**
     * 监控onReusme
     */
    void onResume(boolean isResume);

    /**
     * 是否广告在显示在中
     *
     * @return true开屏界面
     */
    boolean isLoading();

    /**
     * 控制广告计时
     *
     * @param isContinue true 继续计时、false 停止计时
     */
    void setCountdownRunning(boolean isContinue);

    /**
     * 停止计时
     *
     * @param isPauseAd 是否在恢复时重新显示广告
     */
    void onPause(boolean isPauseAd);


}
