/*
 * Stores the constructor's Context in a protected field that subclasses such as ShopPresenter
 * reuse.
 */
package com.torvalia.shopmanager.pro.base.presenter;

import android.content.Context;

/**
 * presenter基类：持有所在界面的Context
 */
public class BasePresenter {

    protected Context mContext;

    public BasePresenter(Context mContext) {
        this.mContext = mContext;
    }
}
