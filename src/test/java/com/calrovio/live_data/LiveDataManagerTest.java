package com.calrovio.live_data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrovio.live.MainActivity;
import com.calrovio.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveDataManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void channelList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LiveDataManager ldm = (LiveDataManager) activity.dataManager;
        final StateCallback shown = ldm.liveView;
        final List<Object> said = new ArrayList<>();
        ldm.liveView = new StateCallback() {
            public void onStringChanged(String m) { said.add(m); shown.onStringChanged(m); }
            public void onIntChanged(int t) { said.add(t); shown.onIntChanged(t); }
            public void onBooleanChanged(boolean c) { said.add(c); shown.onBooleanChanged(c); }
        };
        for (int i = 0; i < 200 && !said.contains(0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("SAID " + said);
        System.out.println("CATS " + ldm.categories.size() + " " + ldm.channelsByCat.keySet());
        assertTrue(said.contains(0));
    }
}
