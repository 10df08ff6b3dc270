/*
 * Serializable bean for one line of an order: product id, name, unit price, per-item packaging
 * fee, quantity, unit and owning Business. No line total is stored, so any total has to be derived
 * from price, packaging fee and count. Setters store values unchecked.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;

/**
 * 订单中的商品条目
 */
public class Order_Goods implements Serializable {

    private static final long serialVersionUID = 5183624091875512336L;
    private int GoodsId;
    /**
     * 商品名称
     */
    private String GoodsName;
    /**
     * 单价
     */
    private double GoodsPrice;
    /**
     * 包装费（单份）
     */
    private double BaoZhuang;
    /**
     * 数量
     */
    private int GoodsCount;
    /**
     * 单位
     */
    private String Units;
    /**
     * 商品所属商家
     */
    private Business shop;

    public Order_Goods() {
        super();
    }

    public int getGoodsId() {
        return GoodsId;
    }

    public void setGoodsId(int goodsId) {
        GoodsId = goodsId;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }

    public double getGoodsPrice() {
        return GoodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        GoodsPrice = goodsPrice;
    }

    public double getBaoZhuang() {
        return BaoZhuang;
    }

    public void setBaoZhuang(double baoZhuang) {
        BaoZhuang = baoZhuang;
    }

    public int getGoodsCount() {
        return GoodsCount;
    }

    /**
     * The count is an int with no bound check, so 0 or a negative value is kept as given.
     */
    public void setGoodsCount(int goodsCount) {
        GoodsCount = goodsCount;
    }

    public String getUnits() {
        return Units;
    }

    public void setUnits(String units) {
        Units = units;
    }

    public Business getShop() {
        return shop;
    }

    /**
     * Each line holds its own Business reference, so lines of one order can point to different
     * shops.
     */
    public void setShop(Business shop) {
        this.shop = shop;
    }
}
