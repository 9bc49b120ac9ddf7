/*
 * Reads ads.json from the app's internal files directory into one string, parses it with org.json
 * and maps it into a new AdsInfo, which parse always returns. The startAD section fills an
 * AdsChannel, and customIntentInfos fills an AdsStream that is attached to that channel. The endAD
 * section fills poster schedules and app tracks, unless the device model is listed under
 * shield_device. Besides the returned object, a parse writes the static resourceIds list, the
 * deviceMatched flag and two fields on SysApplication. All AdsInfo setters run at the very end, so
 * any exception while parsing leaves the returned AdsInfo as newly constructed, while the static
 * and SysApplication writes made before it remain.
 */
package com.calrovio.live_data.liveads.ads;

import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;
import com.calrovio.live.SysApplication;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.liveads.model.AdsChannel;
import com.calrovio.live_data.liveads.model.AdsGroup;
import com.calrovio.live_data.liveads.model.AdsInfo;
import com.calrovio.live_data.liveads.model.AdsLabel;
import com.calrovio.live_data.liveads.model.AdsSchedule;
import com.calrovio.live_data.liveads.model.AdsStream;
import com.calrovio.live_data.liveads.model.AdsTrack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析Ads数据
 */
public class AdsParser {

    /**
     * Image file names taken from startAD imgUrl and shared across calls. It is cleared only once
     * the file has been read, so a failed read leaves the previous parse's names in place. A parse
     * that throws later may leave it partly filled.
     */
    public static ArrayList<String> resourceIds = new ArrayList<>();

    // set when the current device is listed under "shield_device"; such devices get no end ads
    private static boolean deviceMatched = false;

