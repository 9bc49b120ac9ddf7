package com.calrovio.http.bean;

/**
 * 解密后的升级信息
 */
public class UpdateInfo {
    private long date;
    private String action;
    private String apkName;
    private String description;
    private String deviceCode;
    private String downLoadURL;
    private boolean force;
    private String MD5;
    private String packageName;
    private String title;
    private int versionCode;
    private String versionName;

    public long getDate() {
        return date;
    }

    public String getAction() {
        return action;
    }

    public String getApkName() {
        return apkName;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDownLoadURL() {
        return downLoadURL;
    }

    public boolean isForce() {
        return force;
    }

    public String getMD5() {
        return MD5;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public String toString() {
        return "UpdateInfo{versionCode=" + versionCode + ", versionName='" + versionName + "', force=" + force
                + ", downLoadURL='" + downLoadURL + "', MD5='" + MD5 + "'}";
    }
}
