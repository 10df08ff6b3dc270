/*
 * Serializable bean carrying the errand pricing parameters: a base price covering a set distance,
 * a fee per extra kilometre, night and weather surcharges, and the shop's weight tiers. It only
 * stores values; no fee is calculated here. Every field is written and read through plain setters
 * and getters with no range checks.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;
import java.util.List;

/**
 * 跑腿计价信息
 */
public class PaotuiInfo implements Serializable {

    private static final long serialVersionUID = -6620417593524870194L;
    /**
     * 起步价
     */
    private double qibujia;
    /**
     * 起步价包含的公里数
     */
    private double MRGLS;
    /**
     * 超出部分每公里的跑腿费
     */
    private double LJPTF;
    /**
     * 夜间时段，json：{"start":"HH:mm","end":"HH:mm"}
     */
    private String midnight_time;
    /**
     * 夜间加价
     */
    private double midnight_cost;
    /**
     * 当前天气
     */
    private String tianqi;
    /**
     * 天气加价（天气不是正常时收取）
     */
    private double tianqifei;
    /**
     * 商家设置的重量等级
     */
    private List<BusinessWeightSet> businessWeightSets;

    public PaotuiInfo() {
        super();
    }

    public double getQibujia() {
        return qibujia;
    }

    public void setQibujia(double qibujia) {
        this.qibujia = qibujia;
    }

    public double getMRGLS() {
        return MRGLS;
    }

    public void setMRGLS(double MRGLS) {
        this.MRGLS = MRGLS;
    }

    public double getLJPTF() {
        return LJPTF;
    }

    public void setLJPTF(double LJPTF) {
        this.LJPTF = LJPTF;
    }

    public String getMidnight_time() {
        return midnight_time;
    }

    /**
     * The night window stays a raw JSON string and is neither parsed nor validated here. Whether a
     * window crossing midnight, such as 22:00 to 06:00, is treated correctly depends on the code
     * that reads it.
     */
    public void setMidnight_time(String midnight_time) {
        this.midnight_time = midnight_time;
    }

    public double getMidnight_cost() {
        return midnight_cost;
    }

    /**
     * Night and weather surcharges are separate doubles, so both can apply to the same errand.
     */
    public void setMidnight_cost(double midnight_cost) {
        this.midnight_cost = midnight_cost;
    }

    public String getTianqi() {
        return tianqi;
    }

    /**
     * The weather is free text. No comparison against a normal-weather value happens in this
     * class.
     */
    public void setTianqi(String tianqi) {
        this.tianqi = tianqi;
    }

    public double getTianqifei() {
        return tianqifei;
    }

    public void setTianqifei(double tianqifei) {
        this.tianqifei = tianqifei;
    }

    public List<BusinessWeightSet> getBusinessWeightSets() {
        return businessWeightSets;
    }

    /**
     * The weight-tier list is stored as passed, not copied, and is null until set.
     */
    public void setBusinessWeightSets(List<BusinessWeightSet> businessWeightSets) {
        this.businessWeightSets = businessWeightSets;
    }
}
