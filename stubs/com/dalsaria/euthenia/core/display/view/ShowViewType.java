// Stand-in for the Dalsaria ad SDK (not served by a registry): the kinds of ad view ViewKeyBinder tells apart.
package com.dalsaria.euthenia.core.display.view;

public enum ShowViewType {
    SPLASH(0),
    SCREEN_SAVER(1);

    private final int value;

    ShowViewType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
