/*
 * Stores the constructor's Context for the object's lifetime. Passing an Activity therefore keeps
 * that Activity reachable for as long as the model lives.
 */
package com.torvalia.shopmanager.pro.base.model;

import android.content.Context;

import com.torvalia.shopmanager.mvp.model.impl.MvpBaseModel;

/**
 * 数据层基类：持有发起请求所用的Context
 */
public class BaseModel extends MvpBaseModel {

    private Context mContext;

    public BaseModel(Context mContext) {
        this.mContext = mContext;
    }

    public Context getContext() {
        return mContext;
    }
}
