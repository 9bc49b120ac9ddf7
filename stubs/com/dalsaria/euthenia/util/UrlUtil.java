// Stand-in for the Dalsaria ad SDK (not served by a registry): its link resolver; the link is used as given.
package com.dalsaria.euthenia.util;

public final class UrlUtil {
    private UrlUtil() {
    }

    public static String resolve(String url) {
        return url;
    }
}
