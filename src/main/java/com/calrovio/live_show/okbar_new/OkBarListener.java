/*
 * Adds data-loaded, release and refresh hooks to the overlay contract.
 */
package com.calrovio.live_show.okbar_new;

import com.calrovio.live_show.overlay.OverlayView;

public interface OkBarListener extends OverlayView {
	void onDataLoaded();
	void release();
	void refresh() throws Exception;
}
