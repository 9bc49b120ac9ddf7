/*
 * Resolves an encrypted URL into a stream address and reports it to a SourceListener. parseSource
 * decrypts the first URL, may append a time parameter, passes it through a reflective resolver
 * call, and reads the result as JSON or as a raw URL. In cache mode, m3u8, flv and p2p addresses
 * go to startMedia, which starts a local Media player and a ProgressChecker polling on the Timer
 * thread; the CacheListener outcome posts message 2 to a main-looper Handler that reports.
 * Otherwise parseSource reports at once. resolvedUrl, streamInfo, progressTask and mediaPlayer are
 * shared across these threads.
 */
package com.calrovio.live_play.source;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovio.live_play.LivePlayer;
import com.calrovio.live_data.model.ServerConfig;
import com.calrovio.live_play.control.listener.SourceListener;
import com.calrovio.live_play.control.listener.SourceLoader;
import com.calrovio.live_play.function.Cryptos;
import com.calrovio.util.Logger;
import com.calrovio.util.AppConfig;
import com.calrovio.util.StringUtils;
import com.daldatia.core.FlvMeida;
import com.daldatia.core.Media;
import com.daldatia.core.TsMedia;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @Title PlaySourceResolver
 */

public class PlaySourceResolver implements SourceLoader {
    /**
     * Turns an encrypted source URL into a playable one and reports it through SourceListener,
     * either at once or after a local cache player has made enough progress.
     */
    private SourceListener sourceListener;
    /**
     * Replaced on each parseSource call; the handler writes the final stream URL into it before
     * the delayed report.
     */
    private ServerConfig streamInfo;
    private Context appContext;
    private int requestType;
    /**
     * Set by parseSource, replaced by the local cache URL in onCacheReady, and read again by the
     * handler when message 2 fires.
     */
    private String resolvedUrl;
    public PlaySourceResolver(Context context, SourceListener listener) {
        appContext = context;
        sourceListener = listener;
    }
    /**
     * One Timer serves every checker; cancelling a ProgressChecker stops only that task, not the
     * Timer thread.
     */
    public Timer timer = new Timer();	//定时检查进度
    public ProgressChecker progressTask;
    /**
     * At most one cache player exists; each branch that creates one stops the previous player
     * first.
     */
    private Media mediaPlayer = null;

    @Override
    public void parseSource(Context context, int requestType, String name, ArrayList<String> urls, String timesecond, long starttime){
        // Only the first URL is used; an empty list throws here, before any earlier request is
        // cancelled.
        String urls2 = urls.get(0);
        Logger.logVerbose("info", "VideoView:MOnCacheListener  urlParser ============ 2185 url:"+urls2);

        com.orhanobut.logger.Logger.d("getRealPlaySource: URL:" + urls2);
        // Cleared first so that a failure in the try block leaves "" instead of the previous
        // request's URL; "" matches no cache marker, so the empty config is reported directly.
        resolvedUrl = "";
        this.requestType = requestType;
        streamInfo = new ServerConfig();
        // Dropping a pending message 2, the old checker and the old cache player keeps an earlier
        // resolution from reporting over this one.
        if (messageHandler.hasMessages(2))
            messageHandler.removeMessages(2);
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }

