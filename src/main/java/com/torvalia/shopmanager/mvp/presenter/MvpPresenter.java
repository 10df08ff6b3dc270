package com.torvalia.shopmanager.mvp.presenter;

import com.torvalia.shopmanager.mvp.view.MvpView;

/**
 * presenter 抽象接口类
 */

public interface MvpPresenter<V extends MvpView> {

    /** 绑定View（Activity/Fragment） */
    void attachView(V mvpView);

    /** 释放View（Activity/Fragment） */
    void detachView();

}
