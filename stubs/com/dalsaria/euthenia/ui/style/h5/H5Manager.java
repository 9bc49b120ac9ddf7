// Stand-in for the Dalsaria ad SDK (not served by a registry): its H5 page launcher. No ad is shown
// here, so there is no ad page to open: open does nothing.
package com.dalsaria.euthenia.ui.style.h5;

public class H5Manager {
    private static final H5Manager INSTANCE = new H5Manager();
    private final Launcher launcher = new Launcher();

    public static H5Manager getInstance() {
        return INSTANCE;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public static class Launcher {
        public void open(String path) {
        }
    }
}
