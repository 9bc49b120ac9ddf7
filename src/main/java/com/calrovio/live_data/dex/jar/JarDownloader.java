/*
 * Fetches a JSON version document, downloads the plugin jar it describes, and installs the jar in
 * the app's files directory only after its MD5 is verified. loadJarToFile gets the version info
 * through fetchVersionInfo and parseVersionInfo, trying the fetch twice. When not forced and the
 * current file already matches, it downloads nothing. Otherwise it streams the primary URL into a
 * temp file and switches to the backup URL on a network failure or an MD5 mismatch. A verified
 * temp file is renamed over the target, and its timestamp is saved in the "Jar_version_info"
 * preferences.
 */
package com.calrovio.live_data.dex.jar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.blankj.utilcode.util.CloseUtils;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.dex.bean.JarVersionInfo;
import com.calrovio.live_data.net.HttpUtil;
import com.calrovio.security.Md5Utils;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint("SdCardPath")
public class JarDownloader {

    /**
     * jarversioninfo is the URL of the version document. isForced skips the MD5 shortcut for an
     * existing file. The method returns false on failures to open the file, download or verify the
     * checksum. It returns true on install, on an MD5 match, or when no usable version info was
     * obtained, whether or not the jar exists, so callers must check the file themselves.
     */
    public static boolean loadJarToFile(Context ctx, String jarFileName, boolean isForced, String jarversioninfo) {

        // Jar_version is only written after an install and read for logging; the decision to skip
        // a download depends on MD5, not on the stored version.
        SharedPreferences prefs = ctx.getSharedPreferences("Jar_version_info", Context.MODE_PRIVATE);
        try {
            JarVersionInfo jarVersionInfo = fetchVersionInfo(jarversioninfo);
            Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile 1");

            // A null result, or a blank url or md5, triggers exactly one more fetch. A malformed
            // document yields blank fields rather than null, because parseVersionInfo always
            // returns an object.
            if (jarVersionInfo == null ||
                    StringUtils.isBlank(jarVersionInfo.url) ||
                    StringUtils.isBlank(jarVersionInfo.md5)) {
                Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile 2");
                jarVersionInfo = fetchVersionInfo(jarversioninfo);
            }

            // If the info is still unusable, the method returns true whether or not the jar
            // exists: directly when it exists, and through the final return when it does not.
            if (jarVersionInfo == null ||
                    StringUtils.isBlank(jarVersionInfo.url) ||
                    StringUtils.isBlank(jarVersionInfo.md5)) {
                if (ctx.getFileStreamPath(jarFileName).exists()) {
                    return true;
                }
            } else {
                Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile isForced:" + isForced);
                Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile jarVersionInfo.version:" + jarVersionInfo.version);
                Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile jarVersionInfo.url:" + jarVersionInfo.url);
                Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile jarVersionInfo.md5:" + jarVersionInfo.md5);

                // In non-forced mode, an existing file whose MD5 matches the published one counts
                // as current and no download happens.
                if (!isForced) {
                    Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile version:" + prefs.getLong("Jar_version", 0));

                    if (Md5Utils.verifyFileMd5(jarVersionInfo.md5, ctx.getFileStreamPath(jarFileName))) {
                        Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile version match");
                        return true;
                    }
                }
                LiveDataManager.getInstance().liveView.onMessage(LiveDataConfig.getInstance().loadingPluginText);

                File jarDir = ctx.getFilesDir();
                File jarFile = ctx.getFileStreamPath(jarFileName);
                // Bytes go to "tmp-" plus the name, for example tmp-plugin.jar, so a partial or
                // bad download never overwrites the working jar; only a verified file is renamed
                // over it.
                File tmpjarFile = ctx.getFileStreamPath("tmp-" + jarFileName);
                URL url = null;
                // 64 * 1024 gives a 65536-byte buffer for each read.
                int buffer_size = 64 * 1024;

                byte[] buffer = new byte[buffer_size];
                int bytes_read;
                HttpURLConnection connection = null;
                BufferedInputStream bis = null;
                FileOutputStream fos = null;
                Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile jarDir: " + jarDir);
                Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile jarFile: " + jarFile);
                Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile tmpjarFile: " + tmpjarFile);
                Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile 87 fetch " + jarVersionInfo.url
                        + " to " + jarFile);

                if (!jarDir.exists()) {
                    jarDir.mkdirs();
                }
                if (tmpjarFile.exists()) {
                    tmpjarFile.delete();
                }
                try {
                    fos = new FileOutputStream(tmpjarFile);
                } catch (FileNotFoundException e) {
                    Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile failed to fetch jar " + e);
                }
                // fos is null only when opening the temp file threw FileNotFoundException.
                if (fos == null) {
                    return false;
                }

                // Records whether the temp file's bytes came from urlBak. A later MD5 mismatch
                // then ends with false instead of trying the backup again.
                boolean isBak = false;
                try {
                    isBak = false;
                    Logger.logVerbose("LoadZhiboDex",
                            "LoadingJar:LoadingJarToFile download jarVersionInfo.url: " + jarVersionInfo.url);
                    url = new URL(jarVersionInfo.url);
                    connection = (HttpURLConnection) url.openConnection();
                    // The connection timeout is 5 s and each read may wait up to 20 s. A timeout
                    // throws and moves the download to the backup URL.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(20000);
                    connection.connect();
                    bis = new BufferedInputStream(connection.getInputStream());
                    // Copies until read returns -1 at end of stream.
                    while ((bytes_read = bis.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytes_read);
                    }
                } catch (Exception e) {
                    // 主地址下载失败，改用备用地址重新下载
                    Logger.logVerbose("LoadZhiboDex",
                            "LoadingJar:LoadingJarToFile download failed to fetch jar e:" + e);
                    // After a primary failure, closes the partial streams and recreates an empty
                    // temp file before fetching urlBak.
                    CloseUtils.closeIOQuietly(fos, bis);

                    if (!jarDir.exists()) {
                        jarDir.mkdirs();
                    }
                    if (tmpjarFile.exists()) {
                        tmpjarFile.delete();
                    }

                    try {
                        fos = new FileOutputStream(tmpjarFile);
                    } catch (FileNotFoundException e1) {
                        Logger.logVerbose("LoadZhiboDex",
                                "LoadingJar:LoadingJarToFile download failed to fetch jar " + e1);
                    }
                    if (fos == null) {
                        return false;
                    }

                    // Stays true unless the backup copy loop finishes without throwing.
                    boolean isWrong = true;
                    try {
                        isBak = true;
                        Logger.logVerbose("LoadZhiboDex",
                                "LoadingJar:LoadingJarToFile download jarVersionInfo.url_bak: " + jarVersionInfo.urlBak);
                        url = new URL(jarVersionInfo.urlBak);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(20000);
                        connection.connect();
                        bis = new BufferedInputStream(connection.getInputStream());
                        while ((bytes_read = bis.read(buffer)) > 0) {
                            fos.write(buffer, 0, bytes_read);
                        }
                        isWrong = false;
                    } catch (Exception e2) {
                        Logger.logVerbose("LoadZhiboDex",
                                "LoadingJar:LoadingJarToFile download failed url_bak to fetch jar e1:" + e2);
                        isWrong = true;
                    }
                    if (isWrong) {
                        CloseUtils.closeIOQuietly(fos);
                        return false;
                    }

                }

                // Closes input and output and disconnects before hashing, so the whole temp file
                // is written and closed when it is checked.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {

                    }
                }
                CloseUtils.closeIOQuietly(fos);
                if (connection != null) {
                    connection.disconnect();
                }

                Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile MD5.checkMd5 177");
                if (Md5Utils.verifyFileMd5(jarVersionInfo.md5, tmpjarFile)) {
                    if (jarFile.exists()) {
                        jarFile.delete();
                    }
                    tmpjarFile.renameTo(jarFile);
                    // Readable by everyone but writable only by the owner, as the second arguments
                    // select.
                    jarFile.setReadable(true, false);
                    jarFile.setWritable(true, true);
                    // commit writes synchronously, which is fine here because this runs on a
                    // worker thread.
                    prefs.edit().putLong("Jar_version", jarVersionInfo.version).commit();

                    Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile LoadingJar Done");

                } else {
                    Logger.logVerbose("LoadZhiboDex",
                            "LoadingJar:LoadingJarToFile Md5 not match  isBak=" + isBak);
                    // After a backup download, a mismatch is final. After a primary download, a
                    // mismatch leads to one backup attempt, so each call does at most two
                    // downloads.
                    if (isBak) {
                        return false;
                    }
                    // 校验失败且未用过备用地址，则从备用地址重新下载
                    Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile 189 fetch "
                            + jarVersionInfo.urlBak + " to " + jarFile);
                    if (!jarDir.exists()) {
                        jarDir.mkdirs();
                    }
                    if (tmpjarFile.exists()) {
                        tmpjarFile.delete();
                    }
                    try {
                        fos = new FileOutputStream(tmpjarFile);
                    } catch (FileNotFoundException e1) {
                        Logger.logVerbose("LoadZhiboDex",
                                "LoadingJar:LoadingJarToFile failed to fetch jar " + e1);
                    }
                    if (fos == null) {
                        return false;
                    }
                    // Follows the same steps as the primary download, but any exception or MD5
                    // mismatch here returns false.
                    try {
                        isBak = true;
                        Logger.logVerbose("LoadZhiboDex",
                                "LoadingJar:LoadingJarToFile download to fetch jar jarVersionInfo.url_bak"
                                        + jarVersionInfo.urlBak);
                        url = new URL(jarVersionInfo.urlBak);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(20000);
                        connection.connect();
                        bis = new BufferedInputStream(connection.getInputStream());
                        while ((bytes_read = bis.read(buffer)) > 0) {
                            fos.write(buffer, 0, bytes_read);
                        }
                    } catch (Exception e1) {
                        Logger.logVerbose("LoadZhiboDex",
                                "LoadingJar:LoadingJarToFile failed to fetch jar e1:" + e1);
                        CloseUtils.closeIOQuietly(fos);
                        return false;
                    }

                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {

                        }
                    }
                    CloseUtils.closeIOQuietly(fos);
                    if (connection != null) {
                        connection.disconnect();
                    }

                    Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile dMD5.checkMd5 246");
                    if (Md5Utils.verifyFileMd5(jarVersionInfo.md5, tmpjarFile)) {
                        if (jarFile.exists()) {
                            jarFile.delete();
                        }
                        tmpjarFile.renameTo(jarFile);
                        jarFile.setReadable(true, false);
                        jarFile.setWritable(true, true);
                        prefs.edit().putLong("Jar_version", jarVersionInfo.version).commit();

                        Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile LoadingJar Done");

                    } else {
                        Logger.logVerbose("LoadZhiboDex",
                                "LoadingJar:LoadingJarToFile Md5 not match  isBak=" + isBak);
                        return false;
                    }
                }
            }

        } catch (Exception e2) {

            Logger.logVerbose("LoadZhiboDex", "LoadingJar:LoadingJarToFile Exception e2:" + e2);
            e2.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Returns null when the URL is malformed or the fetch or parse throws; otherwise it returns
     * the parsed info.
     */
    public static JarVersionInfo fetchVersionInfo(String urlJarv) {
        try {
            Logger.logVerbose("LoadZhiboDex", "LoadingJar:jarversioninfo url:" + urlJarv);
            URL url = new URL(urlJarv);
            String inputString = HttpUtil.fetchUrl(url);
            Logger.logVerbose("LoadZhiboDex", "LoadingJar:jarversioninfo input:" + inputString);
            return parseVersionInfo(inputString);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logVerbose("LoadZhiboDex", "LoadingJar:jarversioninfo e:" + e);
        }
        return null;
    }

    /**
     * optLong and optString fill in defaults: a missing timestamp gives 0 and a missing string
     * gives "". The md5 is lower-cased so digests in either case are stored in one form. On
     * invalid JSON the exception is printed and the object is returned with none of these fields
     * set.
     */
    public static JarVersionInfo parseVersionInfo(String input) {
        JarVersionInfo jarVersionInfo = new JarVersionInfo();
        try {

            JSONObject obj = new JSONObject(input);
            jarVersionInfo.version = obj.optLong("timestamp");
            jarVersionInfo.url = obj.optString("downloadUrl");
            jarVersionInfo.urlBak = obj.optString("downloadUrlBak");
            jarVersionInfo.md5 = obj.optString("md5").toLowerCase();

            Logger.logVerbose("LoadZhiboDex", "LoadingJar:parse version:" + jarVersionInfo.version);
            Logger.logVerbose("LoadZhiboDex", "LoadingJar:parse url:" + jarVersionInfo.url);
            Logger.logVerbose("LoadZhiboDex", "LoadingJar:parse url_bak:" + jarVersionInfo.urlBak);
            Logger.logVerbose("LoadZhiboDex", "LoadingJar:parse md5:" + jarVersionInfo.md5);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jarVersionInfo;
    }
}
