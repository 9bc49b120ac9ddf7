/*
 * Shows upgrade details from the Bugly Beta module and lets the user start, pause, resume or
 * install the download, or cancel it. The start button's label follows the download task's status.
 * It is refreshed on creation, on each click and on every callback of the download listener
 * registered in onCreate. That listener is unregistered in onDestroy.
 */
package com.calrovio.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovio.live.R;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.logging.debug.DebugLog;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

public class UpgradeActivity extends Activity {

    private ImageView bannerImage;
    private TextView progressView;
    private TextView titleView;
    private TextView versionView;
    private TextView sizeView;
    private TextView timeView;
    private TextView contentView;

    private Button cancelButton;
    private Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置显示窗体的大小
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upgrade);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Both sides use the screen width, so the window is square, e.g. 768x768 px on a 1920-wide
        // screen.
        double k = 0.4;
        layoutParams.width = (int) ((double) ScreenUtils.getScreenWidth() * k);
        layoutParams.height = (int) ((double) ScreenUtils.getScreenWidth() * k);
        getWindow().setAttributes(layoutParams);

        // findView casts to each field's type, so a layout id that points at a different widget
        // type fails with ClassCastException here.
        bannerImage = findView(R.id.iv_banner);
        progressView = findView(R.id.tv);
        titleView = findView(R.id.title);
        versionView = findView(R.id.version);
        sizeView = findView(R.id.size);
        timeView = findView(R.id.time);
        contentView = findView(R.id.content);
        cancelButton = findView(R.id.cancel);
        startButton = findView(R.id.start);

        // Sets the label from the current strategy task before any click, so a download already in
        // progress shows "暂停".
        updateButtonState(Beta.getStrategyTask());

        bindUpgradeInfo();

        // Focus starts on the start button, so an OK key press activates it without any navigation
        // first.
        startButton.requestFocus();
        startButton.requestFocusFromTouch();
        DebugLog.print("onCreate: UpgradeActivity");

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已检测到新版本，直接下载
                DownloadTask downloadTask = Beta.startDownload(); //若当前策略下不会自动下载，应使用startDownload()强制下载
                // The label follows the task returned by startDownload; status 1, which
                // updateButtonState labels "安装", closes the window, and status 2 only logs.
                updateButtonState(downloadTask);
                if (downloadTask.getStatus() == 2) {
                    DebugLog.print("onClick: 开始下载apk...");
                } else if (downloadTask.getStatus() == 1) {
                    finish();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //放弃此次升级
                Beta.cancelDownload();
                // Closes the window after cancelling, so no later listener callback updates this
                // screen.
                finish();
            }
        });

        //可用于创建一个Toast或者Dialog提示下载任务成功或者失败，以及显示下载进度
        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask downloadTask) {//下载任务更新
                updateButtonState(downloadTask);
                // Long arithmetic multiplies before dividing, e.g. 3,000,000 saved of 12,000,000
                // gives 300,000,000 / 12,000,000 = 25%.
                progressView.setText(String.valueOf("下载进度：" + downloadTask.getSavedLength() * 100L / downloadTask.getTotalLength() + "%"));
            }

            @Override
            public void onCompleted(DownloadTask downloadTask) {// 下载完成
                updateButtonState(downloadTask);
                progressView.setText(String.valueOf("下载进度：" + downloadTask.getSavedLength() * 100L / downloadTask.getTotalLength() + "%"));
            }

            @Override
            public void onFailed(DownloadTask downloadTask, int failCode, String failMsg) {// 下载失败
                updateButtonState(downloadTask);
                progressView.setText("下载失败");
            }
        });
    }

    private void bindUpgradeInfo() {
        DebugLog.print("setData: img:" + Beta.getUpgradeInfo().imageUrl);
        Glide.with(this).load(Beta.getUpgradeInfo().imageUrl).into(bannerImage);
        // With nothing saved yet, t is 0 without dividing; otherwise it is saved * 100 / total,
        // like the listener's percentage.
        long t = Beta.getStrategyTask().getSavedLength() == 0 ? 0 : Beta.getStrategyTask().getSavedLength() * 100 / Beta.getStrategyTask().getTotalLength();
        progressView.setText(progressView.getText().toString() + t + "%");
        // Each field appends its value to the label text already in the layout, so calling this
        // twice would repeat the values.
        titleView.setText(titleView.getText().toString() + Beta.getUpgradeInfo().title);
        versionView.setText(versionView.getText().toString() + Beta.getUpgradeInfo().versionName);
        // formatFileSize turns the byte count into a readable size such as "12 MB" for the device
        // locale.
        sizeView.setText(sizeView.getText().toString() + Formatter.formatFileSize(this, Beta.getUpgradeInfo().fileSize));
        timeView.setText(timeView.getText().toString() + TimeUtils.millis2String(Beta.getUpgradeInfo().publishTime));
        contentView.setText(Beta.getUpgradeInfo().newFeature);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Beta.unregisterDownloadListener();
    }

    /**
     * Statuses 0, 4 and 5 show "开始下载", 1 shows "安装", 2 shows "暂停" and 3 shows "继续下载"; any other
     * status leaves the current label unchanged.
     */
    public void updateButtonState(DownloadTask downloadTask) {
        switch (downloadTask.getStatus()) {
            case 0:
            case 4:
            case 5:
                startButton.setText("开始下载");
                break;
            case 1:
                startButton.setText("安装");
                break;
            case 2:
                startButton.setText("暂停");
                break;
            case 3:
                startButton.setText("继续下载");
                break;
            default:
                break;
        }

    }

    /**
     * Directional and OK keys are only logged; every key still goes to the default handling, which
     * moves focus and presses the focused button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                DebugLog.print("onKeyDown: LEFT");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                DebugLog.print("onKeyDown: RIGHT");
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                DebugLog.print("onKeyDown: OK");
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The cast is unchecked, so the type is only checked when the result is assigned to a typed
     * variable.
     */
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }
}
