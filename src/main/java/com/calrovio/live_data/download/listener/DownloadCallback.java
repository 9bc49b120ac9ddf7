/*
 * Receives ApkDownloader's progress, status codes, finished APK path and spare-address outcome.
 */
package com.calrovio.live_data.download.listener;

public interface DownloadCallback {
	void onStatus(int status);
	void onProgress(int percent, Object tag, boolean startDownload);
	void onFinished(String apkPath, Object tag);
	void onSpareResult(boolean invalidspareUrl, Object tag);
}
