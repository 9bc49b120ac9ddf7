package com.calrovio.live_data.liveads.model;

/**
 * One ad track: its position, link, tag, label, image and badge text.
 */
public class AdsTrack {

    /**
     * Write-only here, since no getter is provided.
     */
    private int index;

    private String url;

    /**
     * Tag and badge are free text. Nothing in this class checks them.
     */
    private String tag;

    private String label;
    private String image;
    private String badge;

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }
}
