/*
 * Lets other code push a new stream index to the menu or ask it to redraw.
 */
package com.calrovio.live_show.menu;

import com.calrovio.live_show.overlay.OverlayView;

public interface MenuStateListener extends OverlayView {
    void onStreamChanged(int index);

    void refresh();
}
