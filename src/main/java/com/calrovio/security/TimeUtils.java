/*
 * Keeps the app's current date and time in static fields, taking the local clock when it looks set
 * and a time server otherwise. refreshTime fills nowDate, nowTime, yesterdayDate, the weekday and
 * the eight-day label lists. When the clock is below compareTime, it also starts a thread that
 * queries two time servers and overwrites those fields with the server time. liveEnterTime holds
 * the accepted time in seconds; it gates later refreshes and is what isNowBetween compares
 * against. Separately, the singleton probes web hosts' Date headers in the background, and the
 * result decides what getCurrentMillis returns.
 */
package com.calrovio.security;

import android.content.Context;
import android.provider.Settings;

import com.calrovio.http.HttpUtils;
import com.calrovio.http.api.UpdateApi;
import com.calrovio.live_data.net.HttpUtil;
import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

public class TimeUtils {

    public static TimeUtils instance;

    public static String currentDate;

    private static String dateCache;
    /**
     * Threshold in epoch seconds: refreshTime treats a liveEnterTime or local clock below this
     * value as not yet set.
     */
    public static int compareTime = 1451581200;

    /**
     * Accepted current time in epoch seconds, 0 until set. refreshTime stores the local clock
     * here, and syncServerTime stores the server time, or -1 when both servers fail.
     */
    public static long liveEnterTime = 0;
    /**
     * 服务器时间同步线程
     */
    private static Thread refreshThread = null;
    public static String todayDate = "";
    public static String nowDate = "";
    public static String nowTime = "";
    public static String yesterdayDate = "";
    public static String todayWeekday = "";
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd");
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday maps to 0 and Saturday to 6; that index never
     * reaches the eighth entry.
     */
    private static final String[] weekdayNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final String[] weekdayNamesEn = {"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat", "Sun"};
    /**
     * Parallel lists rebuilt by refreshDayLabels: entry i holds the label and the yyyy-MM-dd date
     * of the day i days before today. dayIndexOf reads them back.
     */
    public static final List<String> dayLabels = new ArrayList<>();
    public static final List<String> dayDates = new ArrayList<>();

    /**
     * Creates the single instance lazily under the class lock. Creating it starts the background
     * network check, so the first call also begins that probe.
     */
    public static TimeUtils getInstance() {
        if (instance == null) {
            synchronized (TimeUtils.class) {
                if (instance == null) {
                    instance = new TimeUtils();
                }
            }
        }
        return instance;
    }

    private TimeUtils() {
        startNetworkCheck();
    }

    /**
     * 解析时间
     */
    public static void refreshTime(Context context) {
        Logger.logVerbose("info", "TimeUtils  liveEnterTime=" + liveEnterTime + " compareTime=" + compareTime);
        // Does work only while no accepted time exists; once liveEnterTime reaches compareTime,
        // each later call returns at once.
        if (liveEnterTime < compareTime) {//再次同步时间
            long localSystemTime = System.currentTimeMillis() / 1000;
            Calendar cal = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 to 7 starting on Sunday, so weekDay is 0 for Sunday through
            // 6 for Saturday.
            AppConfig.weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
            String todayDate = getSystemTimeFormatted(context);
            String todayTime = getCurrentHourMinute();
            refreshDayLabels();
            if (!StringUtils.isBlank(todayDate)) {
                nowDate = todayDate;
                nowTime = todayTime;
                yesterdayDate = getYesterdayDate();
                Logger.logVerbose("info", "TimeUtils  nowDate=" + nowDate + " yesterdayDate=" + yesterdayDate);
            }
            // A local clock below the threshold is not used; instead a new thread runs
            // syncTimeTask and replaces the stored thread reference. Otherwise the local seconds
            // become liveEnterTime, which stops further refreshes.
            if (localSystemTime < compareTime) {
                if (refreshThread != null) {
                    if (refreshThread.isInterrupted()) {
                        refreshThread.interrupt();
                    }
                    refreshThread = null;
                }

                refreshThread = new Thread(syncTimeTask);

                refreshThread.start();
            } else if (localSystemTime >= compareTime/*本地系统时间有效,取本地系统时间*/) {
                TimeUtils.liveEnterTime = localSystemTime;
            }
        }
    }

    /**
     * Uses the user's date-format setting, or yyyy-MM-dd when it is unset. The "HH:mm " prefix
     * always formats to six characters, such as "08:30 ", so substring(6) leaves only the date. An
     * invalid pattern in the setting throws inside the try and gives "".
     */
    public static String getSystemTimeFormatted(Context context) {
        String sysTimeString = "";

        try {
            Calendar cal = Calendar.getInstance();
            Date date = cal.getTime();
            String dateTimeString = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            if (dateTimeString == null) {
                dateTimeString = new String("yyyy-MM-dd");
            }

            SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm " + dateTimeString);
            sysTimeString = mTimeFormat.format(date);
            sysTimeString = sysTimeString.substring(6);
        } catch (Exception e) {
            sysTimeString = "";
        }

        return sysTimeString;
    }

