/*
 * Downloads a JSON document, turns it into a list of ShieldInfo entries plus one AdsItem, and
 * keeps a copy as shieldChannelsInfos.json in internal files, with its version under
 * "shield_info_version" in PreferenceStore. downloadInfo is the entry point. It retries the HTTP
 * call and parses the reply. When the parse reports a newer version, it saves the text and the
 * version. When the download, parse or save fails, it parses the saved file instead. Each parse
 * replaces the public shieldInfos and adsItem fields, which ShieldInfoLoader reads once
 * downloadInfo returns true.
 */
package com.calrovio.live_data.ShirldInfo;

import android.content.Context;

import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.ShirldInfo.model.ShieldInfo;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.live_data.liveads.model.AdsItem;
import com.calrovio.live_data.liveads.model.AdsStream;
import com.calrovio.live_data.net.HttpUtil;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShieldInfoParser {
    private Context context;
    private ShieldInfoLoader listener;
    public List<ShieldInfo> shieldInfos = new ArrayList<>();
    public AdsItem adsItem = new AdsItem();
    /**
     * Result codes of parseShieldInfo. UPDATE means a newer version than the stored one, or no
     * saved file. ERROR means unreadable input or no "version" key. CURRENT means the version is
     * not newer and a saved file exists.
     */
    private int RESULT_UPDATE = 0;
    private int RESULT_ERROR = 1;
    private int RESULT_CURRENT = 2;
    /**
     * Set by each parse that finds "version"; downloadInfo reads it right after a parse to store
     * it alongside the saved file.
     */
    private long version = 0;

    public ShieldInfoParser(Context context, ShieldInfoLoader listener) {
        this.context = context;
        this.listener = listener;
    }

    // parses the given JSON, or the locally saved file when it is blank
    public int parseShieldInfo(String path) {

        // Same file that saveJsonFile writes, so a blank argument re-reads the last saved
        // download.
        File local_file = new File(LiveDataConfig.getInstance().internalFilesPath + "shieldChannelsInfos.json");
        boolean readFlag = false;
        if (StringUtils.isBlank(path)) {
            StringBuffer buffer = new StringBuffer();
            //根据文件路径创建缓冲输入流
            try (BufferedReader br = new BufferedReader(new FileReader(local_file))) {
                Logger.logVerbose("info", "==== SHIRLD_INFO 166 BufferedReader local_file");
                String line = null;
                while ((line = br.readLine()) != null) {
                    //将读取的字符串累加存放在缓存中
                    buffer.append(line);
                }
                readFlag = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                readFlag = false;
            } catch (IOException e) {
                e.printStackTrace();
                readFlag = false;
            }
            Logger.logVerbose("info", "==== SHIRLD_INFO 166 BufferedReader readFlag:" + readFlag);
            // Lines are joined with no separator; if the file is missing or unreadable, path stays
            // blank and the method ends with RESULT_ERROR.
            if (readFlag) path = buffer.toString();
        }

        if (!StringUtils.isBlank(path)) {
            try {
                // Fresh objects for each parse, so that entries from an earlier call never mix with
                // this one and the published ones stay whole until the loader publishes these.
                shieldInfos = new ArrayList<>();
                adsItem = new AdsItem();
                // Text that is not a JSON object throws JSONException here and ends in
                // RESULT_ERROR, with both fields already reset to empty objects.
                JSONObject results = new JSONObject(path);
                if (results != null) {
                    // Without a "version" key nothing throws, but the method still returns
                    // RESULT_ERROR, leaving the fields empty.
                    if (results.has("version")) {
                        long old_version = PreferenceStore.getInstance().getLong("shield_info_version", 0);
                        version = results.optLong("version");
                        Logger.logVerbose("info", "==== SHIRLD_INFO 166 JSON old_version:" + old_version);
                        Logger.logVerbose("info", "==== SHIRLD_INFO 166 JSON version:" + version);
                        // Example: stored 5 and downloaded 5 with the file present gives CURRENT;
                        // downloaded 6 gives UPDATE; downloaded 5 with the file missing also gives
                        // UPDATE, so the file gets rewritten.
                        boolean the_same_version = version <= old_version && local_file.exists();
                        Logger.logVerbose("info", "==== SHIRLD_INFO 166 JSON the_same_version:" + the_same_version);
                        if (results.has("shieldInfos")) {
                            JSONArray array = results.optJSONArray("shieldInfos");

                            if (array != null && !StringUtils.isBlank(array.toString())) {
                                Logger.logVerbose("info", "==== SHIRLD_INFO SHIELD ====");
                                for (int i = 0; i < array.length(); i++) {
                                    // A non-object element throws and turns the whole parse into
                                    // RESULT_ERROR, leaving the entries added so far in
                                    // shieldInfos.
                                    JSONObject object = array.getJSONObject(i);
                                    ShieldInfo shieldInfo = new ShieldInfo();
                                    String channel = object.optString("channel");
                                    String startTime = object.optString("startTime");
                                    String endTime = object.optString("endTime");
                                    // A missing or non-array "area" leaves an empty list, never
                                    // null.
                                    JSONArray areaArray = object.optJSONArray("area");
                                    List<String> areas = new ArrayList<>();
                                    if (areaArray != null) {
                                        for (int j = 0; j < areaArray.length(); j++) {
                                            areas.add(areaArray.getString(j));
                                        }
                                    }
                                    Logger.logVerbose("info", "==== SHIRLD_INFO 166 JSON channel:" + channel);
                                    Logger.logVerbose("info", "==== SHIRLD_INFO 166 JSON st:" + startTime);
                                    Logger.logVerbose("info", "==== SHIRLD_INFO 166 JSON et:" + endTime);
                                    Logger.logVerbose("info", "==== SHIRLD_INFO 166 JSON area:" + areas);
                                    // Entries lacking a channel or either time are dropped; an
                                    // empty area list is allowed.
                                    if (StringUtils.isBlank(channel) || StringUtils.isBlank(startTime) || StringUtils.isBlank(endTime))
                                        continue;

                                    shieldInfo.setChannel(channel);
                                    shieldInfo.setStartTime(startTime);
                                    shieldInfo.setEndTime(endTime);
                                    shieldInfo.setArea(areas);
                                    shieldInfos.add(shieldInfo);

                                }
                            }
                        }
                        Logger.logVerbose("info", "==== SHIRLD_INFO INTENT ====");
                        if (results.has("intentInfos")) {
                            // If "intentInfos" is present but not an object, this throws and the
                            // result is RESULT_ERROR even though shieldInfos is already filled.
                            JSONObject object = results.getJSONObject("intentInfos");
                            String description = object.optString("description");
                            String appPkg = object.optString("appPkg");
                            String appDownloadUrl = object.optString("appDownloadUrl");
                            String appMd5 = object.optString("appMd5");
                            Logger.logVerbose("info", "==== SHIRLD_INFO 166 JSON description:" + description);
                            Logger.logVerbose("info", "==== SHIRLD_INFO 166 JSON appPkg:" + appPkg);
                            Logger.logVerbose("info", "==== SHIRLD_INFO 166 JSON appDownloadUrl:" + appDownloadUrl);
                            Logger.logVerbose("info", "==== SHIRLD_INFO 166 JSON appMd5:" + appMd5);
                            // actionData is attached whether or not the four app fields below are
                            // complete; each of its keys is optional.
                            if (object.optJSONObject("actionData") != null) {
                                JSONObject actionDataObject = object.optJSONObject("actionData");
                                AdsStream adsStream = new AdsStream();
                                if (actionDataObject.has("action")) {
                                    String action = actionDataObject.optString("action");
                                    Logger.logWarn("info", "==== SHIRLD_INFO 166 JSONaction:" + action);
                                    adsStream.setAction(action);
                                }
                                // The key is a capital "Data".
                                if (actionDataObject.has("Data")) {
                                    String adsData = actionDataObject.optString("Data");
                                    Logger.logWarn("info", "==== SHIRLD_INFO 166 JSONData:" + adsData);
                                    adsStream.setData(adsData);
                                }
                                if (actionDataObject.has("type")) {
                                    // optInt yields 0 when "type" is not a number.
                                    int type = actionDataObject.optInt("type");
                                    Logger.logWarn("info", "==== SHIRLD_INFO 166 JSONtype:" + type);
                                    adsStream.setType(type);
                                }
                                adsItem.setActionData(adsStream);
                            }

                            // The app fields are copied only when all four are non-blank.
                            if (!StringUtils.isBlank(description) && !StringUtils.isBlank(appPkg) && !StringUtils.isBlank(appDownloadUrl) && !StringUtils.isBlank(appMd5)) {
                                adsItem.setAppMd5(appMd5);
                                adsItem.setAppDownloadUrl(appDownloadUrl);
                                adsItem.setDescription(description);
                                adsItem.setAppPkg(appPkg);
                            }
                        }
                        // Reached whether or not "shieldInfos" or "intentInfos" were present; only
                        // the version comparison picks the code.
                        return the_same_version ? RESULT_CURRENT : RESULT_UPDATE;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.logVerbose("info", "SHIRLD_INFO :JSONException e=" + e);
            }
        }

        return this.RESULT_ERROR;
    }

    /**
     * Returns true when either the downloaded text or the saved file parses to UPDATE or CURRENT;
     * a failed save alone does not make it false.
     */
    public boolean downloadInfo(String url) {
        boolean result = false;
        // A null or empty URL returns false at once, without trying the saved file.
        if (url == null || "".equals(url)) {
            return false;
        }

        com.orhanobut.logger.Logger.d("startDownloadJson: URL:" + url);
        if (url == null) {
            return false;
        }

        String path = null;
        try {
            int count = 0;
            // retry up to three times after a socket error
            while (true) {
                path = HttpUtil.doGet(url, null);
                // The first request plus at most three retries gives up to four requests, about
                // one second apart; a null reply throws on equals and is caught below as a failed
                // download.
                if (!path.equals("SocketException") || count >= 3) {
                    break;
                }
                count++;
                try {
                    // An interrupt only cuts this wait short; the retry still happens.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
        } catch (Exception e) {
            path = null;
        }
        Logger.logVerbose("info", "==== SHIRLD_INFO Download:path=" + path);
        int type = this.RESULT_ERROR;
        int i = 0;
        boolean flag = false;
        // Reset so the value stored after saving always comes from this download's parse.
        version = 0;
        if (!StringUtils.isBlank(path)) {
            type = parseShieldInfo(path);
            Logger.logVerbose("info", "==== SHIRLD_INFO 166 Download:type=" + type);
            // UPDATE is the only case that writes the file and version, so the stored version
            // never moves ahead of the saved text.
            if (type == RESULT_UPDATE) {
                Logger.logVerbose("info", "==== SHIRLD_INFO 166 saveJsonFile");
                flag = saveJsonFile(path);
                Logger.logVerbose("info", "==== SHIRLD_INFO 166 Download:version=" + version);
                Logger.logVerbose("info", "==== SHIRLD_INFO 166 Download:flag=" + flag);
                if (flag) {
                    // Stored only when the file write succeeded, which keeps the version check's
                    // two conditions (stored version and existing file) in step.
                    PreferenceStore.getInstance().putLong("shield_info_version", version);
                }
            } else if (parseShieldInfo(path) == RESULT_CURRENT) {
                return true;
            }

            Logger.logVerbose("info", "==== SHIRLD_INFO 166 Download:flag=" + flag);
            if (!flag) {
                // fall back to the locally saved file
                Logger.logVerbose("info", "==== SHIRLD_INFO 166 DparseAdInfo Local");
                i = parseShieldInfo("");
                Logger.logVerbose("info", "==== SHIRLD_INFO 166 Download:type=" + i);
                // Only RESULT_ERROR from the saved file makes the whole download count as failed.
                result = i == RESULT_UPDATE || i == RESULT_CURRENT;
            } else {
                result = true;
            }
        } else {
            Logger.logVerbose("info", "==== SHIRLD_INFO 206 DparseAdInfo Local");
            // An empty download falls back to the saved file the same way.
            i = parseShieldInfo("");
            Logger.logVerbose("info", "==== SHIRLD_INFO 207 Download:type=" + i);
            result = i == RESULT_UPDATE || i == RESULT_CURRENT;
        }
        return result;
    }

    /**
     * Overwrites the saved file with the given text, creating the directory and file first if
     * needed; any IOException yields false.
     */
    private boolean saveJsonFile(String path) {
        boolean result = false;
        try {
            File directoryFav = new File(LiveDataConfig.getInstance().internalFilesPath);
            if (!directoryFav.exists()) {
                directoryFav.mkdirs();
            }

            File advertisement_info_file = new File(LiveDataConfig.getInstance().internalFilesPath + "shieldChannelsInfos.json");

            if (!advertisement_info_file.exists()) {
                advertisement_info_file.createNewFile();
            }

            // Opened with append set to false, so the old content is truncated, not extended.
            FileWriter channel_out = new FileWriter(advertisement_info_file.getAbsoluteFile(), false);
            BufferedWriter bw = new BufferedWriter(channel_out);
            bw.write(path);
            bw.close();
            result = true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
