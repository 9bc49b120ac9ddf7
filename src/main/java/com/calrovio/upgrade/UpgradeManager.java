/*
 * Checks a remote update feed for a newer build of this app and then either asks the user through
 * one of two dialogs or downloads and installs at once. startUpdateCheck must run first: it
 * creates the updateApi that the last fallback request and the download use, then tries a primary
 * URL and, on each request error, the next fallback URL in turn. Every response that arrives goes
 * through parseUpdateData, which decrypts the payload, compares version codes and records the
 * result in shared fields such as updateRecord, expectedMd5, pendingAction and upgradeFlag. UI
 * work is posted to messageHandler, whose codes 5 and 6 match the pendingAction values, and
 * resumePendingDialog later reopens a dialog from that same state.
 */
package com.calrovio.upgrade;

import io.reactivex.Observer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovio.http.Constants;
import com.calrovio.http.HttpUtils;
import com.calrovio.http.api.UpdateApi;
import com.calrovio.http.bean.UpdateData;
import com.calrovio.http.bean.UpdateInfo;
import com.calrovio.live.R;
import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.live_data.LiveDataManager;
import com.calrovio.security.Md5Utils;
import com.calrovio.util.AppConfig;
import com.calrovio.util.DesDecryptor;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

@TargetApi(11)
@SuppressLint({"HandlerLeak", "SdCardPath"})
public class UpgradeManager {
    // These static URL fields start as null; startUpdateCheck overwrites both server fields with
    // upgradeServerUrl, so before that call serverUrl and backupServerUrl read null.
    private static String cachedServerUrl = null;
    public static String serverUrl = cachedServerUrl;
    private static String cachedBackupServerUrl = null;
    public static String backupServerUrl = cachedBackupServerUrl;
    public static String updateJsonName = "update.json"; //升级信息json
    public static String apkFileName = "aszb.apk";
    // Both verify keys are set to the update's download URL in parseUpdateData and are passed as
    // the first two arguments of JarDownloader.download.
    public static String verifyKeyOne = null;
    public static String verifyKeyTwo = null;
    // Default only; the constructor replaces upgradeDir, upgradeDirPath and upgradeDirPrefix. As
    // statics they are shared by every instance, so the most recently constructed manager decides
    // the path that all of them use.
    public static String upgradeDir = "/sdcard/update";
    public static String upgradeDirPath = upgradeDir + "/";
    public static String upgradeDirPrefix = "" + upgradeDir;
    // Created in startUpdateCheck; fetchUpdateInfoFromBackupApi and downloadApk dereference it, so
    // they depend on that call having run first.
    private UpdateApi updateApi;

    public ConfirmDialog confirmDialog;
    public DescriptionDialog detailDialog;
    public Context context;
    /**
     * 全局Log标签
     **/
    public String logTag = "Upgrade";
    /**
     * apk packagename
     **/
    public String appPackageName = null;
    /**
     * 屏幕宽高
     **/
    private int screenWidth, screenHeight;

    /*************************************************
     * 联网升级参数
     *************************************************/
    private String upgradeServerUrl = "";
    private String updateAuthUrl = "http://auth-server.example:8088/api/zhibo_auth/update_auth";

    /*************************************************
     * 其余参数
     *************************************************/



