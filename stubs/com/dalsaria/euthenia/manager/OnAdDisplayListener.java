// Stand-in for the Dalsaria ad SDK (not served by a registry): the display callbacks of an ad container.
package com.dalsaria.euthenia.manager;

public interface OnAdDisplayListener {
    void onDisplaying();

    void onFailed(Throwable throwable);

    void onFinished();

    void onClosed();

    void onTerminated();

    void onSkipped();

    void onTriggered();
}
