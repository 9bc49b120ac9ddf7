/*
 * Holds one ad set in plain fields with getters and setters. The three lists and the config start
 * as empty objects rather than null, so a fresh AdsInfo returns usable values until a setter
 * replaces them.
 */
package com.calrovio.live_data.liveads.model;

import java.util.ArrayList;

/**
 * Holds one ad set: its version, its shield_device list, its startAD config, its appInfo apps and
 * its endAD posters.
 */
public class AdsInfo {

    private String version;
    private int cornerAd;

    /**
     * Starts empty. setShieldDevices stores the caller's list reference itself, not a copy.
     */
    private ArrayList<String> shieldDevices = new ArrayList<>();

    /**
     * Starts as a new AdsChannel, so getConfig returns non-null until setConfig is given null.
     */
    private AdsChannel config = new AdsChannel();

    /**
     * Both lists start empty. The setters store the caller's list references, so later changes to
     * those lists show up here.
     */
    private ArrayList<AdsTrack> appInfos = new ArrayList<>();
    private ArrayList<AdsSchedule> posterInfos = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setShieldDevices(ArrayList<String> shieldDevices) {
        this.shieldDevices = shieldDevices;
    }

    public AdsChannel getConfig() {
        return config;
    }

    public void setConfig(AdsChannel config) {
        this.config = config;
    }

    public ArrayList<AdsTrack> getAppInfos() {
        return appInfos;
    }

    public void setAppInfos(ArrayList<AdsTrack> appInfos) {
        this.appInfos = appInfos;
    }

    public ArrayList<AdsSchedule> getPosterInfos() {
        return posterInfos;
    }

    public void setPosterInfos(ArrayList<AdsSchedule> posterInfos) {
        this.posterInfos = posterInfos;
    }

    public void setCornerAd(int cornerAd) {
        this.cornerAd = cornerAd;
    }
}
