/*
 * Mutable holder for a parsed channel list with its message, status and timestamp. items stays
 * null until setItems is called, so callers of getItems must handle null. timestamp stays 0 when
 * it is never set.
 */
package com.calrovio.live_data.model;

import java.util.ArrayList;

/**
 * info.json as parsed: its channels, "msg", "status" and "timestamp".
 */
public class ProbeResult {

    private ArrayList<ConnectionInfo> items;
    private String msg;
    private int status;
    private long timestamp;

    public ArrayList<ConnectionInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<ConnectionInfo> items) {
        this.items = items;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
