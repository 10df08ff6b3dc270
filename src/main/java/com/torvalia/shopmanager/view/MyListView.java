package com.torvalia.shopmanager.view;

import android.content.Context;
import android.widget.ListView;

/**
 * 嵌套在其他列表里的ListView: measures all its rows, so the outer list shows it at full height.
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
