/*
 * Channel-info overlay that adds loading-indicator control and EPG refresh.
 */
package com.calrovio.live_show.info;

import com.calrovio.live_show.overlay.OverlayView;

public interface InfoView extends OverlayView {

    void setInfoShowing(boolean showing);
    void updateEpg(boolean isInit);
}
