package com.calrovio.live_data.liveads.model;

/**
 * An image to download: its URL, its file name and an integer level.
 */
public class AdsEntry {

    private String imgUrl;
    private String imgName;

    /**
     * Defaults to 0 when never set.
     */
    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }
}