        try {
            String aesDecryptUrl = Cryptos.getInstance(null).aesDecrypt(urls2);
            // The appended value is starttime, not timesecond: timesecond "3600" with starttime
            // 1700 adds "&time=1700", while "0" or blank adds nothing.
            if (!StringUtils.isBlank(timesecond) && !timesecond.equals("0")) {
                aesDecryptUrl = aesDecryptUrl + "&time=" + starttime;
            }

            com.orhanobut.logger.Logger.d("getRealPlaySource: aesDecryptUrl:" + aesDecryptUrl);
            // A null result throws at startsWith and lands in the catch below.
            String input = (String) AppConfig.sysPropMethod.invoke((Object)null, aesDecryptUrl);	//解析播放地址
            com.orhanobut.logger.Logger.d("getRealPlaySource: input:" + input);
            // The early return applies only to time-shift URLs: onReady fires and onSourceLoaded
            // is skipped, while other "error" results continue and are usually blanked by the
            // "://" check.
            if (input.startsWith("error") && aesDecryptUrl.contains("&time=")) {
                com.orhanobut.logger.Logger.e("getRealPlaySource: 播放时移源错误", new Object[]{});
                sourceListener.onReady();
                return;
            }

            if (StringUtils.hasSaleUrl(name)) {
                streamInfo = parseJson(input);
                resolvedUrl = streamInfo.getStreamUrl();
            }
            else {
                resolvedUrl = input;
                streamInfo.setStreamUrl(resolvedUrl);
            }

            // The encrypted URL and the name are stored on both branches.
            streamInfo.setUrl(urls2);
            streamInfo.setEpgId(name);

            Logger.logVerbose("info", "VideoView:MOnCacheListener openVideo 427 urlParser:"+resolvedUrl);
            // A value without "://" becomes "", for example "error:404"; "" and "|" are left as
            // they are and then take the direct-report route.
            if (resolvedUrl != null && !resolvedUrl.equals("") && !resolvedUrl.equals("|")) {
                int index = resolvedUrl.indexOf("://");
                if (index == -1) {
                    resolvedUrl = "";
                }
            }
        }catch (Exception e) {
            // Any failure, including decryption or the reflective call, is only logged; the method
            // still reports whatever streamInfo holds.
            Logger.logVerbose("info", "VideoView:MOnCacheListener openVideo  500Exception:"+e.toString());
            e.printStackTrace();
        }
        Logger.logVerbose("info", "VideoView:MOnCacheListener PPSS============ urlParser:"+resolvedUrl);
        if (LivePlayer.cacheMode == 1 && LivePlayer.cache != null && (resolvedUrl.contains("m3u8") || resolvedUrl.contains("flv") || resolvedUrl.contains("play?p2p_id")) && !resolvedUrl.contains("unused_cache"))
        {
            // URLs with these markers are reported directly even when they qualify for caching.
            if (resolvedUrl.contains("ijkcntv")||resolvedUrl.contains("ijkandroid")) {
                sourceListener.onSourceLoaded(streamInfo, requestType);
            }
            else
                startMedia(resolvedUrl);
        }
        else
        sourceListener.onSourceLoaded(streamInfo, requestType);
    }

    /**
     * Blank or malformed input yields an empty config, and a missing key becomes "". ad_layer goes
     * to apiKey, imgUrl to bootAdImageUrl, streamUrl to region.
     */
    private ServerConfig parseJson(String input){
        ServerConfig streamInfo = new ServerConfig();
        try {
            if (StringUtils.isBlank(input)) {
                return streamInfo;
            }
            String streamUrl = null;
            String imgUrl = null;
            String playSrcId = null;
            JSONObject streamInfoJson = new JSONObject(input);
            playSrcId = streamInfoJson.optString("ad_layer");
            streamUrl = streamInfoJson.optString("streamUrl");
            imgUrl = streamInfoJson.optString("imgUrl");

            streamInfo.setAdLayer(playSrcId);
            streamInfo.setImgUrl(imgUrl);
            streamInfo.setStreamUrl(streamUrl);
        } catch(Exception e) {
        }
        return streamInfo;
    }

    /**
     * Counts consecutive polls without enough progress; cancelling a checker does not reset it, so
     * a new checker may start with a partial count.
     */
    public int stallCount = 0;
    /**
     * The first run comes after 20 ms and then one every 250 ms, so the 21st failing poll, at 5020
     * ms, triggers onCacheFailed.
     */
    public class ProgressChecker extends TimerTask {
        @Override
        public void run() {
            if (mediaPlayer != null && cacheCallback != null && 30 < mediaPlayer.getProgress()) {
                stallCount = 0;
                // onCacheReady cancels this task, so no further polls follow once the cache URL is
                // reported.
                cacheCallback.onCacheReady(mediaPlayer.getUrl("/cmedia.m3u8"));
            } else {
                stallCount++;
                if (stallCount > 20) {
                    stallCount = 0;
                    cacheCallback.onCacheFailed();
                }
            }
        }
    }

    private void startMedia(String urlParser){
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }

            if ((urlParser.startsWith("http://") || urlParser.startsWith("https://")) && urlParser.contains("m3u8")) {
                String url = urlParser.replace("http", "m3u8");
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer = null;
                }
                mediaPlayer = new TsMedia(url, "");
                mediaPlayer.nativeSetup(url, "");
                timer.schedule(progressTask = new ProgressChecker(), 20, 250);
            } else if ((urlParser.startsWith("http://") || urlParser.startsWith("https://")) && urlParser.contains("flv")) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer = null;
                }
                mediaPlayer = new FlvMeida(urlParser, "");
                mediaPlayer.nativeSetup(urlParser, "");
                timer.schedule(progressTask = new ProgressChecker(), 20, 250);
            } else if ((urlParser.startsWith("http://") || urlParser.startsWith("https://")) && urlParser.contains("play?p2p_id")) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer = null;
                }
                mediaPlayer = new FlvMeida(urlParser, "");
                mediaPlayer.nativeSetup(urlParser, "");
                mediaPlayer.nativeSetup(urlParser, "");
                timer.schedule(progressTask = new ProgressChecker(), 20, 250);
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer = null;
                }
                if (cacheCallback != null)
                    cacheCallback.onCacheEmpty();
            }
    }

    /**
     * Runs on the main looper, so results from the cache route reach the listener on the main
     * thread even though the checker fires on the Timer thread.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2 :
                // Repeats the "://" check on the cache URL and, unlike the direct route, copies
                // the result into streamInfo.
                if (resolvedUrl != null && !resolvedUrl.equals("") && !resolvedUrl.equals("|")) {
                    int index = resolvedUrl.indexOf("://");
                    if (index == -1) {
                        resolvedUrl = "";
                    }
                }

                streamInfo.setStreamUrl(resolvedUrl);
                sourceListener.onSourceLoaded(streamInfo, requestType);
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each outcome cancels the checker, drops any pending message 2 and posts a new one 10 ms
     * later, so only the latest outcome is reported.
     */
    public CacheListener cacheCallback = new CacheListener();
    public class CacheListener {
        public void onCacheReady(String url) {
            Logger.logVerbose("info", "VideoView:MOnCacheListener onCompletion 427 urlParser:"+resolvedUrl);
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            // The cache player keeps running, because the reported URL points at it; the next
            // parseSource stops it.
            resolvedUrl = url;
            messageHandler.removeMessages(2);
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(2), 10);
        }

        /**
         * resolvedUrl is left as the remote address, so playback falls back to the uncached
         * source.
         */
        public void onCacheFailed(){
            Logger.logVerbose("info", "VideoView:MOnCacheListener onFailed ");
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            messageHandler.removeMessages(2);
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(2), 10);
        }

        public void onCacheEmpty(){
            Logger.logVerbose("info", "VideoView:MOnCacheListener onNoCache ");
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            messageHandler.removeMessages(2);
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(2), 10);
        }
    }

    public int errorCount = 0;
}
