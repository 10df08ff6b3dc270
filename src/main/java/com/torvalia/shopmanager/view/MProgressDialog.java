/*
 * Puts LoadingDialog's box in its own dialog and adds an optional timeout posted on the main
 * looper. show arms the timer and resets the timeout flag. dismiss always cancels the timer and,
 * only if the dialog was showing, tells the listener whether the timeout caused the close.
 */
package com.torvalia.shopmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalia.shopmanager.interfaces.ProgressDialogTimeOutListener;

/**
 * 自定义加载框: a spinner with a message. With a timeout set, it closes itself after that many seconds;
 * whenever it closes, the listener learns whether the timeout closed it.
 */
public class MProgressDialog extends Dialog {

    private final TextView messageView;
    /**
     * Bound to the main looper, so the timeout task runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialogTimeOutListener timeOutListener;
    private int timeout;
    private boolean timedOut;
    private int width, height;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The flag is set before dismiss so the listener receives true.
            timedOut = true;
            dismiss();
        }
    };

    public MProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        LinearLayout box = LoadingDialog.createBox(context, "");
        // Index 1 is the text view that createBox adds after the spinner.
        messageView = (TextView) box.getChildAt(1);
        setContentView(box);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    /** 超时时间,单位秒 */
    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public void setOnProgressDialogTimeOutListener(ProgressDialogTimeOutListener listener) {
        this.timeOutListener = listener;
    }

    /** 窗口大小(px) */
    public void setWindowSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void show() {
        if (width > 0 && height > 0) {
            getWindow().setLayout(width, height);
        }
        // Reset on every show so a later manual close is not reported as a timeout.
        timedOut = false;
        super.show();
        if (timeout > 0) {
            // Converts seconds to milliseconds as a long, e.g. 30 gives 30000. A value of zero or
            // less sets no timer.
            handler.postDelayed(timeoutTask, timeout * 1000L);
        }
    }

    @Override
    public void dismiss() {
        // Cancels the timer first so a pending timeout cannot fire after a manual close.
        handler.removeCallbacks(timeoutTask);
        // Read before super.dismiss, which makes isShowing false. This way a second dismiss does
        // not call the listener again.
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && timeOutListener != null) {
            timeOutListener.onTimeOut(timedOut);
        }
    }
}
