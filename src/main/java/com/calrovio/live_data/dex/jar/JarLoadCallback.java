/*
 * Receives plugin-load events: progress and readiness.
 */
package com.calrovio.live_data.dex.jar;

public interface JarLoadCallback {

    /**
     * 进度回调
     */
    void onProgress(int progress);

    /**
     * 加载完成回调
     */
    void onReady();

}
