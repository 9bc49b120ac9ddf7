package com.calrovio.live_data.download;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.download.listener.DownloadCallback;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.security.Md5Utils;
import com.calrovio.stub.StubServer;
import com.calrovio.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An advertised app's APK: ApkDownloader reports its progress, checks its md5 and hands the file on
 * for the installer; a failed check is retried once from the backup address, then given up.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    private static final String APK = "http://update-primary.example/v1/apk/live-2.0.apk";
    private final List<String> events = new ArrayList<>();

    private ApkDownloader download(Context context, String md5) throws InterruptedException {
        ApkDownloader downloader = new ApkDownloader(context, new DownloadCallback() {
            public void onStatus(int status) { events.add("status " + status); }
            public void onProgress(int percent, Object tag, boolean start) { events.add(start ? "start" : percent + "%"); }
            public void onFinished(String path, Object tag) { events.add("finished " + new File(path).getName()); }
            public void onSpareResult(boolean spare, Object tag) { events.add("spare " + spare); }
        });
        // a backup address other than the main one (a backup equal to it is not retried)
        downloader.startDownload("app1", md5, APK, "http://channels.example/ads/shop.apk", "dialog", true);
        for (int i = 0; i < 200 && !events.toString().matches(".*(finished|spare false).*"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return downloader;
    }

    @Test
    public void apkDownloadsWithProgressIsCheckedAndGoesToTheInstaller() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        NetUtils.getInstance().setContext(context);
        LiveDataConfig.getInstance().apkCachePath = context.getCacheDir() + "/apk/";
        LiveDataConfig.getInstance().validDownloadPath = context.getFilesDir() + "/";
        AppConfig.enableHttps = true;
        String md5 = Md5Utils.fileMd5(StubServer.ROOT + "/update-primary.example/v1/apk/live-2.0.apk");

        ApkDownloader downloader = download(context, md5);
        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.get(1).endsWith("%"));
        assertEquals("finished am_app1_" + md5 + ".apk", events.get(events.size() - 1));
        downloader.installApk(LiveDataConfig.getInstance().apkCachePath + "am_app1_" + md5 + ".apk");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + context.getCacheDir() + "/apk/am_app1_" + md5 + ".apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        events.clear();
        download(context, "0123456789abcdef0123456789abcdef");
        assertEquals("[status 4, spare true, status 4, spare false]", events.toString().replaceAll("start, |\\d+%, ", ""));
    }
}
