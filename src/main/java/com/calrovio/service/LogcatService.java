/*
 * Runs a background thread that clears the device log, then streams logcat output with timestamps
 * and appends each line containing this process's id to the file at Constants.PATH_LOGCAT.
 * onCreate starts that thread. onDestroy clears the shared running flag and destroys the logcat
 * process, which ends the read loop. Binding is not offered, since onBind returns null.
 */
package com.calrovio.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.calrovio.http.Constants;
import com.logging.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class LogcatService extends Service {
    /**
     * Checked by the capture thread before each read and cleared in onDestroy; the loop only sees
     * the change after the pending readLine returns.
     */
    boolean running = true;
    /**
     * Kept so onDestroy can kill the streaming process, which ends its output and lets the blocked
     * readLine return.
     */
    private Process logcatProcess;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        DebugLog.print("onStart: LogcatService");
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.print("onCreate: LogcatService");
        // Capture runs off the main thread because readLine blocks for as long as logcat keeps
        // producing output.
        new Thread() {
            @Override
            public void run() {
                captureLogcat();
            }
        }.start();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        DebugLog.print("unbindService: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.print("onDestroy: ");
        running = false;
        if (logcatProcess != null) {
            logcatProcess.destroy();
        }
        stopSelf();
    }

    private void captureLogcat() {
        // "logcat -c" empties the existing buffer, and waitFor lets that finish before streaming
        // starts, so the file only gets lines logged after the service started.
        String[] cmd = new String[]{"logcat", "-c"};
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(cmd);
            process.waitFor();
            process = logcatProcess = runtime.exec("logcat -v time -s *:V ");
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String str;
            while (running && (str = bufferedReader.readLine()) != null) {
                // The pid is matched as a substring anywhere in the line, so pid 123 also matches
                // a line whose text contains 1234.
                if (str.contains(String.valueOf(android.os.Process.myPid()))) {
                    appendToFile(str, Constants.PATH_LOGCAT);
                }
            }
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.print("log2: finished");
    }

    /**
     * Opens, appends and closes the file once per line, ending it with CRLF; the parent
     * directories and the file are created on first use, and a failed write is printed and that
     * line is lost.
     */
    private void appendToFile(String s, String path) {
        String ss = s + "\r\n";
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file, true);
            fos.write(ss.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
