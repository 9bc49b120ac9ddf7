/*
 * PlaySourceResolver calls onSourceLoaded with the resolved config and request type, and onReady
 * when a time-shift source fails to resolve.
 */
package com.calrovio.live_play.control.listener;

import com.calrovio.live_data.model.ServerConfig;

/**
 * @Title SourceListener
 */

public interface SourceListener {
    void onSourceLoaded(ServerConfig streamInfo, int requestType);
    void onReady();
}
