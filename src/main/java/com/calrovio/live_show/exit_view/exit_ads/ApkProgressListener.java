/*
 * Receives APK download progress and the request to show install state again.
 */
package com.calrovio.live_show.exit_view.exit_ads;

public interface ApkProgressListener {
	
	/**
	 * 显示进度
	 * @param progress：进度值
	 */
	public void showProgress(int progress);		
	
	/**
	 * 显示APK状态（例：已安装，未安装）
	 */
	void showApkState();
}
