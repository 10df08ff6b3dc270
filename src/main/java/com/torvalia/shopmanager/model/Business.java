/*
 * Serializable data holder for one merchant record: identity, address and images, a type code,
 * four java.sql.Time values for business hours, contact details, bank details, balances, an Area
 * object, a token and a user id. Every field is reached through a plain getter/setter pair that
 * stores or returns the value with no validation or copying. An object is built with the
 * no-argument constructor and then filled by setters in any order. No field is derived from
 * another: the int MD_ID and userid, and the String MD_Area beside the Area object, are never kept
 * in step by this class.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;
import java.sql.Time;

/**
 * 商户信息类
 */
public class Business implements Serializable {

    /**
     * Fixed stream version id: instances serialized earlier still deserialize after compatible
     * field changes, while changing this number makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 6854757349136141997L;
    /**
     * Defaults to 0 until setMD_ID is called, so an unset id reads the same as an explicit 0.
     */
    private int MD_ID;
    private String MD_Title;
    /**
     * 商户详细地址
     */
    private String MD_Address;
    /**
     * 商户头像
     */
    private String MD_Images;
    /**
     * 商户类型
     */
    private int MD_Type;
    /**
     * 营业时间段：上午开始
     */
    private Time MD_YYSJ_start_am;
    /**
     * 营业时间段：上午结束
     */
    private Time MD_YYSJ_end_am;
    /**
     * 营业时间段：下午开始
     */
    private Time MD_YYSJ_start_pm;
    /**
     * 营业时间段：下午结束
     */
    private Time MD_YYSJ_end_pm;
    /**
     * 联系方式：电话号码
     */
    private String MD_Phone;

    /**
     * 传推：类别
     */
    private String MD_CTLB;

    /**
     * 传推：状态
     */
    private String MD_CTXZ;
    /**
     * 传推：金额
     */
    private int MD_CTXJ;
    /**
     * 商家热线
     */
    private String hotline;
    /**
     * 商家所在区域分类
     */
    private String MD_Area;
    /**
     * The explicit 0.00 matches the default for double; a deserialized instance takes this field
     * from the stream, not from this initializer.
     */
    private double MD_KeTiXian = 0.00;

    /**
     * 商家地图经纬度
     */
    private String MD_Maps;
    /**
     * 操作管理用户名称
     */
    private String MD_LoName;

    /**
     * 银行名称
     */
    private String MD_Bank;
    /**
     * 银行账号
     */
    private String MD_BankNumber;
    /**
     * 开户名
     */
    private String MD_BankName;
    /**
     * 操作管理用户密码
     */
    private String MD_LoPawss;
    /**
     * 是否推送状态：0关闭，1开启
     */
    private int MD_ISTJ = 1;

    /**
     * 商家标牌编号
     */
    private String MD_GPRS;
    /**
     * 商家优惠
     */
    private String Full_Minus;
    /**
     * Starts null; setTips stores whatever reference it is given, null included.
     */
    private String tips;
    /**
     * 商家余额
     */
    private double MD_BankTell = 0.00;
    /**
     * 商家所在区域分类
     */
    private Area area;

    /**
     * Held exactly as given and null until setToken runs; it is serialized with the rest of the
     * object because it is not transient.
     */
    private String token;
    /**
     * 用户ID
     */
    private int userid;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * The only constructor; all state starts from field defaults and initializers and is then
     * filled in through setters.
     */
    public Business() {
        super();
    }

    public String getFull_Minus() {
        return Full_Minus;
    }

    public void setFull_Minus(String full_Minus) {
        Full_Minus = full_Minus;
    }

    /**
     * userid and MD_ID are independent ints; neither setter updates the other.
     */
    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUserid() {
        return userid;
    }

    public int getMD_ID() {
        return MD_ID;
    }

    public void setMD_ID(int mD_ID) {
        MD_ID = mD_ID;
    }

    public String getMD_Title() {
        return MD_Title;
    }

    public void setMD_Title(String mD_Title) {
        MD_Title = mD_Title;
    }

    public String getMD_Address() {
        return MD_Address;
    }

    public void setMD_Address(String mD_Address) {
        MD_Address = mD_Address;
    }

    public String getMD_Images() {
        return MD_Images;
    }

    public void setMD_Images(String mD_Images) {
        MD_Images = mD_Images;
    }

    public int getMD_Type() {
        return MD_Type;
    }

    public void setMD_Type(int mD_Type) {
        MD_Type = mD_Type;
    }

    public String getMD_CTLB() {
        return MD_CTLB;
    }

    public void setMD_CTLB(String mD_CTLB) {
        MD_CTLB = mD_CTLB;
    }

