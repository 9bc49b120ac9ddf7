/*
 * Two static probes: whether the playback screen is in front, read from a flag on SysApplication,
 * and how many bytes are free on the storage that holds the download path from LiveDataConfig.
 */
package com.calrovio.security;

import android.content.Context;

import com.calrovio.live.SysApplication;
import com.calrovio.live_data.LiveDataConfig;

import java.io.File;

public class ActivityUtils {

    /**
     * 播放页是否在前台
     */
    public static boolean isTopActivity(Context context) {
        return SysApplication.isVideoActivityTop;
    }

    /**
     * 下载目录所在存储的可用空间(字节)
     */
    public static long getAvailableSpace() {
        return new File(LiveDataConfig.getInstance().validDownloadPath).getUsableSpace();
    }
}
