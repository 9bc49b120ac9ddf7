/*
 * Subclasses ListView with the three standard constructors forwarding to the superclass, adding no
 * behavior of its own.
 */
package com.calrovio.live_show.okbar_new.func;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TvListView extends ListView {
    public TvListView(Context context) {
        super(context);
    }

    public TvListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
