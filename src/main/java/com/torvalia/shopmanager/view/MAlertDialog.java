/*
 * Builder collects text resources, an optional custom view and button listeners, and create
 * assembles them into a new MAlertDialog. A custom content view takes the message's place when
 * both are set. show sizes the window to four-fifths of the screen width once the dialog is up.
 */
package com.torvalia.shopmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义提示框: a white box with an optional title, a message or a custom view, and up to two buttons.
 * A button only calls its listener; the caller closes the dialog.
 */
public class MAlertDialog extends Dialog {

    public MAlertDialog(Context context) {
        super(context);
        // The title feature must be removed before any content is set, and create sets the content
        // only later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the rounded corners of the white root view show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show() {
        super.show();
        // Called after super.show so the size applies to the shown window; e.g. a 1080px-wide
        // screen gives an 864px-wide dialog.
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, message;
        private View contentView;
        private CharSequence positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        /**
         * Defaults to true, so Back closes the dialog unless setCanBack(false) is called.
         */
        private boolean canBack = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each text setter resolves the resource at call time and returns the builder for
         * chaining.
         */
        public Builder setTitle(int resId) {
            title = context.getText(resId);
            return this;
        }

        public Builder setMessage(int resId) {
            message = context.getText(resId);
            return this;
        }

        /**
         * When set, create shows this view instead of any message.
         */
        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            positiveText = context.getText(resId);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(resId);
            negativeListener = listener;
            return this;
        }

        /** false: Back does not close the dialog. */
        public Builder setCanBack(boolean canBack) {
            this.canBack = canBack;
            return this;
        }

        public MAlertDialog create() {
            // Each create call builds a new dialog and new views. contentView is added as it is,
            // so it must not already have a parent.
            final MAlertDialog dialog = new MAlertDialog(context);
            float dp = context.getResources().getDisplayMetrics().density;
            // 16dp in pixels, e.g. 48px at density 3, used for the padding around the title and
            // message.
            int pad = (int) (16 * dp);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(8 * dp);
            root.setBackgroundDrawable(bg);
            if (title != null) {
                TextView tv = text(title, 18, Color.BLACK);
                tv.setPadding(pad, pad, pad, 0);
                root.addView(tv);
            }
            // A custom view wins over a message, and the message is then ignored.
            if (contentView != null) {
                root.addView(contentView);
            } else if (message != null) {
                TextView tv = text(message, 16, 0xFF333333);
                tv.setPadding(pad, pad, pad, pad);
                root.addView(tv);
            }
            // The button row is added only when at least one label was set.
            if (positiveText != null || negativeText != null) {
                LinearLayout buttons = new LinearLayout(context);
                root.addView(buttons);
                // The negative button is added first, so it sits on the left. A missing label
                // skips its button, and a lone button then fills the row.
                addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, 0xFF666666);
                addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, 0xFFF93F25);
            }
            dialog.setContentView(root);
            // canBack controls whether Back cancels the dialog. Taps outside it never close it.
            dialog.setCancelable(canBack);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        private void addButton(LinearLayout parent, final MAlertDialog dialog, CharSequence label,
                               final DialogInterface.OnClickListener listener, final int which, int color) {
            // Without a label no button is added, even if a listener was given.
            if (label == null) {
                return;
            }
            TextView button = text(label, 16, color);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            button.setPadding(0, pad, 0, pad);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the button does nothing and the dialog stays open.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly between the buttons.
            parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        private TextView text(CharSequence s, int sp, int color) {
            TextView tv = new TextView(context);
            tv.setText(s);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            tv.setTextColor(color);
            tv.setGravity(Gravity.CENTER);
            return tv;
        }
    }
}
