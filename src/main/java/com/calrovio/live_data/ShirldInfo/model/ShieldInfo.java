/*
 * Data holder for one shield entry: channel, start and end time strings, and a list of area
 * strings, filled by ShieldInfoParser from each "shieldInfos" element. The parser keeps only
 * entries whose channel and both times are non-blank, and always sets area to a list, empty when
 * the JSON has none. toString prints all four fields.
 */
package com.calrovio.live_data.ShirldInfo.model;

import java.util.List;

public class ShieldInfo {
    private String channel;
    private String startTime;
    private String endTime;
    private List<String> area;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the stored list itself, so changes made by a caller change this entry.
     */
    public List<String> getArea() {
        return area;
    }

    public void setArea(List<String> area) {
        this.area = area;
    }

    @Override
    public String toString() {
        return "ShieldInfos{" +
                "channel='" + channel + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", area=" + area +
                '}';
    }
}
