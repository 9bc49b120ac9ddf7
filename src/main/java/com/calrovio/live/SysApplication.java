package com.calrovio.live;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.calrovio.http.bean.ShieldChannel;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.model.ServerConfig;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;

/**
 * The application. Its instance is set in onCreate, before any activity or Constants is used.
 */
public class SysApplication extends Application {

    private static SysApplication instance;

    // the plugin's getShellFormat(Context, String), set by DexLoader
    public static Method getShellFormat;
    public static boolean isVideoActivityTop;

    public ConnectionInfo mCurrentStruct;
    public ServerConfig mRealUrlStruct;
    public ShieldChannel shieldChannel;
    // the forced channel number and the daily limit of forced jumps, from the ads config
    public int mForceIntentNum;
    public int mTotalIntentCount;

    public static SysApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        com.tencent.bugly.Bugly.init(this, com.calrovio.http.Constants.APP_ID_BUGLY, false);
        startService(new android.content.Intent(this, com.calrovio.service.LogcatService.class));
        com.blankj.utilcode.util.Utils.init(this);
    }

    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
