package com.calrovio.live_data.ShirldInfo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calrovio.live_data.LiveDataManager;

/**
 * Started, not bound. Each start loads the shield info on a worker thread, since the load is a
 * synchronous download.
 */
public class ShirldInfoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LiveDataManager.getInstance().updateBluePlay();
            }
        }, "ShirldInfoService").start();
        return START_NOT_STICKY;
    }
}
