/*
 * Callback through which the menu popup reports a chosen action, its value and a flag.
 */
package com.calrovio.live_show.menu;

public interface MenuActionListener {
    void onMenuAction(int actionId, int value, boolean extra);
}
