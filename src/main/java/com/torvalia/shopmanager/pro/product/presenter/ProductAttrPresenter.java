/*
 * Presenter that passes its Context to BasePresenter and offers addProductAttr, which takes no
 * input and sends no callbacks.
 */
package com.torvalia.shopmanager.pro.product.presenter;

import android.content.Context;

import com.torvalia.shopmanager.pro.base.presenter.BasePresenter;

/**
 * 类描述：商品属性Presenter
 */
public class ProductAttrPresenter extends BasePresenter {

    public ProductAttrPresenter(Context mContext) {
        super(mContext);
    }

    public void addProductAttr() {

    }

}
