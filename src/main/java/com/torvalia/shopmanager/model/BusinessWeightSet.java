/*
 * Serializable record of one weight option: a label string, the extra charge for that weight, a
 * sort number and a business id. Fields are set and read through plain accessors with no checks.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;

/**
 * 商家设置的商品重量信息
 */
public class BusinessWeightSet implements Serializable {
    private static final long serialVersionUID = 8630785411638712403L;
    private int id;
    //重量字符串
    private String weight_str;
    //该重量的加钱
    private double coast;
    //排序号
    private int sort;
    
    private int businessid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWeight_str() {
        return weight_str;
    }

    public void setWeight_str(String weight_str) {
        this.weight_str = weight_str;
    }

    public double getCoast() {
        return coast;
    }

    public void setCoast(double coast) {
        this.coast = coast;
    }

    /**
     * sort is a plain int; this class applies no ordering, and ties or negative values are kept as
     * given.
     */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

	public int getBusinessid() {
		return businessid;
	}

	public void setBusinessid(int businessid) {
		this.businessid = businessid;
	}


    
}
