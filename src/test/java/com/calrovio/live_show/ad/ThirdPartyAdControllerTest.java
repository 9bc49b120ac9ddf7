package com.calrovio.live_show.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The third-party splash with no ad service behind it: showing it reports "not shown" to the
 * listener at once, so the welcome screen goes on to its own ad.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAdControllerTest {
    @Test
    public void splashWithoutAdReportsNotShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPartyAdController controller = new ThirdPartyAdController(activity, activity, new FrameLayout(activity));
        final StringBuilder events = new StringBuilder();
        controller.setListener(0, new AdListener() {
            @Override
            public void onShowChanged(boolean isShown) {
                events.append("shown=").append(isShown).append(';');
            }

            @Override
            public void onAdDone() {
                events.append("done;");
            }
        });

        assertTrue(controller.isReady());
        controller.showAd(0);
        controller.closeAd(0);

        assertEquals("shown=false;", events.toString());
    }
}
