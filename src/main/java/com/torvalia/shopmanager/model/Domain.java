package com.torvalia.shopmanager.model;

import java.io.Serializable;

/**
 * 封装数据的对象标识
 */
public class Domain implements Serializable, Cloneable {

}
