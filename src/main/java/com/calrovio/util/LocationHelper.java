/*
 * Looks up the device's region on a new background thread each time it is called: it fetches a
 * JSON reply over HTTP, reads region and city from its data object and stores them in
 * LiveDataConfig. A sticky Placeholder is posted on EventBus after every attempt, whether it
 * succeeds or fails, so subscribers that register later still receive it.
 */
package com.calrovio.util;

import com.calrovio.http.Constants;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.net.HttpUtil;
import com.calrovio.model.Placeholder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 获取归属地：省份写入 LiveDataConfig.localProvince，省份加城市写入 localArea，完成后发出 Placeholder
 */
public class LocationHelper {
    private static LocationHelper instance;

    /**
     * Lazy singleton; synchronized so that two threads cannot each create an instance.
     */
    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void requestLocation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject(HttpUtil.doGetText(Constants.LOCATION_TAOBAO)).optJSONObject("data");
                    String region = data == null ? "" : data.optString("region");
                    // A blank or absent region leaves both fields as they were. City is appended
                    // with no separator, so region A and city B give AB.
                    if (!StringUtils.isBlank(region)) {
                        LiveDataConfig.getInstance().localProvince = region;
                        LiveDataConfig.getInstance().localArea = region + data.optString("city");
                    }
                } catch (Exception e) {
                    Logger.logWarn("LocationHelper", "requestLocation: " + e);
                }
                EventBus.getDefault().postSticky(new Placeholder());
            }
        }).start();
    }
}
