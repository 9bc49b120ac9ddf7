/*
 * Read-only holder of an update's version code and name, whether it is forced, its download URL
 * and MD5, plus a title and description. toString includes the version, force flag, URL and MD5
 * but leaves out the title and description.
 */
package com.calrovio.http.bean;

/**
 * 解密后的升级信息
 */
public class UpdateInfo {
    private String description;
    private String downLoadURL;
    private boolean force;
    private String MD5;
    private String title;
    private int versionCode;
    private String versionName;

    public String getDescription() {
        return description;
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
