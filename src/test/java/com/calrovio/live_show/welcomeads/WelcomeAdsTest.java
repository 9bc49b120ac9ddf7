/*
 * Checks MainActivity's welcome ads under Robolectric, each test serving its own ads config
 * through AdsServer. Each test starts the app with start() or startOnSaleChannel(). It then moves
 * the main looper forward with clock(), key() and awaitPlaying(), and polls state fed from
 * background threads with short real sleeps. Every poll stops after a fixed number of tries. The
 * tests share static state across runs: AppConfig flags, LiveDataManager, PreferenceStore and the
 * http.proxyPort property. That is why setup resets the start flags and teardown waits for the
 * start to finish.
 */
package com.calrovio.live_show.welcomeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovio.live.MainActivity;
import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.liveads.model.AdsChannel;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.live_play.LivePlayer;
import com.calrovio.live_show.Screen;
import com.calrovio.live_show.ShadowTvResources;
import com.calrovio.live_show.dialog.DownloadAppDialog;
import com.calrovio.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** The welcome screen and its ads, through MainActivity as it starts against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = ShadowTvResources.class)
public class WelcomeAdsTest {
    /**
     * Set by start() and startOnSaleChannel(); view(), key() and awaitPlaying() read it, so it
     * must be set before they run.
     */
    private MainActivity activity;

    /** The flags a new process starts with (the sandbox keeps static fields from test to test). */
    @Before
    public void newProcess() {
        AppConfig.isStartPlay = false;
        AppConfig.isBootAdsMode = false;
        AppConfig.isInitFinished = false;
    }

    /**
     * Lets this start's data chain answer first: its threads would otherwise end in the next test's app
     * (same JVM, same statics) and could take its start from it.
     */
    @After
    public void stop() throws InterruptedException {
        // Waits up to 500 × 20 ms = 10 s. Idling the main looper lets callbacks posted by the data
        // chain run and set isInitFinished. A timeout fails nothing; teardown just goes on.
        for (int i = 0; i < 500 && !AppConfig.isInitFinished; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Puts http.proxyPort back to StubServer's own port, so later tests' requests no longer
        // pass through the ads redirection.
        AdsServer.stop();
    }

    @Test
    public void imageAdCountsDownRightSkipsItAndTheChannelPlaysAtZero() throws Exception {
        start("ads_welcome.json");
        // The welcome background must be the ad's bitmap, 320 pixels wide.
        assertEquals(320, ((BitmapDrawable) ((ImageView) view(R.id.default_bg)).getDrawable()).getBitmap().getWidth());
        assertEquals("03", text(R.id.time_sec));
        assertEquals(View.GONE, view(R.id.ads_click_button).getVisibility());
        clock(2000);
        assertEquals("02", text(R.id.time_sec));

        // Right skips the ad: the load frame goes at once, yet no URL is set for the next 1000 ms
        // of looper time. Playback is awaited only after a further 1000 ms.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.GONE, view(R.id.load_frame).getVisibility());
        assertNull(Screen.videoUrl());
        clock(1000);
        assertNull(Screen.videoUrl());
        clock(1000);
        awaitPlaying("http://live.example/live/cctv1.m3u8");
    }

    @Test
    public void okOnTheAdsButtonDownloadsTheAppOrOpensIt() throws Exception {
        start("ads_click.json");
        // In the click config the ads button shows and takes focus, so OK goes to it.
        assertEquals(View.VISIBLE, view(R.id.ads_click_button).getVisibility());
        assertTrue(view(R.id.ads_click_button).isFocused());

        // With the target app not installed, OK shows DownloadAppDialog.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadAppDialog && dialog.isShowing());
        dialog.dismiss();

        // Registers com.example.shop with Robolectric's package manager, so the second OK finds it
        // installed and starts an ACTION_VIEW intent instead of the dialog.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.shop";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // getNextStartedActivity removes the intent from the queue it returns from.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://channels.example/ads/shop.html", opened.getDataString());
    }

    @Test
    public void todaysForcedChannelPlaysAtStartOnlyItsTimesADay() throws Exception {
        // The controller is kept so the first activity can be torn down before start() builds a
        // second MainActivity against the same config.
        ActivityController<MainActivity> first = start("ads_force.json");
        assertEquals(View.GONE, view(R.id.ads_click_button).getVisibility());
        clock(4000);
        awaitPlaying("http://live.example/live/cctv5.m3u8");
        first.pause().stop().destroy();

        // times is 1: the second start of the day has no forced channel, the ad offers its click instead
        start("ads_force.json");
        assertEquals(View.VISIBLE, view(R.id.ads_click_button).getVisibility());
    }

    @Test
    public void thirdPartySplashShowsNoAdAndTheImageAdFollows() throws Exception {
        start("ads_splash.json");
        // The splash config sets bootAdType to "2", yet the countdown still starts at 03 as for
        // the image ad.
        assertEquals("2", AppConfig.bootAdType);
        assertEquals("03", text(R.id.time_sec));
        clock(4000);
        awaitPlaying("http://live.example/live/cctv1.m3u8");
    }

    @Test
    public void withoutAdsConfigTheStoredAdsAreClearedAndTheAppStartsWithoutWelcomeAd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the stored boot ad exists before the activity is
        // created.
        context.getSharedPreferences("ads_info", Context.MODE_PRIVATE).edit().putString("boot_ad", "/gone/boot_ad.png").commit();
        // With null, AdsServer rewrites the ads config request to ads.json.none and forwards it to
        // StubServer. StubServer answers 404 unless that file exists under its root.
        AdsServer.start(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        // Polls for up to 10 s without idling the looper, until the boot_ad key is gone.
        for (int i = 0; i < 500 && context.getSharedPreferences("ads_info", Context.MODE_PRIVATE).contains("boot_ad"); i++) {
            Thread.sleep(20);
        }
        // getAll() must be empty: every key in ads_info is cleared, not only boot_ad.
        assertTrue(context.getSharedPreferences("ads_info", Context.MODE_PRIVATE).getAll().isEmpty());
        // The rest of the lifecycle runs only after the clear, so the app starts with no stored
        // ad.
        controller.start().postCreate(null).resume().visible();
        awaitPlaying("http://live.example/live/cctv1.m3u8");
        // A GONE countdown layout means no welcome ad was shown.
        assertEquals(View.GONE, view(R.id.time_sec_layout).getVisibility());
    }

    @Test
    public void aChannelWithAnAdLayerEntryShowsItsBadgeInTheChannelList() throws Exception {
        Screen screen = startOnSaleChannel();
        // Waits up to 10 s for shop2's ad layer entry to reach PreferenceStore before the list is
        // opened.
        for (int i = 0; i < 500 && PreferenceStore.getInstance().getAdLayerString("shop2").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // OK opens the channel list, where badge() finds rows by their channel name text.
        screen.press("OK");
        ImageView badge = badge("购物二台");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertNotNull(((BitmapDrawable) badge.getDrawable()).getBitmap());
        // A channel without an ad layer entry has its badge GONE.
        assertEquals(View.GONE, badge("广东新闻").getVisibility());
    }

    @Test
    public void aSourceWithAnImageConfigShowsTheBottomPictureAndANormalChannelHidesIt() throws Exception {
        Screen screen = startOnSaleChannel();
        ImageView picture = (ImageView) view(R.id.ig_ads_bottom_pic);
        // Settles the screen one step at a time, up to 100 times, until the bottom picture has a
        // drawable.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            screen.settle(1);
        }
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());

        // Tuning by digit to channel 1 (cctv1) must hide the picture again.
        screen.press("1");
        screen.press("OK");
        awaitPlaying("http://live.example/live/cctv1.m3u8");
        assertEquals(View.GONE, picture.getVisibility());
    }

