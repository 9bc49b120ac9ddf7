/*
 * Callback with a single no-argument onFail method, which carries no failure details.
 */
package com.calrovio.live_play.control.error;

/**
 * @Title PlayErrorListener
 */

public interface PlayErrorListener {
    void onFail();
}
