/*
 * Serializable bean for one order as the shop side sees it; PushReceiver, for example, builds it
 * from push JSON with fastjson. It bundles status and payment codes, money amounts, an optional
 * errand start point, timestamps, the delivery Address and the Order_Goods lines. The codes are
 * plain ints whose meanings are noted on each field, and the amounts are stored independently.
 * Nothing here enforces the code ranges or keeps PayMoney consistent with freight, packaging fee,
 * coupon and goods.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 订单信息类
 */
public class Order implements Serializable {

    private static final long serialVersionUID = -3094826757316294118L;
    /**
     * Numeric order id. The orderSuccess and orderFail pushes carry such an id as an Integer in
     * their event data.
     */
    private int id;
    /**
     * 订单编号
     */
    private String OrderNumber;
    /**
     * 服务类型：2购物，3跑腿，5代购
     */
    private int FwType;
    /**
     * 付款方式：0货到付款，1支付宝，2微信，3余额
     */
    private int FKzt;
    /**
     * 配送状态：0、1进行中（1已派送），2失败，3完成，4取消审核中
     */
    private int status_express;
    /**
     * 用户状态：0正常，2申请退款，3、5已取消，-1待审核
     */
    private int status_user;
    /**
     * 实付金额
     */
    private double PayMoney;
    /**
     * 运费（跑腿费）
     */
    private double GoodsYf;
    /**
     * 优惠券抵扣金额
     */
    private double Ticket_Coast;
    /**
     * 包装费
     */
    private double BaoZhuang;
    /**
     * 配送距离（公里）
     */
    private double destence;
    /**
     * 订单备注
     */
    private String Ordercontent;
    /**
     * 退款原因
     */
    private String refund_tags;
    /**
     * 附加信息，json：status_business为已处理该订单的商家ID（逗号分隔）
     */
    private String attache;
    /**
     * 配送员ID，0为未分配
     */
    private int PSYID;
    /**
     * 是否为刚推送来的订单（列表中以动画显示）
     */
    private boolean poushOrder;
    /**
     * 跑腿起点地址
     */
    private String StartAddress;
    /**
     * 跑腿起点经纬度，json：{"longitude":..,"latitude":..}
     */
    private String StartLocation;
    /**
     * 下单时间
     */
    private Date createTime;
    /**
     * 完成时间
     */
    private Date successtime;
    /**
     * 收货地址
     */
    private Address address;
    /**
     * 订单商品
     */
    private List<Order_Goods> ordergoods;

    /**
     * The public no-argument constructor lets fastjson create the object before filling its fields
     * through the setters.
     */
    public Order() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public int getFwType() {
        return FwType;
    }

    public void setFwType(int fwType) {
        FwType = fwType;
    }

    public int getFKzt() {
        return FKzt;
    }

    public void setFKzt(int FKzt) {
        this.FKzt = FKzt;
    }

    public int getStatus_express() {
        return status_express;
    }

    public void setStatus_express(int status_express) {
        this.status_express = status_express;
    }

    public int getStatus_user() {
        return status_user;
    }

    public void setStatus_user(int status_user) {
        this.status_user = status_user;
    }

    public double getPayMoney() {
        return PayMoney;
    }

    /**
     * The paid amount is stored as given and never recomputed from the goods lines, freight,
     * packaging fee or coupon.
     */
    public void setPayMoney(double payMoney) {
        PayMoney = payMoney;
    }

    public double getGoodsYf() {
        return GoodsYf;
    }

    public void setGoodsYf(double goodsYf) {
        GoodsYf = goodsYf;
    }

    public double getTicket_Coast() {
        return Ticket_Coast;
    }

    public void setTicket_Coast(double ticket_Coast) {
        Ticket_Coast = ticket_Coast;
    }

    public double getBaoZhuang() {
        return BaoZhuang;
    }

    public void setBaoZhuang(double baoZhuang) {
        BaoZhuang = baoZhuang;
    }

    public double getDestence() {
        return destence;
    }

    public void setDestence(double destence) {
        this.destence = destence;
    }

    public String getOrdercontent() {
        return Ordercontent;
    }

    public void setOrdercontent(String ordercontent) {
        Ordercontent = ordercontent;
    }

    public String getRefund_tags() {
        return refund_tags;
    }

    public void setRefund_tags(String refund_tags) {
        this.refund_tags = refund_tags;
    }

    public String getAttache() {
        return attache;
    }

    /**
     * The attache field is kept as a raw JSON string. Callers have to parse status_business out of
     * it, and it may be null when absent.
     */
    public void setAttache(String attache) {
        this.attache = attache;
    }

    public int getPSYID() {
        return PSYID;
    }

    /**
     * Any int is accepted. A value of 0 means no courier, per the field note.
     */
    public void setPSYID(int PSYID) {
        this.PSYID = PSYID;
    }

    public boolean isPoushOrder() {
        return poushOrder;
    }

    public void setPoushOrder(boolean poushOrder) {
        this.poushOrder = poushOrder;
    }

    public String getStartAddress() {
        return StartAddress;
    }

    public void setStartAddress(String startAddress) {
        StartAddress = startAddress;
    }

    public String getStartLocation() {
        return StartLocation;
    }

    /**
     * The start point uses the same raw longitude/latitude JSON form as Address's location and is
     * not parsed here.
     */
    public void setStartLocation(String startLocation) {
        StartLocation = startLocation;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Both Date setters store the caller's object itself, so later changes to that Date show
     * through this order.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getSuccesstime() {
        return successtime;
    }

    public void setSuccesstime(Date successtime) {
        this.successtime = successtime;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Stores the reference directly, so the Address is shared with whoever passed it.
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    public List<Order_Goods> getOrdergoods() {
        return ordergoods;
    }

    /**
     * The list is stored as passed, not copied, so later changes to it show through getOrdergoods.
     * It stays null until set.
     */
    public void setOrdergoods(List<Order_Goods> ordergoods) {
        this.ordergoods = ordergoods;
    }
}