    public static String getCurrentHourMinute() {
        String todayTimeString = "";
        try {
            Calendar cal = Calendar.getInstance();
            Date date = cal.getTime();
            SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
            todayTimeString = mTimeFormat.format(date);
        } catch (Exception e) {
            todayTimeString = "";
        }
        return todayTimeString;
    }

    /**
     * Subtracts one calendar day, so month and year boundaries roll over correctly, and formats
     * the result in the default time zone.
     */
    public static String getYesterdayDate() {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(calendar.DATE, -1);
        date = calendar.getTime();

        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return mDateFormat.format(date);
    }

    /**
     * 刷新日期标签
     * 根据当前日期生成最近8天的标签
     */
    public static void refreshDayLabels() {
        // 读取当前日期毫秒数
        long currentDateMillis = readCurrentDateMillis();
        // readCurrentDateMillis returns -1 for an unset clock; in that case the labels are still
        // built, starting from that instant.
        Date todayDate = new Date(currentDateMillis);
        TimeUtils.todayDate = dateFormat.format(todayDate);
        long startTimeMsec = todayDate.getTime();
        Calendar calendar = Calendar.getInstance();
        // Clearing first keeps both lists at eight entries across repeated calls.
        TimeUtils.dayLabels.clear();
        TimeUtils.dayDates.clear();

        // 显示最近8天
        int maxTimeshiftDays = 8;
        for (int i = 0; i < maxTimeshiftDays; i++) {
            // The 24L forces long arithmetic; for example, i = 3 subtracts 259,200,000 ms, which
            // is three days.
            long dayInMillis = startTimeMsec - (i * 24L * 60L * 60L * 1000L);
            Date date = new Date(dayInMillis);
            String dateStr = dateFormat.format(date);

            String dayName = "";
            // Index 0 also records today's English weekday name. Indices 0 and 1 get fixed labels
            // for today and yesterday, and the rest get weekday names.
            if (i == 0) {
                dayName = "今天";
                calendar.setTime(date);
                TimeUtils.todayWeekday = weekdayNamesEn[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            } else if (i == 1) {
                dayName = "昨天";
            } else {
                calendar.setTime(date);
                int dayOfWeekNum = calendar.get(Calendar.DAY_OF_WEEK);
                dayName = weekdayNames[dayOfWeekNum - 1];
            }

            TimeUtils.dayLabels.add(dayName);
            TimeUtils.dayDates.add(dateStr);
        }
    }

    /**
     * 读取当前系统时间(毫秒)，日期无效时返回-1
     */
    public static long readCurrentDateMillis() {
        // Sets currentDate as a side effect, first to null and then to the formatted date. A date
        // containing "1970" is treated as a clock that was never set and gives -1; otherwise the
        // method returns the current epoch milliseconds.
        currentDate = null;
        long s = -1;
        try {
            Calendar cal = Calendar.getInstance();
            Date date = cal.getTime();
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            currentDate = mDateFormat.format(date);

            if (StringUtils.isBlank(currentDate) || currentDate.contains("1970")) {
                return s;
            } else {
                s = System.currentTimeMillis();
                return s;
            }

        } catch (Exception e) {
        }

        return s;
    }


    /**
     * The argument is in seconds despite its name and is multiplied by 1000. The result is
     * wall-clock time in the default zone; for example, 3661 gives "01:01:01" when that zone is
     * UTC.
     */
    public static String formatTime(long millisecond) {
        String strTime = "";
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(millisecond * 1000);
        strTime = format.format(date);
        return strTime;
    }

    /**
     * 解析时间
     */
    public static long timeToSeconds(long timeMills) {
        // Returns the seconds since local midnight for an epoch-second instant; in UTC, 90061
        // formats to "01:01:01" and gives 3661. An unexpected result gives 0.
        String time = formatTime(timeMills);
        try {
            String timeStr[] = time.split(":");
            if (timeStr.length == 3) {
                int hours = Integer.parseInt(timeStr[0]);
                int minutes = Integer.parseInt(timeStr[1]);
                int seconds = Integer.parseInt(timeStr[2]);
                return hours * 60 * 60 + minutes * 60 + seconds;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Runs the same check as readCurrentDateMillis, but records the formatted date in the private
     * dateCache instead of currentDate.
     */
    public static long readCurrentDateMillisCached() {
        dateCache = null;
        long s = -1;

        try {

            Calendar cal = Calendar.getInstance();
            Date date = cal.getTime();
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateCache = mDateFormat.format(date);

            if (StringUtils.isBlank(dateCache) || dateCache.contains("1970")) {
                return s;
            } else {
                s = System.currentTimeMillis();
                return s;
            }

        } catch (Exception e) {
        }

        return s;
    }

    /**
     * 将HH:mm:ss格式的时间拆分为时、分和秒
     */
    public static int[] parseTimeParts(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date;
        int[] result = new int[3];
        // Parsing gives a Date on the epoch day in the default zone, and the deprecated getters
        // read the local fields back; "13:05:09" gives {13, 5, 9}. A ParseException leaves all
        // three values at 0.
        try {
            date = sdf.parse(time);
            result[0] = date.getHours();
            result[1] = date.getMinutes();
            result[2] = date.getSeconds();

        } catch (ParseException e) {
            e.printStackTrace();
            result[0] = 0;
            result[1] = 0;
            result[2] = 0;

        }
        return result;
    }

    public static int dayIndexOf(long time) {
        // Times are epoch seconds; zero or a negative value maps to index 0.
        if (time == 0 || time < 0) {
            return 0;
        }
        try {
            String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
            Logger.logInfo("TimeshiftCanvasView", "str = " + todayDate);

            // Returns the position of that day in dayDates, from 0 to 7 once refreshDayLabels has
            // run. A date with no match, or empty lists before the first refresh, also gives 0,
            // the same as today. The bound uses dayLabels because refreshDayLabels fills both
            // lists together.
            for (int i = 0; i < dayLabels.size(); i++) {
                String day = dayDates.get(i);
                if (day.equals(todayDate)) {
                    return i;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * Takes epoch seconds and keeps the hours and minutes from formatTime; "00:00" is returned
     * only when that result does not split into three parts.
     */
    public static String formatHourMinute(long time) {
        String s = formatTime(time);
        Logger.logVerbose("info", "longToTimeNoMil  time=" + time + " s=" + s);
        String ss[] = s.split(":");
        if (ss.length == 3) {
            return ss[0] + ":" + ss[1];
        }
        return "00:00";
    }

    // 当前服务器时间(秒)
    private static int serverTime = -1;
    // 上次同步时间
    private static long lastSyncTime = -1;

    // 后台同步服务器时间
    static Runnable syncTimeTask = new Runnable() {
        // Runs on refreshThread, so the network requests happen off the calling thread.
        @Override

        public void run() {
            TimeUtils.syncServerTime();
        }
    };

    /**
     * 时间服务器地址
     */
    private static String timeUrlPrimary = "http://antileech.cde.letv.com/time";
    private static String timeUrlSecondary = "http://time.tvapp.example/v1/curtime";

    /**
     * 同步服务器时间
     */
    private static synchronized void syncServerTime() {
        // Tries the primary server, and the secondary one if the first returns -1. The date fields
        // and weekday change only for a non-negative server time, but liveEnterTime is always set
        // to serverTime. A failed sync therefore stores -1, and the next refreshTime starts
        // another sync. The class lock stops two sync threads from interleaving.
        try {
            serverTime = fetchServerTime(timeUrlPrimary);

            if (serverTime < 0) serverTime = fetchServerTime(timeUrlSecondary);

            if (serverTime >= 0) updateWeekday(serverTime);
            String todayDate = formatDateTimeShort(serverTime);
            String todayTime = formatHourMinuteOf(serverTime);
            if (serverTime >= 0 && !StringUtils.isBlank(todayDate)) {
                nowDate = todayDate;
                nowTime = todayTime;
                yesterdayDate = getYesterdayDateOf(serverTime);
            }
            liveEnterTime = serverTime;

        } catch (Exception e) {
            serverTime = -1;
        }
        // Records local epoch seconds after every attempt, whether or not it succeeded.
        lastSyncTime = System.currentTimeMillis() / 1000;
    }

    /**
     * 根据服务器时间更新星期
     */

    public static void updateWeekday(long millis) {
        // The argument is epoch seconds despite its name; weekDay uses the same Sunday-equals-0
        // scale as refreshTime.
        Date date = new Date(millis * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        AppConfig.weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Formats epoch seconds as "HH:mm yyyy-MM-dd" and drops the six-character time prefix, leaving
     * only the date.
     */
    public static String formatDateTimeShort(long secondsTime) {
        String todayTimeString = "";
        try {
            Date date = new Date(secondsTime * 1000);
            SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm yyyy-MM-dd");
            String todayDateTime = mTimeFormat.format(date);
            todayTimeString = todayDateTime.substring(6);
        } catch (Exception e) {
            todayTimeString = "";
        }
        return todayTimeString;
    }

    /**
     * 将秒级时间格式化为HH:mm
     */

    public static String formatHourMinuteOf(long secondsTime) {
        String todayTimeString = "";
        try {
            Date date = new Date(secondsTime * 1000);
            SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
            todayTimeString = mTimeFormat.format(date);
        } catch (Exception e) {
            todayTimeString = "";
        }
        return todayTimeString;
    }

    /**
     * Expects two eight-digit yyyyMMdd dates joined by '-'. The first gets 000000 and the second
     * 235959, so the range covers both whole days. Fewer than two parts returns false, and only
     * the first two parts are used.
     */
    public static boolean isWithinDayRange(String dateKeys) {
        boolean result = false;
        try {
            String timeStr[] = dateKeys.split("-");
            if (timeStr.length > 1) {
                result = isNowBetween(timeStr[0] + "000000", timeStr[1] + "235959");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断是否在当前日期之间
     */
    public static boolean isNowBetween(String start, String end) {
        long startInMillis = parseDateTimeMillis(start);
        long endInMillis = parseDateTimeMillis(end);
        // Both bounds become epoch seconds and are compared strictly against liveEnterTime, not
        // the live clock, so the answer depends on refreshTime or a sync having set it. A bound
        // that cannot be parsed gives -1 and makes the result false.
        return startInMillis > 0 && endInMillis > 0 && liveEnterTime - startInMillis > 0 && endInMillis - liveEnterTime > 0;
    }

    /**
     * 获取昨天日期
     */
    public static String getYesterdayDateOf(long millis) {
        // The argument is epoch seconds despite its name; one calendar day is subtracted and the
        // result is formatted as yyyy-MM-dd.
        Date date = new Date(millis * 1000);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(calendar.DATE, -1);
        date = calendar.getTime();

        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return mDateFormat.format(date);
    }

    /**
     * 获取Time服务器的时间
     */
    private static int fetchServerTime(String timeServer) {
        // Fetches the URL as text and reads the integer field "stime" from the JSON body; any
        // failure, including a non-JSON reply or a missing field, returns -1.
        int stime = -1;
        try {

            String response = HttpUtil.doGetText(timeServer);
            JSONObject json = new JSONObject(response);
            stime = json.getInt("stime");
        } catch (Exception e) {
        }
        return stime;
    }

    private static long parseDateTimeMillis(String dateTime) {
        // Returns epoch seconds despite its name, parsed in the default zone with the pattern
        // yyyyMMddHHmmss; any failure, including null input, gives -1.
        long result = -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            result = sdf.parse(dateTime).getTime() / 1000;
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }
        return result;
    }


    private UpdateApi updateApi;
    /**
     * Starts at -1. Once the background check finds a usable header date, it becomes 1 if the
     * local clock agrees within 9 seconds and 0 if it does not.
     */
    int netCheckResult = -1;
    /**
     * Date header in epoch milliseconds from the latest connection that fetchRemoteDate completed,
     * 0 before any.
     */
    long remoteDate = 0;

    /**
     * Returns the local clock only after the check found it in agreement. Otherwise, including
     * while the check is still running, it returns remoteDate as last stored.
     */
    public long getCurrentMillis() {
        if (netCheckResult > 0)
            return System.currentTimeMillis();
        else
            return remoteDate;
    }

    private void startNetworkCheck() {
        updateApi = HttpUtils.getInstance().getRetrofit4NoFilter().create(UpdateApi.class);
        // The probe runs on its own thread, so the constructor and getInstance return before any
        // result is known.
        new Thread() {
            @Override
            public void run() {
                String[] urls = {
                        "http://www.baidu.com",
                        "http://www.taobao.com",
                        "http://www.360.cn",
                };

                // Every host is fetched, but only the first header date above the fixed lower
                // bound decides netCheckResult; later hosts still overwrite remoteDate.
                for (int i = 0; i < urls.length; i++) {
                    long i_remoteDate = fetchRemoteDate(urls[i]);
                    if (i_remoteDate > 1530435983456l && netCheckResult < 0) {
                        // For example, a header 4,000 ms behind the local clock is within the
                        // 9,000 ms tolerance and selects the local clock, while a gap of 12,000 ms
                        // selects the header time.
                        boolean checkTimeResult = Math.abs(System.currentTimeMillis() - i_remoteDate) <= 9 * 1000;

                        if (checkTimeResult) {//网络时间与系统时间相差不超过9秒,取本地系统时间
                            netCheckResult = 1;
                        } else {//相差过大,取网络时间
                            netCheckResult = 0;
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * URLConnection.getDate returns the Date header in epoch milliseconds, or 0 when the header is
     * absent. A malformed URL or an I/O failure returns 0 and leaves remoteDate unchanged.
     */
    private long fetchRemoteDate(String url) {
        try {
            URL source = new URL(url);
            URLConnection conn = source.openConnection();
            conn.connect();
            remoteDate = conn.getDate();
            return conn.getDate();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
