/*
 * Empty, stateless implementation of the method-less MvpModel interface.
 */
package com.torvalia.shopmanager.mvp.model.impl;

import com.torvalia.shopmanager.mvp.model.MvpModel;

public class MvpBaseModel implements MvpModel {

    public MvpBaseModel() {

    }

}
