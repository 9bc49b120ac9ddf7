package com.calrovio.live_data.model;

import java.util.ArrayList;

/**
 * info.json as parsed: its channels, "msg", "status" and "timestamp".
 */
public class ProbeResult {

    private ArrayList<ConnectionInfo> items;
    private String title;
    private int count;
    private long timestamp;

    public ArrayList<ConnectionInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<ConnectionInfo> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
