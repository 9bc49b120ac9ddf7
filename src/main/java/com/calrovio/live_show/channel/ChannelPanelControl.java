/*
 * Operations used to drive the channel source panel from outside.
 */
package com.calrovio.live_show.channel;

public interface ChannelPanelControl {
    void show();
    void hide();
    boolean isShowing();
    void onSourceSelected(int urlIndex);
    void refresh();
}
