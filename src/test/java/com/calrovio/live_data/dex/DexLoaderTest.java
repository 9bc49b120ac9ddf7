/*
 * Runs DexLoader four times against one LiveDataManager singleton to check how the plugin jar is
 * downloaded, md5-checked, kept when current and replaced by a newer one. load() points
 * LiveDataConfig.dexUrl at a version file, starts checkAndLoad and waits on the events list, at
 * most 50 waits of 200 ms, until the callback adds its first event. add() notifies under the same
 * lock. Messages the manager shows are collected in texts, which reveals whether a download took
 * place.
 */
package com.calrovio.live_data.dex;

import android.content.Context;

import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.StateCallback;
import com.calrovio.live_data.dex.jar.JarLoadCallback;
import com.calrovio.security.Md5Utils;
import com.calrovio.stub.StubServer;
import com.calrovio.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The plugin: DexLoader fetches plugin.jar as its version file on the stand-in server names it, checks
 * its md5 and loads it (the plugin's classes are found through the class loader's parent), and reports
 * ready only when that worked.
 */
@RunWith(RobolectricTestRunner.class)
public class DexLoaderTest {
    private static final String PLUGIN = "http://channels.example/plugin/";
    private final List<String> events = new ArrayList<>();

    private void load(Context context, String versionUrl) throws InterruptedException {
        LiveDataConfig.getInstance().dexUrl = versionUrl;
        AppConfig.sysPropSetMethod = null;
        events.clear();
        new DexLoader(context, new JarLoadCallback() {
            public void onProgress(int error) { add("error " + error); }
            // Records the reflected method's name, so a ready event also proves that the plugin
            // method was found.
            public void onReady() { add("ready " + AppConfig.sysPropMethod.getName()); }
        }).checkAndLoad();
        // Waiting under the same lock that add() uses, and checking events before each wait, means
        // an event added early is not missed.
        synchronized (events) {
            for (int i = 0; i < 50 && events.isEmpty(); i++) {
                events.wait(200);
            }
        }
    }

    private void add(String event) {
        synchronized (events) {
            events.add(event);
            events.notifyAll();
        }
    }

    @Test
    public void pluginIsDownloadedOnceCheckedLoadedAndReplacedByANewerOne() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        LiveDataConfig.getInstance().loadingPluginText = "正在加载插件";
        LiveDataManager manager = new LiveDataManager();
        final List<String> texts = new ArrayList<>();
        manager.liveView = new StateCallback() {
            public void onMessage(String message) { texts.add(message); }
            public void onStep(int type) { }
            public void onNetworkChanged(boolean connected) { }
        };
        // The static instance is replaced so that DexLoader's message reaches this manager's
        // callback.
        ReflectionHelpers.setStaticField(LiveDataManager.class, "instance", manager);
        File jar = context.getFileStreamPath("plugin.jar");
        File served = new File(StubServer.ROOT, "channels.example/plugin/plugin.jar");

        // A version file whose md5 does not match gives error 0 and leaves no jar on disk.
        load(context, PLUGIN + "test/jarversion-badmd5.json");
        assertEquals("[error 0]", events.toString());
        assertFalse(jar.exists());
        texts.clear();

        load(context, PLUGIN + "jarversion.json");
        assertEquals("[ready parserUrls]", events.toString());
        assertEquals(Md5Utils.fileMd5(served.getPath()), Md5Utils.fileMd5(jar.getPath()));
        // The loading text appears once, which shows this load downloaded the jar.
        assertEquals("[正在加载插件]", texts.toString());

        load(context, PLUGIN + "jarversion.json");
        assertEquals("[ready parserUrls]", events.toString());
        // The same version loads as ready again without showing a second text.
        assertEquals("already up to date: not fetched again", 1, texts.size());

        load(context, PLUGIN + "test/jarversion-2.json");
        assertEquals("[ready parserUrls]", events.toString());
        // The newer version file replaces the jar on disk with plugin-2.jar.
        assertEquals(Md5Utils.fileMd5(StubServer.ROOT + "/channels.example/plugin/test/plugin-2.jar"), Md5Utils.fileMd5(jar.getPath()));
    }
}
