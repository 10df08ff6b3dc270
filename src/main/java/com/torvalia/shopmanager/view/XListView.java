/*
 * Adds a pull-down header and a pull-up footer to a ListView. onTouchEvent grows the header's
 * height or the footer's bottom padding by the finger's movement divided by OFFSET_RADIO. On
 * release it either starts a refresh or a load, or springs the header and footer back. The hint
 * text in each follows the pulled distance. While refreshing or loadingMore is set, no new pull of
 * that kind starts, so the listener must end each one with stopRefresh or stopLoadMore.
 */
package com.torvalia.shopmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvalia.shopmanager.R;

/**
 * 下拉刷新、上拉加载的ListView. Its header row comes first, so the adapter's first item is at
 * position 1. Pulling the header down past its height and releasing calls onRefresh; pulling the
 * footer up, or tapping it, calls onLoadMore while loading more is enabled (off until
 * setPullLoadEnable(true)).
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float OFFSET_RADIO = 1.8f; // 拉动阻尼

    private IXListViewListener listener;
    private final LinearLayout headerView, headerContent, footerView, footerContent;
    private final TextView headerHint, footerHint;
    private final ProgressBar headerProgress, footerProgress;
    private final int headerHeight, pullLoadDelta;
    private boolean enablePullRefresh = true, enablePullLoad;
    private boolean refreshing, loadingMore;
    private float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        // headerHeight is the pull past which a release refreshes, and the height the header keeps
        // while refreshing. pullLoadDelta is the footer padding past which a release loads more.
        headerHeight = (int) (60 * dp);
        pullLoadDelta = (int) (50 * dp);

        headerContent = row(context);
        headerProgress = (ProgressBar) headerContent.getChildAt(0);
        headerHint = (TextView) headerContent.getChildAt(1);
        headerHint.setText(R.string.view_xlistview_header_hint_normal);
        headerView = new LinearLayout(context);
        headerView.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header content starts at height 0, so this row takes no space until pulled. The
        // false makes it unselectable.
        addHeaderView(headerView, null, false);

        footerContent = row(context);
        footerProgress = (ProgressBar) footerContent.getChildAt(0);
        footerHint = (TextView) footerContent.getChildAt(1);
        footerContent.setPadding(0, (int) (12 * dp), 0, (int) (12 * dp));
        footerView = new LinearLayout(context);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView);
        // Hides the footer content until the caller enables loading more.
        setPullLoadEnable(false);
    }

    /** A centred row: a small spinner (hidden) and a grey hint. */
    private static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        row.addView(progress);
        TextView hint = new TextView(context);
        hint.setTextColor(0xFF666666);
        hint.setPadding((int) (8 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
        row.addView(hint);
        return row;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Enabling or disabling also drops a pending load and any pulled footer padding.
        loadingMore = false;
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        footerView.setPadding(0, 0, 0, 0);
        setFooterState();
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        setFooterState();
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Negative heights from an upward drag become 0. The hint reads loading while refreshing,
        // ready once the pull passes headerHeight, and normal otherwise.
        headerContent.getLayoutParams().height = Math.max(0, height);
        headerContent.requestLayout();
        headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        headerHint.setText(refreshing ? R.string.view_xlistview_header_hint_loading
                : height > headerHeight ? R.string.view_xlistview_header_hint_ready
                : R.string.view_xlistview_header_hint_normal);
    }

    private void setFooterBottom(int bottom) {
        footerView.setPadding(0, 0, 0, Math.max(0, bottom));
        setFooterState();
    }

    private void setFooterState() {
        footerProgress.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        // The hint reads ready only above pullLoadDelta, the same test the release applies before
        // loading.
        footerHint.setText(loadingMore ? R.string.view_loading
                : footerView.getPaddingBottom() > pullLoadDelta ? R.string.view_xlistview_footer_hint_ready
                : R.string.view_xlistview_footer_hint_normal);
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        setFooterState();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 means no gesture is being tracked. If a MOVE arrives first, it becomes the reference
        // point, so its deltaY is 0.
        if (lastY == -1) {
            lastY = ev.getY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - lastY;
                lastY = ev.getY();
                // The header is pulled only while the header row is the first visible row and it
                // is either already open or the finger moves down; an upward move then shrinks it.
                // For example, a 90 px downward move adds 50 px at OFFSET_RADIO 1.8.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    // Keeps the list pinned to its top, so the growing header follows the finger
                    // instead of the list scrolling.
                    setSelection(0);
                } else if (enablePullLoad && !loadingMore && getLastVisiblePosition() == getCount() - 1
                        && (footerView.getPaddingBottom() > 0 || deltaY < 0)) {
                    // deltaY is negative on an upward drag, so subtracting it grows the padding.
                    // For example, -36 px adds 20 px.
                    setFooterBottom(footerView.getPaddingBottom() - (int) (deltaY / OFFSET_RADIO));
                }
                break;
            // Any other action, including UP and CANCEL, ends the gesture.
            default: // 松手
                lastY = -1;
                // A header pulled past headerHeight starts a refresh and stays at headerHeight; a
                // shorter pull collapses to 0.
                if (enablePullRefresh && !refreshing && getHeaderHeight() > headerHeight) {
                    startRefresh();
                } else if (!refreshing && getHeaderHeight() > 0) {
                    setHeaderHeight(0);
                }
                if (enablePullLoad && !loadingMore && footerView.getPaddingBottom() > pullLoadDelta) {
                    startLoadMore();
                }
                // The padding springs back even when a load has started, because the spinner and
                // hint show the loading, not the padding.
                if (footerView.getPaddingBottom() > 0) {
                    setFooterBottom(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A tap on the footer loads more instead of reaching the item click listener. */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // The footer tap is consumed even when loading more is disabled or already running.
        if (view == footerView) {
            if (enablePullLoad && !loadingMore) {
                startLoadMore();
            }
            return true;
        }
        return super.performItemClick(view, position, id);
    }
}
