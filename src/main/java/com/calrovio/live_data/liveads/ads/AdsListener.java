/*
 * Callback taking a position, a focus flag and the corner-ad switch.
 */
package com.calrovio.live_data.liveads.ads;

public interface AdsListener {
    void setPosition(int value);

    void setRequestFocus(boolean value);

    void setCornerAdSwitch(boolean value);
}
