package com.calrovio.live_show.shield;

import com.calrovio.live_show.overlay.OverlayView;

/**
 * Marker type for the shield overlay, adding nothing to the shared overlay contract.
 */
public interface ShieldView extends OverlayView{

}
