package com.calrovio.live_show;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The resources of a TV box, which has no touch screen: its config_defaultInTouchMode is false, so a
 * view is out of touch mode even before it is attached to a window. With this shadow in the test's
 * config Screen.start takes the windows out of touch mode too, and a list that gets focus selects a
 * row, as on the box.
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {
    /** com.android.internal.R.bool.config_defaultInTouchMode */
    static final int DEFAULT_IN_TOUCH_MODE = 17891629;

    @RealObject
    private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        return id != DEFAULT_IN_TOUCH_MODE && reflector(ResourcesReflector.class, resources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
