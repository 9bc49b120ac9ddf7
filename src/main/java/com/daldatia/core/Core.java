/*
 * Static front to a native library that two .so files provide, loaded when the class initializes.
 * A login call whose code is 0 calls start(). start() runs oneClick once on the caller, then
 * starts a "PPCore" thread that repeats it under mMutex until logout() clears mRun and joins the
 * thread. Most getters return 0, null or "" unless that loop is running. getTimer, getMacKey,
 * getIptvKey, init, debugMsg and setLog call native code in any state.
 */
package com.daldatia.core;

import android.content.Context;

import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.util.Logger;

import java.util.Date;

public class Core {
	/**
	 * Set by start() and cleared by logout(); it is both the worker loop's condition and the gate
	 * for most getters.
	 */
	private static boolean mRun = false;
	public static int mSleepTime = 10;
	private static OneClickThread mThread;
	/**
	 * Held by the worker for each oneClick plus its sleep, so code that synchronizes on it waits
	 * for the current tick to end.
	 */
	public static byte[] mMutex = new byte[1];

	public static String TAG = "Core";

	private static class OneClickThread extends Thread {
		@Override
		public void run() {
			while (mRun) {
				synchronized (mMutex) {
					oneClick();
					try {
						// The lock stays held during this sleep, so other holders of mMutex get it
						// only between iterations.
						Thread.sleep(mSleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static native int nativeInit(Context context);

	private static native int nativeInit2(Context context);

	private static native int nativeLogin(Context context, String mac);

	private static native int nativeLogin2(Context context, String mac,
			int nodeFinder);

	private static native boolean nativeLogout();

	private static native boolean nativeOneClick();

	private static native int nativeGetTimer();

	private static native int nativeGetLife();

	private static native int nativeGetExpire();

	private static native int nativeGetSN();

	private static native String nativeGetMacKey();

	private static native String nativeGetIptvKey();

	private static native String nativeGetHttpUrl();

	private static native String nativeGetLetvKey(String macKey, int width,
			int height);

	private static native String nativeGetRtspUrl();

	private static native void nativeDebugMsg(String msg);

	private static native String nativeGetLiveKey();

	private static native void nativeSetLog(boolean on_off);

	// The native libraries are loaded once, when the class is initialized.
	static {
		try {
			Logger.logVerbose(TAG, " ========== Core PACKAGE_NAME:" + LiveDataConfig.getInstance().packageName);
			System.load(LiveDataConfig.getInstance().libPath + "libstlport_shared.so");
			System.load(LiveDataConfig.getInstance().libPath + "libcmedia.so");
		} catch (Exception | UnsatisfiedLinkError e) {
			// A failed load is only logged; any later native method call then throws
			// UnsatisfiedLinkError.
			Logger.logInfo(TAG, "System.load report.so error");
		}
	}

	public static void loadLib() {
	}

	public static void debugMsg(String msg) {
		nativeDebugMsg(msg);
	}

	public static void setLog(boolean on_off) {
		nativeSetLog(on_off);
	}

	public static int init(Context pContext) {
		return nativeInit(pContext);
	}

	public static int init2(Context pContext) {
		return nativeInit2(pContext);
	}

	/**
	 * Does nothing while running, so repeated logins start one thread only. The first tick runs on
	 * the calling thread before the worker starts.
	 */
	private static void start() {
		if (mRun == false) {
			mRun = true;

			Date tt = new Date();
			tt.setTime((long) Core.getExpire() * (long) 1000);

			oneClick();

			mThread = new OneClickThread();
			mThread.setName("PPCore");
			mThread.start();
		}
	}

	/**
	 * A nonzero native code is returned unchanged and leaves the loop stopped; 0 starts it.
	 */
	public static int login(Context pContext, String keyID) {
		int nRe = nativeLogin(pContext, keyID);
		if (nRe == 0) {
			start();
			return 0;
		}
		return nRe;
	}

	public static int login2(Context pContext, String keyID, int nodeFinder) {
		int nRe = nativeLogin2(pContext, keyID, nodeFinder);
		if (nRe == 0) {
			start();
			return 0;
		}
		return nRe;
	}

	/**
	 * Takes a login result produced elsewhere and applies the same rule: 0 starts the loop,
	 * anything else is returned as is.
	 */
	public static int login3(Context pContext, int reTCode) {
		if (reTCode == 0) {
			start();
			return 0;
		}
		return reTCode;
	}

	/**
	 * Returns true only if the loop was running and the joined thread has ended. If the join is
	 * interrupted, mRun is already false but mThread stays set and false is returned.
	 */
	public static boolean logout() {
		boolean rst = false;
		if (mRun) {
			mRun = false;

			try {
				mThread.join();

				if (!mThread.isAlive()) {
					mThread = null;
					rst = true;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return rst;
	}

	private static void oneClick() {
		nativeOneClick();
	}

	public static String getLetvKey(String macKey, int width, int height) {
		if (!mRun) {
			return null;
		}
		return nativeGetLetvKey(macKey, width, height);
	}

	public static int getTimer() {
		return nativeGetTimer();
	}

	public static int getLife() {
		return !mRun ? 0 : nativeGetLife();
	}

	/** 过期时间 */
	public static int getExpire() {
		return !mRun ? 0 : nativeGetExpire();
	}

	/**
	 * 以unsigned int返回 android的int为有符号int，取SN时需要手动转换为unsigned int
	 */
	public static long getSN() {
		if (!mRun) {
			return 0;
		}
		
		int sn = nativeGetSN();
		// The native value is an unsigned 32-bit number held in a signed int. For example, -1
		// becomes 0x100000000 - 1 = 4294967295.
		if (sn < 0)
			return 0x100000000L + sn;
		return (long) sn;
	}

	public static String getMacKey() {
		return nativeGetMacKey();
	}

	public static String getIptvKey() {
		return nativeGetIptvKey();
	}

	public static String getLiveKey() {
		if (!mRun) {
			return null;
		}
		return nativeGetLiveKey();
	}

	/** HTTP播放地址 */
	public static String getHttpUrl() {
		return !mRun ? "" : nativeGetHttpUrl();
	}

	/** RTSP播放地址 */
	public static String getRtspUrl() {
		return !mRun ? "" : nativeGetRtspUrl();
	}

	private static native String nativeGetLinkShell(int channelId);

	/**
	 * Returns null when the loop is not running, like getLiveKey and getLetvKey.
	 */
	public static String getLinkShell(int channelId) {
		if (!mRun) {
			return null;
		}
		return nativeGetLinkShell(channelId);
	}
}
