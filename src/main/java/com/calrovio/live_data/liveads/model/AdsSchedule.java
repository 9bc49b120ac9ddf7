package com.calrovio.live_data.liveads.model;

/**
 * One recommended app of endAD: its position, title, package, md5, download URL, poster and action.
 */
public class AdsSchedule {

    private int position;

    /**
     * False by default.
     */
    private boolean requestFocus;

    /**
     * Title, appPkg, appMd5, appDownloadUrl and posterImgUrl are kept as raw strings. Nothing here
     * parses or validates them.
     */
    private String title;

    private String appPkg;

    private String appMd5;

    private String appDownloadUrl;

    private String posterImgUrl;

    /**
     * Null until set.
     */
    private AdsStream actionData;

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isRequestFocus() {
        return requestFocus;
    }

    public void setRequestFocus(boolean requestFocus) {
        this.requestFocus = requestFocus;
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

    public String getPosterImgUrl() {
        return posterImgUrl;
    }

    public void setPosterImgUrl(String posterImgUrl) {
        this.posterImgUrl = posterImgUrl;
    }

    public AdsStream getActionData() {
        return actionData;
    }

    public void setActionData(AdsStream actionData) {
        this.actionData = actionData;
    }
}
