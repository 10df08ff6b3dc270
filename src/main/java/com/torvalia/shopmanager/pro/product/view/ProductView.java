/*
 * Callback type for product requests: a ResultView of String, nothing added.
 */
package com.torvalia.shopmanager.pro.product.view;

import com.torvalia.shopmanager.pro.base.view.ResultView;

public interface ProductView extends ResultView<String> {

}
