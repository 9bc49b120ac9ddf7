/*
 * Holds a per-channel config fetched from the server, plus a per-day count of channel changes kept
 * in a JSON file in app storage. fetchPingbiConfig fills config asynchronously on an io thread.
 * Until the config arrives, or if the fetch fails, the keyword check allows every title, the block
 * check answers false and the clear-data step does nothing. onChannelChanged loads the file once,
 * lazily, then raises today's count and writes the whole record back each time.
 */
package com.calrovio.util;

import android.app.ActivityManager;
import android.content.Context;

import com.calrovio.http.Constants;
import com.calrovio.http.HttpUtils;
import com.calrovio.http.api.PingbiApi;
import com.calrovio.http.bean.FlagFileBean;
import com.calrovio.http.bean.PingbiBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 屏蔽配置：屏蔽关键字、强制跳转和清除数据的开关，以及本机的换台记录
 */
public class PingbiManager {
    /**
     * %s is filled with the channel that StringUtils.getChannel returns for the stored context.
     */
    private static final String CONFIG_URL = Constants.URL_HOST + "v1/channel/%s/pingbi.json";
    private static PingbiManager instance;
    private Context context;
    private PingbiBean config;
    private FlagFileBean flag;

    private PingbiManager(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized PingbiManager getInstance(Context context) {
        if (instance == null) {
            instance = new PingbiManager(context);
        }
        return instance;
    }

    public void fetchPingbiConfig() {
        HttpUtils.getInstance().getRetrofit4NoFilter().create(PingbiApi.class)
                .getConfig(String.format(CONFIG_URL, StringUtils.getChannel(context)))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<PingbiBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PingbiBean bean) {
                        // Replaces the whole config at once; an error leaves the earlier config in
                        // place.
                        config = bean;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logWarn("PingbiManager", "fetchPingbiConfig: " + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 分类名含屏蔽关键字时返回 false
     */
    public boolean isChannelAllowed(String title) {
        if (config != null && config.getKeywords() != null && title != null) {
            for (String keyword : config.getKeywords()) {
                // Blank keywords are skipped so they cannot match. With the keyword "shop", the
                // title "shop tv" returns false.
                if (!StringUtils.isBlank(keyword) && title.contains(keyword)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isAppBlocked() {
        return config != null && config.isBlock();
    }

    public void clearAppDataIfForced() {
        if (config != null && config.isClearData()) {
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
        }
    }

    /**
     * 记录今天的换台次数
     */
    public synchronized void onChannelChanged() {
        File file = new File(context.getFilesDir(), "pingbi_flag.json");
        Gson gson = new Gson();
        // The file is read only on the first call; after that the in-memory flag is what gets
        // updated and written.
        if (flag == null) {
            try (FileReader reader = new FileReader(file)) {
                flag = gson.fromJson(reader, FlagFileBean.class);
            } catch (Exception e) {
                // An absent or unreadable file starts an empty record instead of failing the
                // count.
                flag = null;
            }
            if (flag == null) {
                flag = new FlagFileBean();
            }
            if (flag.getUserActions() == null) {
                flag.setUserActions(new ArrayList<FlagFileBean.UserActionBean>());
            }
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();
        FlagFileBean.UserActionBean today = null;
        for (FlagFileBean.UserActionBean action : flag.getUserActions()) {
            // Days are compared as yyyyMMdd strings in the default time zone; if several entries
            // fall on today, the last one found wins.
            if (action.getDate() != null && day.format(action.getDate()).equals(day.format(now))) {
                today = action;
            }
        }
        if (today == null) {
            today = new FlagFileBean.UserActionBean();
            today.setDate(now);
            flag.getUserActions().add(today);
        }
        today.setChangeChannelNum(today.getChangeChannelNum() + 1);
        // The whole record, every day included, is rewritten on each call. A failed write is only
        // logged, and the in-memory count still rises.
        try (FileWriter writer = new FileWriter(file)) {
            gson.toJson(flag, writer);
        } catch (Exception e) {
            Logger.logWarn("PingbiManager", "onChannelChanged: " + e);
        }
    }
}
