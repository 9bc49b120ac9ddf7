/*
 * Marker type for the top channel label, adding nothing to the overlay contract.
 */
package com.calrovio.live_show.topinfo;

import com.calrovio.live_show.overlay.OverlayView;

public interface TopInfoView extends OverlayView {
}
