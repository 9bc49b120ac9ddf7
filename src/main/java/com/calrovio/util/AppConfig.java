/*
 * Process-wide mutable statics that the app shares: time intervals in milliseconds (two in
 * seconds), screen defaults, run-state flags that other classes set and read, and two reflected
 * plugin methods. Nothing here synchronizes access. The values keep their state for the whole
 * process, so tests reset flags such as isStartPlay and canSwitchChannel before they start the app
 * again.
 */
package com.calrovio.util;

import java.lang.reflect.Method;

/**
 * 全局配置与运行状态
 */
public class AppConfig {
    // 频道列表检查更新的间隔：首次 2 分钟，之后 30 分钟
    public static long LOAD_INFO_DELAYED_2 = 2 * 60 * 1000;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms; the two-minute value above is 120,000 ms.
     */
    public static long LOAD_INFO_DELAYED_30 = 30 * 60 * 1000;
    // 无网络时重新检查的间隔
    public static long CONNECT_RETRY_DELAY = 3 * 1000;
    // 升级检查的重试间隔
    public static long loadTimeoutMs = 3 * 1000;
    /**
     * In seconds, not milliseconds: 24 × 60 × 60 = 86,400, one day.
     */
    public static long cacheExpireSec = 24 * 60 * 60;
    public static long timeSyncToleranceSec = 60;

    public static String bootAdType = "1";
    public static String channelCode = "";
    public static String zoomInfoKey = "zoom_info";

    // 暂停中
    public static boolean isPaused = false;
    // 点击了开机广告
    public static boolean isAdsClick = false;
    // 开机广告模式
    public static boolean isBootAdsMode = false;
    // 网络可用，可以换台
    public static boolean canSwitchChannel = false;
    // 已开始播放
    public static boolean isStartPlay = false;
    public static boolean isExiting = false;
    public static boolean isForeground = false;
    public static boolean debugEnabled = false;
    public static boolean isTestMode = false;
    public static boolean isDownloading = false;
    public static boolean isInitFinished = false;
    public static boolean needReshowAd = false;

    public static int errorCount = 0;
    // 星期几，0 为星期日
    public static int weekDay = 0;
    // 为 1 时上下键换台方向相反
    public static int channelKeyReversed = 0;
    /**
     * Screen size defaults in pixels, 1280 × 720, kept until other code changes them.
     */
    public static int screenWidth = 1280;
    public static int screenHeight = 720;
    public static float zoomScale = 1F;
    public static float zoomOffset = 1F;

    // 插件的 parserUrls(String)：解析播放地址
    public static Method sysPropMethod;
    // 插件的 parserEpg(String)：返回当前和下一个节目
    public static Method sysPropSetMethod;
}
