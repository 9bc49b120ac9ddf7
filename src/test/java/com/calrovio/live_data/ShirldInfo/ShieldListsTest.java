package com.calrovio.live_data.ShirldInfo;

import android.content.Intent;
import android.os.Looper;

import com.calrovio.live.MainActivity;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both shield lists from the stand-in server: the custom list's channel (epgname SHOP1) is left
 * out of the loaded groups, and the timed list, loaded by the service LiveDataManager starts,
 * reaches LiveDataConfig.shieldList.
 */
@RunWith(RobolectricTestRunner.class)
public class ShieldListsTest {

    @Test
    public void customListLeavesChannelOutAndTimedListReachesConfig() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        final LiveDataManager data = LiveDataManager.getInstance();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !data.channelsByCat.isEmpty();
            }
        });
        ArrayList<String> names = new ArrayList<>();
        for (ArrayList<ConnectionInfo> group : data.channelsByCat.values()) {
            for (ConnectionInfo channel : group) {
                names.add(channel.getIp());
            }
        }
        assertTrue(names.contains("CCTV5"));
        assertFalse(names.contains("SHOP1"));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ShirldInfoService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(ShirldInfoService.class, started).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LiveDataConfig.getInstance().shieldList != null;
            }
        });
        assertEquals(1, LiveDataConfig.getInstance().shieldList.size());
        assertEquals("cctv5", LiveDataConfig.getInstance().shieldList.get(0).getChannel());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
