// Stand-in for Tencent Bugly's com.tencent.bugly.beta.Beta (the upgrade service): init reads the upgrade
// info from a file on the stand-in server and, when there is one, opens the upgrade screen the app
// gives it (the activity its manifest registers for ACTION_UPGRADE). startDownload downloads the APK
// (or, once downloaded, opens the installer; while downloading, pauses) and tells the registered
// DownloadListener on the main thread.
package com.tencent.bugly.beta;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Beta {
    public static final String ACTION_UPGRADE = "com.tencent.bugly.beta.UPGRADE";

    private static Context context;
    private static volatile UpgradeInfo upgradeInfo;
    private static volatile DownloadTask task;
    private static volatile DownloadListener listener;

    public static void init(final Context ctx, final String infoUrl) {
        context = ctx;
        task = new DownloadTask(new File(ctx.getCacheDir(), "bugly-upgrade.apk"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(infoUrl).openConnection();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(conn.getInputStream(), out, null);
                    upgradeInfo = new UpgradeInfo(new JSONObject(new String(out.toByteArray(), "UTF-8")));
                } catch (Exception e) {
                    return; // no upgrade published
                }
                Intent intent = new Intent(ACTION_UPGRADE).setPackage(ctx.getPackageName());
                ComponentName screen = intent.resolveActivity(ctx.getPackageManager());
                if (screen != null) {
                    ctx.startActivity(intent.setComponent(screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }).start();
    }

    public static UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public static DownloadTask getStrategyTask() {
        return task;
    }

    public static synchronized DownloadTask startDownload() {
        if (task.status == DownloadTask.COMPLETE) {
            Intent install = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setDataAndType(Uri.fromFile(task.file), "application/vnd.android.package-archive");
            context.startActivity(install);
        } else if (task.status == DownloadTask.DOWNLOADING) {
            task.status = DownloadTask.PAUSED;
        } else {
            task.status = DownloadTask.DOWNLOADING;
            final DownloadTask current = task;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(current);
                }
            }).start();
        }
        return task;
    }

    public static synchronized void cancelDownload() {
        if (task.status != DownloadTask.COMPLETE) {
            task.status = DownloadTask.DELETED;
        }
    }

    public static void registerDownloadListener(DownloadListener l) {
        listener = l;
    }

    public static void unregisterDownloadListener() {
        listener = null;
    }

    private static void download(DownloadTask t) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(upgradeInfo.apkUrl).openConnection();
            t.totalLength = conn.getContentLength() > 0 ? conn.getContentLength() : upgradeInfo.fileSize;
            t.savedLength = 0;
            if (!copy(conn.getInputStream(), new FileOutputStream(t.file), t)) {
                return; // paused or cancelled
            }
            t.status = DownloadTask.COMPLETE;
            report(t, 1, null);
        } catch (Exception e) {
            t.status = DownloadTask.FAILED;
            report(t, 2, e.toString());
        }
    }

    /** Copies in to out; with a task, counts and reports each part, and stops when it leaves DOWNLOADING. */
    private static boolean copy(InputStream in, OutputStream out, DownloadTask t) throws Exception {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                if (t != null && t.status != DownloadTask.DOWNLOADING) {
                    return false;
                }
                out.write(buf, 0, n);
                if (t != null) {
                    t.savedLength += n;
                    report(t, 0, null);
                }
            }
            return true;
        } finally {
            in.close();
            out.close();
        }
    }

    // what: 0 received, 1 completed, 2 failed
    private static void report(final DownloadTask t, final int what, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = listener;
                if (l == null) {
                    return;
                }
                if (what == 0) {
                    l.onReceive(t);
                } else if (what == 1) {
                    l.onCompleted(t);
                } else {
                    l.onFailed(t, -1, message);
                }
            }
        });
    }
}
