/*
 * Downloads a file into UpgradeManager.upgradeDir under a given name. It writes to a "tmp-" copy
 * first and renames that copy into place only after the transfer succeeds and the MD5, when one is
 * given, matches. The primary URL is tried first, and any exception there switches to the backup
 * URL. An MD5 mismatch after a primary download causes one more fetch from the backup. Progress
 * percentages can be pushed to the live view while bytes arrive.
 */
package com.calrovio.upgrade;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.security.Md5Utils;
import com.calrovio.security.ActivityUtils;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;
import com.blankj.utilcode.util.CloseUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint({"SdCardPath", "HandlerLeak"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class JarDownloader {

    // Passed to UpgradeUtils when checking whether an existing file already matches the MD5.
    public Context context;

    public JarDownloader(Context context) {
        this.context = context;
    }

    // progressMode 1 sends progress messages and any other value downloads silently. Returns false
    // for a rejected name, a temp file that cannot be opened, too little space, a failed backup
    // download or an MD5 that still does not match.
    public boolean download(final String url, final String backupUrl, final String apkName, final String md5, final int progressMode) {
        FileOutputStream fos = null;

        File baseDir = new File(UpgradeManager.upgradeDir);
        // Both the final and the temporary path must resolve inside the upgrade directory, so a
        // blank name or one like "../x.apk" is refused before anything is written.
        if (StringUtils.isBlank(apkName)
                || !isInsideDir(baseDir, new File(UpgradeManager.upgradeDir + "/" + apkName))
                || !isInsideDir(baseDir, new File(UpgradeManager.upgradeDir + "/" + "tmp-" + apkName))) {
            Logger.logVerbose("info", "DownloadingApk invalid apk name: " + apkName);
            return false;
        }

        // When an MD5 is given and UpgradeUtils reports that the existing file needs no download,
        // nothing is fetched and true is returned after a five-second pause.
        if (!StringUtils.isBlank(md5) && !UpgradeUtils.needDownloadApk(context, UpgradeManager.upgradeDir + "/" + apkName, md5)) {
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        String apkDir = UpgradeManager.upgradeDir + "/";
        File destDir = new File(UpgradeManager.upgradeDir);

        File destFile = new File(apkDir + apkName);
        File tmpFile = new File(apkDir + "tmp-" + apkName);

        Logger.logVerbose("info", "DownloadingApk jarDir: " + destDir);
        Logger.logVerbose("info", "DownloadingApk jarFile: " + destFile);
        Logger.logVerbose("info", "DownloadingApk tmpjarFile: " + tmpFile);


        // These permission calls only take effect on files that already exist; the final file gets
        // the same permissions again after the rename.
        destFile.setExecutable(true, false);
        destFile.setReadable(true, false);
        destFile.setWritable(true, true);

        tmpFile.setExecutable(true, false);
        tmpFile.setReadable(true, false);
        tmpFile.setWritable(true, true);

        // A newly created directory is readable and executable by everyone but writable only by
        // the owner, the same as the files.
        if (!destDir.exists()) {
            destDir.mkdirs();
            destDir.setExecutable(true, false);
            destDir.setReadable(true, false);
            destDir.setWritable(true, true);
        }

        // Removes a temp file left by an earlier attempt so the new download starts from an empty
        // file.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        try {
            fos = new FileOutputStream(tmpFile);
        } catch (FileNotFoundException e) {
            Logger.logVerbose("info", "DownloadingApk failed to fetch jar:" + e);
        }
        if (fos == null) {
            return false;
        }

        boolean isBak = false;
        BufferedInputStream bis = null;
        HttpURLConnection httpConn = null;
        try {
            URL u = new URL(url);
            // 0x400000 bytes is a 4 MiB read buffer, and each read is logged.
            byte[] buffer = new byte[0x400000];
            int len;
            httpConn = (HttpURLConnection) u.openConnection();
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(20000);
            httpConn.connect();
            int fs = httpConn.getContentLength();
            int val = 0;
            // The free-space check only applies when validDownloadPath is set and the upgrade
            // directory lies under it; space must then be strictly greater than the reported
            // content length.
            if (!StringUtils.isBlank(LiveDataConfig.getInstance().validDownloadPath)
                    && UpgradeManager.upgradeDir.startsWith(LiveDataConfig.getInstance().validDownloadPath)) {
                fs = httpConn.getContentLength();
                if (ActivityUtils.getAvailableSpace() <= fs) {
                    Logger.logVerbose("info", "DownloadingApk Space no enough");
                    CloseUtils.closeIOQuietly(fos);
                    return false;
                }
            }


            bis = new BufferedInputStream(httpConn.getInputStream());
            while ((len = bis.read(buffer)) > 0) {
                Logger.logVerbose("info", "DownloadingApk len " + len);
                val += len;
                // For example, 1,500,000 of 3,000,000 bytes gives 0.5 * 100 = 50, which is sent
                // through progressFormat as "50%".
                int p= (int) (((float) val / (float) fs) * 100);
                if (progressMode == 1) {
                    LiveDataManager.getInstance().liveView.onMessage(String.format(LiveDataConfig.getInstance().progressFormat, String.valueOf(p) + "%"));
                }
                fos.write(buffer, 0, len);
            }

        } catch (Exception e) {
            // Any failure on the primary path lands here, including a bad URL, a connect or read
            // timeout, or a write error.
            Logger.logVerbose("info", "DownloadingApk failed to fetch jar e:" + e);
            CloseUtils.closeIOQuietly(fos, bis);
            try {
                // The temp file is reopened without append, so partial bytes from the primary
                // attempt are discarded before the backup is written.
                fos = new FileOutputStream(tmpFile);
            } catch (FileNotFoundException e1) {
                Logger.logVerbose("info", "DownloadingApk failed to fetch jar e1:" + e1);
            }
            if (fos == null) {
                return false;
            }

            try {
                // Records that the backup was used, so a later MD5 mismatch fails at once instead
                // of fetching the backup again.
                isBak = true;
                URL u = new URL(backupUrl);
                byte[] buffer = new byte[0x400000];
                int len;
                httpConn = (HttpURLConnection) u.openConnection();
                httpConn.setConnectTimeout(5000);
                httpConn.setReadTimeout(20000);
                httpConn.connect();
                int fs = httpConn.getContentLength();
                int val = 0;
                if (!StringUtils.isBlank(LiveDataConfig.getInstance().validDownloadPath)
                        && UpgradeManager.upgradeDir.startsWith(LiveDataConfig.getInstance().validDownloadPath)) {
                    fs = httpConn.getContentLength();
                    if (ActivityUtils.getAvailableSpace() <= fs) {
                        Logger.logVerbose("info", "DownloadingApk Space no enough");
                        CloseUtils.closeIOQuietly(fos);
                        return false;
                    }
                }

                bis = new BufferedInputStream(httpConn.getInputStream());
                while ((len = bis.read(buffer)) > 0) {
                    Logger.logVerbose("info", "DownloadingApk len\ufffd\ufffd" + len);
                    val += len;
                    int p= (int) (((float) val / (float) fs) * 100);
                    if (progressMode == 1) {
                        LiveDataManager.getInstance().liveView.onMessage(String.format(LiveDataConfig.getInstance().progressFormat, String.valueOf(p) + "%"));
                    }
                    fos.write(buffer, 0, len);
                }
            } catch (Exception e2) {
                Logger.logVerbose("info", "DownloadingApk failed to fetch jar e2:" + e2);
                CloseUtils.closeIOQuietly(fos);
                return false;
            }
        }

        // Closes the streams and the connection of whichever download, primary or backup, finished
        // last.
        if (bis != null) {
            try {
                bis.close();
            } catch (IOException ex) {
            }
        }

        CloseUtils.closeIOQuietly(fos);
        if (httpConn != null) {
            httpConn.disconnect();
        }

        // A mismatch after a clean primary download gets one retry from the backup URL, and a
        // mismatch after the backup returns false; with a blank md5 this check is skipped.
        if (!StringUtils.isBlank(md5) && !Md5Utils.verifyFileMd5(md5, tmpFile)) {
            Logger.logVerbose("info", "DownloadingApk Md5 not match isBak=" + isBak);
            if (!isBak) {
                try {
                    // Truncates the temp file again so the retry does not append to the mismatched
                    // bytes.
                    fos = new FileOutputStream(tmpFile);
                } catch (FileNotFoundException e1) {
                    Logger.logVerbose("info", "DownloadingApk failed to fetch jar e1:" + e1);
                }
                if (fos == null) {
                    return false;
                }

                try {
                    URL u = new URL(backupUrl);
                    byte[] buffer = new byte[0x400000];
                    int len;
                    httpConn = (HttpURLConnection) u.openConnection();
                    httpConn.setConnectTimeout(5000);
                    httpConn.setReadTimeout(20000);
                    httpConn.connect();
                    int fs = httpConn.getContentLength();
                    int val = 0;
                    if (!StringUtils.isBlank(LiveDataConfig.getInstance().validDownloadPath)
                            && UpgradeManager.upgradeDir.startsWith(LiveDataConfig.getInstance().validDownloadPath)) {
                        fs = httpConn.getContentLength();
                        if (ActivityUtils.getAvailableSpace() <= fs) {
                            Logger.logVerbose("info", "DownloadingApk Space no enough");
                            CloseUtils.closeIOQuietly(fos);
                            return false;
                        }
                    }

                    bis = new BufferedInputStream(httpConn.getInputStream());
                    while ((len = bis.read(buffer)) > 0) {
                        Logger.logVerbose("info", "DownloadingApk len\ufffd\ufffd" + len);
                        val += len;
                        int p= (int) (((float) val / (float) fs) * 100);
                        if (progressMode == 1) {
                            LiveDataManager.getInstance().liveView.onMessage(String.format(LiveDataConfig.getInstance().progressFormat, String.valueOf(p) + "%"));
                        }
                        fos.write(buffer, 0, len);
                    }
                } catch (Exception e2) {
                    Logger.logVerbose("info", "DownloadingApk failed to fetch jar e2:" + e2);
                    CloseUtils.closeIOQuietly(fos);
                    return false;
                }

                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException ex) {
                    }
                }

                CloseUtils.closeIOQuietly(fos);
                if (httpConn != null) {
                    httpConn.disconnect();
                }

                // the backup download must match the expected MD5 as well
                if (!StringUtils.isBlank(md5) && !Md5Utils.verifyFileMd5(md5, tmpFile)) {
                    return false;
                }

            } else {
                return false;
            }
        }

        // The old file is deleted first so the temp file can be renamed to its name; the
        // permissions are then set on the final file.
        if (destFile.exists()) {
            destFile.delete();
        }
        tmpFile.renameTo(destFile);
        destFile.setExecutable(true, false);
        destFile.setReadable(true, false);
        destFile.setWritable(true, true);
        Logger.logVerbose("info", "DownloadingApk LoadingJar Done");
        return true;
    }

    // Canonical paths resolve ".." segments and symbolic links. The appended separator means
    // "/a/upgrade2/x" is not counted as inside "/a/upgrade", and any IOException counts as
    // outside.
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
