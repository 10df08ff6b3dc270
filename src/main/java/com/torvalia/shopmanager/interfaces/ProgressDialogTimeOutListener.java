/*
 * One-method callback whose boolean argument carries the timeout outcome.
 */
package com.torvalia.shopmanager.interfaces;

/**
 * 自定义加载框超时关闭接口
 */
public interface ProgressDialogTimeOutListener {
    void onTimeOut(boolean isTimeOut);
}
