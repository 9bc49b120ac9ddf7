package com.calrovio.live_data.liveads.model;

/**
 * One app of appInfo: its position, title, package, md5, download URL and icon URL.
 */
public class AdsTrack {

    /**
     * Write-only here, since no getter is provided.
     */
    private int position;

    private String title;

    /**
     * appPkg and iconUrl are free text. Nothing in this class checks them.
     */
    private String appPkg;

    private String appMd5;
    private String appDownloadUrl;
    private String iconUrl;

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public void setAppMd5(String appMd5) {
        this.appMd5 = appMd5;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
