/*
 * Static string helpers for blank and digit checks, URL parsing and encoding, token splitting,
 * stripping a #saleUrl marker, and reading the build channel from manifest meta-data. Several
 * helpers catch exceptions and fall back to an empty string or the input instead of throwing.
 * getLastToken keeps its working value in static fields shared across calls.
 */
package com.calrovio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calrovio.http.Constants;
import com.calrovio.live.SysApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class StringUtils {
    private static String CACHED = null;
    private static StringTokenizer TOKENIZER;

    public static final boolean isBlank(String str) {
        // Only space characters are removed before the emptiness test, so a string of tabs or
        // newlines is not blank.
        if (str == null || str.length() <= 0 || str.replace(" ", "").equals(""))
            return true;
        else
            return false;
    }

    /**
     * 判断是否全为数字
     */
    public static final boolean isDigits(String str) {
        // b becomes true only once a digit passes; isBlank has already ruled out an empty loop.
        boolean b = false;
        if (isBlank(str))
            return false;

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
            b = true;
        }

        return b;
    }

    public static boolean isHttpUrl(String str) {
        if (isBlank(str)) {
            return false;
        }

        return str.startsWith("http://");
    }

    /**
     * 当链接正确时，取最后一个/与最后一个.之间的字符
     */
    public static String getFileNameFromUrl(String path) {
        String result = "";
        try {
            result = isHttpUrl(path) && !isBlank(path) ? path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) : "";
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 保留协议头，对每一段路径进行URL编码
     */
    public static String encodeUrl(String url) {
        String http = "http://";
        String https = "https://";
        String prefix = http;
        String link = url;
        if (link.startsWith(http)) {
            link = link.substring(http.length());
        } else if (link.startsWith(https)) {
            prefix = https;
            link = link.substring(https.length());
        }

        StringBuilder builder = new StringBuilder();
        try {
            builder.append(prefix);
            for (String temp : link.split("/")) {
                builder.append(URLEncoder.encode(temp, "UTF-8"));
                builder.append("/");
            }
        } catch (UnsupportedEncodingException e) {
            return url;
        } catch (Exception e) {
            return url;
        }

        String result = builder.toString();
        // Removes the separator appended after the last segment.
        result = result.substring(0, result.length() - 1);

        return result;
    }

    /**
     * 字符串包含"_"时，返回最后一个通过token分割出来的字符串
     */
    public static String getLastToken(String str, String token) {
        CACHED = str;
        // The test is always for an underscore, whatever token is passed; getLastToken("a_b_c",
        // "_") walks to c, while a string without _ comes back unchanged.
        if (str.contains("_")) {
            TOKENIZER = new StringTokenizer(CACHED, token);
            while (TOKENIZER.hasMoreTokens()) {
                CACHED = TOKENIZER.nextToken();
            }
        }

        return CACHED;
    }

    public static boolean hasSaleUrl(String url) {
        if (isBlank(url)) {
            return false;
        }

        return url.contains("#saleUrl");
    }

    public static String stripSaleUrl(String url) {
        String result = "";

        try {
            result = isBlank(url) ? "" : url.replace("#saleUrl", "");
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 从清单的meta-data读取渠道号，为空时使用默认渠道，调试模式下返回"test"
     */
    public static String getChannel(Context context) {
        String appKey = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle throws here and is caught by the general handler below,
            // leaving appKey empty.
            appKey = info.metaData.getString(Constants.CHANNEL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.logVerbose("info", "MobclickAgent ==== " + e);
            appKey = "";
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logVerbose("info", "MobclickAgent ==== " + e);
            appKey = "";
        }
        Logger.logVerbose("info", "MobclickAgent ==== " + "appkey:" + appKey);
        Logger.logInfo("PPSS", "MobclickAgent ==== " + "appkey:" + appKey);
        // Blank values fall back to aishang rather than CHANNEL_DEFAULT; in debug builds test
        // overrides any value found.
        if (isBlank(appKey)) {
            appKey = "aishang";
        }

        if (SysApplication.getInstance().isDebug()) {
            appKey = "test";
        }

        return appKey;
    }


}
