package com.calrovio.live_data.network.callback;

public interface DownloadCallback {
    void start2();

    void getCount();
}
