package com.calrovio.live_data.liveads.model;

/**
 * The startAD settings of an ad set: show type and time, image, app package, download URL and md5,
 * the custom intent and the corner-ad switch.
 */
public class AdsChannel {

    private String showType;
    private String showTime;

    private String imgName;
    private String imgUrl;

    private String appPkg;
    private String appDownloadUrl;
    private String appMd5;

    /**
     * Null until set. Callers reading the customIntent must allow for a missing one.
     */
    private AdsStream customIntent;

    /**
     * A primitive, so false until setCornerAdSwitch(true) is called.
     */
    private boolean cornerAdSwitch;

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public void setAppMd5(String appMd5) {
        this.appMd5 = appMd5;
    }

    public AdsStream getCustomIntent() {
        return customIntent;
    }

    public void setCustomIntent(AdsStream customIntent) {
        this.customIntent = customIntent;
    }

    public boolean isCornerAdSwitch() {
        return cornerAdSwitch;
    }

    public void setCornerAdSwitch(boolean cornerAdSwitch) {
        this.cornerAdSwitch = cornerAdSwitch;
    }
}
