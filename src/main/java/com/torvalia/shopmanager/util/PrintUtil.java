/*
 * Sends requests to a remote printing service through a MyHttp instance: a printer status query
 * and an order print, both posting the printer's sn and key to the base URL plus a fixed path and
 * handing the reply to the caller's callback. print first turns an Order into one receipt string
 * using tags such as <BR> for line breaks, filling the header from the application's current
 * business user, then one line per goods item, a total, the payment label and the delivery
 * details.
 */
package com.torvalia.shopmanager.util;

import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.Order_Goods;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class PrintUtil {
    /**
     * The system property shopmanager.printer, when set, replaces the default base URL for both
     * requests.
     */
    private static final String IP=System.getProperty("shopmanager.printer", "http://dzp.feieyun.com");
    private static final String HOSTNAME="/FeieServer";
    private MyHttp htttp;
    private SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public PrintUtil(MyHttp htttp) {
        this.htttp = htttp;
    }

    public void queryPrinterStatus(String sn, String strkey, MyHttp.MyHttpCallBack mycallback){
        Map<String,String> params = new HashMap<String,String>();
        params.put("sn", sn);
        params.put("key", strkey);
        htttp.Http_post(IP + HOSTNAME + "/queryPrinterStatusAction", params,
                mycallback);
    }


    public void print(String sn, String strkey, Order order, MyHttp.MyHttpCallBack mycallback){
        String receipt = "<CB>"+ MyApplication.getInstence().getUser_business().getMD_Title()+"</CB><BR>";
        receipt+="<L>地址："+ MyApplication.getInstence().getUser_business().getMD_Address() + "</L><BR><BR>";
        receipt += "名称　　　　　   数量 金额￥<BR>";
        receipt += "--------------------------------<BR>";
        double shuzhi = 0;
        for (Order_Goods ordergoods : order.getOrdergoods()) {
            // Each line's unit price includes its packaging fee: 45.00 + 4.00 = 49.00, and with
            // count 2 the line shows 98.0.
            double r = ordergoods.getGoodsPrice()+ordergoods.getBaoZhuang();
            r = new BigDecimal(r).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            String kongge = "";
            // Pads the name with spaces up to 15 characters; a 3-character name gets 12 spaces and
            // names of 15 or more characters get none.
            for (int i = 0; i < 15 - ordergoods.getGoodsName().length()
                    && ordergoods.getGoodsName().length() < 15; i++) {
                kongge += " ";
            }

            // The result is a double, so amounts print as 98.0 rather than 98.00.
            r = BigDecimal.valueOf(r * ordergoods.getGoodsCount()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();

            receipt += ordergoods.getGoodsName()
                    + kongge
                    + ordergoods.getGoodsCount()
                    + ordergoods.getUnits() + "  " + r + "<BR>";
            // The total adds the double line amounts and is rounded to 2 decimals when printed.
            shuzhi += r;
        }

        receipt += "备注：" + order.getOrdercontent() + "<BR>";

        receipt += "--------------------------------<BR>";
        receipt += "合计：" + BigDecimal.valueOf(shuzhi).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元<BR>";
        // Any FKzt other than 1, 2 or 3, including 0, keeps this default label.
        String zt = "货到付款";
        if (order.getFKzt() == 1) {
            zt = "支付宝付款";
        } else if (order.getFKzt() == 2) {
            zt = "微信付款";
        } else if (order.getFKzt() == 3) {
            zt = "余额付款";
        }
        receipt += "付款方式：" + zt + "<BR>";
        // The order's address and create time must be set, or these lines throw a
        // NullPointerException.
        receipt += "送货地点：" + order.getAddress().getAddress() + "<BR>";
        receipt += "联系电话：" + order.getAddress().getMobile() + "<BR>";
        receipt += "订餐时间：" + dateFormater.format(order.getCreateTime()) + "<BR>";
        receipt += "<QR>http://a.app.qq.com/o/simple.jsp?pkgname=com.example.shop</QR>";//把二维码字符串用标签套上即可生成二维码
        Map<String,String> params = new HashMap<String,String>();
        params.put("sn", sn);
        params.put("key", strkey);
        try{

            // If encoding fails, printContent is left out of the params but the request is still
            // sent.
            params.put("printContent", new String( receipt.toString().getBytes("UTF-8")));
        }catch(Exception e){
            e.printStackTrace();
        }
        params.put("times", "1");//打印联数
        htttp.Http_post(IP + HOSTNAME + "/printOrderAction", params,
                mycallback);
    }

}
