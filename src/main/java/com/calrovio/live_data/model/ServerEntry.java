package com.calrovio.live_data.model;

import java.util.ArrayList;

/**
 * One category of cateinfo.json, or a group the loader adds (favourites, local province).
 */
public class ServerEntry {

    // "title"
    private String name;
    // "conditions" without "type="
    private String address;
    // "containprovince" without "province="
    private ArrayList<String> tags = new ArrayList<>();
    // has tags
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
