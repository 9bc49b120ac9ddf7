/*
 * Bridges Android connectivity broadcasts to a BooleanCallback, reading the current state from
 * NetUtils instead of from the intent's extras. The registered flag makes register and unregister
 * safe to repeat: a second register does not register the receiver twice. A second unregister does
 * not call unregisterReceiver again, which throws IllegalArgumentException for a receiver that is
 * not registered.
 */
package com.calrovio.live_data.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.calrovio.live_data.network.callback.BooleanCallback;
import com.calrovio.live_data.network.callback.DownloadCallback;

/**
 * Tells the callback whether the box is online each time connectivity changes, first when it is
 * registered (the sticky broadcast). register registers it, unregister unregisters it.
 */
public class NetworkReceiver extends BroadcastReceiver implements DownloadCallback {

    private Context context;
    private BooleanCallback callback;
    private boolean registered;

    public NetworkReceiver(Context context, BooleanCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // NetUtils needs setContext called first; without a context isConnected reports false,
            // so the callback would always hear offline.
            callback.onResult(NetUtils.getInstance().isConnected());
        }
    }

    @Override
    public void register() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    @Override
    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }
}
