package com.calrovio.live_data.model;

import java.util.ArrayList;

/**
 * One category of cateinfo.json, or a group the loader adds (favourites, local province).
 */
public class ServerEntry {

    // "title"
    private String name;
    // "conditions" without "type="
    private String type;
    // "containprovince" without "province="
    private ArrayList<String> provinces = new ArrayList<>();
    // has provinces
    private boolean hasProvinces;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<String> getProvinces() {
        return provinces;
    }

    public void setProvinces(ArrayList<String> provinces) {
        this.provinces = provinces;
    }

    public boolean hasProvinces() {
        return hasProvinces;
    }

    public void setHasProvinces(boolean hasProvinces) {
        this.hasProvinces = hasProvinces;
    }
}
