/*
 * Decides whether an APK at a given path must be downloaded again by checking that it exists and
 * matches the expected MD5.
 */
package com.calrovio.upgrade;

import android.content.Context;

import com.calrovio.security.Md5Utils;
import com.calrovio.util.Logger;

import java.io.File;

public class UpgradeUtils 
{
	private static final String TAG = "UpgradeUtils";
	public static boolean needDownloadApk(Context context,String path,String md5)
	{
		boolean result = true;
		File file = new File(path);
		Logger.logVerbose(TAG, "-----------------------path:" + path);
		if(null != file && file.exists())
		{			
			if(Md5Utils.verifyMd5(md5, path))
			{
				Logger.logVerbose(TAG, "--------------needDownloadApk md5 ok--------------");
				result = false;
			}
			else
			{
				Logger.logVerbose(TAG, "--------------needDownloadApk md5 error--------------");
				// A mismatching file is deleted and result stays true; only an existing file with
				// a matching MD5 returns false.
				file.delete();
			}
		}
		else
		{
			if(null == file)
			{
				Logger.logVerbose(TAG, "--------------needDownloadApk file == null --------------");
			}
			else if(null != file && !file.exists())
			{
				Logger.logVerbose(TAG, "--------------needDownloadApk file is not exists --------------");
			}
			
		}
		return result;
	}

}
