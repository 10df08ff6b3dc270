/*
 * A ResultView whose onResult receives the turnover as a Double.
 */
package com.torvalia.shopmanager.pro.balance.view;

import com.torvalia.shopmanager.pro.base.view.ResultView;

public interface TurnoverView extends ResultView<Double> {
}
