/*
 * Serializable record of one delivery worker: identity and contact fields, area id and name, work
 * and review status codes, a commission rate, a token and photo references. Every field has a
 * plain getter and setter that store or return the value with no validation, so the documented
 * status and work_status codes are not enforced here. Several similar-looking pairs are
 * independent fields: name and CL_Name, phone and CL_Tell, workPhoto and CL_WorkPhoto. Setting one
 * never updates its partner.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;

/**
 * 配送员信息类
 */
public class Pusher implements Serializable {
    /**
     * Fixed stream id keeps earlier serialized Pusher objects readable after compatible edits;
     * changing it makes them unreadable.
     */
    private static final long serialVersionUID = 8094859770599801949L;
    /**
     * Defaults to 0 until set; areaid is held as a String, unlike this int, and nothing here
     * converts between them.
     */
    private int id;
    /**
     * 配送员姓名
     */
    private String name;
    private String CL_Name;
    private String CL_Tell;
    /**
     * 所在区域ID
     */
    private String areaid;
    /**
     * 所在区域名称
     */
    private String area;
    private String trafic;
    /**
     * 身份证
     */
    private String idcard;
    /**
     * 员工手机号
     */
    private String phone;
    /**
     * 店长电话
     */
    private String pressing_phone;
    /**
     * 店长姓名
     */
    private String pressing;
    /**
     * 上班照片
     */
    private String workPhoto;
    /**
     * 信箱
     */
    private String email;
    /**
     * 工作状态 0 下班， 1 上班 空闲， 2 上班忙
     */
    private int work_status;
    /**
     * 令牌
     */
    private String token;
    /**
     * 状态
     * 0是待审核，
     * 1是审核通过，
     * 2是黑名单
     * -1是被拒绝(重新编辑后改为0)
     */
    private int status;
    /**
     * 该配送员配送金额抽成(真实抽成而不是自报抽成)
     */
    private double percent_pusher;
    /**
     * 配送员编号
     */
    private String CL_NumId;
    /**
     * 上班照片
     */
    private String CL_WorkPhoto;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCL_Name() {
        return CL_Name;
    }

    public void setCL_Name(String cL_Name) {
        CL_Name = cL_Name;
    }

    public String getCL_Tell() {
        return CL_Tell;
    }

    public void setCL_Tell(String cL_Tell) {
        CL_Tell = cL_Tell;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPressing() {
        return pressing;
    }

    public void setPressing(String pressing) {
        this.pressing = pressing;
    }

    public String getPressing_phone() {
        return pressing_phone;
    }

    public void setPressing_phone(String pressing_phone) {
        this.pressing_phone = pressing_phone;
    }

    public String getTrafic() {
        return trafic;
    }

    public void setTrafic(String trafic) {
        this.trafic = trafic;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getWork_status() {
        return work_status;
    }

    /**
     * Accepts any int, not only the 0, 1 and 2 codes listed on the field.
     */
    public void setWork_status(int work_status) {
        this.work_status = work_status;
    }

    public String getToken() {
        return token;
    }

    /**
     * The token is serialized along with the other fields, since none of them is transient.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getWorkPhoto() {
        return workPhoto;
    }

    public void setWorkPhoto(String workPhoto) {
        this.workPhoto = workPhoto;
    }

    /**
     * paotuiid is declared just below these accessors; Java resolves fields regardless of source
     * order, and the value stays 0 until set.
     */
    public int getPaotuiid() {
        return paotuiid;
    }

    public void setPaotuiid(int paotuiid) {
        this.paotuiid = paotuiid;
    }

    private int paotuiid;


    public int getStatus() {
        return status;
    }

    /**
     * Any int is stored; the reset from -1 to 0 after editing, described on the field, is not
     * performed here.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public double getPercent_pusher() {
        return percent_pusher;
    }

    /**
     * No range or scale check; the value is kept exactly as passed.
     */
    public void setPercent_pusher(double percent_pusher) {
        this.percent_pusher = percent_pusher;
    }

    public String getCL_NumId() {
        return CL_NumId;
    }

    public void setCL_NumId(String cL_NumId) {
        CL_NumId = cL_NumId;
    }

    public String getCL_WorkPhoto() {
        return CL_WorkPhoto;
    }

    /**
     * Independent of workPhoto despite the matching description; updating one leaves the other as
     * it was.
     */
    public void setCL_WorkPhoto(String cL_WorkPhoto) {
        CL_WorkPhoto = cL_WorkPhoto;
    }

}
