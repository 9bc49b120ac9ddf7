/*
 * No-op ad event callbacks; subclasses override only the events they need.
 */
package com.calrovio.live_show.ad;

public class AdListener {

    public void onShowChanged(boolean isShown) {
    }

    public void onAdDone() {
    }

    public void onAdTriggered() {
    }
}
