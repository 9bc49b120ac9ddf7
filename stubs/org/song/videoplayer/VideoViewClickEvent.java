// Stand-in for the QSVideoPlayer build's org.song.videoplayer.VideoViewClickEvent: the EventBus
// event of a click on the video view.
package org.song.videoplayer;

public class VideoViewClickEvent {
}
