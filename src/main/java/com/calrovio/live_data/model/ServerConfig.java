package com.calrovio.live_data.model;

/**
 * A resolved play source: the stream to play, the source it came from, its EPG id and the
 * ad fields the resolver reads from a JSON answer.
 */
public class ServerConfig {

    // the stream URL to play
    private String streamUrl;
    // the (encrypted) source URL it was resolved from
    private String url;
    // the channel's EPG id
    private String epgId;
    // "ad_layer"
    private String adLayer;
    // "imgUrl", the bottom banner image
    private String imgUrl;

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public void setAdLayer(String adLayer) {
        this.adLayer = adLayer;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
