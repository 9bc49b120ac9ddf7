/*
 * Deletes files and directory trees. Helpers clear an app's cache, files, shared-preferences and
 * optimized-dex directories by building each path and passing it to clearPath. clearPath chooses
 * deleteDirectory or deleteFile by what the path is on disk. deleteDirectory recurses depth-first,
 * removing a directory itself only after working through its contents.
 */
package com.calrovio.security;

import android.content.Context;

import java.io.File;

/**
 * 文件工具，比如删除文件夹，删除文件等
 *
 */
public class FileUtils {

    private static boolean deleted = false;

    /**
     * 清空Cache
     *
     * @param context 上下文对象
     */
    public static void clearCacheDir(Context context) {
        String path = context.getCacheDir().getAbsolutePath();
        clearPath(path);
    }

    /**
     * 清空优化过的Dex文件夹
     *
     * @param context 上下文对象
     */
    public static void clearOptimizedDex(Context context) {
        // The path is built by hand as /data/data/<package>/app_optdex rather than obtained from a
        // Context directory method.
        String path = "/data/data/" + context.getPackageName() + "/app_optdex";
        clearPath(path);
    }

    /**
     * 清空SharedPreference文件夹
     *
     * @param context 上下文对象
     */
    public static void clearSharedPrefs(Context context) {
        // Deleting the shared_prefs files on disk does not reset SharedPreferences objects already
        // loaded in memory by the running process.
        String path = "/data/data/" + context.getPackageName() + "/shared_prefs";
        clearPath(path);
    }

    /**
     * 清空Files文件夹
     *
     * @param context 上下文对象
     */
    public static void clearFilesDir(Context context) {
        String path = context.getFilesDir().getAbsolutePath();
        clearPath(path);
    }

    /**
     * 根据文件路径清空文件夹或者文件
     *
     * @param path 文件夹或者文件路径
     */
    public static void clearPath(String path) {
        File file = new File(path);
        // A path that does not exist leaves everything unchanged.
        if (file != null && file.exists()) {
            if (file.isDirectory())
                deleteDirectory(path);
            if (file.isFile())
                deleteFile(path);
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 文件路径
     * @return true为删除成功
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            deleted = file.delete();
            return deleted;
        }
        return false;
    }

    /**
     * 删除文件夹
     *
     * @param dir 文件夹路径
     * @return true为删除成功
     */
    public static boolean deleteDirectory(String dir) {
        boolean result = false;
        String dir2 = dir;
        // Appending the separator does not change which directory the File refers to; "/a/b" and
        // "/a/b/" name the same directory.
        if (!dir.endsWith(File.separator)) {
            dir2 = dir + File.separator;
        }
        File dirFile = new File(dir2);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // Each child's result overwrites isSuccess, so the check below sees only the last child's
        // result. An empty or unlistable directory keeps it true and goes straight to deleting the
        // directory itself.
        boolean isSuccess = true;
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    isSuccess = deleteFile(files[i].getAbsolutePath());
                } else {
                    isSuccess = deleteDirectory(files[i].getAbsolutePath());
                }
            }
        }
        if (!isSuccess) {
            return false;
        }
        // File.delete removes only an empty directory, which is why the children are handled
        // first.
        result = dirFile.delete();
        return result;
    }
}
