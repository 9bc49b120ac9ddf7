/*
 * Lets UpgradeChecker report check results and retry status codes to its owner.
 */
package com.calrovio.upgrade;

public interface UpgradeCallback {
    void onUpgradeResult(boolean status);
    void onStatus(int status);
}
