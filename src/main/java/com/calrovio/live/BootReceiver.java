package com.calrovio.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrovio.live_data.prefs.PreferenceStore;

/**
 * 开机自启动: when the box has started and the menu's boot-start row is on (boot_start 1), opens the live screen.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceStore store = PreferenceStore.getInstance();
        store.init(context);
        if (store.getInt("boot_start", 0) == 1) {
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
