// Stand-in for Tencent Bugly's com.tencent.bugly.beta.UpgradeInfo: the published upgrade, as read
// from the stand-in server's upgrade.json (the same keys as these fields).
package com.tencent.bugly.beta;

import org.json.JSONObject;

public class UpgradeInfo {
    public String title;
    public String newFeature;
    public String versionName;
    public long fileSize;
    public long publishTime;
    public String imageUrl;
    public String apkUrl;

    UpgradeInfo(JSONObject json) {
        title = json.optString("title");
        newFeature = json.optString("newFeature");
        versionName = json.optString("versionName");
        fileSize = json.optLong("fileSize");
        publishTime = json.optLong("publishTime");
        imageUrl = json.optString("imageUrl", null);
        apkUrl = json.optString("apkUrl");
    }
}
