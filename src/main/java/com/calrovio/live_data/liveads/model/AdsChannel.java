package com.calrovio.live_data.liveads.model;

/**
 * Channel settings for an ad set: naming, images, grouping text, a stream and a live flag.
 */
public class AdsChannel {

    private String name;
    private String url;

    private String logo;
    private String poster;

    private String tag;
    private String group;
    private String remark;

    /**
     * Null until set. Callers reading the stream must allow for a missing one.
     */
    private AdsStream stream;

    /**
     * A primitive, so false until setLive(true) is called.
     */
    private boolean live;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public AdsStream getStream() {
        return stream;
    }

    public void setStream(AdsStream stream) {
        this.stream = stream;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
