// Stand-in for Tencent Bugly's com.tencent.bugly.beta.download.DownloadTask: the upgrade APK's
// download, its status (the SDK's codes) and how much of it is saved.
package com.tencent.bugly.beta.download;

import java.io.File;

public class DownloadTask {
    public static final int INIT = 0;
    public static final int COMPLETE = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int DELETED = 4;
    public static final int FAILED = 5;

    public final File file;
    public volatile int status = INIT;
    public volatile long savedLength;
    public volatile long totalLength;

    public DownloadTask(File file) {
        this.file = file;
    }

    public int getStatus() {
        return status;
    }

    public long getSavedLength() {
        return savedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
