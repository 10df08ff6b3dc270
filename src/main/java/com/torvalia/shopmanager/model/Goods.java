/*
 * Serializable bean for one product in the shop's catalogue. Price and packaging fee are doubles,
 * and the online flag and sort number are int codes. The picture file name and the property
 * options stay raw strings that callers resolve or parse. Nothing here checks that IsOnline is 0
 * or 1 or that prices are non-negative.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;

/**
 * 商品信息类
 */
public class Goods implements Serializable {

    private static final long serialVersionUID = -1729406148539203871L;
    /**
     * Product identifier. It is 0 until set.
     */
    private int GoodsId;
    /**
     * 商品名称
     */
    private String Title;
    /**
     * 商品价格
     */
    private double GoodsMarkPrice;
    /**
     * 包装费
     */
    private double BZF;
    /**
     * 单位
     */
    private String Units;
    /**
     * 商品图片（文件名，位于/images/business/products/下）
     */
    private String GoodsMinPic;
    /**
     * 是否上架：1上架，0下架
     */
    private int IsOnline;
    /**
     * 排序号
     */
    private int Orderindex;
    /**
     * 商品属性，json：[[{"name":..,"price":..},..]]
     */
    private String Property;

    public Goods() {
        super();
    }

    public int getGoodsId() {
        return GoodsId;
    }

    public void setGoodsId(int goodsId) {
        GoodsId = goodsId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public double getGoodsMarkPrice() {
        return GoodsMarkPrice;
    }

    /**
     * Prices are doubles, so adding them can leave small binary rounding errors: 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    public void setGoodsMarkPrice(double goodsMarkPrice) {
        GoodsMarkPrice = goodsMarkPrice;
    }

    public double getBZF() {
        return BZF;
    }

    public void setBZF(double BZF) {
        this.BZF = BZF;
    }

    public String getUnits() {
        return Units;
    }

    public void setUnits(String units) {
        Units = units;
    }

    public String getGoodsMinPic() {
        return GoodsMinPic;
    }

    public void setGoodsMinPic(String goodsMinPic) {
        GoodsMinPic = goodsMinPic;
    }

    public int getIsOnline() {
        return IsOnline;
    }

    /**
     * Any int is accepted. A value other than 1 or 0 is stored unchanged.
     */
    public void setIsOnline(int isOnline) {
        IsOnline = isOnline;
    }

    public int getOrderindex() {
        return Orderindex;
    }

    public void setOrderindex(int orderindex) {
        Orderindex = orderindex;
    }

    public String getProperty() {
        return Property;
    }

    /**
     * The property string stays unparsed JSON. Nothing here checks that it matches the
     * nested-array shape described on the field.
     */
    public void setProperty(String property) {
        Property = property;
    }
}
