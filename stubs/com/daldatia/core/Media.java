// Stand-in for the native media relay com.daldatia.core.Media (libcmedia.so, not available here):
// there is no native library, so the relay caches nothing and hands the source URL on unchanged.
package com.daldatia.core;

public class Media {
    protected String sourceUrl;

    public Media(String url, String extra) {
        sourceUrl = url;
    }

    public static int nativeInit3() {
        return 0;
    }

    public void nativeSetup(String url, String extra) {
        sourceUrl = url;
    }

    /** Nothing is buffered here, so the relay counts as ready at once. */
    public int getProgress() {
        return sourceUrl == null ? 0 : 100;
    }

    public String getUrl(String path) {
        return sourceUrl;
    }

    public void stop() {
        sourceUrl = null;
    }
}
