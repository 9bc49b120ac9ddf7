package com.calrovio.live_data.model;

/**
 * A resolved play source: the stream to play, the source it came from, its EPG id and the
 * ad fields the resolver reads from a JSON answer.
 */
public class ServerConfig {

    // the stream URL to play
    private String region;
    // the (encrypted) source URL it was resolved from
    private String url;
    // the channel's EPG id
    private String epgId;
    // "ad_layer"
    private String apiKey;
    // "imgUrl", the bottom banner image
    private String bootAdImageUrl;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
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

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getBootAdImageUrl() {
        return bootAdImageUrl;
    }

    public void setBootAdImageUrl(String bootAdImageUrl) {
        this.bootAdImageUrl = bootAdImageUrl;
    }
}
