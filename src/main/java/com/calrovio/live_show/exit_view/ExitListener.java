/*
 * Callback contract the exit window uses to reach its host: recommended-video and APK jumps arrive
 * with a progress listener and ad data, and onExit arrives after the window closes.
 */
package com.calrovio.live_show.exit_view;

import com.calrovio.live_data.liveads.model.AdsSchedule;
import com.calrovio.live_data.liveads.model.AdsTrack;
import com.calrovio.live_show.exit_view.exit_ads.ApkProgressListener;
import com.calrovio.live_show.exit_view.exit_ads.VodProgressListener;

public interface ExitListener {

	public void onVodJump(VodProgressListener listener, AdsSchedule adStruct);
	
	public void onApkJump(ApkProgressListener listener, AdsTrack adStruct);
	
	public void onExit();
}
