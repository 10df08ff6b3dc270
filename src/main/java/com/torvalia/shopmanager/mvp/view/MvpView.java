package com.torvalia.shopmanager.mvp.view;

/**
 * 视图接口类
 */

public interface MvpView {

}
