/*
 * Static file helpers for an Android app: reading a text file into a String, walking a directory
 * to delete its files, copying a packaged asset or an existing file to a target path, and building
 * a path inside the app cache directory. The methods share no state and can be called in any
 * order. Most of them catch I/O failures, print or log them, and return an empty string or false
 * instead of throwing.
 */
package com.calrovio.security;

import android.content.Context;

import com.calrovio.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;


public class CacheUtils {

    /**
     * Reads line by line and appends a newline after each line, so a last line without a
     * terminator still gets one and CRLF endings come back as LF. A missing or unreadable file
     * gives "", or whatever was read before the error.
     */
    public static String readFile(String ilename) {
        String res = "";
        String line;
        File f = new File(ilename);

        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(f));

            while ((line = br.readLine()) != null) {
                res += line + "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally whether or not reading succeeded; a failure to close
            // is ignored because the text has already been collected.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                }
            }
        }
        return res;
    }

    /**
     * Sizes one buffer from available(), fills it with a single read call and decodes it as UTF-8;
     * any exception, such as a missing path, gives "".
     */
    public static String readTextFile(String path) {
        String res = "";
        try {
            FileInputStream fis = new FileInputStream(path);
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);
            res = new String(buffer, "UTF-8");
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 删除文件或目录
     */
    public static void deleteRecursively(File file) {
        // For a directory, recurses into each entry from listFiles and deletes every entry that is
        // not a directory. Any exception, including a null listing for an unreadable directory, is
        // caught and printed, which ends the walk at that level.
        try {
            Logger.logVerbose("info", "FileFunc:delete:" + file.getPath());
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            } else {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the named asset into cache_filename in 1 KB chunks, creating the file first. Returns
     * true only when opening, creating and copying all finish without an IOException; the parent
     * directory must already exist, because createNewFile does not create it.
     */
    public static boolean copyFileFromAssets(Context context, String assets_filename, String cache_filename) {
        Logger.logVerbose("info", "Core =======copyFileFromAssets fileName:" + assets_filename + "");
        Logger.logVerbose("info", "Core =======copyFileFromAssets path:" + cache_filename + "");
        boolean copyIsFinish = false;
        try (InputStream is = context.getAssets().open(assets_filename)) {
            File file = new File(cache_filename);
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                byte[] temp = new byte[1024];
                int i = 0;
                while ((i = is.read(temp)) > 0) {
                    fos.write(temp, 0, i);
                }
            }
            copyIsFinish = true;
        } catch (IOException e) {
            Logger.logVerbose("info", "Core =======copyFileFromAssets IOException e:" + e + "");
            e.printStackTrace();
        }
        Logger.logVerbose("info", "Core =======copyFileFromAssets copyIsFinish:" + copyIsFinish + "");
        return copyIsFinish;
    }


    /**
     * The target is newPath + filename joined with no separator, so newPath must end with one. The
     * target directory is created if missing and an existing target is deleted first. Returns
     * false when the source does not exist or any exception occurs.
     */
    public static boolean copyFile(String oldPath, String newPath, String filename) {
        Logger.logVerbose("info", "=======startDownloadInfoJson copyFile oldPath:" + oldPath);
        Logger.logVerbose("info", "=======startDownloadInfoJson copyFile newPath:" + newPath + filename);
        boolean isok = true;
        try {
            File oldFile = new File(oldPath);
            File DirFile = new File(newPath);
            if (!DirFile.exists()) {
                DirFile.mkdirs();
            }
            File NewFile = new File(newPath + filename);
            if (NewFile.exists()) {
                NewFile.delete();
            }
            if (oldFile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath + filename);
                int bytesum = 0;

                int byteread = 0;
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                fs.close();
                inStream.close();
            } else {
                isok = false;
            }
        } catch (Exception e) {
            isok = false;
            e.printStackTrace();
        }
        Logger.logVerbose("info", "=======copyFileFromAssets isok:" + isok);
        return isok;
    }

    /**
     * canSD is fixed to false, so the cache-directory branch always runs. If getCacheDir is null
     * or missing, oldPath stays null and string concatenation produces a path that begins with the
     * text "null".
     */
    public static String getCachePath(String filename, Context context) {

        String oldPath = null;
        boolean canSD = false;
        if (!canSD) {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.exists()) {
                oldPath = cacheDir.getPath();
            }
        }

        return oldPath + File.separator + filename;
    }
}
