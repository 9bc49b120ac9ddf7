package com.calrovio.live_data.liveads.model;

import java.util.ArrayList;

/**
 * Holds one ad set: its name, its URL list, one channel config, its tracks and its schedules.
 */
public class AdsInfo {

    private String name;
    private int count;

    /**
     * The lists and the config start non-null. A setter can replace them with null.
     */
    private ArrayList<String> urls = new ArrayList<>();

    private AdsChannel config = new AdsChannel();

    private ArrayList<AdsTrack> items = new ArrayList<>();
    private ArrayList<AdsSchedule> schedules = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The caller's list is stored as is, not copied.
     */
    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public AdsChannel getConfig() {
        return config;
    }

    public void setConfig(AdsChannel config) {
        this.config = config;
    }

    public ArrayList<AdsTrack> getItems() {
        return items;
    }

    public void setItems(ArrayList<AdsTrack> items) {
        this.items = items;
    }

    public ArrayList<AdsSchedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<AdsSchedule> schedules) {
        this.schedules = schedules;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
