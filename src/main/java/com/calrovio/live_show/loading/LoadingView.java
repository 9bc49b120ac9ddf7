/*
 * Marker overlay type for the loading indicator; adds no methods.
 */
package com.calrovio.live_show.loading;

import com.calrovio.live_show.overlay.OverlayView;

public interface LoadingView extends OverlayView {

}
