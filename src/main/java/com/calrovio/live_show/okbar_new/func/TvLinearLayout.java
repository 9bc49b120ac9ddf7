/*
 * Subclasses LinearLayout with just the one- and two-argument constructors, both forwarding to the
 * superclass.
 */
package com.calrovio.live_show.okbar_new.func;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TvLinearLayout extends LinearLayout {
    public TvLinearLayout(Context context) {
        super(context);
    }

    public TvLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
