/*
 * Lets each row of a ListView slide left to reveal a row of buttons. setAdapter wraps the caller's
 * adapter in MenuAdapter, which places each row view inside a MenuRow beside a menu that the
 * SwipeMenuCreator fills once per new row. handleSwipe runs from both onInterceptTouchEvent and
 * onTouchEvent. It turns a mostly horizontal drag into the row's offset and, on release, snaps the
 * row fully open or closed. openRow records the single row left open.
 */
package com.torvalia.shopmanager.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 侧滑菜单ListView: a horizontal swipe to the left on a row shows the menu that the creator built for
 * it; a tap on a menu item closes the row and calls OnMenuItemClickListener with the row's adapter
 * position and the item's index. A tap elsewhere only closes an open row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX, downY;
    private MenuRow touchRow, openRow;
    private int startOffset;
    private boolean swiping, closingTap;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // null is passed through, so the list can be cleared. Each non-null adapter gets a fresh
        // wrapper, and that wrapper registers a new observer on it.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here takes the rest of the gesture from the row's children, which keeps a
        // swipe or a closing tap from also pressing the content or a button.
        return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onTouchEvent(ev);
    }

    /** True while this gesture belongs to the swipe (or to closing an open row). DOWN may come twice. */
    private boolean handleSwipe(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                swiping = false;
                touchRow = rowAt(x, y);
                // A down anywhere except on the open row's visible menu closes that row. This
                // covers a touch on another row, or on the open row left of its menu, whose left
                // edge is at getWidth - offset. The tap is then consumed until its release, so it
                // closes the row without clicking anything.
                if (openRow != null && (touchRow != openRow || x < openRow.getWidth() - openRow.offset)) {
                    openRow.setOffset(0);
                    openRow = null;
                    closingTap = true;
                }
                // A drag continues from the row's current offset, so an open row can be dragged
                // closed.
                startOffset = touchRow == null ? 0 : touchRow.offset;
                return closingTap;
            case MotionEvent.ACTION_MOVE:
                if (closingTap) {
                    return true;
                }
                float dx = x - downX;
                // A swipe starts only on a row with a menu, once the finger passes touchSlop
                // horizontally and moves more sideways than up or down. For example, dx 20 and dy
                // 8 with a touchSlop of 16 starts one.
                if (!swiping && touchRow != null && touchRow.menuWidth > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY)) {
                    swiping = true;
                    // Ends the list's own press or scroll of this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    // Dragging left makes dx negative and the offset grow; setOffset clamps it to
                    // 0..menuWidth.
                    touchRow.setOffset(startOffset - (int) dx);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The result is read before the flags are cleared, so the release of a swipe or
                // closing tap is still consumed.
                boolean consumed = swiping || closingTap;
                if (swiping) {
                    // The row snaps open when more than half the menu shows. With menuWidth 200,
                    // an offset of 101 opens fully and 100 closes.
                    boolean open = touchRow.offset > touchRow.menuWidth / 2;
                    touchRow.setOffset(open ? touchRow.menuWidth : 0);
                    openRow = open ? touchRow : null;
                }
                swiping = false;
                closingTap = false;
                return consumed;
            default:
                return swiping || closingTap;
        }
    }

    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition counts header rows too, and child indexes are relative to the first
        // visible row. Header and footer views are not MenuRows, so they give null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    /** Wraps each row of the caller's adapter in a MenuRow. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            // Forwards changes from the caller's adapter, so notifying that adapter refreshes the
            // list.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When given, convertView is a MenuRow that this adapter returned earlier, because the
            // list only holds this adapter's row views.
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                SwipeMenu menu = new SwipeMenu();
                // The menu is built once per new MenuRow and kept when the row is recycled. The
                // creator receives no position, so it cannot vary the menu by row.
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(inner.getView(position, null, parent), menu);
            } else {
                // The caller's adapter gets its own earlier view back to reuse. setContent swaps
                // views only if a different one comes back.
                row.setContent(inner.getView(position, row.content, parent));
            }
            row.position = position;
            // A rebound row always starts closed. If it was the open row, openRow is cleared, so
            // no later tap tries to close a row that now shows other data.
            row.setOffset(0);
            if (row == openRow) {
                openRow = null;
            }
            return row;
        }
    }

    /** A row: the caller's view, and the menu to its right, shown as far as the row is offset. */
    private class MenuRow extends ViewGroup {
        View content;
        final LinearLayout menuView;
        final int menuWidth;
        int offset, position;

        MenuRow(View content, final SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            Context context = getContext();
            menuView = new LinearLayout(context);
            int width = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                LinearLayout button = new LinearLayout(context);
                button.setOrientation(LinearLayout.VERTICAL);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundDrawable(item.getBackground());
                if (item.getIcon() != 0) {
                    ImageView icon = new ImageView(context);
                    icon.setImageResource(item.getIcon());
                    button.addView(icon);
                }
                if (item.getTitle() != null) {
                    TextView title = new TextView(context);
                    title.setText(item.getTitle());
                    title.setTextColor(item.getTitleColor());
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    button.addView(title);
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setOffset(0);
                        openRow = null;
                        if (onMenuItemClickListener != null) {
                            // position is read at click time, so it is the adapter position from
                            // the row's latest bind.
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                // Two 90 px items, for example, give a menuWidth of 180.
                width += item.getWidth();
            }
            menuWidth = width;
            addView(menuView);
            setContent(content);
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            LayoutParams lp = view.getLayoutParams();
            // The content goes at index 0, below menuView. Its height comes from its own layout
            // params, or WRAP_CONTENT when it has none.
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
        }

        void setOffset(int value) {
            offset = Math.max(0, Math.min(value, menuWidth));
            // Lays the children out again at once for the new offset, without a new measure pass.
            onLayout(false, getLeft(), getTop(), getRight(), getBottom());
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int lpHeight = content.getLayoutParams().height;
            // A fixed content height is used as given; otherwise the list's height spec applies.
            // The menu is then made exactly as tall as the content.
            content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), lpHeight >= 0
                    ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY) : heightMeasureSpec);
            int h = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = getWidth(), h = getHeight();
            // Both children shift left by offset. With width 1080 and offset 180, the content
            // spans -180..900 and the menu 900..1080.
            content.layout(-offset, 0, w - offset, h);
            menuView.layout(w - offset, 0, w - offset + menuWidth, h);
        }
    }
}
