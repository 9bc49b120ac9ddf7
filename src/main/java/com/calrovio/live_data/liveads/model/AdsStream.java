package com.calrovio.live_data.liveads.model;

/**
 * Stream description with a mode, a slot and a primary and backup group.
 */
public class AdsStream {

    private String id;
    private String label;

    /**
     * Starts at 1, slot at 0.
     */
    private int mode = 1;

    /**
     * Both groups stay null until their setters run.
     */
    private AdsGroup source;
    private AdsGroup backup;

    private int slot = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public AdsGroup getSource() {
        return source;
    }

    public void setSource(AdsGroup source) {
        this.source = source;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setBackup(AdsGroup backup) {
        this.backup = backup;
    }
}
