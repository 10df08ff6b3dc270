/*
 * Callback type for shop requests: a ResultView of String, nothing added.
 */
package com.torvalia.shopmanager.pro.shop.view;

import com.torvalia.shopmanager.pro.base.view.ResultView;

public interface ShopView extends ResultView<String> {

}
