/*
 * Drives MainActivity through Screen with key presses and player events, and checks which URL the
 * video view ends up playing. Each test begins with the first channel of group 1 already playing.
 * Expected URLs come from decrypting a channel's stored sources with Cryptos. awaitPlaying polls
 * up to 20 times, settling the screen between tries, and fails with the URL it actually saw.
 */
package com.calrovio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.TextView;

import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_play.LivePlayer;
import com.calrovio.live_play.function.Cryptos;
import com.calrovio.live_show.Screen;
import com.calrovio.util.AppConfig;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.song.videoplayer.DemoQSVideoView;

/** Playback, from the chosen channel to the video view, through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlaybackTest {
    private Screen screen;
    private LiveDataManager data;

    @Before
    public void start() throws Exception {
        // a static of the app that an earlier test's start left set (the app runs once per process)
        AppConfig.isStartPlay = false;
        screen = Screen.start();
        data = LiveDataManager.getInstance();
        // first start: the first channel of group 1, its first source decrypted and passed by the plugin
        awaitPlaying("http://live.example/live/cctv1.m3u8");
    }

    @Test
    public void startPlaysFirstChannelOfGroupOneThenTheLastWatched() throws Exception {
        assertEquals("cctv1", screen.activity.liveShowView.getCurrentChannel().getEpgId());
        screen.press("DOWN");
        awaitPlaying("http://live.example/live/cctv2.m3u8");
        // Finishing the activity and starting again with isStartPlay cleared must resume the
        // channel chosen with DOWN, not the first.
        screen.activity.finish();
        AppConfig.isStartPlay = false;
        screen = Screen.start();
        awaitPlaying("http://live.example/live/cctv2.m3u8");
    }

    @Test
    public void upDownWrapAndShowTheChannel() throws Exception {
        // channelById is keyed by sequence number from 1, so channelCount gives the last channel;
        // UP from the first channel wraps to it.
        ConnectionInfo last = data.channelById.get(data.channelCount);
        screen.press("UP");
        awaitPlaying(source(last, 0));
        assertEquals(last.getTitle(), topInfo());
        // The number overlay pads to four digits, so channel 7 shows as 0007.
        assertTrue(screen.texts().contains(String.format("%04d", last.getNum())));
        screen.press("DOWN");
        // DOWN from the last channel wraps back to the first.
        awaitPlaying("http://live.example/live/cctv1.m3u8");
        screen.press("DOWN");
        ConnectionInfo second = data.channelById.get(2);
        awaitPlaying(source(second, 0));
        assertEquals(second.getTitle(), topInfo());
    }

    @Test
    public void numberKeys() throws Exception {
        screen.press("1");
        screen.press("2");
        // Typed digits do not switch at once; after about 2 seconds the number 12 takes effect.
        assertEquals("http://live.example/live/cctv1.m3u8", screen.videoUrl());
        screen.waitFor(2000);
        awaitPlaying(source(data.favoriteById.get(12), 0));
        screen.press("3");
        // OK confirms the typed number straight away, without the wait.
        screen.press("OK");
        awaitPlaying(source(data.favoriteById.get(3), 0));
    }

    @Test
    public void errorOnTheSingleSourceChannelOfGroupFiveRetriesIt() throws Exception {
        ConnectionInfo twelve = data.favoriteById.get(12);
        screen.press("1");
        screen.press("2");
        screen.press("OK");
        awaitPlaying(source(twelve, 0));
        DemoQSVideoView before = video();
        screen.activity.playListener.onEvent(13);
        // channel 12 is in group 5 with one source: a fresh view plays that source again
        awaitPlaying(source(twelve, 0));
        // A different view object shows the player was rebuilt, not merely restarted.
        assertNotSame(before, video());
    }

    @Test
    public void bufferingThatDoesNotEndGoesToTheNextSource() throws Exception {
        // The event is raised and nothing follows it; after 10.5 seconds of real time the first
        // channel's next source, the flv address, must be playing.
        screen.activity.playListener.onEvent(10);
        Thread.sleep(10500);
        awaitPlaying("http://live.example/live/cctv1.flv");
    }

    @Test
    public void sourceTheServerLacksReportsAnErrorAndPlaybackMovesOn() throws Exception {
        ConnectionInfo cctv5 = data.favoriteById.get(3);
        screen.press("3");
        screen.press("OK");
        awaitPlaying(source(cctv5, 0));
        // its second source is not on the server: the view reports an error, and as it is the
        // channel's last source, the next channel plays
        screen.activity.playerController.selectUrl(1);
        // The channel after cctv5 in sequence order must play once its last source fails.
        awaitPlaying(source(data.channelById.get(cctv5.getSequenceNumber() + 1), 0));
    }

    @Test
    public void pauseReleasesAndResumePlaysAgain() throws Exception {
        // Pausing must stop the view, and resuming must start the same source again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen.activity);
        assertFalse(video().isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen.activity);
        awaitPlaying("http://live.example/live/cctv1.m3u8");
    }

    private String source(ConnectionInfo channel, int index) {
        // Sources are stored encrypted; this gives the plain URL that the view should receive.
        return Cryptos.getInstance(null).aesDecrypt(channel.getUrls().get(index));
    }

    private DemoQSVideoView video() {
        // playerController is cast to LivePlayer to reach its videoView field.
        return ((LivePlayer) screen.activity.playerController).videoView;
    }

    private String topInfo() {
        return ((TextView) screen.activity.findViewById(R.id.top_programname)).getText().toString();
    }

    private void awaitPlaying(String url) throws InterruptedException {
        // Twenty settle rounds bound the wait, so a switch that stalls fails the test instead of
        // hanging it.
        for (int i = 0; i < 20; i++) {
            DemoQSVideoView v = video();
            // A view that is absent, not yet playing, or playing another URL counts as not yet
            // done.
            if (v != null && v.isPlaying() && url.equals(screen.videoUrl())) {
                return;
            }
            screen.settle();
        }
        fail("expected " + url + ", the video view has " + screen.videoUrl());
    }
}
