/*
 * Subclasses RelativeLayout with the three standard constructors, each passing straight to the
 * superclass, so it behaves as a plain RelativeLayout.
 */
package com.calrovio.live_show.okbar_new.func;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TvRelativeLayout extends RelativeLayout {
    public TvRelativeLayout(Context context) {
        super(context);
    }

    public TvRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
