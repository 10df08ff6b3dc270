package com.torvalia.shopmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 弹性ListView: a drag past the top or bottom pulls the list up to 100dp further, and it springs back on release.
 */
public class FlexiListView extends ListView {

    private final int maxOverScroll;

    public FlexiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxOverScroll = (int) (100 * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScroll, isTouchEvent);
    }
}
