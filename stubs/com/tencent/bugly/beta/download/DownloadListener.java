// Stand-in for Tencent Bugly's com.tencent.bugly.beta.download.DownloadListener: told on the main
// thread how the upgrade APK's download goes.
package com.tencent.bugly.beta.download;

public interface DownloadListener {
    void onReceive(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onFailed(DownloadTask task, int code, String message);
}
