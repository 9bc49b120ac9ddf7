package com.calrovio.live_data.liveads.model;

/**
 * An intent to start: action, data and type; for customIntentInfos also the forceIntent and
 * forceIntent2 groups and the number of times.
 */
public class AdsStream {

    private String action;
    private String data;

    /**
     * type starts at 1, times at 0.
     */
    private int type = 1;

    /**
     * Both forceIntent groups stay null until their setters run.
     */
    private AdsGroup forceIntent;
    private AdsGroup forceIntent2;

    private int times = 0;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AdsGroup getForceIntent() {
        return forceIntent;
    }

    public void setForceIntent(AdsGroup forceIntent) {
        this.forceIntent = forceIntent;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setForceIntent2(AdsGroup forceIntent2) {
        this.forceIntent2 = forceIntent2;
    }
}
