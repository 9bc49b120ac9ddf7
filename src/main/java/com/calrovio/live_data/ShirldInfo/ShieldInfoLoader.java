/*
 * Fetches shield info through ShieldInfoParser and, when either the download or the locally saved
 * copy parses, publishes the parser's channel list and ad item into the LiveDataConfig singleton.
 * A load starts only while NetUtils reports a connection and no earlier load is still flagged as
 * running. The flag is cleared on success, on failure and on any exception.
 */
package com.calrovio.live_data.ShirldInfo;

import android.content.Context;

import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.ShirldInfo.callback.ShieldInfoCallback;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.util.Logger;

public class ShieldInfoLoader implements ShieldInfoCallback {

    private Context context;
    private ShieldInfoParser parser;

    public ShieldInfoLoader(Context context) {
        this.context = context;
        parser = new ShieldInfoParser(this.context, this);
    }

    // guards against overlapping loads
    private boolean updatingAdLayer = false;


    @Override
    public void loadShieldInfo() {
        Logger.logVerbose("info", "SHIRLD_INFO :startLoadShieldChannelInfo Exception isUpdateAdLayer=" + updatingAdLayer);
        if (NetUtils.getInstance().isConnected() && !updatingAdLayer) {
            try {
                updatingAdLayer = true;
                // downloadInfo runs synchronously, including its one-second retry sleeps, so the
                // flag stays set until the download and every parse have finished.
                boolean result = parser.downloadInfo(LiveDataConfig.getInstance().shieldChannelsUrl);
                if (result) {
                    // The parser's objects of this parse; a later parse fills new ones.
                    LiveDataConfig.getInstance().shieldList = parser.shieldInfos;
                    LiveDataConfig.getInstance().shieldAdsItem = parser.adsItem;
                    updatingAdLayer = false;
                } else {
                    updatingAdLayer = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.logVerbose("info", "SHIRLD_INFO :startLoadShieldChannelInfo Exception e=" + e);
                updatingAdLayer = false;
            }
        }
    }
}
