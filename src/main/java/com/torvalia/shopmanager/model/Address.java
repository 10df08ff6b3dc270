/*
 * Serializable bean for one order's delivery recipient and destination. Each field goes through a
 * plain getter and setter with no checks, so any field may be null. The location stays a raw JSON
 * string that callers parse themselves.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;

/**
 * 订单收货地址
 */
public class Address implements Serializable {

    /**
     * Fixed serialization version. Changing it makes instances that were serialized with the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 3907215468021953307L;
    /**
     * 收货人姓名
     */
    private String realName;
    /**
     * 收货人性别
     */
    private String sex;
    /**
     * 收货人电话
     */
    private String mobile;
    /**
     * 详细地址
     */
    private String address;
    /**
     * 地址经纬度，json：{"longitude":..,"latitude":..}
     */
    private String sGPRS;

    public Address() {
        super();
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getsGPRS() {
        return sGPRS;
    }

    /**
     * The location string is stored exactly as given. It is not checked against the longitude and
     * latitude shape described above.
     */
    public void setsGPRS(String sGPRS) {
        this.sGPRS = sGPRS;
    }
}
