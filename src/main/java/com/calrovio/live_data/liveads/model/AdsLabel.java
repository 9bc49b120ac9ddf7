/*
 * Holds a key and value string pair. Both fields are package-private, so code in the same package
 * can read and set them without the accessors.
 */
package com.calrovio.live_data.liveads.model;

public class AdsLabel {
    String key;
    String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
