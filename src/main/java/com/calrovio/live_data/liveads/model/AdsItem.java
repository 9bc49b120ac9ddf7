/*
 * Holds one offered app as plain fields with getters and setters. No field is checked or
 * converted, and only enabled is given an explicit starting value.
 */
package com.calrovio.live_data.liveads.model;

/**
 * An app to offer: package, download URL, md5, spare download URL, description and an optional
 * actionData.
 */
public class AdsItem {

    private String appPkg;
    private String appDownloadUrl;

    /**
     * appMd5 and spareDownloadUrl are stored exactly as given. Nothing in this class compares the
     * md5 with a download or switches to the spare URL.
     */
    private String appMd5;
    private String spareDownloadUrl;
    private String description;
    /**
     * Stays null until setActionData is called.
     */
    private AdsStream actionData;

    /**
     * Explicitly false, the same as the boolean default, so an item reads as disabled until
     * setEnabled(true) is called.
     */
    private boolean enabled = false;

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

    public String getSpareDownloadUrl() {
        return spareDownloadUrl;
    }

    public void setSpareDownloadUrl(String spareDownloadUrl) {
        this.spareDownloadUrl = spareDownloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AdsStream getActionData() {
        return actionData;
    }

    public void setActionData(AdsStream actionData) {
        this.actionData = actionData;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
