/*
 * Turns cached JSON files from the configured files directory into category entries and channel
 * lists. parseCategories and parseInfo check that cateinfo.json or info.json exists and hand the
 * file to a parsing method. Each parsing method accepts a payload only when its msg field equals
 * "success". Channel parsing also rebuilds LiveDataManager's favoriteChannels from favoriteNums,
 * and category parsing drops entries whose title PingbiManager does not allow. Parse errors are
 * caught and logged, so callers get an empty or partial result instead of an exception.
 */
package com.calrovio.live_data.info;

import com.calrovio.live.SysApplication;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.model.ConnectionInfo;
import com.calrovio.live_data.model.ProbeResult;
import com.calrovio.live_data.model.ServerEntry;
import com.calrovio.security.CacheUtils;
import com.calrovio.util.Logger;
import com.calrovio.util.PingbiManager;
import com.calrovio.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoJsonParser {

	/**
	 * Returns null when cateinfo.json is absent. Otherwise it returns the parsed list, which may
	 * be empty.
	 */
	public static ArrayList<ServerEntry> parseCategories() {
		File f = new File(LiveDataConfig.getInstance().filesPath + "cateinfo.json");
		ArrayList<ServerEntry> result = null;

		if (f.exists()) {
			result = parseCategoryFile(f);
			if (result != null && !"".equals(result) && result.size() <= 0) {
			}
		}

		return result;
	}

	/**
	 * Returns null when info.json is absent. Otherwise it returns a ProbeResult whose fields stay
	 * unset if parsing did not succeed.
	 */
	public static ProbeResult parseInfo() {
		File f = new File(LiveDataConfig.getInstance().filesPath + "info.json");
		ProbeResult result = null;

		if (f.exists()) {
			result = parseChannelFile(f);
		}

		return result;
	}

	/**
	 * The list is filled entry by entry, so an exception part way through returns the categories
	 * added before it.
	 */
	private static ArrayList<ServerEntry> parseCategoryFile(File f) {
		Logger.logVerbose("InfoJsonParser", " parCatInfojson == f:" + f.getAbsolutePath());
		ArrayList<ServerEntry> structs = new ArrayList<ServerEntry>();
		if (f.exists()) {
			String jsonStr;
			Logger.logVerbose("InfoJsonParser", " parCatInfojson == getFileContent 63 ");
			jsonStr = CacheUtils.readFile(f.getPath());
			Logger.logVerbose("InfoJsonParser", " parCatInfojson == getFileContent 65");
			try {
				Logger.logVerbose("InfoJsonParser", " parCatInfojson == JSONObject 69");
				JSONObject baseObj = new JSONObject(jsonStr);
				Logger.logVerbose("InfoJsonParser", " parCatInfojson == JSONObject  69");
				int _status = baseObj.optInt("status");
				String msg = baseObj.optString("msg");
				Logger.logVerbose("InfoJsonParser", " parCatInfojson == status:" + _status);
				Logger.logVerbose("InfoJsonParser", " parCatInfojson == msg:" + msg);
				// status is only logged; whether any data is read depends solely on msg being
				// exactly "success".
				if (!StringUtils.isBlank(msg) && msg.equals("success")) {
					JSONArray categorys = baseObj.optJSONArray("data");
					if (categorys != null && categorys.length() > 0) {
						for (int index = 0; index < categorys.length(); index++) {
							ServerEntry category = new ServerEntry();
							JSONObject catobj = categorys.getJSONObject(index);
							String title = catobj.optString("title");
							Logger.logVerbose("InfoJsonParser", " parCatInfojson == title:" + title);
							String type = catobj.optString("conditions");
							Logger.logVerbose("InfoJsonParser", " parCatInfojson == conditions:" + type);
							ArrayList<String> provinces = new ArrayList<String>();
							JSONArray jsonSubArr = catobj.optJSONArray("containprovince");
							if (jsonSubArr != null && jsonSubArr.length() > 0) {
								for (int cnt = 0; cnt < jsonSubArr.length(); cnt++) {
									String province = jsonSubArr.getString(cnt);
									Logger.logVerbose("InfoJsonParser", " parCatInfojson == containProvince:" + province);
									// Strips the prefix, so "province=31" becomes "31".
									province = province.replace("province=", "");
									provinces.add(province);
								}
							}
							category.setName(title);
							// Strips the prefix, so "type=5" becomes "5". A missing conditions key
							// gives an empty string from optString and so an empty type.
							type = type.replace("type=", "");
							category.setType(type);
							category.setProvinces(provinces);
							// hasProvinces is true when containprovince held at least one value.
							if (provinces != null && provinces.size() > 0) {
								category.setHasProvinces(true);
							} else {
								category.setHasProvinces(false);
							}
							//屏蔽关键字
							if (PingbiManager.getInstance(SysApplication.getInstance()).isChannelAllowed(category.getName())) {
								structs.add(category);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logVerbose("error", "parInfojsonCatStructs JSONException e:" + e);
			}
		}
		return structs;
	}

	/**
	 * Public, so it can parse any file and not only info.json. It reads with readTextFile, while
	 * category parsing uses readFile.
	 */
	public static ProbeResult parseChannelFile(File infoJsonFile) {
		ProbeResult result = new ProbeResult();

		if (infoJsonFile.exists()) {
			String jsonstr;
			Logger.logVerbose("InfoJsonParser", " parChannelInfojson 130 ==  getFileContent 130 ");
			jsonstr = CacheUtils.readTextFile(infoJsonFile.getPath());
			Logger.logVerbose("InfoJsonParser", " parChannelInfojson 132 == getFileContent 132 ");
			try {
				JSONObject baseObj = new JSONObject(jsonstr);
				int _status = baseObj.optInt("status");
				String msg = baseObj.optString("msg");
				long timestamp = baseObj.optLong("timestamp");
				Logger.logVerbose("InfoJsonParser", " parChannelInfojson == _status:" + _status);
				Logger.logVerbose("InfoJsonParser", " parChannelInfojson == msg:" + msg);
				Logger.logVerbose("InfoJsonParser", " parChannelInfojson == timestamp:" + timestamp);
				if (!StringUtils.isBlank(msg) && msg.equals("success")) {
					JSONArray datas = baseObj.optJSONArray("data");
					if (datas != null && datas.length() > 0) {
						Logger.logVerbose("InfoJsonParser", " parChannelInfojson == datas length:" + datas.length());
						ArrayList<ConnectionInfo> connectionInfos = new ArrayList<>();
						JSONObject jsobject;
						// The list is cleared before the loop, so it holds only favorites found in
						// this file. An exception mid-loop leaves it partly rebuilt while the
						// result's items stay unset.
						LiveDataManager.getInstance().favoriteChannels.clear();
						for (int i = 0; i < datas.length(); i++) {
							jsobject = datas.optJSONObject(i);
							ConnectionInfo entry = new ConnectionInfo();
							entry.setChannelId(jsobject.optString("id"));
							String epg_id = jsobject.optString("epg_id");
							entry.setEpgId(epg_id);
							// The entry is flagged as a sale channel when hasSaleUrl accepts its
							// epg_id; otherwise the flag is left at its default.
							if (StringUtils.hasSaleUrl(epg_id)){
								entry.setSaleChannel(true);
							}
							entry.setEpgName(jsobject.optString("epgname"));
							entry.setTitle(jsobject.optString("title"));
							entry.setHd(jsobject.optInt("hd"));
							ArrayList<String> urlList = new ArrayList<String>();
							JSONArray urls = jsobject.optJSONArray("urls");
							if (urls != null && urls.length() > 0) {
								for (int cnt = 0; cnt < urls.length(); cnt++) {
									String value = urls.optString(cnt);
									urlList.add(value);
								}
							}
							entry.setUrls(urlList);

							ArrayList<String> timeshiftUrlList = new ArrayList<String>();
							JSONArray syurls = jsobject.optJSONArray("syurls");
							if (syurls != null && syurls.length() > 0) {
								for (int cnt = 0; cnt < syurls.length(); cnt++) {
									String value = syurls.optString(cnt);
									timeshiftUrlList.add(value);
								}
							}
							entry.setTimeshiftUrls(timeshiftUrlList);

							// Each non-blank value other than "0" overwrites the type, so the last
							// one wins: ["0","3","7"] gives "7". All zeros leave the type unset.
							JSONArray types = jsobject.optJSONArray("types");
							if (types != null && types.length() > 0) {
								for (int cnt = 0; cnt < types.length(); cnt++) {
									String value = types.optString(cnt);
									if (!StringUtils.isBlank(value) && !"0".equals(value)) {
										entry.setType(value);
									}
								}
							}
							int num = jsobject.optInt("num");
							entry.setNum(num);
							// num is compared as a string with each favoriteNums entry, so 12
							// matches "12". A missing num reads as 0 and would match "0".
							for (int cnt = 0; cnt < LiveDataManager.getInstance().favoriteNums.size(); cnt++) {
								if (String.valueOf(num).equals(LiveDataManager.getInstance().favoriteNums.get(cnt))) {
									entry.setFavorite(true);
									LiveDataManager.getInstance().favoriteChannels.add(entry);
									break;
								}
							}
							// optBoolean gives false when status is missing or not a boolean.
							entry.setStatus(jsobject.optBoolean("status"));
							entry.setProvince(jsobject.optString("province"));
							connectionInfos.add(entry);
						}
						Logger.logVerbose("InfoJsonParser", " parChannelInfojson == InfoJsonChannel size :" + connectionInfos.size());
						// Items, msg, status and timestamp are set only after the whole array has
						// parsed and only when data was non-empty. Otherwise the caller receives a
						// ProbeResult with none of these four setters called.
						result.setItems(connectionInfos);
						result.setMsg(msg);
						result.setStatus(_status);
						result.setTimestamp(timestamp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logVerbose("InfoJsonParser", " parChannelInfojson == InfoJsonChannel e :" + e);
			}
		}
		return result;
	}

}
