package com.calrovio.live_data.liveads.model;

/**
 * One ad entry with display text, images, a link and an optional stream detail.
 */
public class AdsItem {

    private String title;
    private String url;

    private String icon;
    private String cover;
    private String desc;
    /**
     * Stays null until setDetail is called.
     */
    private AdsStream detail;

    /**
     * An item is off until it is explicitly enabled.
     */
    private boolean enabled = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public AdsStream getDetail() {
        return detail;
    }

    public void setDetail(AdsStream detail) {
        this.detail = detail;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
