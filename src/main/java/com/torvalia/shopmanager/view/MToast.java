/*
 * Shows short toasts using the Context from MyApplication.getInstence, so callers need none. init
 * stores a layout id and a text view id in static fields, and every later toast reads them. While
 * the layout id is zero, its default before init, the toast keeps the view Toast.makeText built.
 */
package com.torvalia.shopmanager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalia.shopmanager.MyApplication;

/**
 * 自定义Toast: shows the text in the layout given to init (MyApplication passes R.layout.toast_view and
 * R.id.toastTxv), with the application as its Context.
 */
public class MToast {

    private static int layoutId;
    private static int textViewId;

    public static void init(int layoutId, int textViewId) {
        MToast.layoutId = layoutId;
        MToast.textViewId = textViewId;
    }

    public static void showToast(int resId) {
        showToast(MyApplication.getInstence().getString(resId));
    }

    public static void showToast(String text) {
        Context context = MyApplication.getInstence();
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Otherwise the inflated layout replaces the default view, so textViewId must name a
        // TextView inside that layout.
        if (layoutId != 0) {
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            ((TextView) view.findViewById(textViewId)).setText(text);
            toast.setView(view);
        }
        toast.show();
    }
}
