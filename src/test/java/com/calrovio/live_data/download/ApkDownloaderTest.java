/*
 * Two checks of ApkDownloader, one through the screen and one direct. The first opens the exit
 * window with BACK, focuses the first recommended tile and confirms the dialog. It then settles
 * the screen until an activity start appears, and checks the tile's progress row, the final
 * percent, the install intent and the saved APK's name and md5. The second gives ApkDownloader a
 * wrong md5 and records its callbacks, showing one retry from the backup address and then a stop.
 */
package com.calrovio.live_data.download;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.download.listener.DownloadCallback;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.live_show.Screen;
import com.calrovio.security.Md5Utils;
import com.calrovio.stub.StubServer;
import com.calrovio.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An advertised app from the exit window: its download shows its progress in the window's tile,
 * the APK's md5 (appMd5 of ads.json) is checked and the installer starts with the file. A file
 * that fails the check is fetched once more from a backup address other than the main one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ApkDownloaderTest {
    @Test
    public void recommendedAppDownloadsWithProgressIsCheckedAndGoesToTheInstaller() throws Exception {
        AppConfig.isDownloading = false; // no download running, as in a new process
        Screen screen = Screen.start();
        screen.press("BACK");
        View tile = screen.focusedRoot().findViewById(R.id.fl_hotvod_00);
        View progress = tile.findViewById(R.id.linear_download_seek_bar_layout);
        tile.findViewById(100).requestFocus();
        screen.press("OK");
        // The dialog's confirm button starts the download, and the tile's progress row must show
        // at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());

        Intent install = null;
        // Up to 50 single settle rounds, each checking whether an activity has been started.
        for (int i = 0; i < 50 && install == null; i++) {
            screen.settle(1);
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        String percent = ((TextView) tile.findViewById(R.id.seek_text)).getText().toString();
        // The last shown percent is a positive whole number with a % sign, 100% for example, so
        // progress was reported.
        assertTrue(percent, percent.matches("[1-9]\\d*%"));
        // The progress row is hidden again once the download ends.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String apk = install.getData().getPath();
        // The saved file name joins am_, the package name and the expected md5.
        assertTrue(apk, apk.endsWith("/am_com.example.shop_ee1c114aac7dfa5c54ebab0d6987ea9e.apk"));
        assertTrue(Md5Utils.verifyMd5("ee1c114aac7dfa5c54ebab0d6987ea9e", apk));
        // Exactly one activity start, the installer, took place.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aWrongMd5IsRetriedOnceFromADistinctBackupThenGivenUp() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        NetUtils.getInstance().setContext(context);
        // APKs are cached under the test application's cache directory.
        LiveDataConfig.getInstance().apkCachePath = context.getCacheDir() + "/apk/";
        AppConfig.isForeground = true;
        final List<String> events = new ArrayList<>();
        new ApkDownloader(context, new DownloadCallback() {
            public void onStatus(int status) { events.add("status " + status); }
            public void onProgress(int percent, Object tag, boolean start) { }
            public void onFinished(String path, Object tag) { events.add("finished"); }
            public void onSpareResult(boolean spare, Object tag) { events.add("spare " + spare); }
        }).startDownload("app1", "0123456789abcdef0123456789abcdef", "http://channels.example/ads/shop.apk",
                "http://update-primary.example/v1/apk/live-2.0.apk", null, true);
        // Polls up to 100 × 20 ms, idling the main looper each time, until the downloader reports
        // that it has given up.
        for (int i = 0; i < 100 && !events.contains("spare false"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Status 4 follows each of the two fetches: the first is followed by spare true, the
        // backup attempt, and the second by spare false, so the backup is tried only once and the
        // download never finishes.
        assertEquals("[status 4, spare true, status 4, spare false]", events.toString());
    }
}
