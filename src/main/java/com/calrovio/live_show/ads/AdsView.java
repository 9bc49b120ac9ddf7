/*
 * Marker type for ad overlays; it adds nothing to the shared show, hide and visibility contract.
 */
package com.calrovio.live_show.ads;

import com.calrovio.live_show.overlay.OverlayView;

public interface AdsView extends OverlayView {

}
