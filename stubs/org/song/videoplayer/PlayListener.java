// Stand-in for QSVideoPlayer's org.song.videoplayer.PlayListener (a GitHub-only library): the video
// view's callbacks, with the event codes the app reads (10/11 buffering start/end, 12 prepared,
// 13 error).
package org.song.videoplayer;

public interface PlayListener {
    void onStatus(int status);

    void onMode(int mode);

    void onEvent(int what, Integer... extra);
}
