/*
 * A single-method callback, given to LiveShowController.attachTo, that reports readiness through
 * onReady.
 */
package com.calrovio.live_show;

public interface PlaybackCallback {

    void onReady();
}
