/*
 * Runs update checks on a worker thread through an UpgradeManager created on first use, with a
 * checking flag so only one runs at a time. When the network is down, a request is rescheduled on
 * the handler after AppConfig.loadTimeoutMs. Messages 2 and 3 retry the check up to three times
 * before reporting status 2 or 3 to the listener. A "com.show.update" broadcast asks the manager
 * to resume a pending dialog unless the app is paused.
 */
package com.calrovio.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.net.NetUtils;
import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;

public class UpgradeChecker {

    private Context context;
    private UpgradeManager upgrader;
    /**
     * Set on the calling thread before the worker starts and cleared by the worker when it
     * finishes; a request that arrives while it is set is dropped and not rescheduled.
     */
    private boolean checking = false;
    public Thread checkThread;

    private LiveDataManager dataSource;
    public UpgradeCallback listener;

    /**
     * Retry counters for handler messages 2 and 3; each is reset when a run actually starts or
     * when the retries run out.
     */
    public int checkRetries = 0;
    public int upgradeRetries = 0;

    /**
     * Created without a Looper, so it handles messages on the looper of the thread that constructs
     * the UpgradeChecker. Messages 0 and 1 both run checkUpgradeInfo.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    checkUpgradeInfo();
                    break;
                case 1:
                    checkUpgradeInfo();
                    break;
                case 2:
                    // With the counter at 0, 1 and 2 a retry is scheduled and the counter
                    // increases; when it reaches 3, the counter resets and status 2 is reported. A
                    // retry that starts a check resets the counter to 0 anyway.
                    if (checkRetries > 2) {
                        checkRetries = 0;
                        listener.onStatus(2);
                    } else {
                        checkRetries++;
                        handler.sendEmptyMessageDelayed(0, AppConfig.loadTimeoutMs);
                    }
                    break;
                case 3:
                    if (upgradeRetries > 2) {
                        upgradeRetries = 0;
                        listener.onStatus(3);
                    } else {
                        upgradeRetries++;
                        handler.sendEmptyMessageDelayed(1, AppConfig.loadTimeoutMs);
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver receiver;
    private boolean receiverRegistered = false;

    public UpgradeChecker(Context ctx, LiveDataManager dataSource, UpgradeCallback l) {
        context = ctx;
        this.dataSource = dataSource;
        listener = l;
    }

    /**
     * Creates the manager on first use and registers the broadcast receiver only at that moment.
     */
    public void ensureUpgrader() {
        if (upgrader == null) {
            upgrader = new UpgradeManager(context, dataSource);
            registerReceiver();
        }
    }

    /**
     * Does nothing before the first check has created the manager or while AppConfig.isPaused is
     * set.
     */
    private void upgradeOnBroadcast() {
        if (upgrader != null && !AppConfig.isPaused) {
            upgrader.resumePendingDialog();
        }
    }

    /**
     * Drops the call while a check is running and reschedules it when offline. The worker reports
     * true when pendingAction is 1; otherwise it reports false and prepares the upgrade broadcast.
     */
    public void checkUpgradeInfo() {
        Logger.logVerbose("info", "Upgrade checkUpgradeInfo() isUpdate:" + checking + " isNetworkAvailable:" + NetUtils.getInstance().isConnected());
        if (checking || !NetUtils.getInstance().isConnected()) {
            if (!checking) {
                handler.sendEmptyMessageDelayed(0, AppConfig.loadTimeoutMs);
            }
            return;
        }
        Logger.logVerbose("info", "Upgrade checkUpgradeInfo()");
        checkRetries = 0;

        ensureUpgrader();
        checking = true;
        try {
            checkThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    if (upgrader != null) {
                        upgrader.startUpdateCheck();
                        if (upgrader.pendingAction == 1) {
                            listener.onUpgradeResult(true);
                        } else {
                            listener.onUpgradeResult(false);
                            upgrader.prepareUpgradeBroadcast();
                        }
                        // checking is cleared only inside the null check, but ensureUpgrader has
                        // already created the manager by then.
                        checking = false;
                    }
                }
            });
            checkThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Like checkUpgradeInfo but always prepares the broadcast and never calls the listener; when
     * offline it posts message 1, which runs checkUpgradeInfo on retry.
     */
    public void upgradeApk() {
        if (checking || !NetUtils.getInstance().isConnected()) {
            if (!checking) {
                handler.sendEmptyMessageDelayed(1, AppConfig.loadTimeoutMs);
            }
            return;
        }

        Logger.logVerbose("info", "Upgrade upgradeApk()");
        upgradeRetries = 0;

        ensureUpgrader();
        checking = true;
        try {
            checkThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    if (upgrader != null) {
                        upgrader.startUpdateCheck();
                        upgrader.prepareUpgradeBroadcast();
                        checking = false;
                    }
                }
            });
            checkThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A new receiver object is built on each call, but the flag allows only one registration.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.show.update");

        //创建BroadcastReceiver对象
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.show.update")) {
                    upgradeOnBroadcast();
                }
            }
        };
        //注册
        if (!receiverRegistered) {
            context.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * The flag keeps a second call from trying to unregister a receiver that is no longer
     * registered.
     */
    public void unregisterReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }
}
