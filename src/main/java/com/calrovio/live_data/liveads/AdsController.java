/*
 * Adapts AdsEventHandler calls to an AdsManager and an AdLayerCache, both built in init. queryAd
 * maps small integer type codes onto manager and cache lookups and turns any failure into null.
 */
package com.calrovio.live_data.liveads;

import android.content.Context;

import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.liveads.ads.AdsEventHandler;
import com.calrovio.live_data.liveads.ads.AdsListener;
import com.calrovio.live_data.liveads.layer.AdLayerCache;
import com.calrovio.util.StringUtils;

/**
 * Routes ad events to one AdsManager. init must run before startAds, stopAds or the manager
 * queries.
 */
public class AdsController implements AdsEventHandler {

    private Context context;
    private AdsListener callback;
    private LiveDataManager dataManager;
    private AdLayerCache adsCache;
    private AdsManager adsManager;

    public AdsController(Context context, LiveDataManager dataManager, AdsListener callback) {
        this.context = context;
        this.dataManager = dataManager;
        this.callback = callback;
    }

    @Override
    public void init() {
        // Each call builds a new manager that re-reads the stored ads. The channel code is
        // passed in the channel id slot.
        adsManager = new AdsManager(context, dataManager, callback, LiveDataConfig.getInstance().channelCode);
        // The corner switch starts off; the download thread started by AdsManager.startAds sets it
        // again when its work ends.
        callback.setCornerAdSwitch(false);
        adsCache = new AdLayerCache(context, dataManager);
    }

    /**
     * Does nothing before init has created the cache.
     */
    @Override
    public void loadAdLayer() {
        if (adsCache != null) {
            adsCache.requestLoad();
        }
    }

    @Override
    public void startAds(boolean isFirstLoad) {
        // Exceptions from starting, including a null manager before init, are printed rather than
        // thrown.
        try {
            adsManager.startAds(isFirstLoad);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void stopAds() {
        adsManager.stopAds();
    }

    /**
     * Codes 0, 1 and 2 become ad levels 1001, 1002 and 1003, returning the welcome config, app
     * infos and poster infos. Code 3 loads a bitmap for the id in groupId, 4 reads the layer image
     * for groupId after StringUtils.stripSaleUrl, and 5 returns the force intent number boxed as
     * an Integer. Unknown codes and any caught exception give null; e.g. queryAd(1, "x") returns
     * adsManager.getAdsByType(1002).
     */
    @Override
    public Object queryAd(int type, String groupId) {
        String id = groupId;
        switch (type){
            case 0:
                try {
                    return adsManager.getAdsByType(1001);
                }catch (Exception e){
                }
               break;
            case 1:
                try {
                    return adsManager.getAdsByType(1002);
                }catch (Exception e){
                }
                break;
            case 2:
                try {
                    return adsManager.getAdsByType(1003);
                }catch (Exception e){
                }
                break;
            case 3:
                try{
                    return adsManager.loadBitmap(id);
                } catch (Exception e){
                }
                break;
            case 4:
                try {
                    return adsCache.getImage(StringUtils.stripSaleUrl(id));
                }catch (Exception e){
                }
               break;
            case 5:
                try {
                    return adsManager.getForceIntent();
                }catch (Exception e){
                }
                break;
        }
        return null;
    }
}
