// Stand-in for the native FLV/p2p relay com.daldatia.core.FlvMeida: hands the source URL on
// unchanged.
package com.daldatia.core;

public class FlvMeida extends Media {
    public FlvMeida(String url, String extra) {
        super(url, extra);
    }
}
