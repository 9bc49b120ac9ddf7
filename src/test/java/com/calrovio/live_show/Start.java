package com.calrovio.live_show;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app under Robolectric and plays the remote-control keys given on the command line:
 * mvn -B test -Dtest=Start -Dkeys="OK DOWN OK MENU BACK INFO"
 * After each key it prints the texts on screen and the URL the video view plays, and saves a
 * picture of the window as target/start-NN-KEY.png. (Not a test: the normal test run leaves it out.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = ShadowTvResources.class)
public class Start {

    @Test
    public void start() throws Exception {
        Screen screen = Screen.start();
        show(screen, 0, "start");
        String keys = System.getProperty("keys", "").trim();
        int n = 1;
        for (String key : keys.isEmpty() ? new String[0] : keys.split("[\\s,]+")) {
            screen.press(key);
            show(screen, n++, key);
        }
    }

    private static void show(Screen screen, int n, String key) throws Exception {
        File png = new File(System.getProperty("build.dir", "target"), String.format("start-%02d-%s.png", n, key));
        System.out.println("== " + key);
        System.out.println("screen: " + screen.texts());
        System.out.println("toast:  " + screen.toast());
        System.out.println("video:  " + screen.videoUrl());
        screen.snapshot(png);
        System.out.println("picture: " + png);
    }
}