    public String getMD_CTXZ() {
        return MD_CTXZ;
    }

    public void setMD_CTXZ(String mD_CTXZ) {
        MD_CTXZ = mD_CTXZ;
    }

    public String getMD_Area() {
        return MD_Area;
    }

    public void setMD_Area(String mD_Area) {
        MD_Area = mD_Area;
    }

    public String getMD_Maps() {
        return MD_Maps;
    }

    public void setMD_Maps(String mD_Maps) {
        MD_Maps = mD_Maps;
    }

    public int getMD_CTXJ() {
        return MD_CTXJ;
    }

    /**
     * The amount is an int, so only whole units are stored and fractional amounts cannot be held.
     */
    public void setMD_CTXJ(int mD_CTXJ) {
        MD_CTXJ = mD_CTXJ;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public String getMD_LoName() {
        return MD_LoName;
    }

    public void setMD_LoName(String mD_LoName) {
        MD_LoName = mD_LoName;
    }

    public String getMD_LoPawss() {
        return MD_LoPawss;
    }

    public void setMD_LoPawss(String mD_LoPawss) {
        MD_LoPawss = mD_LoPawss;
    }

    /**
     * New instances return 1 here because of the field initializer; a deserialized instance
     * returns whatever value was stored.
     */
    public int getMD_ISTJ() {
        return MD_ISTJ;
    }

    /**
     * Accepts any int; nothing here restricts it to the 0 or 1 listed on the field.
     */
    public void setMD_ISTJ(int mD_ISTJ) {
        MD_ISTJ = mD_ISTJ;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMD_GPRS() {
        return MD_GPRS;
    }

    public void setMD_GPRS(String mD_GPRS) {
        MD_GPRS = mD_GPRS;
    }

    public double getMD_BankTell() {
        return MD_BankTell;
    }

    /**
     * Replaces the balance outright, with no arithmetic or range check, so negative values are
     * stored as given.
     */
    public void setMD_BankTell(double mD_BankTell) {
        MD_BankTell = mD_BankTell;
    }

    public double getMD_KeTiXian() {
        return MD_KeTiXian;
    }

    public void setMD_KeTiXian(double mD_KeTiXian) {
        MD_KeTiXian = mD_KeTiXian;
    }

    public String getMD_Bank() {
        return MD_Bank;
    }

    public void setMD_Bank(String mD_Bank) {
        MD_Bank = mD_Bank;
    }

    public String getMD_BankNumber() {
        return MD_BankNumber;
    }

    public void setMD_BankNumber(String mD_BankNumber) {
        MD_BankNumber = mD_BankNumber;
    }

    public String getMD_BankName() {
        return MD_BankName;
    }

    public void setMD_BankName(String mD_BankName) {
        MD_BankName = mD_BankName;
    }

    /**
     * Returns the stored java.sql.Time itself, so calling setTime on the result also changes this
     * object's start time.
     */
    public Time getMD_YYSJ_start_am() {
        return MD_YYSJ_start_am;
    }

    /**
     * Keeps the caller's Time reference, so later changes to that object show up here.
     */
    public void setMD_YYSJ_start_am(Time mD_YYSJ_start_am) {
        MD_YYSJ_start_am = mD_YYSJ_start_am;
    }

    public Time getMD_YYSJ_end_am() {
        return MD_YYSJ_end_am;
    }

    public void setMD_YYSJ_end_am(Time mD_YYSJ_end_am) {
        MD_YYSJ_end_am = mD_YYSJ_end_am;
    }

    public Time getMD_YYSJ_start_pm() {
        return MD_YYSJ_start_pm;
    }

    public void setMD_YYSJ_start_pm(Time mD_YYSJ_start_pm) {
        MD_YYSJ_start_pm = mD_YYSJ_start_pm;
    }

    public Time getMD_YYSJ_end_pm() {
        return MD_YYSJ_end_pm;
    }

    public void setMD_YYSJ_end_pm(Time mD_YYSJ_end_pm) {
        MD_YYSJ_end_pm = mD_YYSJ_end_pm;
    }

    public String getMD_Phone() {
        return MD_Phone;
    }

    /**
     * MD_Phone and hotline are separate fields; changing one leaves the other as it was.
     */
    public void setMD_Phone(String mD_Phone) {
        MD_Phone = mD_Phone;
    }

    /**
     * Returns the Area object, which is separate from the String MD_Area; setting one leaves the
     * other unchanged.
     */
    public Area getArea() {
        return area;
    }

    /**
     * Serializing this Business succeeds only if the Area passed here is null or is itself
     * serializable.
     */
    public void setArea(Area area) {
        this.area = area;
    }

}
