package com.calrovio.live;

import com.calrovio.live_show.Screen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class H3ScratchTest {
    @Test
    public void a() throws Exception {
        Screen s = Screen.start();
        for (int i = 0; i < 10; i++) s.settle();
        System.out.println("H3URL " + s.videoUrl() + " " + s.texts());
    }
    @Test
    public void b() throws Exception {
        System.out.println("H3B proxy " + System.getProperty("http.proxyPort"));
        ShadowLog.stream = System.out;
        Screen s = Screen.start();
        for (int i = 0; i < 10; i++) s.settle();
        System.out.println("H3URL " + s.videoUrl() + " " + s.texts());
    }
}
