/*
 * A generic callback set that a presenter drives for one request, typed by the result M.
 */
package com.torvalia.shopmanager.pro.base.view;

import com.torvalia.shopmanager.mvp.view.MvpView;

public interface ResultView<M> extends MvpView {
    void sendBefore();

    void onSuccess();

    void onResult(M m);

    void onError(String message);
}
