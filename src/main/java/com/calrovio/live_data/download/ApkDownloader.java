/*
 * Downloads an APK over HTTP into a cache directory and reports progress and outcome through a
 * DownloadCallback, running each download on a shared fixed pool of seven threads on API 11 and
 * up. startDownload stores the request in instance fields and starts a DownloadTask. The task
 * writes to a .tmp file and renames it to .apk at the end of the stream; its onPostExecute then
 * checks the MD5 and either reports the finished path or passes the failure to checkSpareUrl.
 * checkSpareUrl restarts the download once on the spare address with retrying turned off. The path
 * and progress fields belong to the instance, and every task it starts overwrites them.
 */
package com.calrovio.live_data.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.CloseUtils;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.download.listener.DownloadCallback;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.security.ActivityUtils;
import com.calrovio.security.Md5Utils;
import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApkDownloader {
	private Context context;
	private DownloadCallback callback;
	private static ExecutorService singleExecutor;   //单线程池
	private static ExecutorService threadPool;  //固定数量线程池
	private static ExecutorService cachedPool;  //可缓存线程池
	private String appId = "";
	private String md5 = "";
	private String spareUrl;
	private Object tag;
	private String apkFilePath = "";
	private String tempFilePath = "";
	/**
	 * Set from getContentLength, which is -1 when the server sends no length; it is used only for
	 * the free-space check.
	 */
	private int totalSize;
	private int progress = 0;
	/**
	 * Starts at -1 so that the first computed percentage, 0, differs from it and is published.
	 */
	private int lastProgress = -1;
	/**
	 * When false, checkSpareUrl never falls back to the spare address; the spare download itself
	 * always runs with this set to false.
	 */
	private boolean canRetry;
	static {
		singleExecutor = Executors.newSingleThreadExecutor();
		// With seven threads, an eighth download started at the same time waits in this pool's
		// queue.
		threadPool = Executors.newFixedThreadPool(7);
		cachedPool = Executors.newCachedThreadPool();
	}
	public ApkDownloader(Context c, DownloadCallback callback) {
		this.context = c;
		this.callback = callback;
	}
	/**
	 * The fields are assigned before the blank check, so a rejected call still replaces the
	 * previous request's values. It then returns without calling any callback.
	 */
	public void startDownload(String appId, String md5, String url, String spareUrl, Object tag, boolean canRetry) {
		this.appId = appId;
		this.md5 = md5;
		this.tag = tag;
		this.spareUrl = spareUrl;
		this.canRetry = canRetry;
		if (StringUtils.isBlank(this.appId) || StringUtils.isBlank(this.md5) || StringUtils.isBlank(url)) {
			Logger.logInfo("DownloadAsyncTask", "DownloadAsyncTask   download apk info error");
			return;
		}
		if (canRetry) {
			if (Build.VERSION.SDK_INT >= 11) {
				new DownloadTask(url).executeOnExecutor(threadPool);
			} else {
				new DownloadTask(url).execute();
			}
		} else {
			if (Build.VERSION.SDK_INT >= 11) {
				new DownloadTask(url).executeOnExecutor(threadPool);
			} else {
				new DownloadTask(url).execute();
			}
		}
	}
	/**
	 * Result codes: 1 finished, 2 failed, 3 insufficient space, 4 md5 mismatch, 5 timeout.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Kept so that onPostExecute can pass it to checkSpareUrl, which tries the spare only when
		 * it differs from this address.
		 */
		private String url;
		public DownloadTask(String url) {
			this.url = url;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work and marks the start with percent 0
			// and the start flag set to true.
			callback.onProgress(0, tag, true);
		}
		@Override
		protected Integer doInBackground(String... params) {
			FileOutputStream fos = null;
			InputStream is = null;
			HttpURLConnection conn = null;
			try {
				// Names are keyed by appId and md5, for example appId "42" and md5 "ab12" give
				// "am_42_ab12.apk" and "am_42_ab12.tmp". apkCachePath is joined with no separator,
				// so it must end with one.
				String fileName = "am_" + appId + "_" + md5 + ".apk";
				String tempName = "am_" + appId + "_" + md5 + ".tmp";
				File file = new File(LiveDataConfig.getInstance().apkCachePath);
				// 文件不存在则创建
				if (!file.exists()) {
					file.mkdirs();
				}
				apkFilePath = LiveDataConfig.getInstance().apkCachePath + fileName;
				tempFilePath = LiveDataConfig.getInstance().apkCachePath + tempName;
				File f = new File(apkFilePath);
				// A cached APK whose MD5 matches returns 1 with no network use. A cached APK that
				// fails the check is deleted and downloaded again.
				if (f.exists()) {
					boolean verifySuccess = false;
					if (!StringUtils.isBlank(md5)) {
						verifySuccess = Md5Utils.verifyMd5(md5, apkFilePath);
					}
					if (verifySuccess) {
						return 1;
					}
					f.delete();
				}
				if (!NetUtils.getInstance().isConnected()) {
					Logger.logVerbose("info", "downloadAsyncTask 161  DOWN_FAILED");
					return 2;
				}
				f = new File(tempFilePath);
				// Bytes go to the .tmp file, so an unfinished download never sits under the .apk
				// name.
				fos = new FileOutputStream(f);
				URL url = new URL(StringUtils.encodeUrl(this.url));
				conn = (HttpURLConnection) url.openConnection();
				// If either 10-second limit expires, a SocketTimeoutException is thrown, which
				// this method maps to result 5.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				if (conn == null) {
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.connect();
				}
				if (conn == null) {
					Logger.logVerbose("info", "downloadAsyncTask 215  DOWN_FAILED");
					return 2;
				}
				Logger.logVerbose("info", "ApkEnterMarketApkEnterMarket  conn=" + conn);
				int length = conn.getContentLength();
				is = conn.getInputStream();
				totalSize = length;
				long availAble = ActivityUtils.getAvailableSpace();
				Logger.logVerbose("info", "downloadAsyncTask 238  availableSpace:" + availAble);
				Logger.logVerbose("info", "downloadAsyncTask 238  SDCARD_DOWNLOAD_PATCH:" + LiveDataConfig.getInstance().validDownloadPath);
				// Space is checked only when validDownloadPath is set. If available space is at or
				// below the content length, the method returns 3 before reading any bytes.
				if (!StringUtils.isBlank(LiveDataConfig.getInstance().validDownloadPath) && availAble <= totalSize) {
					return 3;
				}
				int current = 0;
				byte[] buf = new byte[1024];
				int i = 0;
				while (true) {
					current = is.read(buf);
					if (current > 0) i += current;
					// Example: with length 2048, the first 1024-byte read gives 50. The percentage
					// is published only when it differs from the last value the UI thread
					// recorded.
					progress = (int) ((float) i / (float) length * 100);
					if (progress != lastProgress) {
						publishProgress(progress);
					}
					if (current <= 0) {
						// At the end of the stream the temp file is renamed to the .apk name, and
						// only a successful rename returns from inside the loop.
						boolean b = f.renameTo(new File(apkFilePath));
						if (b) {
							return 1;
						}
						break;
					} else {
						fos.write(buf, 0, current);
						// Leaving the foreground stops the loop early. Control then reaches the
						// final return 1, and onPostExecute reports onSpareResult(false) for that
						// case.
						if (!AppConfig.isForeground) {
							break;
						}
					}
				}
				conn.disconnect();
				fos.close();
				is.close();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return 5;
			} catch (SocketException e) {
				e.printStackTrace();
				return 5;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Logger.logVerbose("info", "downloadAsyncTask 226  DOWN_FAILED");
				return 2;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Logger.logVerbose("info", "downloadAsyncTask 230  DOWN_FAILED");
				return 2;
			} catch (IOException e) {
				e.printStackTrace();
				Logger.logVerbose("info", "downloadAsyncTask 234  DOWN_FAILED");
				return 2;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logVerbose("info", "downloadAsyncTask 238  DOWN_FAILED");
				return 2;
			} finally {
				// Runs on every exit, including the early returns, so the streams and connection
				// are released even when 1, 2 or 3 is returned before the loop.
				CloseUtils.closeIOQuietly(fos, is);
				if (conn != null) {
					conn.disconnect();
				}
			}
			return 1;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread and copies the progress field rather than the published value.
			// Once the background loop sees the same percentage here, it stops republishing it.
			lastProgress = progress;
			callback.onProgress(lastProgress, tag, false);
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
				case 1:
					// Backgrounded downloads skip the MD5 check and onFinished and only report
					// onSpareResult(false).
					if (!AppConfig.isForeground) {
						callback.onSpareResult(false, tag);
						break;
					}
					boolean verifyFail = false;
					if (!StringUtils.isBlank(md5)) {
						// The freshly written file is verified here. A mismatch reports status 4,
						// which doInBackground itself never returns, and then tries the spare
						// address.
						verifyFail = !Md5Utils.verifyMd5(md5, apkFilePath);
					}
					if (verifyFail) {
						callback.onStatus(4);
						checkSpareUrl(url);
					} else {
						Logger.logVerbose("info", "downloadAsyncTask 226  DownloadSuccess apkFilePath:" + apkFilePath);
						// Mode 644 makes the file readable by all users. If the command cannot
						// run, the error is only printed and onFinished is still called.
						String command = "chmod 644 " + apkFilePath;
						Runtime runtime = Runtime.getRuntime();
						try {
							runtime.exec(command);
						} catch (IOException e) {
							e.printStackTrace();
						}
						callback.onFinished(apkFilePath, tag);
					}
					break;
				case 2:
					Logger.logVerbose("info", "downloadAsyncTask 280  DOWN_FAILED");
					callback.onStatus(2);
					checkSpareUrl(url);
					break;
				case 3:
					callback.onStatus(3);
					checkSpareUrl(url);
					break;
				case 5:
					callback.onStatus(5);
					checkSpareUrl(url);
					break;
				default:
					break;
			}
		}
	}
	public void installApk(String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	/**
	 * 下载失败，检测备用地址
	 */
	private void checkSpareUrl(String url) {
		Logger.logInfo("DownloadAsyncTask", "DownloadAsyncTask 278   object ==  cheakSpareUrl()");
		// The spare is tried only when it is non-empty, differs from the failed address and
		// retrying is allowed. Example: the primary fails, the spare runs with canRetry false, and
		// if the spare also fails this branch is skipped and onSpareResult(false) follows.
		if (!TextUtils.isEmpty(spareUrl) && !TextUtils.equals(spareUrl, url) && canRetry) {
			Logger.logInfo("DownloadAsyncTask", "DownloadAsyncTask 281   object ==  cheakSpareUrl()");
			callback.onSpareResult(true, tag);
			startDownload(appId, md5, spareUrl, spareUrl, tag, false);
		} else {
			callback.onSpareResult(false, tag);
		}
	}
}
