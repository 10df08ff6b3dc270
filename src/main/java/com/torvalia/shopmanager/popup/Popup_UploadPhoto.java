/*
 * Shows a popup at the bottom of the screen that offers camera and album choices, and dims the
 * activity window while it is open. builder inflates the layout, sends the two choice clicks to
 * the caller's listener and makes the cancel button dismiss the popup. show opens it only after
 * builder has run. The dismiss listener restores full window opacity however the popup closes.
 */
package com.torvalia.shopmanager.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torvalia.shopmanager.R;

/**
 * Bottom popup to choose a photo: camera (R.id.xiangji) or album (R.id.xiangce). Their clicks go
 * to the listener given to builder; the caller dismisses the popup when it is done.
 */
public class Popup_UploadPhoto {
    private Activity context;
    private PopupWindow popupWindow;

    public Popup_UploadPhoto(Activity con) {
        this.context = con;
    }

    /**
     * Inflates and wires the popup; show() then opens it at the bottom of the screen.
     */
    public Popup_UploadPhoto builder(View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_upload_photo, null);
        view.findViewById(R.id.xiangji).setOnClickListener(listener);
        view.findViewById(R.id.xiangce).setOnClickListener(listener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The final true makes the popup focusable, so it receives touches and key presses while
        // shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopAnimationDownUp);
        // This runs on every close: cancel, an outside touch or the caller's dismiss. It undoes
        // the 0.5 dimming applied in show.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        return this;
    }

    public void show() {
        // Before builder, or while the popup is already showing, show does nothing.
        if (popupWindow != null && !popupWindow.isShowing()) {
            setBackgroundAlpha(0.5f);
            popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private void setBackgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window: 0.5 dims it and 1.0 makes it fully
        // opaque again.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
}
