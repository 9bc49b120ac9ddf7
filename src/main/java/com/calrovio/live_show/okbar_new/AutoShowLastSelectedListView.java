/*
 * Makes a ListView whose width is one measured row plus its horizontal padding, caching that row
 * width after the first successful measurement. When the list gains focus, it restores the
 * selected position it had before the focus change, keeping the selected row's current top offset.
 */
package com.calrovio.live_show.okbar_new;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class AutoShowLastSelectedListView extends ListView {
    /**
     * Row width in pixels, where 0 means not measured yet; a row that measures 0 wide is measured
     * again on every layout pass.
     */
    private int cachedChildWidth = 0;

    public AutoShowLastSelectedListView(Context context) {
        super(context);
    }

    public AutoShowLastSelectedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoShowLastSelectedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width spec is ignored: a row 200 px wide with 10 px padding on each side
        // gives an exact width of 220.
        int width = getWidthOfChildren() + getPaddingLeft() + getPaddingRight();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getWidthOfChildren() {
        final int widthOfChildren;
        if (cachedChildWidth != 0) widthOfChildren = cachedChildWidth;
        else {
            try {
                final int count = getAdapter() == null || getAdapter().getCount() == 0 ? 0 : getAdapter().getCount();
                if (count != 0) {
                    // Only the row at the first visible position is built, with no recycled view,
                    // and its width stands for every row.
                    final View view = getAdapter().getView(getFirstVisiblePosition(), null, this);
                    if (view != null) {
                        // A spec of 0 is UNSPECIFIED with size 0, so the row reports its natural
                        // width.
                        view.measure(0, 0);
                        cachedChildWidth = view.getMeasuredWidth();
                    }
                }
            } catch (Exception e) {
                // On failure the cache stays 0, so the width is padding only until a later pass
                // measures a row.
                e.printStackTrace();
            }
            widthOfChildren = cachedChildWidth;
        }
        return widthOfChildren;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The position is read before super, which may move the selection while it handles focus.
        int position = getSelectedItemPosition();
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        View focusView = getSelectedView();
        if (focusView != null) {
            int top = focusView.getTop();
            if (gainFocus) {
                setSelectionFromTop(position, top);
            }
        }
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);
    }
}
