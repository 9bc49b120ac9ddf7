/*
 * Checks for, downloads and loads a plugin jar on a background thread, then saves reflected plugin
 * methods in static fields of AppConfig and SysApplication. checkAndLoad starts a thread that runs
 * checkDexFile, which clears app_optdex, calls JarDownloader.loadJarToFile and then looks at
 * whether plugin.jar exists. If the check passes, loadDex loads two named classes and stores the
 * parserUrls, getShellFormat and parserEpg methods. The thread calls callback.onReady only when
 * AppConfig.sysPropSetMethod is non-null, and calls onProgress(0) when the jar is still missing
 * after the download step.
 */
package com.calrovio.live_data.dex;

import android.content.Context;

import com.calrovio.live.SysApplication;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.dex.jar.JarDownloader;
import com.calrovio.live_data.dex.jar.JarLoadCallback;
import com.calrovio.live_data.dex.jar.Loadable;
import com.calrovio.security.CacheUtils;
import com.calrovio.security.Md5Utils;
import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;

/**
 * Implements Loadable; the thread started by checkAndLoad and the two private steps share the
 * dexFile field.
 */
public class DexLoader implements Loadable {

    /**
     * Gets onProgress(0) when the jar is missing and onReady after a load, both on the worker
     * thread.
     */
    private JarLoadCallback callback;

    public final int loadMode = 0;

    private Context context;

    /**
     * Set by checkDexFile and then passed by run() to loadDex, so it carries the result of the
     * check between the two steps.
     */
    private File dexFile;

    /**
     * Limits loadDex to one recursive retry. It is never reset, so the one retry covers the whole
     * life of this DexLoader instance, including later checkAndLoad calls.
     */
    public int retryCount = 0;


    public DexLoader(Context ctx, JarLoadCallback callback) {
        this.context = ctx;
        this.callback = callback;

    }


