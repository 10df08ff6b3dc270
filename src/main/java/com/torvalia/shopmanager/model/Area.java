/*
 * Serializable bean pairing a numeric id with a display name. The id defaults to 0 and the name to
 * null until they are set.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;

/**
 * 商家所在区域
 */
public class Area implements Serializable {

    private static final long serialVersionUID = -2186392520581471650L;
    private int id;
    /**
     * 区域名称
     */
    private String name;

    public Area() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
