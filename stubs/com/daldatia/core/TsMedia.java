// Stand-in for the native HLS relay com.daldatia.core.TsMedia: the caller hands it the URL with its
// scheme written "m3u8"; the relay gives the http(s) URL back unchanged otherwise.
package com.daldatia.core;

public class TsMedia extends Media {
    public TsMedia(String url, String extra) {
        super(url, extra);
    }

    @Override
    public String getUrl(String path) {
        return sourceUrl == null ? null : sourceUrl.replaceFirst("^m3u8", "http");
    }
}
