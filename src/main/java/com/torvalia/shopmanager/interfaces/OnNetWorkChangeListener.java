/*
 * Callback that receives the new NetworkType when a network change is reported.
 */
package com.torvalia.shopmanager.interfaces;

import com.torvalia.shopmanager.model.enumType.NetworkType;

public interface OnNetWorkChangeListener {
    void onNetWorkChange(NetworkType type);
}
