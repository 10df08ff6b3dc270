package com.torvalia.shopmanager.mvp.model;

/**
 * 数据接口
 */

public interface MvpModel {

}
