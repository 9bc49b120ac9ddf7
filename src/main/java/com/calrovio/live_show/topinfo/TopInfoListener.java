package com.calrovio.live_show.topinfo;

/**
 * Told true on every hide and false when the channel number exceeds 100000.
 */
public interface TopInfoListener {
    void onVisibilityChanged(boolean isVisible);
}