    /**
     * Builds a fresh AdsInfo on each call and never returns null; a missing file or malformed JSON
     * yields an AdsInfo with nothing set.
     */
    public static AdsInfo parse() {

        Logger.logVerbose("adsParser", " 40   parse   ====>  ");

        // readLine drops line terminators, so lines are appended back to back with nothing between
        // them.
        StringBuffer buffer = new StringBuffer();
        // Turns true only after the whole file has been read. A missing or unreadable file leaves
        // it false and skips all parsing, including the reset of resourceIds and deviceMatched.
        boolean needParse = false;

        // The path is plain concatenation, so internalFilesPath must already end with a separator;
        // try-with-resources closes the reader on every exit path.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(LiveDataConfig.getInstance().internalFilesPath + "ads.json")))) {

            String tmp;
            while ((tmp = reader.readLine()) != null)
                buffer.append(tmp);

            needParse = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created outside the needParse check so the caller gets an object even when nothing was
        // read.
        AdsInfo adsInfo = new AdsInfo();

        // Filled in file order with blank entries skipped, and attached to adsInfo only at the
        // end.
        ArrayList<String> shieldDevices = new ArrayList<>();

        if (needParse) {

            if (!resourceIds.isEmpty())
                resourceIds.clear();

            try {

                // Reset before any device is checked, so a match from an earlier parse cannot hide
                // endAD this time.
                deviceMatched = false;

                // Malformed text throws here and lands in the outer catch, so nothing is set on
                // adsInfo.
                JSONObject rootObj = new JSONObject(buffer.toString());

                // optString gives an empty string when version is absent; it is logged now and
                // stored at the end.
                String name = rootObj.optString("version");
                Logger.logInfo("AdsParser", "==== version:" + name);

                if (rootObj.has("shield_device")) {

                    // optJSONArray returns null when the value is not an array, which the null
                    // check then skips.
                    JSONArray arr = rootObj.optJSONArray("shield_device");

                    if (arr != null && arr.length() > 0) {

                        Logger.logInfo("AdsParser", "======================= DEVICE ======================= ");

                        for (int i = 0; i < arr.length(); i++) {

                            String device = arr.getString(i);

                            if (!StringUtils.isBlank(device)) {

                                Logger.logWarn("AdsParser", " ** device:" + device);

                                // adsInfo.setShieldDevices receives exactly this list.
                                shieldDevices.add(device);

                                // A match needs a non-blank model and exact, case-sensitive
                                // equality: model X1 matches entry X1 but not x1. Later entries
                                // are still collected after a match.
                                if (!StringUtils.isBlank(LiveDataConfig.getInstance().model) && device.equals(LiveDataConfig.getInstance().model)) {
                                    deviceMatched = true;
                                }
                            }
                        }
                    }
                }

                // Created even when their sections are missing, so a successful parse always hands
                // AdsInfo a channel and two lists, possibly empty.
                AdsChannel config = new AdsChannel();
                ArrayList<AdsTrack> items = new ArrayList<>();
                ArrayList<AdsSchedule> schedules = new ArrayList<>();

                // start ad
                if (rootObj.has("startAD")) {

                    Logger.logInfo("AdsParser", "======================= START_AD ======================= ");

                    // startAD values land in the AdsChannel fields of the same names
                    // (corner_ad_switch in cornerAdSwitch).
                    JSONObject jo = rootObj.optJSONObject("startAD");

                    // optJSONObject returns null when startAD is not an object, and has then
                    // throws NullPointerException, which is caught below. Each key is copied only
                    // when present, so an absent key leaves the AdsChannel field at its default.
                    if (jo.has("showType")) {
                        String value = jo.optString("showType");
                        Logger.logWarn("AdsParser", " ** showType:" + value);
                        config.setShowType(value);
                    }

                    if (jo.has("showTime")) {
                        String value = jo.optString("showTime");
                        Logger.logWarn("AdsParser", " ** showTime:" + value);
                        config.setShowTime(value);
                    }

                    if (jo.has("imgUrl")) {
                        String value = jo.optString("imgUrl");

                        // imgName gets only the file name from the URL, while imgUrl keeps the
                        // full URL. imgName is set even when the name is blank, but a blank
                        // name is not added to resourceIds.
                        String resourceId = StringUtils.getFileNameFromUrl(value);
                        Logger.logWarn("AdsParser", " ** resource_id:" + resourceId);
                        Logger.logWarn("AdsParser", " ** imgUrl:" + value);

                        config.setImgName(resourceId);

                        // resourceIds therefore holds only non-blank names, and this method adds
                        // at most one per parse because startAD is read once.
                        if (!StringUtils.isBlank(resourceId)) {
                            resourceIds.add(resourceId);
                        }

                        config.setImgUrl(value);
                    }

                    if (jo.has("appPkg")) {
                        String value = jo.optString("appPkg");
                        Logger.logWarn("AdsParser", " ** appPkg:" + value);
                        config.setAppPkg(value);
                    }

                    if (jo.has("appDownloadUrl")) {
                        String value = jo.optString("appDownloadUrl");
                        Logger.logWarn("AdsParser", " ** appDownloadUrl:" + value);
                        config.setAppDownloadUrl(value);
                    }

                    if (jo.has("appMd5")) {
                        String value = jo.optString("appMd5");
                        Logger.logWarn("AdsParser", " ** appMd5:" + value);
                        config.setAppMd5(value);
                    }

                    if (jo.has("corner_ad_switch")) {
                        // optBoolean gives false when the value is neither a boolean nor a true or
                        // false string.
                        boolean value = jo.optBoolean("corner_ad_switch");
                        // Logged through the orhanobut logger rather than the project Logger used
                        // elsewhere here.
                        com.orhanobut.logger.Logger.e("parse: corner_ad_switch:" + value);
                        config.setCornerAdSwitch(value);
                    }
                }

                // intent ad
                if (rootObj.has("customIntentInfos")) {

                    // A non-object value makes jo null and the has call below throw, abandoning
                    // the rest of the parse.
                    JSONObject jo = rootObj.optJSONObject("customIntentInfos");

                    // The same three fields are read for each endAD poster's actionData.
                    AdsStream stream = new AdsStream();

                    if (jo.has("action")) {
                        String value = jo.optString("action");
                        Logger.logWarn("AdsParser", " ** action:" + value);
                        stream.setAction(value);
                    }

                    if (jo.has("Data")) {
                        String value = jo.optString("Data");
                        Logger.logWarn("AdsParser", " ** Data:" + value);
                        stream.setData(value);
                    }

                    if (jo.has("type")) {
                        // type is stored even when it is 0, unlike times below.
                        int value = jo.optInt("type");
                        Logger.logWarn("AdsParser", " ** type:" + value);
                        stream.setType(value);
                    }

                    // forceIntent and forceIntent2 are parsed the same way, except that
                    // forceIntent2's week branch also sets mForceIntentNum.
                    if (jo.has("forceIntent")) {

                        // A new group is attached to the stream whenever forceIntent exists, even
                        // if neither date nor week yields a valid entry.
                        AdsGroup group = new AdsGroup();

                        Logger.logInfo("AdsParser", "======================= FORCE_INTENT ======================= ");

                        JSONObject jo2 = jo.optJSONObject("forceIntent");

                        // 按日期投放
                        if (jo2.has("date")) {
                            Logger.logInfo("AdsParser", "=========== JSON_DATE =========== ");

                            List<AdsLabel> entries = new ArrayList<>();

                            JSONArray arr = jo2.optJSONArray("date");

                            if (arr != null && arr.length() > 0) {

                                for (int i = 0; i < arr.length(); i++) {

                                    // getJSONObject throws when an element is not an object, which
                                    // abandons the whole parse, not just this entry.
                                    JSONObject opt = arr.getJSONObject(i);

                                    // Empty defaults make an entry that lacks day or num fail the
                                    // check below.
                                    String day = "";
                                    String num = "";

                                    if (opt.has("day")) {
                                        day = opt.optString("day");
                                        Logger.logWarn("AdsParser", " ** JSON_DATE day:" + day);
                                    }

                                    if (opt.has("num")) {
                                        // optString turns a numeric num into its text, so numbers
                                        // written without quotes still reach the digit check.
                                        num = opt.optString("num");
                                        Logger.logWarn("AdsParser", " ** JSON_DATE num:" + num);
                                    }

                                    // An entry is kept only when day is non-blank and contains a
                                    // hyphen, and num is non-blank and passes isDigits. For
                                    // example, a day of 12 with no hyphen is dropped whatever num
                                    // is.
                                    if (!StringUtils.isBlank(day) && day.contains("-") && !StringUtils.isBlank(num) && StringUtils.isDigits(num)) {
                                        AdsLabel entry = new AdsLabel();
                                        entry.setKey(day);
                                        entry.setValue(num);
                                        entries.add(entry);
                                    }
                                }

                                // setDates is skipped when no entry survives, so the group keeps
                                // its default dates.
                                if (entries.size() > 0) {
                                    group.setDates(entries);
                                }
                            }
                        }

                        // 按星期投放
                        if (jo2.has("week")) {
                            Logger.logInfo("AdsParser", "=========== JSON_WEEK =========== ");

                            // optJSONObject yields null for a non-object week, making keys()
                            // throw.
                            JSONObject opt = jo2.optJSONObject("week");

                            Iterator<String> entries = opt.keys();
                            // Keys come from one JSON object, so each day appears at most once; a
                            // day whose num fails the checks is dropped.
                            HashMap<String, String> week = new HashMap<>();

                            while (entries.hasNext()) {
                                String day = entries.next();
                                String num = opt.optString(day);
                                Logger.logWarn("AdsParser", " ** JSON_WEEK w:" + day);
                                Logger.logWarn("AdsParser", " ** JSON_WEEK num:" + num);

                                if (!StringUtils.isBlank(day) && !StringUtils.isBlank(num) && StringUtils.isDigits(num)) {
                                    week.put(day, num);
                                }
                            }

                            // As with dates, an empty map is not set.
                            if (week.size() > 0) {
                                group.setWeek(week);
                            }
                        }

                        stream.setForceIntent(group);
                    }

                    if (jo.has("forceIntent2")) {

                        AdsGroup group = new AdsGroup();

                        // Uses the same banner as forceIntent, so the log does not tell the two
                        // apart.
                        Logger.logInfo("AdsParser", "======================= FORCE_INTENT ======================= ");

                        JSONObject jo2 = jo.optJSONObject("forceIntent2");

                        // 按日期投放
                        if (jo2.has("date")) {
                            Logger.logInfo("AdsParser", "=========== JSON_DATE =========== ");

                            List<AdsLabel> entries = new ArrayList<>();

                            JSONArray arr = jo2.optJSONArray("date");

                            if (arr != null && arr.length() > 0) {

                                for (int i = 0; i < arr.length(); i++) {

                                    JSONObject opt = arr.getJSONObject(i);

                                    String day = "";
                                    String num = "";

                                    if (opt.has("day")) {
                                        day = opt.optString("day");
                                        Logger.logWarn("AdsParser", " ** JSON_DATE day:" + day);
                                    }

                                    if (opt.has("num")) {
                                        num = opt.optString("num");
                                        Logger.logWarn("AdsParser", " ** JSON_DATE num:" + num);
                                    }

                                    if (!StringUtils.isBlank(day) && day.contains("-") && !StringUtils.isBlank(num) && StringUtils.isDigits(num)) {
                                        AdsLabel entry = new AdsLabel();
                                        entry.setKey(day);
                                        entry.setValue(num);
                                        entries.add(entry);
                                    }
                                }

                                if (entries.size() > 0) {
                                    group.setDates(entries);
                                }
                            }
                        }

                        // 按星期投放
                        if (jo2.has("week")) {
                            Logger.logInfo("AdsParser", "=========== JSON_WEEK =========== ");

                            JSONObject opt = jo2.optJSONObject("week");

                            Iterator<String> entries = opt.keys();
                            HashMap<String, String> week = new HashMap<>();

                            while (entries.hasNext()) {
                                String day = entries.next();
                                String num = opt.optString(day);
                                Logger.logWarn("AdsParser", " ** JSON_WEEK w:" + day);
                                Logger.logWarn("AdsParser", " ** JSON_WEEK num:" + num);
                                // The value left afterwards is the one from the last valid key iterated.
                                if (!StringUtils.isBlank(day) && !StringUtils.isBlank(num) && StringUtils.isDigits(num)) {
                                    // A digit string beyond int range makes parseInt throw
                                    // NumberFormatException, which ends the parse in the outer
                                    // catch; earlier writes to mForceIntentNum stay.
                                    SysApplication.getInstance().mForceIntentNum = Integer.parseInt(num);
                                    week.put(day, num);
                                }
                            }

                            if (week.size() > 0) {
                                group.setWeek(week);
                            }
                        }

                        stream.setForceIntent2(group);
                    }

                    // optInt gives 0 for a missing or non-numeric value. A value of 0 or below
                    // leaves both mTotalIntentCount and times unchanged.
                    if (jo.has("times")) {
                        int value = jo.optInt("times");
                        if (value > 0) {
                            // Written straight into the application object, so it persists even if
                            // a later step throws and adsInfo stays empty.
                            SysApplication.getInstance().mTotalIntentCount = value;
                            stream.setTimes(value);
                        }

                    }

                    // The intent stream hangs off the start-ad channel rather than being stored on
                    // AdsInfo directly.
                    config.setCustomIntent(stream);
                }

                // end ad
                if (rootObj.has("endAD")
                        && !deviceMatched
                        ) {

                    // Reached only when no shield_device entry matched the model; otherwise
                    // schedules and items stay empty lists.
                    Logger.logInfo("AdsParser", "======================= END_AD ======================= ");

                    JSONObject jo = rootObj.optJSONObject("endAD");

                    // The key "titile" is spelt as it appears in the JSON.
                    if (jo.has("posterInfo")) {

                        Logger.logInfo("AdsParser", "===== ****  VOD **** ===== ");

                        // Each element becomes one AdsSchedule, added in array order.
                        JSONArray arr = jo.optJSONArray("posterInfo");

                        if (arr != null && arr.length() > 0) {

                            for (int i = 0; i < arr.length(); i++) {

                                Logger.logInfo("AdsParser", "===== vod ===== ");

                                AdsSchedule schedule = new AdsSchedule();

                                // A non-object element gives null here, and the has call then
                                // throws, ending the parse.
                                JSONObject ji = arr.optJSONObject(i);

                                // Keys absent from the element leave the matching AdsSchedule
                                // field at its default.
                                if (ji.has("position")) {
                                    int value = ji.optInt("position");
                                    Logger.logWarn("AdsParser", " ** position:" + value);
                                    schedule.setPosition(value);
                                }

                                if (ji.has("requestFocus")) {
                                    boolean value = ji.optBoolean("requestFocus");
                                    Logger.logWarn("AdsParser", " ** requestFocus:" + value);
                                    schedule.setRequestFocus(value);
                                }

                                if (ji.has("titile")) {
                                    String value = ji.optString("titile");
                                    Logger.logWarn("AdsParser", " ** title:" + value);
                                    schedule.setTitle(value);
                                }

                                if (ji.has("appPkg")) {
                                    String value = ji.optString("appPkg");
                                    Logger.logWarn("AdsParser", " ** appPkg:" + value);
                                    schedule.setAppPkg(value);
                                }

                                if (ji.has("appMd5")) {
                                    String value = ji.optString("appMd5");
                                    Logger.logWarn("AdsParser", " ** appMd5:" + value);
                                    schedule.setAppMd5(value);
                                }

                                if (ji.has("appDownloadUrl")) {
                                    String value = ji.optString("appDownloadUrl");
                                    Logger.logWarn("AdsParser", " ** appDownloadUrl:" + value);
                                    schedule.setAppDownloadUrl(value);
                                }

                                if (ji.has("posterImgUrl")) {
                                    String value = ji.optString("posterImgUrl");
                                    Logger.logWarn("AdsParser", " ** posterImgUrl:" + value);
                                    schedule.setPosterImgUrl(value);
                                }

                                if (ji.has("actionData")) {
                                    // A non-object actionData gives null here with the same
                                    // result: the next has call throws.
                                    JSONObject jo2 = ji.optJSONObject("actionData");
                                    AdsStream stream = new AdsStream();

                                    if (jo2.has("action")) {
                                        String value = jo2.optString("action");
                                        Logger.logWarn("AdsParser", " ** action:" + value);
                                        stream.setAction(value);
                                    }

                                    if (jo2.has("Data")) {
                                        String value = jo2.optString("Data");
                                        Logger.logWarn("AdsParser", " ** Data:" + value);
                                        stream.setData(value);
                                    }

                                    if (jo2.has("type")) {
                                        int value = jo2.optInt("type");
                                        Logger.logWarn("AdsParser", " ** type:" + value);
                                        stream.setType(value);
                                    }

                                    schedule.setActionData(stream);
                                }

                                // Added even when none of its keys were present.
                                schedules.add(schedule);
                            }
                        }
                    }

                    if (jo.has("appInfo")) {

                        Logger.logInfo("AdsParser", "===== ****  APP **** ===== ");

                        JSONArray arr = jo.optJSONArray("appInfo");

                        if (arr != null && arr.length() > 0) {

                            for (int i = 0; i < arr.length(); i++) {

                                Logger.logInfo("AdsParser", "===== app ===== ");

                                // Each element becomes one AdsTrack, in array order; unlike a
                                // poster it carries iconUrl but no requestFocus, posterImgUrl or
                                // actionData.
                                AdsTrack item = new AdsTrack();

                                JSONObject ji = arr.optJSONObject(i);

                                if (ji.has("position")) {
                                    int value = ji.optInt("position");
                                    Logger.logWarn("AdsParser", " ** position:" + value);
                                    item.setPosition(value);
                                }

                                if (ji.has("titile")) {
                                    String value = ji.optString("titile");
                                    Logger.logWarn("AdsParser", " ** titile:" + value);
                                    item.setTitle(value);
                                }

                                if (ji.has("appPkg")) {
                                    String value = ji.optString("appPkg");
                                    Logger.logWarn("AdsParser", " ** appPkg:" + value);
                                    item.setAppPkg(value);
                                }

                                if (ji.has("appMd5")) {
                                    String value = ji.optString("appMd5");
                                    Logger.logWarn("AdsParser", " ** appMd5:" + value);
                                    item.setAppMd5(value);
                                }

                                if (ji.has("appDownloadUrl")) {
                                    String value = ji.optString("appDownloadUrl");
                                    Logger.logWarn("AdsParser", " ** appDownloadUrl:" + value);
                                    item.setAppDownloadUrl(value);
                                }

                                if (ji.has("iconUrl")) {
                                    String value = ji.optString("iconUrl");
                                    Logger.logWarn("AdsParser", " ** iconUrl:" + value);
                                    item.setIconUrl(value);
                                }

                                items.add(item);
                            }
                        }
                    }
                }

                // optInt gives 0 when CornerAD is missing; it is read from the root, apart from
                // startAD.
                adsInfo.setCornerAd(rootObj.optInt("CornerAD"));
                // These setters run only after every section parsed without an exception.
                adsInfo.setVersion(name);
                adsInfo.setShieldDevices(shieldDevices);
                adsInfo.setConfig(config);
                adsInfo.setAppInfos(items);
                adsInfo.setPosterInfos(schedules);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return adsInfo;
    }
}
