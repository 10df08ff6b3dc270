/*
 * Single no-argument, no-result hook invoked through call().
 */
package com.torvalia.shopmanager.interfaces;

public interface CallBack {
    void call();
}
