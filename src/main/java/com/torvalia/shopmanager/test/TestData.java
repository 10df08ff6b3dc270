/*
 * Builds one fixed Order in memory, filled with eight goods lines, a customer note, payment status
 * 1, a delivery address and the call time as its creation time.
 */
package com.torvalia.shopmanager.test;

import com.torvalia.shopmanager.model.Address;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.Order_Goods;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestData {

    /**
     * Each call builds new objects, so a caller may change the returned order without affecting
     * later calls.
     */
    public static Order getOrder(){
        Order order = new Order();
        order.setStatus_express(0);
        order.setBaoZhuang(10.00);
        List<Order_Goods> goodses = new ArrayList<>();
        Order_Goods orderGoods = new Order_Goods();
        orderGoods.setGoodsPrice(45.00);
        orderGoods.setBaoZhuang(4.00);
        orderGoods.setGoodsName("大骨面");
        orderGoods.setGoodsCount(2);
        orderGoods.setUnits("份");

        Order_Goods orderGoods1 = new Order_Goods();
        orderGoods1.setGoodsPrice(23.00);
        orderGoods1.setBaoZhuang(1.00);
        orderGoods1.setGoodsName("牛肉面");
        orderGoods1.setGoodsCount(3);
        orderGoods1.setUnits("份");

        Order_Goods orderGoods2 = new Order_Goods();
        orderGoods2.setGoodsPrice(23.00);
        orderGoods2.setBaoZhuang(3.00);
        orderGoods2.setGoodsName("清汤面");
        orderGoods2.setGoodsCount(5);
        orderGoods2.setUnits("份");

        // i runs from 1 to 4, giving four combo lines priced 15.00 plus 3.00 packaging, count 5
        // each; they are added first, ahead of the single lines below.
        for(int i=1;i<5;i++){
            Order_Goods comboGoods = new Order_Goods();
            comboGoods.setGoodsPrice(15.00);
            comboGoods.setBaoZhuang(3.00);
            comboGoods.setGoodsName("水饺"+i+"套餐");
            comboGoods.setGoodsCount(5);
            comboGoods.setUnits("份");
            goodses.add(comboGoods);
        }

        Order_Goods orderGoods3 = new Order_Goods();
        orderGoods3.setGoodsPrice(13.00);
        orderGoods3.setBaoZhuang(5.00);
        orderGoods3.setGoodsName("水饺");
        orderGoods3.setGoodsCount(3);
        orderGoods3.setUnits("份");

        goodses.add(orderGoods1);
        goodses.add(orderGoods2);
        goodses.add(orderGoods3);

        // The list order is therefore the four combos, then orderGoods1, orderGoods2, orderGoods3,
        // and orderGoods last, eight lines in all.
        goodses.add(orderGoods);
        order.setOrderNumber("072915384333721");
        order.setOrdergoods(goodses);
        order.setOrdercontent("我要大份，速度快点，");
        // PrintUtil.print prints the label it picks for status 1 instead of its default payment
        // label; only 1, 2 and 3 change that default.
        order.setFKzt(1);
        Address address = new Address();
        address.setAddress("测试大厦");
        address.setMobile("13800000000");
        address.setRealName("张三");
        address.setSex("男");
        order.setAddress(address);
        // A fresh Date, so the printed order time differs from call to call.
        order.setCreateTime(new Date());

        return order;
    }
}
