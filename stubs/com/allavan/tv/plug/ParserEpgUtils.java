// Stand-in for com.allavan.tv.plug.ParserEpgUtils of the downloaded plugin (can't be had):
// parserEpg(epgId) gives the titles on now and next for that channel from the day's programme list
// that the app's server holds (http://channels.example/plugin/epg.json), by the clock.
package com.allavan.tv.plug;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ParserEpgUtils {
    static final String EPG_URL = "http://channels.example/plugin/epg.json";

    public ParserEpgUtils(Context context) {
    }

    /** Returns {now, next}: blank titles for a channel without programmes, null when the list can't be read. */
    public static String[] parserEpg(String epgId) {
        try {
            JSONArray list = new JSONObject(fetch(EPG_URL)).optJSONArray(epgId);
            if (list == null || list.length() == 0) {
                return new String[]{"", ""};
            }
            // Entries are in order of their "start" (HH:mm); before the first one the day's last runs.
            String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
            int cur = list.length() - 1;
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("start").compareTo(now) <= 0) {
                    cur = i;
                }
            }
            int next = (cur + 1) % list.length();
            return new String[]{list.getJSONObject(cur).getString("title"), list.getJSONObject(next).getString("title")};
        } catch (Exception e) {
            return null;
        }
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
