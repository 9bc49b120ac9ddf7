/*
 * Marker type for the network overlay, adding nothing to the overlay contract.
 */
package com.calrovio.live_show.network;

import com.calrovio.live_show.overlay.OverlayView;

public interface NetworkView extends OverlayView {
}