    /**
     * 是否显示提示toast
     */
    private boolean showToasts = false;
    // Set true when a non-forced update is found and false for a forced one;
    // prepareUpgradeBroadcast does nothing unless it is true.
    public boolean upgradeFlag = false; //升级标志
    // Reset by startUpdateCheck and set by a successful prepareUpgradeBroadcast;
    // resumePendingDialog requires it together with the APK file on disk.
    public boolean apkReady = false; //APK就绪标志
    /**
     * 待执行的动作<br></br>
     * 1 强制升级 <br></br>
     * 5 显示升级确认对话框 <br></br>
     * 6 显示详细内容对话框 <br></br>
     */
    public int pendingAction = 0;
    // Handler() without a Looper argument binds to the Looper of the thread that constructs this
    // manager, so dialogs for codes 0x5 and 0x6 are built on that thread. Codes 0x0 to 0x4 show a
    // toast only while showToasts is true, which starts false; 0x8 restarts the check at the first
    // backup URL template.
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x0) {
                if (showToasts) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_upgrade), Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 0x1) {
                if (showToasts) {
                    Toast.makeText(context, context.getResources().getString(R.string.hardware_error), Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 0x2) {
                if (showToasts) {
                    Toast.makeText(context, context.getResources().getString(R.string.software_error), Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 0x3) {
                if (showToasts) {
                    Toast.makeText(context, context.getResources().getString(R.string.version_error), Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 0x4) {
                if (showToasts) {
                    Toast.makeText(context, context.getResources().getString(R.string.updateinfo_error), Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 0x5) {
                // 0x5 and 0x6 equal the pendingAction values parseUpdateData sets for non-forced
                // updates, which is why resumePendingDialog can reuse them.
                showUpdateConfirmDialog();
            } else if (msg.what == 0x6) {
                showUpdateDetailDialog();
            } else if (msg.what == 0x7) {

            } else if (msg.what == 0x8) {
                //走备用域名检查更新
                fetchUpdateInfoFromBackup("http://update-backup-one.example/work/api/is/channels/%s/infos.json");

            }
        }

        ;
    };
    // Only what 2 gives visible output, the lack-of-space toast; verifyApkThenInstall posts what 1
    // when the MD5 check fails.
    private Handler storageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

            } else if (msg.what == 1) {


            } else if (msg.what == 2) {
                Toast.makeText(context, R.string.lack_of_space, Toast.LENGTH_LONG).show();

            }
        }

        ;
    };
    // Used for forced updates in parseUpdateData and by prepareUpgradeBroadcast; each caller looks
    // only at its boolean result.
    public JarDownloader upgradeChecker;


    private LiveDataManager liveDataManager;
    private boolean updateFound = false;
    // Last decoded update record, replaced by every parsed response even when its version is not
    // newer; both dialogs and their OK buttons read it.
    private UpdateInfo updateRecord = null;
    // MD5 from the latest record, passed to JarDownloader.download and compared in
    // verifyApkThenInstall.
    private String expectedMd5 = "";
    // Written only for non-forced updates with a non-blank description; showUpdateDetailDialog
    // splits it on '#'. Stays empty otherwise, which yields an empty text.
    private String updateDescription = "";

    public UpgradeManager(Context context, LiveDataManager liveDataManager) {
        this.context = context;
        this.liveDataManager = liveDataManager;
        appPackageName = LiveDataConfig.getInstance().packageName;


        screenWidth = AppConfig.screenWidth;
        screenHeight = AppConfig.screenHeight;
        loadServerUrl();

        //处理内部目录
        upgradeDir = LiveDataConfig.getInstance().internalFilesPath + "update";
        File dir = new File(upgradeDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // mkdirs can fail without throwing, so existence is tested again; if the internal update
        // directory is still missing, the app's files directory under /data/data is used instead.
        // Either way upgradeDirPath ends in '/' so it joins directly with apkFileName.
        if (!dir.exists()) {
            upgradeDir = "/data/data/" + this.context.getPackageName() + "/files";
            upgradeDirPath = upgradeDir + "/";
            upgradeDirPrefix = "" + upgradeDir;
        } else {
            upgradeDirPath = upgradeDir + "/";
            upgradeDirPrefix = "" + upgradeDir;
        }

        // Runs chmod as a separate process to give mode 755 (rwxr-xr-x) to the directory; an
        // IOException from exec is only printed and the process exit status is not read.
        String permission = "chmod 755 " + upgradeDirPath;
        try {
            Runtime.getRuntime().exec(permission);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.logVerbose("info", "Upgrade " + LiveDataConfig.getInstance().downloadPath + " exists");

        upgradeChecker = new JarDownloader(context);
    }

    /**
     * 开始升级检查
     */
    public void startUpdateCheck() {
        // Clears readiness so resumePendingDialog cannot reopen a dialog from an earlier check
        // while this one is in progress.
        apkReady = false;

        // Both static URL fields take the configured apkUpdateUrl; the requests below build their
        // URLs from their own fixed templates instead.
        cachedServerUrl = upgradeServerUrl;
        cachedBackupServerUrl = upgradeServerUrl;
        serverUrl = cachedServerUrl;
        backupServerUrl = cachedBackupServerUrl;

        // Must precede fetchUpdateInfo, because the last fallback request and downloadApk use this
        // field.
        updateApi = HttpUtils.getInstance().getRetrofit4NoFilter().create(UpdateApi.class);
        fetchUpdateInfo("http://update-primary.example/v1/channel/%s/update.json");
    }

    /**
     * 这个函数将会读取配置服务器中的Url参数，以决定如何访问服务器
     */
    public void loadServerUrl() {
        // Called from the constructor, so a later change to apkUpdateUrl in the config needs
        // another call to take effect.
        upgradeServerUrl = LiveDataConfig.getInstance().apkUpdateUrl;

        Logger.logVerbose("info", "Upgrade onUpgrade 114 mUpgrageServer:" + upgradeServerUrl);
    }

    /**
     * 重新显示已经就绪的可升级对话框。
     */
    public void resumePendingDialog() {
        // Checks upgradeDirPath + apkFileName, not Constants.PATH_APK, which is where downloadApk
        // writes. Only pendingAction 5 and 6 reopen a dialog; 0 and 1 leave it closed.
        File check = new File(upgradeDirPath + apkFileName);
        if (check.exists() && apkReady) {
            if (pendingAction == 0x5) {
                showUpdateConfirmDialog();
            } else if (pendingAction == 0x6) {
                showUpdateDetailDialog();
            }
        }
    }

    /**
     * 升级确认对话框，带标题描述和升级按钮
     */
    private void showUpdateConfirmDialog() {

        // A new dialog replaces confirmDialog on every call, so isShowing refers to that fresh
        // instance; nothing is shown while AppConfig.isExiting is set.
        confirmDialog = new ConfirmDialog(context, R.style.window, screenWidth, screenHeight);
        if (!confirmDialog.isShowing() && !AppConfig.isExiting) {
            confirmDialog.show();
            LinearLayout linearLayout = (LinearLayout) confirmDialog.findViewById(R.id.pwdCenterLayout);
            // Sizes scale from a 1280x720 design: on a 1920x1080 screen this panel is 1080*212/720
            // = 318 px high and each button 1920*170/1280 = 255 px wide. -1 is MATCH_PARENT.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(-1, screenHeight * 212 / 720);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setGravity(Gravity.CENTER);
            TextView textView = (TextView) confirmDialog.findViewById(R.id.passwordName);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(0, screenHeight * 13 / 1280, 0, 0);
            textView.setLayoutParams(textParams);
            LinearLayout btnLayout = (LinearLayout) confirmDialog.findViewById(R.id.btn_layout);
            btnLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight * 48 / 720));
            Button ok = (Button) confirmDialog.findViewById(R.id.ok);
            LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(screenWidth * 170 / 1280, screenHeight * 48 / 720);
            okParams.setMargins(0, 0, screenHeight * 79 / 1280, 0);
            ok.setLayoutParams(okParams);
            Button cancel = (Button) confirmDialog.findViewById(R.id.cancel);
            cancel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 170 / 1280, screenHeight * 48 / 720));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    // Dismisses first, then starts the asynchronous download of the recorded URL;
                    // it needs updateRecord and updateApi from an earlier check.
                    downloadApk(updateRecord.getDownLoadURL());

                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
        }


    }

    /**
     * 显示详细描述对话框
     */
    private void showUpdateDetailDialog() {
        // Same pattern as the confirm dialog, with a taller body, 365/720 of the screen height, to
        // hold the description.
        detailDialog = new DescriptionDialog(context, R.style.window, screenWidth, screenHeight);
        if (!detailDialog.isShowing() && !AppConfig.isExiting) {
            detailDialog.show();
            LinearLayout linearLayout = (LinearLayout) detailDialog.findViewById(R.id.pwdCenterLayout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, screenHeight * 365 / 720);
            linearLayout.setLayoutParams(params);

            TextView textView = (TextView) detailDialog.findViewById(R.id.passwordName);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenHeight * 90 / 720);
            textParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(textParams);

            // With no record or a blank title the layout's own text stays; otherwise a version
            // name is appended in parentheses, e.g. title "New" with version "2.0" gives
            // "New(2.0)".
            if (updateRecord != null && !StringUtils.isBlank(updateRecord.getTitle())) {
                if (!StringUtils.isBlank(updateRecord.getVersionName())) {
                    textView.setText(updateRecord.getTitle() + "(" + updateRecord.getVersionName() + ")");
                } else {
                    textView.setText(updateRecord.getTitle());
                }
            }

            TextView textView1 = (TextView) detailDialog.findViewById(R.id.updateDes);
            LinearLayout.LayoutParams textParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams1.setMargins(screenWidth * 42 / 1280, screenHeight * 22 / 720, 0, 0);
            textView1.setLayoutParams(textParams1);

            TextView textView2 = (TextView) detailDialog.findViewById(R.id.updateDes1);
            LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams2.setMargins(screenWidth * 82 / 1280, screenHeight * 15 / 720, screenWidth * 82 / 1280, 0);
            textView2.setLayoutParams(textParams2);

            // '#' separates lines. Empty and single-space pieces are skipped, and String.split
            // drops trailing empty pieces, so "A##B#" gives ["A","","B"] and the text "A\nB". A
            // skipped last piece leaves a trailing newline: "A#B# " gives "A\nB\n".
            String[] descripeArray = updateDescription.split("#");
            String text = "";
            for (int i = 0; i < descripeArray.length; i++) {
                if (descripeArray[i] != null && !descripeArray[i].equals("") && !descripeArray[i].equals(" ") && descripeArray[i].length() > 0) {
                    if (i == descripeArray.length - 1) {
                        text = text + descripeArray[i];
                    } else {
                        text = text + descripeArray[i] + "\n";
                    }
                }
            }
            textView2.setText(text);

            LinearLayout btnLayout = (LinearLayout) detailDialog.findViewById(R.id.btn_layout);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight * 48 / 720);
            btnLayout.setLayoutParams(btnParams);

            Button ok = (Button) detailDialog.findViewById(R.id.ok);
            LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(screenWidth * 170 / 1280, screenHeight * 48 / 720);
            okParams.setMargins(0, 0, screenHeight * 79 / 1280, 0);
            ok.setLayoutParams(okParams);
            Button cancel = (Button) detailDialog.findViewById(R.id.cancel);
            cancel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 170 / 1280, screenHeight * 48 / 720));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailDialog.dismiss();
                    // Same download path as the confirm dialog's OK button.
                    downloadApk(updateRecord.getDownLoadURL());
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailDialog.dismiss();
                }
            });
        }

    }

    /**
     * 若文件md5值正确，则安装apk
     */

    private void verifyApkThenInstall() {
        // Compares the file against expectedMd5 from the last parsed record; a match opens the
        // installer for the same path, a mismatch skips installing and posts what 1 to
        // storageHandler.
        String path = upgradeDirPath + apkFileName;
        // 如果md5值不对，通知存储handler
        if (!Md5Utils.verifyMd5(expectedMd5, path)) {
            Message storageMessage = new Message();
            storageMessage.what = 1;
            storageHandler.sendMessage(storageMessage);

        } else
        {

            installApk();
        }
    }

    /**
     * 触发广播，执行升级动作
     */
    public void prepareUpgradeBroadcast() {
        // Forced updates clear upgradeFlag and download directly in parseUpdateData. Here the
        // current pendingAction, 5 or 6, is handed to the downloader.
        if (upgradeFlag == true) {
            boolean result = upgradeChecker.download(verifyKeyOne, verifyKeyTwo, apkFileName, expectedMd5, pendingAction);
            // apkReady is set after a successful download with a context, which lets
            // resumePendingDialog reopen the dialog; a failure posts 0x7 to messageHandler.
            if (result == true && context != null) {
                apkReady = true;
                sendBroadcastAction("com.show.update"); //执行升级！！
            } else {
                Message messageError = new Message();
                messageError.what = 0x7;
                messageHandler.sendMessage(messageError);
            }

        }
    }

    /**
     * 获取当前APP版本号
     */
    public int getCurrentVersionCode() {
        // Stays 0 when the lookup fails for any reason, such as a null context or an unknown
        // appPackageName, so any feed versionCode above 0 then counts as newer: a failed lookup
        // and feed code 5 gives 5 > 0.
        int curVersionCode = 0;

        try {
            Logger.logVerbose("info", "Upgrade versionCode:" + LiveDataConfig.getInstance().versionCode);
            Logger.logVerbose("info", "Upgrade mContext==null :" + (context == null));
            PackageManager manager = context.getPackageManager();
            Logger.logVerbose("info", "Upgrade manager==null :" + (manager == null));

            // Looks up appPackageName from LiveDataConfig rather than context.getPackageName(), so
            // it reports the version of that configured package.
            PackageInfo info = manager.getPackageInfo(appPackageName, 0);


            curVersionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return curVersionCode;
    }


    /**
     * 安装APK
     */
    private void installApk() {
        // Opens the same file that verifyApkThenInstall checked.
        String filePath = upgradeDirPath + apkFileName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // Activity, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        // The package-archive MIME type makes the intent resolve to the system package installer.
        intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
        context.startActivity(intent);
    }

    /**
     * 发送广播动作
     *
     * @param action 广播动作
     */
    public void sendBroadcastAction(String action) {

        // Implicit broadcast carrying only the action, delivered to receivers registered for it,
        // e.g. "com.show.update" from prepareUpgradeBroadcast.
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    // First attempt of the chain primary, fetchUpdateInfoFromBackup,
    // fetchUpdateInfoFromSecondBackup, fetchUpdateInfoFromBackupApi; %s becomes
    // AppConfig.channelCode. blockingSubscribe holds the calling thread until the request ends.
    // Exceptions inside parseUpdateData are caught there and never reach onError, so a response
    // that fails to decrypt ends the chain with no fallback.
    private void fetchUpdateInfo(String Url) {
        String Url_1 = String.format(Url, AppConfig.channelCode);
        com.orhanobut.logger.Logger.d("checkUpdateBackup: " + Url_1);

        HttpUtils.getInstance().getRetrofit4NoFilter().create(UpdateApi.class).getUpdateInfo(Url_1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .blockingSubscribe(new Observer<UpdateData>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(UpdateData data) {
                        parseUpdateData(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        //检查更新出错
                        com.orhanobut.logger.Logger.e("onError: ", e);
                        //备用域名检查更新
                        fetchUpdateInfoFromBackup("http://update-backup-two.example:8080/work/api/is/channels/%s/infos.json");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // Second attempt, also reached from messageHandler code 0x8 with a different template; on a
    // request error it continues with fetchUpdateInfoFromSecondBackup.
    private void fetchUpdateInfoFromBackup(String Url) {
        String Url_1 = String.format(Url, AppConfig.channelCode);

        HttpUtils.getInstance().getRetrofit4NoFilter().create(UpdateApi.class).getUpdateInfo(Url_1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .blockingSubscribe(new Observer<UpdateData>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(UpdateData data) {
                        parseUpdateData(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        //检查更新出错
                        com.orhanobut.logger.Logger.e("onError: ", e);
                        //备用域名检查更新
                        fetchUpdateInfoFromSecondBackup("http://update-backup-two.example:8080/work/api/is/channels/%s/infos.json");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // Third attempt; on a request error it goes on to fetchUpdateInfoFromBackupApi.
    private void fetchUpdateInfoFromSecondBackup(String Url) {

        String Url_1 = String.format(Url, AppConfig.channelCode);
        HttpUtils.getInstance().getRetrofit4NoFilter().create(UpdateApi.class).getUpdateInfo(Url_1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .blockingSubscribe(new Observer<UpdateData>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(UpdateData data) {
                        parseUpdateData(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        //检查更新出错
                        com.orhanobut.logger.Logger.e("onError: ", e);
                        //备用域名检查更新
                        fetchUpdateInfoFromBackupApi("http://update-backup-three.example:8080/work/api/is/channels/%s/infos.json");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // Last attempt and the only one that reuses the updateApi field instead of creating a new
    // service, so startUpdateCheck must have run. Its onError only logs: no further fallback and
    // no message to the user.
    private void fetchUpdateInfoFromBackupApi(String Url) {
        String Url_1 = String.format(Url, AppConfig.channelCode);
        updateApi.getUpdateInfo(Url_1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .blockingSubscribe(new Observer<UpdateData>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(UpdateData data) {
                        parseUpdateData(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        //检查更新 备用域名api出错，没有提示用户
                        com.orhanobut.logger.Logger.e("onError: 备用域名检查更新失败:", e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void parseUpdateData(UpdateData data) {
        Gson gson = new Gson();
        // The response's data field holds Base64 text, decoded without line wrapping, that
        // DES-decrypts under Constants.DES_KEY into the UpdateInfo JSON.
        String encryptedStr = data.getData();

        try {
            // 解密升级信息
            byte[] encryptedBytes = Base64.decode(encryptedStr, Base64.NO_WRAP);
            byte[] decryptedBytes = DesDecryptor.decryptDes(encryptedBytes, Constants.DES_KEY);
            String decryptStr = new String(decryptedBytes);
            UpdateInfo updateInfo = gson.fromJson(decryptStr, UpdateInfo.class);

            com.orhanobut.logger.Logger.d("parseJsonData: " + updateInfo.toString());
            // Record, download URL and MD5 are stored before the version test, so an older or
            // equal build still replaces the previous values.
            updateRecord = updateInfo;
            verifyKeyOne = updateRecord.getDownLoadURL();
            verifyKeyTwo = updateRecord.getDownLoadURL();
            expectedMd5 = updateRecord.getMD5();

            // Only a strictly higher code counts: installed 12 with feed 13 proceeds, feed 12
            // changes nothing further.
            int cuVersionCode = getCurrentVersionCode();
            //检查更新成功后安装！！！
            if (updateRecord.getVersionCode() > cuVersionCode) {
                com.orhanobut.logger.Logger.d("parseJsonData: 发现新版本：" + updateRecord.getVersionCode());

                // Non-forced: a blank description leads to the plain confirm dialog (action 5),
                // otherwise the description is kept for the detail dialog (action 6).
                // pendingAction is written before the message so resumePendingDialog can reopen
                // the same dialog.
                if (!updateRecord.isForce()) { //手动升级
                    if (StringUtils.isBlank(updateRecord.getDescription())) {
                        updateFound = true;
                        upgradeFlag = true;
                        pendingAction = 0x5;
                        messageHandler.sendEmptyMessage(0x5);

                    } else {
                        updateDescription = updateRecord.getDescription();

                        updateFound = true;
                        upgradeFlag = true;
                        pendingAction = 0x6;
                        messageHandler.sendEmptyMessage(0x6);
                    }
                } else { //强制升级
                    // Forced: no dialog; the APK is downloaded right away with action 1 and, when
                    // the download reports success, checked and installed. upgradeFlag goes false
                    // so prepareUpgradeBroadcast skips this record.
                    upgradeFlag = false;
                    //下载APP
                    boolean result = upgradeChecker.download(verifyKeyOne, verifyKeyTwo, apkFileName, expectedMd5, 1);
                    if (result == true) {
                        verifyApkThenInstall(); //验证并安装
                        // Posts 0x1, which messageHandler turns into a toast only while showToasts
                        // is true.
                        pendingAction = 0x1;
                        messageHandler.sendEmptyMessage(0x1);
                    }
                }


            }
        } catch (Exception e) {
            // Any decode, decrypt, JSON or download failure is printed and swallowed; no fallback
            // request or user message follows.
            e.printStackTrace();
        }
    }


    // Reached from the OK buttons of both dialogs. Unlike the forced path it writes to
    // Constants.PATH_APK rather than upgradeDirPath + apkFileName, and it runs on io threads
    // without blocking the caller.
    private void downloadApk(String apkUrl) {
        updateApi.downloadFile(apkUrl)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        //开始
                        com.orhanobut.logger.Logger.d("onSubscribe: 开始下载apk...");
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        InputStream is = body.byteStream();
                        boolean success = com.blankj.utilcode.util.FileIOUtils.writeFileFromIS(Constants.PATH_APK, is);
                        // A missing updateRecord counts as a failed check, so nothing is installed
                        // without an MD5 to compare against.
                        if (success && (updateRecord == null || !Md5Utils.verifyMd5(updateRecord.getMD5(), Constants.PATH_APK))) {
                            com.orhanobut.logger.Logger.e("onError: apk md5校验失败");
                            success = false;
                        }
                        if (success) {
                            // ShellUtils.execCmd with false runs chmod without root; its result is
                            // not checked before AppUtils.installApp opens the installer.
                            String dir = "chmod 755 " + Constants.PATH_APK;//获取执行权限
                            ShellUtils.execCmd(dir, false);
                            com.blankj.utilcode.util.AppUtils.installApp(Constants.PATH_APK);//打开安装器
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Download errors are only logged; the user gets no message.
                        com.orhanobut.logger.Logger.e("onError: 下载apk失败");
                    }

                    @Override
                    public void onComplete() {
                        //完成
                        com.orhanobut.logger.Logger.d("onComplete: 下载apk完成");
                    }
                });
    }
}
