package com.calrovio.live_data.liveads.model;

import java.util.HashMap;
import java.util.List;

/**
 * A forceIntent group: its date entries (day and number) and its week map.
 */
public class AdsGroup {

    /**
     * Both fields are null until set. The getters hand back the stored objects themselves.
     */
    private List<AdsLabel> dates;
    private HashMap<String, String> week;

    public List<AdsLabel> getDates() {
        return dates;
    }

    public void setDates(List<AdsLabel> dates) {
        this.dates = dates;
    }

    public HashMap<String, String> getWeek() {
        return week;
    }

    public void setWeek(HashMap<String, String> week) {
        this.week = week;
    }
}
