/*
 * Checks the overlays that sit over live playback: the timeshift bar and its seek URL, the exit
 * window with its ad tiles, the network-loss icon, and the shield that blocks a channel during a
 * time window. Each test starts from a Screen whose video already plays. Screen.press sends named
 * keys to the top focusable window and runs the looper. The test then reads view visibility, the
 * played URL from the log, Robolectric shadows for dialogs and started intents, and the singletons
 * of the live data layer. The helpers find the video view, step channels down to an EPG id, count
 * shown windows and register an installed app.
 */
package com.calrovio.live_show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.ShirldInfo.ShirldInfoService;
import com.calrovio.live_data.ShirldInfo.model.ShieldInfo;
import com.calrovio.live_data.liveads.model.AdsTrack;
import com.calrovio.live_show.dialog.DownloadAppDialog;
import com.calrovio.live_show.dialog.ExitAdsDialog;
import com.calrovio.live_show.timeshift.TimeshiftCanvasView;
import com.calrovio.security.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.song.videoplayer.DemoQSVideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The overlays' jobs, through MainActivity as it starts against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class OverlaysTest {
    /**
     * Set afresh before each test by start; the looper and its clock are driven only through it.
     */
    private Screen screen;

    @Before
    public void start() throws Exception {
        screen = Screen.start();
        // Playback may begin after start-up ends, so up to ten more half-second settles (5 s of
        // clock) are given before asserting, and every test begins from a playing video.
        for (int i = 0; i < 10 && !playing(); i++) screen.settle();
        assertTrue(playing());
    }

    @Test
    public void timeshift() throws Exception {
        // Kept to check that moving within live, and leaving timeshift, bring back the same URL.
        String live = screen.videoUrl();
        View frame = screen.activity.findViewById(R.id.new_timeshift_frame);
        View word = screen.activity.findViewById(R.id.timeshift_word);
        TimeshiftCanvasView canvas = (TimeshiftCanvasView) screen.activity.findViewById(R.id.new_timeshift_canvas_view);

        // The first Left opens the timeshift frame with its timeline drawn.
        screen.press("LEFT");
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertTrue(canvas.showTimeline);
        screen.press("LEFT");
        screen.press("LEFT");
        screen.press("RIGHT");
        // The moves alone do not change what plays; the seek happens only once the clock has run
        // the 2 s given next.
        assertEquals(live, screen.videoUrl());
        screen.waitFor(2000);
        // The expected offset is built from the canvas's own secondsPerPixel and startOffset,
        // negative for the past, so it holds whatever scale the canvas uses.
        assertEquals("-" + (canvas.secondsPerPixel + canvas.startOffset), canvas.getTimeShiftTime());
        assertTrue(screen.videoUrl(), screen.videoUrl().contains("/timeshift/")
                && screen.videoUrl().endsWith("&time=" + canvas.getNowLongTime()));
        // The timeshift word marks that playback is no longer live.
        assertEquals(View.VISIBLE, word.getVisibility());

        // OK on a playing timeshift pauses it; a second OK resumes.
        screen.press("OK");
        assertFalse(video().isPlaying());
        screen.press("OK");
        assertTrue(playing());
        // OK right after a move seeks at once to the new place.
        screen.press("LEFT");
        screen.press("OK");
        // The seek left the earlier place, and the data manager holds the same time the canvas
        // shows.
        assertNotEquals("-" + (canvas.secondsPerPixel + canvas.startOffset), canvas.getTimeShiftTime());
        assertEquals(canvas.getTimeShiftTime(), LiveDataManager.getInstance().getTimeshiftTime());

        // Two Backs leave timeshift, return to the live URL and hide the word.
        screen.press("BACK");
        screen.press("BACK");
        assertEquals(live, screen.videoUrl());
        assertNotEquals(View.VISIBLE, word.getVisibility());

        // A held Right key grows its step; it stops at live instead of passing it.
        screen.press("LEFT");
        screen.press("LEFT");
        screen.press("LEFT");
        // The events go straight to the focused root; the last KeyEvent argument is the repeat
        // count, so the second down is a repeat of a held key.
        View root = screen.focusedRoot();
        root.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        root.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 1));
        root.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        // The grown step is capped at live: the cursor ends at maxProgress and the offset reads
        // zero.
        assertEquals(canvas.maxProgress, canvas.curProgress);
        assertEquals("0", canvas.getTimeShiftTime());

        // On this channel the frame still opens, but showTimeline stays false.
        goTo("gdnews");
        screen.press("LEFT");
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertFalse(canvas.showTimeline);
    }

    @Test
    public void exitWindow() throws Exception {
        // Back during live playback opens the exit window as the topmost focusable root, with the
        // exit button and the first video and app tiles shown.
        screen.press("BACK");
        View window = screen.focusedRoot();
        assertTrue(window.findViewById(R.id.btnExit).isShown());
        assertTrue(window.findViewById(R.id.fl_hotvod_00).isShown());
        assertTrue(window.findViewById(R.id.fl_hotapk_00).isShown());

        // Focusing the view with id 100 and pressing OK opens an ExitAdsDialog.
        window.findViewById(100).requestFocus();
        screen.press("OK");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitAdsDialog && dialog.isShowing());
        dialog.dismiss();

        // The package comes from the first ad that queryAd(1, null) returns; install registers it
        // so that OK on the view with id 200 starts an activity in that package.
        String pkg = ((List<AdsTrack>) LiveDataManager.getInstance().queryAd(1, null)).get(0).getAppPkg();
        install(pkg);
        window.findViewById(200).requestFocus();
        screen.press("OK");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pkg, opened.getComponent().getPackageName());

        // OK on the exit button finishes the activity.
        window.findViewById(R.id.btnExit).requestFocus();
        screen.press("OK");
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void networkOverlay() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        View icon = screen.activity.findViewById(R.id.image_network_change);
        // OK opens the channel list, giving two shown windows: the activity and the list.
        screen.press("OK");
        assertEquals(2, shownWindows());

        // Clearing the active network and broadcasting the change shows the network icon and drops
        // the list, leaving one shown window.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        screen.settle();
        icon = screen.activity.findViewById(R.id.image_network_change);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(1, shownWindows());

        // Restoring the saved network info hides the icon again, and playback resumes.
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        screen.settle();
        assertNotEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(playing());
    }

    @Test
    public void shield() throws Exception {
        // Started services are taken in order until the shield service appears; it is then created
        // and started through Robolectric with that same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ShirldInfoService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(ShirldInfoService.class, started).create().startCommand(0, 1);
        // The list loads in the background, so the looper runs up to ten times until shieldList is
        // set.
        for (int i = 0; i < 10 && LiveDataConfig.getInstance().shieldList == null; i++) screen.settle();
        ShieldInfo cctv5 = null;
        for (ShieldInfo s : LiveDataConfig.getInstance().shieldList) if ("cctv5".equals(s.getChannel())) cctv5 = s;
        assertNotNull(cctv5);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        // The multiplication by 1000 turns liveEnterTime into milliseconds; the shield window
        // becomes one hour before to one hour after it, in the yyyyMMddHHmmss format.
        long now = TimeUtils.liveEnterTime * 1000;
        cctv5.setStartTime(f.format(new Date(now - 3600000)));
        cctv5.setEndTime(f.format(new Date(now + 3600000)));
        View shield = screen.activity.findViewById(R.id.shield_view);

        // Inside the window the channel shows the shield view and a DownloadAppDialog, and the
        // video is paused.
        goTo("cctv5");
        assertEquals(View.VISIBLE, shield.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadAppDialog && dialog.isShowing());
        assertFalse(video().isPlaying());

        // After Cancel, the end moves to half an hour before now, so the window has passed;
        // leaving with Up and coming back shows the channel unshielded and playing.
        dialog.findViewById(R.id.cancels_button).performClick();
        cctv5.setEndTime(f.format(new Date(now - 1800000)));
        screen.press("UP");
        goTo("cctv5");
        assertNotEquals(View.VISIBLE, shield.getVisibility());
        assertTrue(playing());

        // a reload that gets no list and finds no saved copy keeps the published one
        LiveDataConfig.getInstance().shieldChannelsUrl = "http://channels.example/ads/app1.png";
        // updateBluePlay runs on the test thread, and the list is checked right after it without
        // settling the looper.
        new File(LiveDataConfig.getInstance().internalFilesPath + "shieldChannelsInfos.json").delete();
        LiveDataManager.getInstance().updateBluePlay();
        assertTrue(LiveDataConfig.getInstance().shieldList.contains(cctv5));
    }

    /**
     * A depth-first search of the decor view; it returns null until the player is attached.
     */
    private DemoQSVideoView video() {
        return Screen.find(screen.activity.getWindow().getDecorView(), DemoQSVideoView.class);
    }

    private boolean playing() {
        return video() != null && video().isPlaying();
    }

    /**
     * Presses Down at most twelve times until the current channel has the EPG id, lets 2 s of
     * clock run for the switch, and fails if the id was never reached.
     */
    private void goTo(String epgId) throws Exception {
        for (int i = 0; i < 12 && !epgId.equals(screen.activity.liveShowView.getCurrentChannel().getEpgId()); i++) {
            screen.press("DOWN");
        }
        screen.waitFor(2000);
        assertEquals(epgId, screen.activity.liveShowView.getCurrentChannel().getEpgId());
    }

    /**
     * Counts the window roots that Screen.roots reads from WindowManagerGlobal and that are shown.
     */
    private int shownWindows() {
        int n = 0;
        for (View root : Screen.roots()) if (root.isShown()) n++;
        return n;
    }

    /**
     * Registers the package with a pkg + ".Main" activity that has a MAIN/LAUNCHER filter, so a
     * launch for the package resolves; any exception from adding the filter becomes an
     * IllegalStateException and fails the test.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
