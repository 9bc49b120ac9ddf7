/*
 * One queued EPG request: channel id, date, URL and whether the date is today. EpgManager fills
 * every field when a lookup misses, and later reads the channel id and date to decide whether to
 * notify its listener.
 */
package com.calrovio.live_data.epg.model;

public class EpgRequest {
    private String url;
    private String channelId;
    private String date;
    private boolean today;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setToday(boolean today) {
        this.today = today;
    }
}
