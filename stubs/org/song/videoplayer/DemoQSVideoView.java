// Stand-in for QSVideoPlayer's org.song.videoplayer.DemoQSVideoView (a GitHub-only library with
// native decoders). It decodes nothing: play() asks the stream URL over HTTP (URLConnection, so the
// proxy setting applies) and tells its PlayListener "prepared" (event 12) when the URL answers, or
// "error" (event 13) when it does not.
package org.song.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DemoQSVideoView extends FrameLayout {
    public static final int EVENT_PREPARED = 12;
    public static final int EVENT_ERROR = 13;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayListener playListener;
    private String url;
    private Map<String, String> headers;
    private boolean playing;
    // Bumped on every setUp/release, so an answer for an earlier URL is dropped.
    private int session;

    public DemoQSVideoView(Context context) {
        super(context);
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    /**
     * Ignores the type in this stub. QSVideoPlayer uses it to choose the decoding engine, but
     * nothing is decoded here.
     */
    public void setiMediaControl(int type) {
    }

    public void setUp(String url, Map<String, String> headers) {
        release();
        this.url = url;
        this.headers = headers;
    }

    /**
     * Gives true once the URL has answered with a 2xx code, though this stub never plays a frame
     * or a sound, unlike the library's player, whose isPlaying reports real playback.
     */
    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (url == null || playing) {
            return;
        }
        final int mySession = ++session;
        final String target = url;
        final Map<String, String> head = headers;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = answers(target, head);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mySession != session) {
                            return;
                        }
                        playing = ok;
                        if (playListener != null) {
                            playListener.onEvent(ok ? EVENT_PREPARED : EVENT_ERROR);
                        }
                    }
                });
            }
        }, "DemoQSVideoView").start();
    }

    public void release() {
        session++;
        playing = false;
    }

    private static boolean answers(String target, Map<String, String> head) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            if (head != null) {
                for (Map.Entry<String, String> e : head.entrySet()) {
                    conn.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
