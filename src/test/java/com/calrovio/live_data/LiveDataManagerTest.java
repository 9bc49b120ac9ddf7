/*
 * Starts MainActivity under Robolectric against StubServer and checks what LiveDataManager builds
 * and reports. The checks cover the category list, channel numbering, favourites kept in
 * PreferenceStore, a jump by broadcast, network loss and recovery, reloads on a newer list
 * version, failed reloads, and the md5 check on an ad layer download. start() resets process-wide
 * flags, builds the activity and wraps its StateCallback so that every message, step and network
 * change is recorded in said before it is passed on. waitFor idles the main looper until a given
 * value appears in said.
 */
package com.calrovio.live_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.calrovio.live.MainActivity;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.model.ServerEntry;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.security.FileDownloader;
import com.calrovio.stub.StubServer;
import com.calrovio.util.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The data side as MainActivity starts it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDataManagerTest {

    private ActivityController<MainActivity> controller;
    private LiveDataManager data;
    // what the data side told the activity
    private final List<Object> said = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class; every test reads its channel files from this server.
        StubServer.start();
    }

    private void start() {
        // Runs any tasks a previous activity left on the main looper before the next one is built.
        shadowOf(Looper.getMainLooper()).idle();
        // as in a new process
        AppConfig.isStartPlay = false;
        AppConfig.canSwitchChannel = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // dataManager is cast so the test can read and replace LiveDataManager's fields.
        data = (LiveDataManager) controller.get().dataManager;
        // The activity's own callback is kept so that the wrapper can forward to it and the screen
        // still reacts.
        final StateCallback activity = data.liveView;
        said.clear();
        data.liveView = new StateCallback() {
            public void onMessage(String m) { said.add(m); activity.onMessage(m); }
            public void onStep(int t) { said.add(t); activity.onStep(t); }
            public void onNetworkChanged(boolean c) { said.add(c); activity.onNetworkChanged(c); }
        };
    }

    private void waitFor(Object what) throws InterruptedException {
        // 300 rounds of 50 ms give about 15 seconds before the assert fails and prints everything
        // said.
        for (int i = 0; i < 300 && !said.contains(what); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what + " in " + said, said.contains(what));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (ServerEntry e : data.categories) names.add(e.getName());
        return names;
    }

    @Test
    public void channelList() throws Exception {
        start();
        // Step 0 is taken as the sign that the list has loaded; the network test shows it is not
        // reported while offline.
        waitFor(0);
        // favourites first, the local province (北京 by default) before its category
        assertEquals("[收藏, 央视, 卫视, 北京, 地方台, 轮播]", names().toString());
        assertEquals(11, data.channelById.size()); // 12 channels, SHOP1 on the custom shield list
        // Sequence numbers run from 1 to 11 with no gap, so the shielded channel leaves no hole.
        for (int n = 1; n <= 11; n++) assertEquals(n, data.channelById.get(n).getSequenceNumber());
        assertEquals("北京", data.channelsByCat.get("北京").get(0).getProvince());
    }

    @Test
    public void favouritesKeptAcrossRestart() throws Exception {
        start();
        waitFor(0);
        data.setCurrentFavorite(true); // the current channel: the first of group 1
        int num = data.channelsByCat.get("收藏").get(0).getNum();
        assertEquals(1, num);
        // Full teardown, so the second start must read favourites back from storage.
        controller.pause().stop().destroy();

        start();
        waitFor(0);
        List<ConnectionInfo> favourites = data.channelsByCat.get(LiveDataConfig.getInstance().favoriteText);
        assertEquals(1, favourites.size());
        assertEquals(num, favourites.get(0).getNum());
        // Unfavouriting empties the in-memory list, and reloading PreferenceStore shows the stored
        // set is empty too.
        data.setCurrentFavorite(false);
        assertTrue(favourites.isEmpty());
        PreferenceStore.getInstance().loadFavorites();
        assertTrue(PreferenceStore.getInstance().favorites.isEmpty());
    }

    @Test
    public void jumpByBroadcast() throws Exception {
        start();
        waitFor(0);
        // channel_num 5 is sent with the jump action; three seconds of looper time let the switch
        // happen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ashlive.GO_CHANNEL").putExtra("channel_num", 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(5, data.getCurrentStruct().getNum());
    }

    @Test
    public void networkLostAndBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // With no active network before start, the first load finds none.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(false);
        // While offline, the unavailable-wifi text is said and step 0 never comes.
        assertTrue(said.contains(LiveDataConfig.getInstance().unavailableWifiText));
        assertFalse(said.contains(0));

        // Restoring the network and broadcasting again must load the full list of six categories.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(0);
        assertEquals(6, data.categories.size());
    }

    @Test
    public void newerVersionReloads() throws Exception {
        start();
        waitFor(0);
        ArrayList<ServerEntry> before = data.categories;
        data.setCurrentFavorite(true);
        // the list on the box is older than the server's (1700000000); the reload fetches the category file too
        PreferenceStore.getInstance().putLong("infojson_version", 1600000000L);
        // Both local copies are removed, so the rebuilt list can only come from the server's file.
        new File(LiveDataConfig.getInstance().filesPath + "cateinfo.json").delete();
        new File(LiveDataConfig.getInstance().infoPath + "cateinfo.json").delete();
        // Advancing the looper by the two-minute delay fires the scheduled update check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.LOAD_INFO_DELAYED_2));
        // The reload runs off the main thread; the test polls for up to 10 seconds until
        // categories is a new list.
        for (int i = 0; i < 200 && data.categories == before; i++) {
            Thread.sleep(50);
        }
        assertFalse(data.categories == before);
        assertEquals("[收藏, 央视, 卫视, 北京, 地方台, 轮播]", names().toString());
        // The favourite set before the reload survives it.
        assertEquals(1, data.channelsByCat.get("收藏").size());
        // The stored version is raised to the server's.
        assertEquals(1700000000L, PreferenceStore.getInstance().getLong("infojson_version", 0));
    }

    @Test
    public void missingListFilesKeepTheList() throws Exception {
        start();
        waitFor(0);
        ArrayList<ServerEntry> before = data.categories;
        said.clear();
        // Both list URLs point to paths the server cannot serve, while the lowered version still
        // asks for a reload.
        LiveDataConfig.getInstance().cateInfoJsonUrl = "http://channels.example/live/gone/cateinfo.json";
        LiveDataConfig.getInstance().infoJsonUrl = "http://channels.example/live/gone/info.json";
        PreferenceStore.getInstance().putLong("infojson_version", 1600000000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.LOAD_INFO_DELAYED_2));
        // Three real seconds for the failing fetches, then the looper runs whatever they posted.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // The very same list object, not a rebuilt copy, must remain.
        assertSame(before, data.categories);
        assertEquals(11, data.channelById.size());
        // Failed fetches must not send the screen any message, step or network change.
        assertTrue(said.toString(), said.isEmpty());
    }

    @Test
    public void grantedRuntimePermissionsWriteTheChannelSetting() throws Exception {
        // With these permissions granted, start must write a nonblank channel_name into system
        // settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Emptied beforehand, so a nonempty value afterwards proves the write happened.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "channel_name", "");
        start();
        waitFor(0);
        assertFalse(Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), "channel_name").isEmpty());
    }

    @Test
    public void adLayerFileIsKeptOnlyWhenItsMd5Matches() throws Exception {
        start();
        waitFor(0);
        String url = "http://channels.example/ads/layer/shop2.png";
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/ad_layer/shop2.png";
        // A wrong md5 returns null and leaves no file behind; the right md5 returns the saved
        // file.
        assertNull(FileDownloader.downloadFileWithMd5(url, path, "0123456789abcdef0123456789abcdef"));
        assertFalse(new File(path).exists());
        assertTrue(FileDownloader.downloadFileWithMd5(url, path, "ce110b0debe7b78056dde7f6dc3ed481").exists());
    }
}
