package com.torvalia.shopmanager.model.enumType;

/**
 * 网络类型
 */

public enum  NetworkType {
    /** WIFI网络*/
    WIFI,
    /** 2G/3G/4G网络*/
    GPRS,
    /** 没有网络*/
    NONE
}
