package com.calrovio.live_data.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the box is online. A TV box is often on a cable, so Ethernet counts as connected.
 */
public class NetUtils {

    private static NetUtils instance;
    private Context context;

    public static NetUtils getInstance() {
        if (instance == null) {
            instance = new NetUtils();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Looks at the Ethernet link on its own, which some boxes don't report as the active network.
     */
    public boolean checkEthernet() {
        ConnectivityManager cm = manager();
        NetworkInfo ethernet = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        return ethernet != null && ethernet.isConnected();
    }

    public boolean isConnected() {
        ConnectivityManager cm = manager();
        if (cm == null) {
            return false;
        }
        NetworkInfo active = cm.getActiveNetworkInfo();
        if (active != null && active.isConnected()) {
            return true;
        }
        return checkEthernet();
    }

    private ConnectivityManager manager() {
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
