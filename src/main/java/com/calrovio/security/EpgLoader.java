/*
 * Fills two text views with the current and next EPG entries for an id, running the lookup off the
 * UI thread. loadEpg rejects a blank id or a null current view, then starts an EpgLoadTask. On API
 * levels above 10 that task runs on a shared single-thread executor, so lookups run one at a time
 * in submission order. The background step invokes the reflective method held in
 * AppConfig.sysPropSetMethod with the id and expects a String array; showEpgInfo then writes
 * element 0 and element 1 to the views, falling back to the configured no-EPG text.
 */
package com.calrovio.security;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import com.calrovio.live_data.LiveDataConfig;
import com.calrovio.util.AppConfig;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载EPG信息
 *
 */
public class EpgLoader {
    private static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(7);
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public static void loadEpg(String epgId, TextView currentTextView, TextView nextTextView) {
        Logger.logVerbose("EPG_Function ", "EPG_Function ()  start  ");

        // nextTextView may be null; only the current view is required.
        if (StringUtils.isBlank(epgId) || currentTextView == null) {
            return;
        }
        startEpgTask(epgId, currentTextView, nextTextView);
    }

    private static void startEpgTask(String epgId, TextView currentTextView, TextView nextTextView) {

        Logger.logVerbose("EPG_Function ", "EPG_Function   ==> new BitmapAsyncTask() epg_id:" + epgId);
        EpgLoadTask aync = new EpgLoadTask(epgId, currentTextView, nextTextView);
        // Because the executor has one thread, a slow lookup delays every later one queued behind
        // it.
        if (Build.VERSION.SDK_INT > 10) {
            Logger.logVerbose("EPG_Function ", "EPG_Function ()  epgAsyncTask ===> 1525");
            aync.executeOnExecutor(singleThreadPool, new String[]{});
        } else {
            Logger.logVerbose("EPG_Function ", "EPG_Function ()  epgAsyncTask ===> 1527");
            aync.execute(new String[]{});
        }
    }

    private static class EpgLoadTask extends AsyncTask<String, Object, String[]> {
        private String epgId;
        private TextView currentTextView;
        private TextView nextTextView;

        private EpgLoadTask(String epgId, TextView currentTextView, TextView nextTextView) {
            this.epgId = epgId;
            this.currentTextView = currentTextView;
            this.nextTextView = nextTextView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] mCur_next_epg = null;
            try {
                // invoke with a null receiver calls a static method. Its result is cast to
                // String[], so any other return type throws ClassCastException, which the catch
                // below handles like any other lookup failure.
                mCur_next_epg = (String[]) AppConfig.sysPropSetMethod.invoke(
                        null, new Object[]{epgId});
            } catch (Exception e) {
                Logger.logVerbose("EPG_Function ", "EPG_Function  ==> lookup failed:" + e);
                mCur_next_epg = new String[1]; // a failed lookup shows the no-EPG text in both views
            }
            return mCur_next_epg;
        }

        @Override
        protected void onPostExecute(String[] mCur_next_epg) {
            showEpgInfo(mCur_next_epg);
        }

        /**
         * A null or empty array leaves both views untouched. Element 0 goes to the current view
         * and element 1 to the next view, with a blank or absent entry shown as noEpgText; for
         * example {"News"} shows News in the current view and the no-EPG text in the next.
         */
        protected void showEpgInfo(String[] cur_next_epg) {
            if (cur_next_epg != null && cur_next_epg.length > 0) {
                Logger.logVerbose("EPG_Function ", "EPG_Function  ==> cur_epg:" + cur_next_epg[0]);
                if (currentTextView != null) {
                    if (!StringUtils.isBlank(cur_next_epg[0])) {
                        currentTextView.setText(cur_next_epg[0]);
                    } else {
                        currentTextView.setText(LiveDataConfig.getInstance().noEpgText);
                    }
                }
                if (nextTextView != null) {
                    // The length test guards index 1, since a one-element array is a valid result.
                    Logger.logVerbose("EPG_Function ", "EPG_Function  ==> next_epg:" + (cur_next_epg.length > 1 ? cur_next_epg[1] : null));
                    if (cur_next_epg.length > 1 && !StringUtils.isBlank(cur_next_epg[1])) {
                        nextTextView.setText(cur_next_epg[1]);
                    } else {
                        nextTextView.setText(LiveDataConfig.getInstance().noEpgText);
                    }
                }
            }
        }
    }


}