    /** Starts the app and tunes to channel 13, the shopping channel whose source is a config with an image. */
    private Screen startOnSaleChannel() throws Exception {
        AdsServer.start("ads.json");
        Screen screen = Screen.start();
        activity = screen.activity;
        awaitPlaying("http://live.example/live/cctv1.m3u8");
        // Digits 1 then 3 and OK tune to channel 13.
        screen.press("1");
        screen.press("3");
        screen.press("OK");
        awaitPlaying("http://live.example/live/shop2.m3u8");
        return screen;
    }

    /** Starts the app once it has fetched the ads config and its image, and waits for the welcome screen. */
    private ActivityController<MainActivity> start(String adsFile) throws Exception {
        // Reset here as well as in setup, because one test calls start() twice and teardown waits
        // on this flag.
        AppConfig.isInitFinished = false;
        AdsServer.start(adsFile);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        // Waits up to 10 s for the ad at position 0 to have an image URL before the activity goes
        // past create, so the welcome screen has its ad. The looper is not idled here.
        for (int i = 0; i < 500 && ((AdsChannel) LiveDataManager.getInstance().queryAd(0, null)).getImgUrl() == null; i++) {
            Thread.sleep(20);
        }
        controller.start().postCreate(null).resume().visible();
        // Then idles the looper until the countdown layout is visible, again up to 500 × 20 ms.
        for (int i = 0; i < 500 && view(R.id.time_sec_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** The corner badge of the channel list's row that has this channel name. */
    private static ImageView badge(String channelName) {
        // Searches each root that Screen.roots() gives and takes the first match. Returns null
        // when no row shows that name.
        for (View root : Screen.roots()) {
            View name = findText(root, channelName);
            // The badge is looked up in the name view's grandparent, taken to be the row.
            if (name != null) return (ImageView) ((View) name.getParent().getParent()).findViewById(R.id.iv_ads);
        }
        return null;
    }

    private static View findText(View v, String text) {
        // Depth-first search. Only a view with id channel_name is cast to TextView and compared.
        if (v.getId() == R.id.channel_name && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void clock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private void key(int code) {
        // Down and up share one timestamp; the looper is idled afterwards so handlers posted by
        // the key run before the caller's asserts.
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        decor.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitPlaying(String url) throws InterruptedException {
        // Each try sleeps 40 ms of real time and advances the looper 100 ms, up to 500 tries,
        // which is 20 s real and 50 s of looper time.
        for (int i = 0; i < 500 && !(url.equals(Screen.videoUrl()) && ((LivePlayer) activity.playerController).videoView.isPlaying()); i++) {
            Thread.sleep(40);
            clock(100);
        }
        // Asserting both conditions after the loop shows which one was still unmet.
        assertEquals(url, Screen.videoUrl());
        assertTrue(((LivePlayer) activity.playerController).videoView.isPlaying());
    }
}
