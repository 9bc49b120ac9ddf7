package com.calrovio.live_data.liveads.model;

import java.util.HashMap;
import java.util.List;

/**
 * A list of key/value labels plus a string parameter map.
 */
public class AdsGroup {

    /**
     * Both fields are null until set. The getters hand back the stored objects themselves.
     */
    private List<AdsLabel> items;
    private HashMap<String, String> params;

    public List<AdsLabel> getItems() {
        return items;
    }

    public void setItems(List<AdsLabel> items) {
        this.items = items;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
