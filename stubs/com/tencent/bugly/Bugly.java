// Stand-in for Tencent Bugly (crash reports and the Beta upgrade service, backed by its maker's server,
// which can't be had): init has Beta read this app's upgrade info from the stand-in server.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.beta.Beta;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
        Beta.init(context.getApplicationContext(), "http://bugly.example/beta/" + appId + "/upgrade.json");
    }
}
