package com.calrovio.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calrovio.http.Constants;
import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.StateCallback;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.stub.StubServer;
import com.calrovio.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upgrade check against the stand-in server (the channel code picks its update.json): UpgradeChecker
 * reports to its listener (LiveDataManager's, which goes on to the channel list on false and stops
 * on true) only once the update info has been read.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * The activity serves as the checker's context and as NetUtils' context.
     */
    private Activity activity;
    /**
     * Each onUpgradeResult value in call order; "[false]" means exactly one call, with false.
     */
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Every onMessage text from the manager's liveView, in order.
     */
    private final List<String> texts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetUtils.getInstance().setContext(activity);
        LiveDataConfig config = LiveDataConfig.getInstance();
        config.packageName = activity.getPackageName();
        // Ends with a separator because file names are appended to it directly.
        config.internalFilesPath = activity.getFilesDir() + File.separator;
        // The %s takes the percentage, so a finished download reads "正在下载 100%".
        config.progressFormat = "正在下载 %s";
        AppConfig.screenWidth = 1280;
        AppConfig.screenHeight = 720;
        AppConfig.isExiting = false;
        AppConfig.isPaused = false;
        LiveDataManager manager = new LiveDataManager();
        manager.liveView = new StateCallback() {
            public void onMessage(String message) { texts.add(message); }
            public void onStep(int type) { }
            public void onNetworkChanged(boolean connected) { }
        };
        // Set by reflection over the static field, so the manager's listener reaches this test's
        // liveView. A new manager is made each time because statics outlive a test.
        ReflectionHelpers.setStaticField(LiveDataManager.class, "instance", manager);
    }

    private void check(String channel) {
        AppConfig.channelCode = channel;
        new UpgradeChecker(activity, null, new UpgradeCallback() {
            public void onUpgradeResult(boolean force) { results.add(force); }
            public void onStatus(int status) { }
        }).checkUpgradeInfo();
        // Returns after the first result; later dialogs and downloads go on after this.
        waitFor(() -> !results.isEmpty());
    }

    /**
     * Up to 500 tries of 20 ms, idling the looper before each check and once more afterwards. This
     * runs callbacks posted when the condition turned true. A timeout fails nothing here; the
     * caller's asserts do. An exception from the condition is rethrown as an AssertionError.
     */
    private static void waitFor(Callable<Boolean> done) {
        try {
            for (int i = 0; i < 500 && !done.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Intent nextStarted() {
        // Removes the returned intent from the queue; null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void offeredUpgradeShowsItsDescriptionAndOkInstallsTheCheckedApk() {
        check("upgrade-offer");
        assertEquals("[false]", results.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("直播升级(2.0)", ((TextView) dialog.findViewById(R.id.passwordName)).getText().toString());
        assertEquals("修复节目单显示\n频道切换更快", ((TextView) dialog.findViewById(R.id.updateDes1)).getText().toString());

        dialog.findViewById(R.id.ok).performClick();
        // Peeks, so nextStarted() still gets the intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // utilcode's installer hands the file on through its FileProvider
        assertEquals("content", install.getData().getScheme());
        // The authority is built from the app's package name plus utilcode's suffix.
        assertEquals(activity.getPackageName() + ".utilcode.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("new_version.apk"));
    }

    @Test
    public void wrongMd5StopsBeforeTheInstallerAndCancelJustCloses() throws Exception {
        check("upgrade-badmd5");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        // The file reaching 51484 bytes marks the download as complete.
        waitFor(() -> new File(Constants.PATH_APK).length() == 51484);
        // Another half second, then an idle, gives the steps after the download time to run before
        // asserting that no installer was started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());

        // Fetched again, since the latest dialog is now the one whose cancel is pressed.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Still one result: the failed download adds no second call.
        assertEquals("[false]", results.toString());
    }

    @Test
    public void forcedUpgradeStopsTheChainAndInstallsWithItsProgressShown() {
        check("upgrade-force");
        // A forced upgrade reports true and downloads with no click. The last message is the full
        // progress and the install intent has already been started.
        assertEquals("[true]", results.toString());
        assertEquals("正在下载 100%", texts.get(texts.size() - 1));
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Checked against the data URI's end (/update/aszb.apk), not a FileProvider authority as
        // in the offer case.
        assertTrue(install.getData().toString().endsWith("/update/aszb.apk"));
    }

    @Test
    public void withoutUpdateInfoTheChainGoesOnAndNoDialogShows() {
        check("upgrade-none");
        assertEquals("[false]", results.toString());
        // Without update info no dialog was shown in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
