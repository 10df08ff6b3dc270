/*
 * Serializable bean for one product category: an id, a title and a sort number. All three are
 * plain fields with unchecked getters and setters.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;

/**
 * 商品分类
 */
public class Product_Class implements Serializable {

    private static final long serialVersionUID = 7421843379405366852L;
    private int C_ID;
    /**
     * 分类名称
     */
    private String C_Title;
    /**
     * 排序号
     */
    private int C_OrderIndex;

    public Product_Class() {
        super();
    }

    public int getC_ID() {
        return C_ID;
    }

    public void setC_ID(int c_ID) {
        C_ID = c_ID;
    }

    public String getC_Title() {
        return C_Title;
    }

    public void setC_Title(String c_Title) {
        C_Title = c_Title;
    }

    /**
     * The index defaults to 0, so categories never given one share the same sort value.
     */
    public int getC_OrderIndex() {
        return C_OrderIndex;
    }

    public void setC_OrderIndex(int c_OrderIndex) {
        C_OrderIndex = c_OrderIndex;
    }
}
