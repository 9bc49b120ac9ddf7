// Stand-in for com.allavan.tv.plug.ParserURLUtils of the downloaded plugin (plugin.jar comes from the
// app's server and can't be had). DexLoader finds it on the app's class path through the
// DexClassLoader's parent. parserUrls hands on a URL the video view can open (http/https) and a sale
// channel's source, which is its JSON config itself, and answers "error" for one it can't.
package com.allavan.tv.plug;

import android.content.Context;

public class ParserURLUtils {
    public static String parserUrls(String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("{"))) {
            return url;
        }
        return "error: unsupported source " + url;
    }

    public static String getShellFormat(Context context, String text) {
        return text;
    }
}
