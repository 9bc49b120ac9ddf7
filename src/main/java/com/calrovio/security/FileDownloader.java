/*
 * Downloads a URL into a file at a given path over HttpURLConnection, returning the File on
 * success and null on any failure. downloadFileWithMd5 reuses an existing file when its MD5
 * matches, then checks a fresh download against the same hash and deletes it on mismatch.
 * downloadFile always downloads again, uses shorter timeouts, and reports failures to the
 * analytics agent. Both methods create the parent directory, ask for gzip and unwrap a gzip body
 * by hand, and stream the body through a 4 MB buffer. Both refuse to write under a configured
 * download directory unless its free space exceeds the reported content length.
 */
package com.calrovio.security;

import android.os.Message;

import com.calrovio.live.SysApplication;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 文件下载器，文件下载工具
 *
 */
public class FileDownloader {

    /***
     * 下载文件，本地文件存在且MD5匹配时直接返回本地文件
     *
     * @param mUrl
     * @param storePath
     * @param md5
     * @return
     */
    public static File downloadFileWithMd5(String mUrl, String storePath,
                                           String md5) {
        // Errors outside the inner network block are caught by the outer catch and give null.
        // Examples are a null storePath, or a storePath with no '/', where lastIndexOf returns -1
        // and substring(0, -1) throws.
        try {
            File file = null;
            if (StringUtils.isBlank(mUrl)) {
                return null;
            }
            Logger.logVerbose("info",
                    "AD_LAYER DownLoadFile:downfileFrom  mUrl=" + mUrl);
            Logger.logVerbose("info",
                    "AD_LAYER DownLoadFile:downfileFrom  path=" + storePath);

            // The parent is the text before the last '/', so "/sdcard/ads/a.png" gives
            // "/sdcard/ads". mkdirs creates any missing levels, and its result is not checked.
            File path1 = new File(storePath.substring(0,
                    storePath.lastIndexOf("/")));
            Logger.logVerbose(
                    "info",
                    "AD_LAYER DownLoadFile:downfileFrom  path1="
                            + storePath.substring(0, storePath.lastIndexOf("/")));
            if (!path1.exists()) {
                path1.mkdirs();
            }
            // 首先检查，文件是否存在，需要md5验证后，方可

            File file3 = new File(storePath);
            // An existing file is returned without network access only when md5 is non-blank and
            // verifies. A blank md5 always deletes the file and downloads again.
            if (file3.exists()) {
                if (StringUtils.isBlank(md5)
                        || (!StringUtils.isBlank(md5) && !Md5Utils.verifyMd5(
                        md5, storePath))) {// 未提供MD5，或者MD5不匹配的时候，
                    file3.delete();
                } else {
                    Logger.logVerbose("info",
                            "AD_LAYER MD5 true MD5 , do not to download ");
                    return file3;
                }
            }
            file = new File(storePath);
            file.setExecutable(true, false);
            file.setReadable(true, false);
            file.setWritable(true, true);
            // RandomAccessFile in "rw" mode writes over an existing file without truncating it.
            // Leftover bytes from a longer old file would stay at the end, so the file is removed
            // before writing.
            if (file.exists()) {
                file.delete();
            }
            // Set by any of the catches below; the shared cleanup after the try then deletes the
            // partial file.
            boolean isException = false;// 是否出错
            try {
                URL url = new URL(mUrl);
                // 4 MB read buffer allocated on every call.
                byte data[] = new byte[1024 * 1024 * 4];
                int nread;
                HttpURLConnection cn = null;
                cn = (HttpURLConnection) url.openConnection();
                // Because Accept-Encoding is set explicitly, a gzip response body arrives
                // compressed. That is why the response encoding is checked below and the stream is
                // unwrapped by hand.
                cn.addRequestProperty("Accept-Encoding", "gzip");
                // Connect and read each time out after 10 seconds and throw
                // SocketTimeoutException, which the first catch handles.
                cn.setConnectTimeout(10000);
                cn.setReadTimeout(10000);
                cn.connect();

                // The space check applies only when storePath starts with downloadPath.
                // getContentLength returns -1 when the length is unknown, and then any positive
                // free space passes. Equality fails: 5,000,000 bytes free against a 5,000,000-byte
                // body returns null.
                if (storePath.startsWith(LiveDataConfig.getInstance().downloadPath)) {
                    int mFileSize = cn.getContentLength();
                    long availableSpace = ActivityUtils.getAvailableSpace();
                    if (availableSpace <= mFileSize) {
                        Message msg = new Message();
                        return null;
                    }
                }
                Logger.logVerbose("info",
                        "DownLoadFile:downfileFrom " + " getContentLength:"
                                + cn.getContentLength());
                Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                        + " Content-Encoding :"
                        + cn.getHeaderField("Content-Encoding"));
                Logger.logVerbose(
                        "info",
                        "DownLoadFile:downfileFrom " + " cn.getContentEncoding():"
                                + cn.getContentEncoding());
                Logger.logVerbose("info",
                        "DownLoadFile:downfileFrom " + " cn.getContentType():"
                                + cn.getContentType());
                // The argument string is built before logVerbose is called, so getContent runs on
                // every download whatever the log level.
                Logger.logVerbose(
                        "info",
                        "DownLoadFile:downfileFrom "
                                + " cn.getContent().toString():"
                                + cn.getContent().toString());
                Map<String, List<String>> map = cn.getHeaderFields();
                Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                        + " map.toString():" + map.toString());
                BufferedInputStream bis;
                String contentEncoding = cn.getContentEncoding();
                // Only an exact lowercase "gzip" encoding is unwrapped; any other value is written
                // to disk as received.
                if (contentEncoding != null && contentEncoding.equals("gzip")) {
                    Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                            + " gzip");
                    bis = new BufferedInputStream(new GZIPInputStream(
                            cn.getInputStream()));
                } else {
                    Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                            + " notgzip");
                    bis = new BufferedInputStream(cn.getInputStream());
                }

                RandomAccessFile fw = new RandomAccessFile(file, "rw");
                // Copies until read returns -1 at end of stream. Each chunk of up to 4 MB is
                // written at the file's current position, so the file grows in order.
                while ((nread = bis.read(data)) > 0) {
                    Logger.logVerbose("info",
                            "DownLoadFile:downfileFrom " + " while");
                    synchronized (fw) {
                        fw.write(data, 0, nread);
                    }
                }
                // A failure while closing is only printed and does not mark the download as
                // failed.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (cn != null) {
                    cn.disconnect();
                }
            } catch (SocketTimeoutException e) {
                Logger.logVerbose("info",
                        "DownLoadFile:downfileFrom " + " SocketTimeoutException:"
                                + e);
                isException = true;
            } catch (SocketException e) {
                Logger.logVerbose("info",
                        "DownLoadFile:downfileFrom " + " SocketException:" + e);
                isException = true;
            } catch (MalformedURLException e) {
                Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                        + " MalformedURLException:" + e);
                isException = true;
            } catch (FileNotFoundException e) {
                Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                        + " FileNotFoundException:" + e);
                isException = true;
            } catch (IOException e) {
                Logger.logVerbose("info",
                        "DownLoadFile:downfileFrom " + " IOException:" + e);
                isException = true;
            }
            // After a transfer with no exception, the file is hashed against md5 when one is
            // given. A mismatch is handled like a network error: the file is deleted and null is
            // returned. With a blank md5, any finished transfer counts as success.
            if (isException || (!StringUtils.isBlank(md5) && !Md5Utils.verifyMd5(md5, storePath))) {
                Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                        + " isException == " + isException);
                if (file.exists()) {
                    file.delete();
                }
                Logger.logVerbose("info", "AD_LAYER download file ");
                return null;
            } else {
                Logger.logVerbose("info", "AD_LAYER download success ");
                return file;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logVerbose("info", "AD_LAYER download file ");
            return null;
        }
    }

    /***
     * commonly download file, no verify the md5
     *
     * @param mUrl
     * @param storePath
     * @return
     */
    public static File downloadFile(String mUrl, String storePath) {
        // Same flow as downloadFileWithMd5 without any hash check. A storePath with no '/' makes
        // substring throw, and the outer catch returns null.
        try {
            File file = null;
            if (StringUtils.isBlank(mUrl)) {
                return null;
            }
            Logger.logVerbose("info",
                    "DownLoadFile:downfileFrom  mUrl=" + mUrl);
            Logger.logVerbose("info",
                    "DownLoadFile:downfileFrom  path=" + storePath);

            // The parent directory is derived from the text before the last '/' and created with
            // mkdirs if missing.
            File path1 = new File(storePath.substring(0,
                    storePath.lastIndexOf("/")));
            Logger.logVerbose(
                    "info",
                    "DownLoadFile:downfileFrom  path1="
                            + storePath.substring(0, storePath.lastIndexOf("/")));
            if (!path1.exists()) {
                path1.mkdirs();
            }

            File file3 = new File(storePath);
            // Any existing file is deleted unconditionally, so every call goes to the network even
            // when an identical copy is on disk.
            if (file3.exists()) {
                file3.delete();
            }
            file = new File(storePath);
            file.setExecutable(true, false);
            file.setReadable(true, false);
            file.setWritable(true, true);
            if (file.exists()) {
                file.delete();
            }
            boolean isException = false;// 是否出错
            try {
                URL url = new URL(mUrl);
                byte data[] = new byte[1024 * 1024 * 4];
                int nread;
                HttpURLConnection cn = null;
                cn = (HttpURLConnection) url.openConnection();
                cn.addRequestProperty("Accept-Encoding", "gzip");
                // 3-second connect and read timeouts, shorter than the 10 seconds used for
                // hash-checked downloads.
                cn.setConnectTimeout(3000);
                cn.setReadTimeout(3000);
                cn.connect();

                Logger.logVerbose("info",
                        "DownLoadFile:downfileFrom " + " path=" + storePath);
                Logger.logVerbose(
                        "info",
                        "DownLoadFile:downfileFrom " + " SDCARD_DOWNLOAD_PATCH="
                                + LiveDataConfig.getInstance().validDownloadPath);
                // The space check runs only when validDownloadPath is non-blank and storePath
                // starts with it. This method consults validDownloadPath, while the MD5 variant
                // uses downloadPath.
                if (!StringUtils.isBlank(LiveDataConfig.getInstance().validDownloadPath)) {
                    if (storePath.startsWith(LiveDataConfig.getInstance().validDownloadPath)) {
                        int mFileSize = cn.getContentLength();
                        long availableSpace = ActivityUtils.getAvailableSpace();
                        Logger.logVerbose(
                                "info",
                                "DownLoadFile:downfileFrom " + " mFileSize="
                                        + mFileSize);
                        Logger.logVerbose("info",
                                "DownLoadFile:downfileFrom "
                                        + " availableSpace=" + availableSpace);
                        // A lack of space returns null without the analytics event sent for
                        // transfer failures below.
                        if (availableSpace <= mFileSize) {
                            return null;
                        }
                    }
                }
                Logger.logVerbose("info",
                        "DownLoadFile:downfileFrom " + " getContentLength:"
                                + cn.getContentLength());
                Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                        + " Content-Encoding :"
                        + cn.getHeaderField("Content-Encoding"));
                Logger.logVerbose(
                        "info",
                        "DownLoadFile:downfileFrom " + " cn.getContentEncoding():"
                                + cn.getContentEncoding());
                Logger.logVerbose("info",
                        "DownLoadFile:downfileFrom " + " cn.getContentType():"
                                + cn.getContentType());
                Logger.logVerbose(
                        "info",
                        "DownLoadFile:downfileFrom "
                                + " cn.getContent().toString():"
                                + cn.getContent().toString());
                Map<String, List<String>> map = cn.getHeaderFields();
                Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                        + " map.toString():" + map.toString());
                BufferedInputStream bis;
                String contentEncoding = cn.getContentEncoding();
                if (contentEncoding != null && contentEncoding.equals("gzip")) {
                    Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                            + " gzip");
                    bis = new BufferedInputStream(new GZIPInputStream(
                            cn.getInputStream()));
                } else {
                    Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                            + " notgzip");
                    bis = new BufferedInputStream(cn.getInputStream());
                }

                // "rw" writes from offset 0; the earlier deletions keep stale trailing bytes out
                // of the result.
                RandomAccessFile fw = new RandomAccessFile(file, "rw");
                while ((nread = bis.read(data)) > 0) {

                    Logger.logVerbose("info",
                            "DownLoadFile:downfileFrom " + " while");
                    synchronized (fw) {
                        fw.write(data, 0, nread);
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (cn != null) {
                    cn.disconnect();
                }
            } catch (SocketTimeoutException e) {
                Logger.logVerbose("info",
                        "DownLoadFile:downfileFrom " + " SocketTimeoutException:"
                                + e);
                isException = true;
            } catch (SocketException e) {
                Logger.logVerbose("info",
                        "DownLoadFile:downfileFrom " + " SocketException:" + e);
                isException = true;
            } catch (MalformedURLException e) {
                Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                        + " MalformedURLException:" + e);
                isException = true;
            } catch (FileNotFoundException e) {
                Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                        + " FileNotFoundException:" + e);
                isException = true;
            } catch (IOException e) {
                Logger.logVerbose("info",
                        "DownLoadFile:downfileFrom " + " IOException:" + e);
                isException = true;
            }
            // With no hash to check, any transfer that ends without an exception returns the file,
            // including an empty body.
            if (isException) {
                Logger.logVerbose("info", "DownLoadFile:downfileFrom "
                        + " isException == true");
                if (file.exists()) {
                    file.delete();
                }
                // The failure is reported to the Umeng analytics agent, with the URL and path
                // joined into the event string.
                MobclickAgent.onEvent(SysApplication.getInstance(), "下载文件异常:URL="
                        + mUrl + ", PATH=" + storePath);
                return null;
            } else {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
