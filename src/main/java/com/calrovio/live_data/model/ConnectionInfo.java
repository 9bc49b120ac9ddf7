package com.calrovio.live_data.model;

import java.util.ArrayList;

/**
 * One channel of info.json, and where it stands in the loaded lists.
 */
public class ConnectionInfo {

    // "id"
    private String name;
    // "epg_id", also what tells two channels apart
    private String host;
    // epg_id carries "#saleUrl"
    private boolean checked;
    // "epgname", the key of the shield lists
    private String ip;
    // "title", the name shown
    private String gateway;
    // "hd"
    private int priority;
    // "urls", the stream sources
    private ArrayList<String> addresses = new ArrayList<>();
    // "syurls", the timeshift sources
    private ArrayList<String> dnsServers = new ArrayList<>();
    // last entry of "types" other than "0"; matched against a category's address
    private String version = "";
    // "num", the channel number
    private int packetLoss;
    // in the favourites
    private boolean selected;
    // "status"
    private boolean reachable;
    // "province", or the title of the category it falls in; the key of its group
    private String remark;
    // origin category index, origin tag index (-1 for none), origin position, running number
    private int maxDelay;
    private int avgDelay;
    private int jitter;
    private int delay;
    // current category, tag and channel index
    private int sentCount;
    private int receivedCount;
    private int lostCount;
    // selected source index
    private int minDelay;
    // timeshift time ("0" or blank = live) and position
    private String timeshiftTime;
    private long timestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ArrayList<String> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<String> addresses) {
        this.addresses = addresses;
    }

    public ArrayList<String> getDnsServers() {
        return dnsServers;
    }

    public void setDnsServers(ArrayList<String> dnsServers) {
        this.dnsServers = dnsServers;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPacketLoss() {
        return packetLoss;
    }

    public void setPacketLoss(int packetLoss) {
        this.packetLoss = packetLoss;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getMaxDelay() {
        return maxDelay;
    }

    public void setMaxDelay(int maxDelay) {
        this.maxDelay = maxDelay;
    }

    public int getAvgDelay() {
        return avgDelay;
    }

    public void setAvgDelay(int avgDelay) {
        this.avgDelay = avgDelay;
    }

    public int getJitter() {
        return jitter;
    }

    public void setJitter(int jitter) {
        this.jitter = jitter;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getSentCount() {
        return sentCount;
    }

    public void setSentCount(int sentCount) {
        this.sentCount = sentCount;
    }

    public int getReceivedCount() {
        return receivedCount;
    }

    public void setReceivedCount(int receivedCount) {
        this.receivedCount = receivedCount;
    }

    public int getLostCount() {
        return lostCount;
    }

    public void setLostCount(int lostCount) {
        this.lostCount = lostCount;
    }

    public int getMinDelay() {
        return minDelay;
    }

    public void setMinDelay(int minDelay) {
        this.minDelay = minDelay;
    }

    public String getTimeshiftTime() {
        return timeshiftTime;
    }

    public void setTimeshiftTime(String timeshiftTime) {
        this.timeshiftTime = timeshiftTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
