package com.calrovio.live_data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.calrovio.live.MainActivity;
import com.calrovio.live.R;
import com.calrovio.live_data.ShirldInfo.model.ShieldInfo;
import com.calrovio.live_data.liveads.model.AdsItem;
import com.calrovio.live_data.prefs.PreferenceStore;
import com.calrovio.util.AppConfig;
import com.calrovio.util.StringUtils;

import java.io.File;
import java.util.List;

/**
 * Every URL, path and text the data side uses, and the settings the menu stores. init fills it
 * from the string resources and the app's folders.
 */
public class LiveDataConfig {

    private static LiveDataConfig instance;

    public String cateInfoJsonUrl;
    public String infoJsonUrl;
    public String infoJsonVersionUrl;
    public String shieldChannelsUrl;
    public String shieldCustomChannelsUrl;
    public String dexUrl;
    public String adsUrl;
    public String adLayerUrl;
    public String apkUpdateUrl;

    public String unavailableWifiText;
    public String netUnavailableText;
    // the name of group 0 and the key of its list
    public String favoriteText;
    public String favOnly;
    public String loadingPluginText;
    public String noEpgText;
    // marks the title of the province category
    public String provinceType;
    public String thirdPartyText1;
    public String thirdPartyText2;
    // one %s: the progress
    public String progressFormat;
    // the local province and area, when known
    public String localProvince;
    public String localArea = "";
    // the type of the favourites group, which no channel type matches
    public String invalidChannelNum = "-1";
    public String[] menuTitles;
    public String[] scopeNames;

    public String packageName;
    public String versionName;
    public int versionCode;
    public String model;
    // the channel code
    public String channelCode;

    // folders, each with a trailing "/"
    public String filesPath;
    public String infoPath;
    public String internalFilesPath;
    public String downloadPath;
    public String apkCachePath;
    public String validDownloadPath;
    public String libPath;

    // 1 = on a failed channel go to the next one, 0 = replay it
    public int onChangeType;
    public boolean cornerAdOn;
    public List<ShieldInfo> shieldList;
    public AdsItem shieldAdsItem;
    public Downloader downloader;

    public static LiveDataConfig getInstance() {
        if (instance == null) {
            instance = new LiveDataConfig();
        }
        return instance;
    }

    public void init(Context context, LiveDataManager dataManager) {
        // The hidden list (three MENU presses) has its own category file.
        if (PreferenceStore.getInstance().getBoolean("is_infojson_passwd", false)) {
            cateInfoJsonUrl = context.getString(R.string.cateinfojson_passwd_url);
        } else {
            cateInfoJsonUrl = context.getString(R.string.cateinfojson_url);
        }
        infoJsonUrl = context.getString(R.string.infojson_url);
        infoJsonVersionUrl = context.getString(R.string.infojson_version_url);
        shieldChannelsUrl = context.getString(R.string.shield_channels_url);
        shieldCustomChannelsUrl = context.getString(R.string.shield_custom_channels_url);
        dexUrl = context.getString(R.string.dex_url);
        adsUrl = context.getString(R.string.ads_url);
        adLayerUrl = context.getString(R.string.ad_layer_url);
        apkUpdateUrl = context.getString(R.string.apk_update);

        unavailableWifiText = context.getString(R.string.unavailable_wifi);
        netUnavailableText = context.getString(R.string.net_unAvailable);
        favoriteText = context.getString(R.string.favorit);
        favOnly = context.getString(R.string.fav_only);
        loadingPluginText = context.getString(R.string.loading_plugin);
        noEpgText = context.getString(R.string.no_epg);
        provinceType = context.getString(R.string.province_type);
        thirdPartyText1 = context.getString(R.string.disanfang_1);
        thirdPartyText2 = context.getString(R.string.disanfang_2);
        progressFormat = context.getString(R.string.loading_up_apk);
        menuTitles = context.getResources().getStringArray(R.array.menu_title);
        scopeNames = context.getResources().getStringArray(R.array.scope_names);

        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        model = Build.MODEL;
        channelCode = StringUtils.getChannel(context);
        AppConfig.channelCode = channelCode;

        filesPath = folder(context.getFilesDir(), null);
        internalFilesPath = filesPath;
        infoPath = folder(context.getCacheDir(), "info");
        downloadPath = folder(context.getFilesDir(), "download");
        validDownloadPath = downloadPath;
        apkCachePath = folder(context.getCacheDir(), "apk");
        libPath = folder(context.getFilesDir(), "lib");

        onChangeType = PreferenceStore.getInstance().getInt("onchange_type", 0);
        downloader = new Downloader(context);
    }

    private static String folder(File parent, String name) {
        File dir = name == null ? parent : new File(parent, name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * The picture scale (index into scopeNames): kept and applied to the video at once.
     */
    public void saveScale(int scale) {
        PreferenceStore.getInstance().putInt(AppConfig.zoomInfoKey, scale);
        MainActivity.getInstance().playerController.setVideoSize(scale);
    }

    public void saveOnChangeType(int type) {
        onChangeType = type;
        PreferenceStore.getInstance().putInt("onchange_type", type);
    }

    /**
     * Before the restart from the menu: back from the hidden list to the normal one.
     */
    public void resetInfoJsonPasswd() {
        PreferenceStore.getInstance().putBoolean("is_infojson_passwd", false);
    }

    public void saveBootStart(int bootStart) {
        PreferenceStore.getInstance().putInt("boot_start", bootStart);
    }

    /**
     * Tells whether an app is installed and opens it: type 0 starts the package's launch intent,
     * any other type starts the action in target with param as its data.
     */
    public static class Downloader {

        private Context context;

        Downloader(Context context) {
            this.context = context;
        }

        public boolean isAppInstalled(String pkg) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public void openApp(int type, String target, String param) {
            Intent intent;
            if (type == 0) {
                intent = context.getPackageManager().getLaunchIntentForPackage(target);
            } else {
                intent = new Intent(target);
                if (!StringUtils.isBlank(param)) {
                    intent.setData(Uri.parse(param));
                }
            }
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
