package com.calrovio.live_data.liveads.model;

/**
 * One schedule entry linking a stream to a time window for a slot.
 */
public class AdsSchedule {

    private int slot;

    /**
     * Inactive by default.
     */
    private boolean active;

    /**
     * Start, end, day, time and repeat are kept as raw strings. Nothing here parses or validates
     * them.
     */
    private String start;

    private String end;

    private String day;

    private String time;

    private String repeat;

    /**
     * Null until set.
     */
    private AdsStream stream;

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public AdsStream getStream() {
        return stream;
    }

    public void setStream(AdsStream stream) {
        this.stream = stream;
    }
}
