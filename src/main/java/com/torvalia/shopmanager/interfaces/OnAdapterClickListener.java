/*
 * Click hook that passes the clicked View and its list position.
 */
package com.torvalia.shopmanager.interfaces;

import android.view.View;

/**
 * 适用于列表点击等事件
 */
public interface OnAdapterClickListener {
    void onClickListener(View view, int position);
}
