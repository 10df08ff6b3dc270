/*
 * A BaseModel subclass with only a context constructor and no requests of its own.
 */
package com.torvalia.shopmanager.pro.product.model;

import android.content.Context;

import com.torvalia.shopmanager.pro.base.model.BaseModel;

public class ProductAttr extends BaseModel {
    public ProductAttr(Context context) {
        super(context);
    }
}
