package com.calrovio.live_data.liveads.model;

/**
 * One titled entry with a subtitle and an integer level.
 */
public class AdsEntry {

    private String title;
    private String subtitle;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
