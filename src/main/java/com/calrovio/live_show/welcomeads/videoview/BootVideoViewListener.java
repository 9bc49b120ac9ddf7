/*
 * Receives BootVideoView's reports that opening or playing the video failed.
 */
package com.calrovio.live_show.welcomeads.videoview;

public interface BootVideoViewListener {
    void onPlaybackFailed();
}
