/*
 * Show, hide and visibility query shared by the ad, network, shield and top-info overlays.
 */
package com.calrovio.live_show.overlay;

public interface OverlayView {
    void show2();
    void hide();
    boolean isShowing();
}
