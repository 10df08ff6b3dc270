/*
 * Keeps one static Dialog so code anywhere can show or close the loading window without holding a
 * reference. showWindow closes any previous dialog first, so at most one is tracked. dismiss
 * clears the reference even when the dialog was already closed. createBox builds the box view and
 * is shared with MProgressDialog.
 */
package com.torvalia.shopmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvalia.shopmanager.R;

/**
 * 全局加载框: one loading window at a time, shown over the given screen; Back closes it.
 */
public class LoadingDialog {

    private static Dialog dialog;

    public static void showWindow(Context context) {
        // Closing the old dialog first means two quick calls leave a single window, not two.
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(createBox(context, context.getString(R.string.view_loading)));
        dialog.show();
    }

    public static void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
        // Cleared even after a Back dismissal, so isShowing then reports false and the next
        // showWindow starts fresh.
        dialog = null;
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** A dark rounded box with a spinner above white text; MProgressDialog uses it too. */
    static LinearLayout createBox(Context context, String text) {
        // 16dp in pixels, used for the padding, with half of it for the corner radius and the
        // text's top gap; e.g. at density 1.5 that is 24px and 12px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad / 2f);
        box.setBackgroundDrawable(bg);
        // The spinner is child 0 and the text is child 1. MProgressDialog reads the text view by
        // that index.
        box.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad / 2, 0, 0);
        tv.setText(text);
        box.addView(tv);
        return box;
    }
}
