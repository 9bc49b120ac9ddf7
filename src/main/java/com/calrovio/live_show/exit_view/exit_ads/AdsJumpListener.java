/*
 * Callbacks a recommendation view fires to leave for another app, passing the progress listener
 * and ad data that go with it.
 */
package com.calrovio.live_show.exit_view.exit_ads;

import com.calrovio.live_data.liveads.model.AdsSchedule;
import com.calrovio.live_data.liveads.model.AdsTrack;

public interface AdsJumpListener {
	
	/**
	 * 通知界面跳转至其他应用(APP)
	 */
	public void jumpToApp(VodProgressListener listener, AdsSchedule adStruct);
	
	/**
	 * 通知界面跳转至其他应用（APK）
	 */
	public void jumpToApk(ApkProgressListener listener, AdsTrack adStruct);
}
