/*
 * Replaces the target view in its parent with a FrameLayout at the same index and with the same
 * layout params. The frame then holds the target, a loading view with a spinner and text, and an
 * error text view. show makes exactly one of the three visible and the other two GONE, and the
 * target is shown at first.
 */
package com.torvalia.shopmanager.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvalia.shopmanager.R;

/**
 * 加载状态切换: puts the target view in a frame, in its place, together with a loading layout and an
 * exception layout, and shows one of them or the target.
 */
public class DynamicBox {

    private final View target;
    private final View loadingLayout;
    private final TextView exceptionLayout;

    public DynamicBox(Context context, View target) {
        this.target = target;
        // The target must already be attached to a ViewGroup parent. Otherwise getParent returns
        // null and this line throws.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // The target has to leave its old parent before it can be added to the frame, because a
        // view can have only one parent.
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        // Reusing the old index and params puts the frame exactly where the target was, so the
        // surrounding layout is unchanged.
        parent.addView(frame, index, params);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout loading = new LinearLayout(context);
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(context));
        TextView loadingText = new TextView(context);
        loadingText.setText(R.string.view_loading);
        loadingText.setTextColor(0xFF666666);
        loading.addView(loadingText);
        loadingLayout = loading;

        exceptionLayout = new TextView(context);
        exceptionLayout.setGravity(Gravity.CENTER);
        exceptionLayout.setTextColor(0xFF666666);
        exceptionLayout.setText(R.string.view_load_failed);

        // These two are added after the target, so they draw above it when visible.
        frame.addView(loadingLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(exceptionLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        hideAll();
    }

    private void show(View shown) {
        // GONE rather than INVISIBLE takes the hidden views out of layout entirely.
        target.setVisibility(shown == target ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(shown == loadingLayout ? View.VISIBLE : View.GONE);
        exceptionLayout.setVisibility(shown == exceptionLayout ? View.VISIBLE : View.GONE);
    }

    public void showLoadingLayout() {
        show(loadingLayout);
    }

    /** The text that showExceptionLayout shows. */
    public void setOtherExceptionMessage(String message) {
        // The text stays until set again, so every later showExceptionLayout shows this message.
        exceptionLayout.setText(message);
    }

    public void showExceptionLayout() {
        show(exceptionLayout);
    }

    /** Hides the loading and exception layouts and shows the target again. */
    public void hideAll() {
        show(target);
    }
}
