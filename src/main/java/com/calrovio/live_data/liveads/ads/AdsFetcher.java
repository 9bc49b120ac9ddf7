/*
 * Downloads the ads JSON from the configured ads URL, compares its "version" field with the
 * caller's last known version, and on a change overwrites ads.json in the internal files directory
 * and records the new version in the supplied prefs. Every path through fetchAdsInfo, including
 * failures, ends by returning AdsParser.parse(), so callers get a parse result whether or not
 * anything was fetched. The public upToDate flag reports the outcome of the latest fetch and is
 * reset at the start of each call.
 */
package com.calrovio.live_data.liveads.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.liveads.model.AdsInfo;
import com.calrovio.live_data.net.HttpUtil;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AdsFetcher {

	private Context context;

	private AdsListener cache;

	public boolean upToDate = false;

	private String versionKey = "";

	private LiveDataManager config;

	private PackageInfo packageInfo;

	/**
	 * Stays 0 when the package lookup fails.
	 */
	public int versionCode = 0;

	public AdsFetcher(Context context, AdsListener cache,
			LiveDataManager config2 , String versionKey) {

		this.context = context;

		this.cache = cache;

		this.config = config2;

		this.versionKey = versionKey;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			versionCode = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		upToDate = false;
	}

	public AdsInfo fetchAdsInfo(String oldVersion , AdsPrefs prefs) {

		upToDate = false;

		Logger.logVerbose("AdsFunc", "AdsFunc:getAdsInfo");


		try {


			Logger.logVerbose("AdsFunc",  "AdsFunc:getAdsInfo AdsUrl:" + LiveDataConfig.getInstance().adsUrl);

			String str = HttpUtil.fetchUrl(new URL(LiveDataConfig.getInstance().adsUrl));

			Logger.logVerbose("AdsFunc",  "AdsFunc:getAdsInfo value:" + str);

			// A blank body or the literal "SocketException" counts as a failed fetch and falls
			// through to the final AdsParser.parse() call.
			if (!StringUtils.isBlank(str) && !str.equals("SocketException")) 
			{

				JSONObject jsonObject = new JSONObject(str);

				String version =  jsonObject.optString("version");

				if(!StringUtils.isBlank(version))
				{


					Logger.logVerbose("AdsFunc",  "AdsFunc:getAdsInfo version:(" + version + ")  oldV=(" + oldVersion + ")");

					// Example: server version "6" with oldVersion "5" rewrites the file and saves
					// "6"; equal versions write nothing and set upToDate.
					if(!version.equals(oldVersion))
					{
						boolean flag = saveAdsJson(str);

						Logger.logVerbose("AdsFunc", "AdsFunc:getAdsInfo flag:(" + flag + ")");

						// Clearing happens before the write result is checked, so a failed write
						// still clears the stored ad info, while the new version is saved only
						// when the write succeeded.
						prefs.clearAdInfo();
						if(flag)
							prefs.saveString("ADS_VERSION", version);

						if(flag)
							return AdsParser.parse();
					}
					else
					{
						upToDate = true;
					}

				}

			}


		} catch (Exception e) {

			e.printStackTrace();


			Logger.logVerbose("AdsFunc",  "AdsFunc:getAdsInfo e:" + e.toString());

		}

		return AdsParser.parse();
	}


	/**
	 * Overwrites ads.json (append is false) with the raw response; returns true only when the
	 * write completes without an IOException.
	 */
	private boolean saveAdsJson(String jsonStr) 
	{
		boolean flag = false;

		try {
			File dir = new File(LiveDataConfig.getInstance().internalFilesPath);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			// internalFilesPath is joined without a separator, so it must end with one for
			// ads.json to land inside the directory created above.
			File adsFile = new File(LiveDataConfig.getInstance().internalFilesPath + "ads.json");

			if (!adsFile.exists()) {
				adsFile.createNewFile();
			}

			FileWriter writer = new FileWriter(adsFile.getAbsoluteFile(), false);

			BufferedWriter bufferWriter = new BufferedWriter(writer);

			bufferWriter.write(jsonStr);
			bufferWriter.close();

			flag = true;

		} catch (IOException e1) {
			e1.printStackTrace();
			
			flag = false;
		}

		
		return flag;
	}

}
