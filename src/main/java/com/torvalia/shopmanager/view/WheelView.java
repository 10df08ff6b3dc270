/*
 * Shows a list of strings in a window three rows tall, and treats the row between the two drawn
 * lines as the selection. setItems adds an empty row above and below the items so that the first
 * and last items can reach the middle. Each scroll recomputes selectedIndex from the scroll
 * position. After the finger lifts, the settle runnable polls until scrolling stops and then snaps
 * to the selected row.
 */
package com.torvalia.shopmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择: three rows, the middle one between two lines is the selected item. The wheel settles on
 * the nearest item once a scroll stops.
 */
public class WheelView extends ScrollView {

    private static final int OFFSET = 1; // rows shown above and below the selected one

    private final LinearLayout rows;
    private final int itemHeight;
    private final Paint linePaint = new Paint();
    private List<String> items = new ArrayList<String>();
    private int selectedIndex;
    private int lastScrollY;

    /**
     * Polls every 50 ms. Two equal readings of getScrollY in a row mean a fling has ended, and
     * only then is the wheel aligned so that selectedIndex sits exactly between the lines.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastScrollY) {
                smoothScrollTo(0, selectedIndex * itemHeight);
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(2);
    }

    public void setItems(List<String> list) {
        items = new ArrayList<String>(list);
        rows.removeAllViews();
        // With OFFSET 1 and three items, this loop makes five rows, for i from -1 to 3; the
        // padding rows at -1 and 3 get empty text.
        for (int i = -OFFSET; i < items.size() + OFFSET; i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            rows.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        selectedIndex = 0;
        scrollTo(0, 0);
        refreshColors();
    }

    /**
     * Returns null for an empty list, where selectedIndex stays 0.
     */
    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    private void refreshColors() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == selectedIndex + OFFSET ? 0xFF333333 : 0xFFBBBBBB);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Divides the scroll offset by the row height and rounds. With 80 px rows, t = 130 gives
        // 1.625, which rounds to 2, and the result is then clamped to the last item. On an empty
        // list the clamp yields 0.
        int index = Math.round((float) t / itemHeight);
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        refreshColors();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            postDelayed(settle, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always 2*OFFSET+1 rows, whatever the parent offers.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The lines are drawn in content coordinates, so adding getScrollY keeps them fixed on
        // screen, one and two row heights below the top.
        int top = getScrollY() + itemHeight * OFFSET;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
