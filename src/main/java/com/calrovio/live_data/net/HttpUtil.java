/*
 * Performs blocking HTTP GETs over HttpURLConnection and returns the body as UTF-8 text or as a
 * decoded Bitmap. Every request is opened through open, and text bodies go through read, which
 * buffers the whole body and always disconnects. fetchUrl and fetchBitmap turn IO errors into
 * return values. doGet lets IO errors other than SocketException reach the caller, and doGetText
 * lets all of them through. These methods must not run on Android's main thread.
 */
package com.calrovio.live_data.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calrovio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain synchronous GETs. A failed connection is told by the text "SocketException", which the
 * callers retry on.
 */
public class HttpUtil {

    /**
     * Connect and read each get this limit. The read limit applies to each blocking read, not to
     * the whole transfer.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * The body as text; "SocketException" when no connection is made, "" on any other failure.
     */
    public static String fetchUrl(URL url) {
        // SocketException is caught before IOException because it is a subclass; in the other
        // order the second catch would not compile.
        try {
            return read(url);
        } catch (SocketException e) {
            Logger.logWarn("HttpUtil", "fetchUrl " + url + " " + e);
            return "SocketException";
        } catch (IOException e) {
            Logger.logWarn("HttpUtil", "fetchUrl " + url + " " + e);
            return "";
        }
    }

    /**
     * GET with the parameters added to the query; "SocketException" when no connection is made.
     */
    public static String doGet(String url, Map<String, String> params) throws IOException {
        StringBuilder full = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // If the URL already has a query, the first pair is joined with '&', e.g. "a?x=1" plus
            // {y=2} gives "a?x=1&y=2"; otherwise the first pair opens the query with '?'.
            char sep = url.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Keys and values are form-encoded as UTF-8; a null key or value makes URLEncoder
                // throw NullPointerException.
                full.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                // Every pair after the first is joined with '&'; the pairs follow the map's
                // iteration order.
                sep = '&';
            }
        }
        // Only SocketException becomes the marker text; timeouts and HTTP error statuses, which
        // make getInputStream throw other IOExceptions, propagate.
        try {
            return read(new URL(full.toString()));
        } catch (SocketException e) {
            return "SocketException";
        }
    }

    /**
     * Unlike doGet, every IOException, SocketException included, reaches the caller.
     */
    public static String doGetText(String url) throws IOException {
        return read(new URL(url));
    }

    /**
     * null when the image can't be had.
     */
    public static Bitmap fetchBitmap(URL url) {
        // conn stays null if open throws, so the finally block skips disconnect.
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream itself returns null for data it cannot decode, so a null result
                // covers both network and decode failures.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.logWarn("HttpUtil", "fetchBitmap " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(URL url) throws IOException {
        // openConnection does not connect yet; these timeouts take effect when getInputStream
        // makes the connection.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static String read(URL url) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies in 8 KB chunks until read returns -1 at end of stream, holding the whole
                // body in memory.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // Decodes as UTF-8 whatever charset the response declares.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Disconnects after the stream is closed, also when the read throws.
            conn.disconnect();
        }
    }
}