    @Override
    public void checkAndLoad() {
        // Each call starts a new thread, so the network download and class loading never run on
        // the caller's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Cleared first so that loadDex gets the value checkDexFile assigns during this
                // run.
                dexFile = null;
                if (checkDexFile()) {
                    loadDex(dexFile);
                    // sysPropSetMethod is static and assigned last in loadDex, so it serves as the
                    // readiness signal; a value left by an earlier successful load also passes
                    // this test.
                    if (AppConfig.sysPropSetMethod != null) {
                        callback.onReady();
                    }
                }
            }
        }).start();
    }




	/*
     * 检查DEX是否存在及是否最新，必要时下载
	 * 
	 */
    private boolean checkDexFile() {
        // Returns false only when plugin.jar is still absent after the download attempt. Any
        // exception is printed and the method returns true. The boolean that loadJarToFile returns
        // is ignored; only the file's presence decides.
        try {

            Logger.logVerbose("LoadZhiboDex", "timecheck  start startCheckDex");
            File cacheFile = new File(new StringBuilder("/data/data/").append(context.getPackageName()).append("/")
                    .append("app_optdex").toString());
            // 清空“/data/data/应用pakg/app_optdex”文件夹
            if (cacheFile != null && cacheFile.exists()) {
                CacheUtils.deleteRecursively(cacheFile);
            }
            // getFileStreamPath resolves the name inside the app's files directory, which is the
            // same place JarDownloader writes and renames the jar.
            dexFile = context.getFileStreamPath("plugin.jar");
            Logger.logVerbose("LoadZhiboDex", "startCheckDex dexFile:" + dexFile);
            if (dexFile != null) {
                Logger.logVerbose("LoadZhiboDex", "startCheckDex dexFile.exists():" + dexFile.exists());
            }

            String dexUrl = LiveDataConfig.getInstance().dexUrl;
            // Passing false when a local jar exists lets loadJarToFile keep it if its MD5 matches
            // the published value; passing true when it is missing makes it always download.
            if (dexFile != null && dexFile.exists()) {
                JarDownloader.loadJarToFile(context, "plugin.jar", false, dexUrl);
            } else {
                JarDownloader.loadJarToFile(context, "plugin.jar", true, dexUrl);
            }

            // Resolved again after the download, so exists() reflects the rename that
            // JarDownloader performs on success.
            dexFile = context.getFileStreamPath("plugin.jar");
            Logger.logVerbose("LoadZhiboDex", "startCheckDex 75 dexFile:" + dexFile);
            if (dexFile != null) {
                Logger.logVerbose("LoadZhiboDex", "startCheckDex 77 dexFile.exists():" + dexFile.exists());
            }
            // Reports progress 0 and returns false, so run() skips both loadDex and onReady.
            if (dexFile != null && !dexFile.exists()) {
                callback.onProgress(0);
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return true;
    }


    // DEX加载方法
    public void loadDex(File dexfile) {

        try {
            // Mode 0 is MODE_PRIVATE; getDir creates the directory if needed and returns it as the
            // optimized-output folder.
            File optimizedDirectoryCreatedFileName = context.getDir("dex", 0);
            Logger.logVerbose("LoadZhiboDex", "startCheckDex getCacheDir:" + CacheUtils.getCachePath("plugin.jar", context));
            Logger.logVerbose("LoadZhiboDex", "startCheckDex dexFile.file.getAbsolutePath():" + dexfile.getAbsolutePath());
            Logger.logVerbose("LoadZhiboDex", "startCheckDex dexFile.file.MD5():" + Md5Utils.fileMd5(dexfile.getAbsolutePath()));
            Logger.logVerbose("LoadZhiboDex", "startCheckDex dexFile.file:" + dexfile.getAbsolutePath() + " " + Md5Utils.fileMd5(dexfile.getAbsolutePath()));
            Logger.logVerbose("LoadZhiboDex", "startCheckDex dexFile.file1:" + optimizedDirectoryCreatedFileName.getAbsolutePath());
            // The null library path means no native library directory is searched for the plugin.
            DexClassLoader dexClassLoader = new DexClassLoader(dexfile.getAbsolutePath(),
                    optimizedDirectoryCreatedFileName.getAbsolutePath(), null, context.getClassLoader());
            // The class name and method signatures must match the downloaded jar exactly. A
            // mismatch throws ClassNotFoundException or NoSuchMethodException, which the catches
            // below turn into a single retry.
            Class<?> loadClass = dexClassLoader.loadClass("com.allavan.tv.plug.ParserURLUtils");
            //加载解析播放地址的方法
            AppConfig.sysPropMethod = loadClass.getMethod("parserUrls", String.class);
            AppConfig.sysPropMethod.setAccessible(true);

            SysApplication.getShellFormat = loadClass.getMethod("getShellFormat", Context.class, String.class);
            SysApplication.getShellFormat.setAccessible(true);

            Class<?> classEPGParserUtils = dexClassLoader.loadClass("com.allavan.tv.plug.ParserEpgUtils");
            // The new instance is thrown away; only the constructor's effects matter. If the
            // constructor throws, the exception arrives wrapped in InvocationTargetException and
            // hits the generic catch. parserEpg is then not assigned in this run.
            Constructor<?> constructor = classEPGParserUtils.getConstructor(Context.class);
            constructor.newInstance(context);

            //加载节目单
            AppConfig.sysPropSetMethod = classEPGParserUtils.getMethod("parserEpg", String.class);
            AppConfig.sysPropSetMethod.setAccessible(true);


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.logVerbose("LoadZhiboDex", "startCheckDex ClassNotFoundException e:" + e);
            if (retryCount < 1) {
                retryCount += 1;
                loadDex(dexfile);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Logger.logVerbose("LoadZhiboDex", "startCheckDex SecurityException e:" + e);
            if (retryCount < 1) {
                retryCount += 1;
                loadDex(dexfile);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.logVerbose("LoadZhiboDex", "startCheckDex NoSuchMethodException e:" + e);
            if (retryCount < 1) {
                retryCount += 1;
                loadDex(dexfile);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.logVerbose("LoadZhiboDex", "startCheckDex IllegalArgumentException e:" + e);
            if (retryCount < 1) {
                retryCount += 1;
                loadDex(dexfile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logVerbose("LoadZhiboDex", "startCheckDex Exception e:" + e);
            if (retryCount < 1) {
                retryCount += 1;
                loadDex(dexfile);
            }
        }
    }

}
