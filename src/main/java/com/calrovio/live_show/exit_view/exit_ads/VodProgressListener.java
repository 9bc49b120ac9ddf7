/*
 * Receives video download progress and requests to show or hide the download area.
 */
package com.calrovio.live_show.exit_view.exit_ads;

public interface VodProgressListener {
	
	public void showDownloadLayout();
	
	public void hideDownloadLayout();
	
	public void setSeekBarProgress(int progress);
}
