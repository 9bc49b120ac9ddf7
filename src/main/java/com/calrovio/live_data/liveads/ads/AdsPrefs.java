/*
 * Wraps three private SharedPreferences files: ads_info holds ad settings read and written by key,
 * while ads_show_num and ads_version are only cleared here. Every write commits synchronously and
 * then starts a sync process to flush the filesystem. Reads fall back to per-key defaults when a
 * key was never stored.
 */
package com.calrovio.live_data.liveads.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

@SuppressLint("NewApi")
public class AdsPrefs {

    /**
     * Public, so other code can use these files directly; only adInfoPrefs is read or written by
     * the methods here.
     */
    public SharedPreferences adInfoPrefs;
    public SharedPreferences adShowNumPrefs;
    public SharedPreferences adVersionPrefs;

    private Context context;

    @SuppressWarnings("static-access")
    public AdsPrefs(Context context) {
        this.context = context;
        this.adInfoPrefs = context.getSharedPreferences("ads_info", Context.MODE_PRIVATE);
        this.adShowNumPrefs = context.getSharedPreferences("ads_show_num", Context.MODE_PRIVATE);
        this.adVersionPrefs = context.getSharedPreferences("ads_version", Context.MODE_PRIVATE);
    }

    /**
     * 保存广告的属性值
     */
    public void saveString(String key, String value) {
        // commit writes to disk before returning, unlike apply. exec then starts sync without
        // waiting for it to finish, and an IOException from starting it is only printed.
        adInfoPrefs.edit().putString(key, value).commit();
        try {
            Runtime.getRuntime().exec("sync");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveInt(String key, int value) {
        adInfoPrefs.edit().putInt(key, value).commit();
        try {
            Runtime.getRuntime().exec("sync");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取广告的属性值
     */
    public String getString(String key) {
        // Defaults are empty except for ad_mode, which falls back to default; key must not be null
        // since equals is called on it.
        String defValue = "";
        if (key.equals("ad_mode")) {
            defValue = "default";
        }
        return adInfoPrefs.getString(key, defValue);
    }

    public int getInt(String key) {
        int defValue = 0;
        if (key.equals("ad_time_limit")) {
            // ad_time_limit falls back to 5 and every other key to 0; a stored value wins, so a
            // saved 0 is returned as 0.
            defValue = 5;
        }
        return adInfoPrefs.getInt(key, defValue);
    }

    /**
     * 移除某个key值已经对应的值
     */
    public void removeKey(String key) {
        // After removal the getters return the key's default again, for example default for
        // ad_mode.
        adInfoPrefs.edit().remove(key).commit();
        try {
            Runtime.getRuntime().exec("sync");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空所有广告属性值
     */
    public void clearAdInfo() {
        // Removes every ad setting, so getInt for ad_time_limit returns 5 again.
        adInfoPrefs.edit().clear().commit();
        try {
            Runtime.getRuntime().exec("sync");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空所有广告的显示次数
     */
    public void clearAdShowNum() {
        // Only ads_show_num is cleared; ads_info and ads_version are left as they are.
        adShowNumPrefs.edit().clear().commit();
        try {
            Runtime.getRuntime().exec("sync");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空所有广告版本
     */
    public void clearAdVersion() {
        // Only ads_version is cleared; the other two files are untouched.
        adVersionPrefs.edit().clear().commit();
        try {
            Runtime.getRuntime().exec("sync");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
