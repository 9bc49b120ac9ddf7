/*
 * Declares a paired register and unregister hook with no arguments.
 */
package com.calrovio.live_data.network.callback;

public interface DownloadCallback {
    void register();

    void unregister();
}
