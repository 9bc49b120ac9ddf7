/*
 * Holds shared app constants: endpoint URL templates whose %s is filled with a channel value,
 * local file paths, a cipher transformation, and keys for channel and analytics lookup.
 */
package com.calrovio.http;

import android.os.Environment;

import com.calrovio.live.SysApplication;

import java.io.File;

public class Constants {
    // JDPtec
    public static final String JDP_SPLASH_ID = "YOUR_JDP_SPLASH_ID";
    public static final String JDP_LIVE_ID = "YOUR_JDP_LIVE_ID";

    public static final String UPDATE_URL = "http://channels.example/v1/channel/%s/update.json";

    /**
     * 日志文件
     */
    public static final String PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/logcat/myLog.txt";
    /**
     * Evaluated during class initialisation, so SysApplication.getInstance() must already return
     * the application before any member of this class is first read.
     */
    public static final String PATH_ROOT = SysApplication.getInstance().getFilesDir().getPath() + File.separator;
    public static final String PATH_APK = PATH_ROOT + "apk" + File.separator + "new_version.apk";

    /**
     * Alternative update endpoints with the same single %s placeholder as UPDATE_URL.
     */
    public static final String UPDATE_BACKUP_1 = "http://backup1.example/work/api/is/channels/%s/infos.json";
    public static final String UPDATE_BACKUP_2 = "http://backup2.example:8080/work/api/is/channels/%s/infos.json";
    public static final String UPDATE_BACKUP_3 = "http://backup3.example:8080/work/api/is/channels/%s/infos.json";

    // 加密key
    public static final String DES_KEY = "YOUR_DES_KEY";

    /**
     * Cipher transformation string: DES in ECB mode with PKCS5 padding.
     */
    public static final String DES_INFO = "DES/ECB/PKCS5Padding";

    public static final String APP_ID_BUGLY = "YOUR_BUGLY_APP_ID";

    // 当贝渠道号
    public static final String CHANNEL_KEY = "UMENG_AAA_CHANNEL";
    public static final String CHANNEL_DEFAULT = "dalsaria";

    /**
     * 获取归属地
     */
    public static final String LOCATION_TAOBAO = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";
    public static final String LOCATION_LETV = "https://g3.le.com/r?format=1";

    public static final String URL_HOST = "http://channels.example/";


}
