/*
 * Subclasses FrameLayout with only the three standard constructors, each passing straight to the
 * superclass, so it behaves as a plain FrameLayout.
 */
package com.calrovio.live_show.okbar_new.func;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TvFrameLayout extends FrameLayout {
    public TvFrameLayout(Context context) {
        super(context);
    }

    public TvFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
