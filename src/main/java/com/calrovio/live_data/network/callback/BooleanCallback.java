/*
 * Delivers one boolean result through a single method.
 */
package com.calrovio.live_data.network.callback;

public interface BooleanCallback {

    void onResult(boolean result);

}
