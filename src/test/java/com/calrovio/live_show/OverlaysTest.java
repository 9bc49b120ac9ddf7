package com.calrovio.live_show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calrovio.live.R;
import com.calrovio.live_show.timeshift.TimeshiftCanvasView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The overlays' jobs, through MainActivity as it starts against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class OverlaysTest {
    private Screen screen;

    @Before
    public void start() throws Exception {
        screen = Screen.start();
        for (int i = 0; i < 10 && screen.videoUrl() == null; i++) screen.settle();
        assertNotNull(screen.videoUrl());
    }

    @Test
    public void timeshift() throws Exception {
        String live = screen.videoUrl();
        View frame = screen.activity.findViewById(R.id.new_timeshift_frame);
        TimeshiftCanvasView canvas = (TimeshiftCanvasView) screen.activity.findViewById(R.id.new_timeshift_canvas_view);

        screen.press("LEFT");
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertTrue(canvas.showTimeline);
        screen.press("LEFT");
        screen.press("LEFT");
        screen.press("RIGHT");
        assertEquals(live, screen.videoUrl());
        screen.waitFor(2000);
        String shifted = screen.videoUrl();
        assertTrue(shifted, shifted.contains("/timeshift/"));
        assertEquals("-" + (canvas.secondsPerPixel + canvas.startOffset), canvas.getTimeShiftTime());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.timeshift_word).getVisibility());

        screen.press("OK");
        assertFalse(video().isPlaying());
        screen.press("OK");
        assertTrue(video().isPlaying());

        screen.press("BACK");
        screen.press("BACK");
        assertEquals(live, screen.videoUrl());
        assertNotEquals(View.VISIBLE, screen.activity.findViewById(R.id.timeshift_word).getVisibility());

        for (int i = 0; i < 10 && !"gdnews".equals(screen.activity.liveShowView.getAdInfo().getHost()); i++) {
            screen.press("UP");
        }
        screen.press("LEFT");
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertFalse(canvas.showTimeline);
    }

    private org.song.videoplayer.DemoQSVideoView video() {
        return Screen.find(screen.activity.getWindow().getDecorView(), org.song.videoplayer.DemoQSVideoView.class);
    }
}
