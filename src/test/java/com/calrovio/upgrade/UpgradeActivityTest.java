/*
 * Starts StubServer and initialises Bugly with the test-upgrade app id, then waits up to 2 s for
 * an activity start. It builds UpgradeActivity from that intent and checks each label. It then
 * presses start and polls until the button reads 安装 with progress at 100%, and checks that cancel
 * finishes the screen.
 */
package com.calrovio.upgrade;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.Button;
import android.widget.TextView;

import com.calrovio.live.R;
import com.calrovio.stub.StubServer;
import com.tencent.bugly.Bugly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bugly upgrade screen: the upgrade service opens UpgradeActivity with the upgrade info that the stand-in server
 * holds for the app id it is started with (here test-upgrade, whose info offers version 2.0).
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Test
    public void upgradeInfoOpensTheScreenWhichDownloadsWithProgress() throws Exception {
        // StubServer.start() sets the JVM's http.proxyHost and http.proxyPort, so it runs before
        // Bugly.init.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Bugly.init(app, "test-upgrade", false);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());

        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        assertEquals("标题：直播升级", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("版本：2.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());
        // The size is formatted with Formatter for the activity's own locale, from 51484 bytes.
        assertEquals("大小：" + Formatter.formatFileSize(screen, 51484), ((TextView) screen.findViewById(R.id.size)).getText().toString());
        // Only the date prefix is checked, not the time after it.
        assertTrue(((TextView) screen.findViewById(R.id.time)).getText().toString().startsWith("时间：2026-01-01"));
        assertEquals("频道切换更快", ((TextView) screen.findViewById(R.id.content)).getText().toString());

        Button start = (Button) screen.findViewById(R.id.start);
        TextView progress = (TextView) screen.findViewById(R.id.tv);
        start.performClick();
        // Idles the main looper on every 20 ms try, up to 200 tries (4 s), so progress updates
        // posted to it reach the views.
        for (int i = 0; i < 200 && !"安装".contentEquals(start.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("下载进度：100%", progress.getText().toString());
        assertEquals("安装", start.getText().toString());

        screen.findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
