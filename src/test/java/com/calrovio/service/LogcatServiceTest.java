/*
 * Starts LogcatService under Robolectric with a fixed process id. It waits up to 5 s for the log
 * file to hold exactly two lines, then compares the whole file, CRLF endings included. After
 * destroy() it waits, again up to 5 s, for a "log2: finished" entry in Robolectric's log.
 */
package com.calrovio.service;

import com.calrovio.http.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * LogcatService copies the lines of this process from logcat (here the stand-in in stubs/bin) into its
 * log file, Constants.PATH_LOGCAT, making its folder first; when the service is destroyed the logcat process and the
 * capture thread end.
 */
@RunWith(RobolectricTestRunner.class)
public class LogcatServiceTest {
    @Test
    public void writesTheAppsLogLinesToItsFile() throws Exception {
        // The pid set here must match the "( 4321)" in the expected lines.
        ShadowProcess.setPid(4321);
        File log = new File(Constants.PATH_LOGCAT);
        ServiceController<LogcatService> service = Robolectric.buildService(LogcatService.class).create();
        for (int i = 0; i < 100 && !(log.exists() && log.length() > 0 && lines(log) == 2); i++) {
            Thread.sleep(50);
        }
        assertEquals("01-01 08:00:00.000 D/DebugLog( 4321): onCreate: LogcatService\r\n"
                + "01-01 08:00:00.200 V/info    ( 4321): Upgrade checkUpgradeInfo()\r\n",
                new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));

        service.destroy();
        for (int i = 0; i < 100 && !finished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(finished());
    }

    /**
     * Scans every captured log item on each call; true only for that exact message.
     */
    private static boolean finished() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("log2: finished".equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private static int lines(File log) throws Exception {
        return Files.readAllLines(log.toPath()).size();
    }
}
