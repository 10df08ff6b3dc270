/*
 * A ResultView whose onResult receives the server's message text.
 */
package com.torvalia.shopmanager.pro.logo.view;

import com.torvalia.shopmanager.pro.base.view.ResultView;

public interface LogoView extends ResultView<String> {
}
