/*
 * Adapter contract to replace, append or clear list data and refresh the UI, with an optional
 * CallBack.
 */
package com.torvalia.shopmanager.interfaces;

import java.util.List;

public interface AdapterInterface<T> {
    void setDataAndUpdateUI(List<T> data);

    void setDataAndUpdateUI(List<T> data, CallBack callBack);

    void addDataAndUpdateUI(List<T> data);

    void clearDataAndUpdateUI();

    void updateUI();
}
