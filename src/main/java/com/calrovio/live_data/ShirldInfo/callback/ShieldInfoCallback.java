/*
 * Interface with one method, implemented by ShieldInfoLoader to start a load.
 */
package com.calrovio.live_data.ShirldInfo.callback;

public interface ShieldInfoCallback {
    void loadShieldInfo();
}
