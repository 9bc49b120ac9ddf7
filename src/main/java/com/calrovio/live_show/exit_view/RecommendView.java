/*
 * Overlay view contract adding hooks to refresh recommendations and recheck APK install state.
 */
package com.calrovio.live_show.exit_view;

import com.calrovio.live_show.overlay.OverlayView;

public interface RecommendView extends OverlayView {
	
	void refreshRecommend();
	
	void notifyApkInstall();
}
