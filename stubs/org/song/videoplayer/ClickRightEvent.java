// Stand-in for the QSVideoPlayer build's org.song.videoplayer.ClickRightEvent: the EventBus event of
// a click on the right part of the video view.
package org.song.videoplayer;

public class ClickRightEvent {
}
