// Stand-in for the SlideAndDragListView library (com.yydcdut.sdlv), not the real library: a plain ListView that
// carries the library's two listener interfaces.
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SlideAndDragListView extends ListView {

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnListItemClickListener {
        void onListItemClick(View v, int position);
    }

    public interface OnMenuItemClickListener {
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }
}
