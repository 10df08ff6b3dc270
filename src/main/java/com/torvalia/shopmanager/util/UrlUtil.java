package com.torvalia.shopmanager.util;

/**
 * 所有的链接地址都通过这里获取
 */

public class UrlUtil {

    private UrlUtil() {

    }

    /**
     * <dl>
     *     <dt></>主机域名<dt>
     */
    private static final String host = System.getProperty("shopmanager.server", "http://203.0.113.10:8012/paotui");

    /**
     * <dl>
     *     <dt></>商户服务接口（路径）<dt>
     *      <dd>/shopservice/</>
     */
    public static final String Service_Shop = "/shopservice/";

    /**
     * <dl>
     *     <dt></>跑腿服务接口（路径）<dt>
     *      <dd>/pusherservice/</>
     */
    public static final String Service_Pusher = "/pusherservice/";

    /**
     * 用户协议
     */
    public static String getAgreementUrl() {
        return host + "/html/agreement.html";
    }

    /**
     * <dl>
     *     <dt></>拼接Url<dt>
     *     <dd>拼接在{@link #host}的后面</>
     * @param url
     */
    public static String getUrl(String url) {
        return host + url;
    }


    /**
     * <dl>
     *     <dt></>拼接Url<dt>
     *     <dd>拼接在{@link #host}和service的后面</>
     * @param url
     */
    public static String getUrl(String url, String service) {
        return host + service + url;
    }

    /**
     * <dl>
     *     <dt></>上传商户头像地址<dt>
     *      <dd>/images/business/logo/</>
     */
    public static final String Business_Logo = "/images/business/logo/";

    /**
     * <dl>
     *     <dt></>上传商品图片地址<dt>
     *      <dd>/images/business/products/</>
     */
    public static final String Business_product = "/images/business/products/";

    /**
     * <dl>
     *     <dt></>跑腿员图片地址<dt>
     *      <dd>/images/pusher/</>
     */
    public static final String Image_pusher = "/images/pusher/";

    /**
     * <dl>
     *     <dt></>跑腿员图片地址<dt>
     *      <dd>/images/pusher/</>
     */
    public static final String Business_pusher = "/images/pusher/";

    /**
     * <dl>
     *     <dt></>商户使用说明界面地址<dt>
     *      <dd>/shopservice/about.html</>
     */
    public static final String Business_about = "/shopservice/about.html";

    /**
     * <dl>
     *     <dt></>商户端登录<dt>
     *      <dd>login</>
     */
    public static final String loginUrl = "login";

    /**
     * <dl>
     *     <dt></>商户端注销<dt>
     *      <dd>logout</>
     */
    public static final String logoutUrl = "logout";

    /**
     * <dl>
     *     <dt></>获取商户信息<dt>
     *      <dd>getInfo</>
     */
    public static final String getInfoUrl = "getInfo";

    /**
     * <dl>
     *     <dt></>设置营业状态<dt>
     *      <dd>setStatus</>
     */
    public static final String statusUrl = "setStatus";

    /**
     * <dl>
     *     <dt></>重置密码<dt>
     *      <dd>ResetPwd</>
     */
    public static final String resetPwdUrl = "ResetPwd";

    /**
     * <dl>
     *     <dt></>查询历史订单<dt>
     *      <dd>getOrderOfHistory</>
     */
    public static final String getOrderOfHistoryUrl = "getOrderOfHistory";

    /**
     * <dl>
     *     <dt></>查询日统计订单<dt>
     *      <dd>getOrderOfToday</>
     */
    public static final String getOrderOfTodayUrl = "getOrderOfToday";

    /**
     * <dl>
     *     <dt></>查询月统计订单<dt>
     *      <dd>getOrderOfMonth</>
     */
    public static final String getOrderOfMonthUrl = "getOrderOfMonth";

    /**
     * <dl>
     *     <dt></>查询完集信息<dt>
     *      <dd>getpaotui</>
     */
    public static final String getpaotuiUrl = "getpaotui";

    /**
     * <dl>
     *     <dt></>查询失败订单<dt>
     *      <dd>getOrder_Fail</>
     */
    public static final String getOrderFailUrl = "getOrder_Fail";

    /**
     * <dl>
     *     <dt></>查询待接单订单<dt>
     *      <dd>getOrder_new</>
     */
    public static final String getOrderNewUrl = "getOrder_new";

    /**
     * <dl>
     *     <dt></>查询完成单订单<dt>
     *      <dd>getOrder_Success</>
     */
    public static final String getOrderSuccessUrl = "getOrder_Success";

    /**
     * <dl>
     *     <dt></>待接单接单<dt>
     *      <dd>DownOrder</>
     */
    public static final String downOrderUrl = "DownOrder";

    /**
     * <dl>
     *     <dt></>修改编辑商品信息(不带图)<dt>
     *      <dd>edit_good_nopic</>
     */
    public static final String editGoodNopicUrl = "edit_good_nopic";


    /**
     * <dl>
     *     <dt></>修改编辑商品信息（带图）<dt>
     *      <dd>edit_good</>
     */
    public static final String editGoodUrl = "edit_good";

    /**
     * <dl>
     *     <dt></>上传Logo<dt>
     *      <dd>upload_logo</>
     */
    public static final String uploadLogoUrl = "upload_logo";

    /**
     * <dl>
     *     <dt></>退单<dt>
     *      <dd>RefundOrder</>
     */
    public static final String refundOrderUrl = "RefundOrder";

    /**
     * <dl>
     *     <dt></>查询当前商户收益<dt>
     *      <dd>getTurnover</>
     */
    public static final String getTurnoverUrl = "getTurnover";

    /**
     * <dl>
     *     <dt></>查询完成订单统计<dt>
     *      <dd>getOrder_Success_Statistics</>
     */
    public static final String getOrderStatisticsUrl = "getOrder_Success_Statistics";

    /**
     * <dl>
     *     <dt></>注册-获取额外信息-设置地址<dt>
     *      <dd>setaddress</>
     */
    public static final String addressUrl = "setaddress";

    /**
     * <dl>
     *     <dt></>注册-获取额外信息-设置电话<dt>
     *      <dd>setPhone</>
     */
    public static final String phoneUrl = "setPhone";

    /**
     * <dl>
     *     <dt></>忘记密码-获取验证码<dt>
     *      <dd>sendCode_forget</>
     */
    public static final String sendCodeForgetUrl = "sendCode_forget";

    /**
     * <dl>
     *     <dt></>忘记密码-设置密码<dt>
     *      <dd>setPWD_forget</>
     */
    public static final String setPWDForgetUrl = "setPWD_forget";

    /**
     * <dl>
     *     <dt></>设置公告<dt>
     *      <dd>setNotice</>
     */
    public static final String setNoticeUrl = "setNotice";

    /**
     * <dl>
     *     <dt></>设置满减<dt>
     *      <dd>setFull_Minus</>
     */
    public static final String setFullMinusUrl = "setFull_Minus";

    /**
     * <dl>
     *     <dt></>查询所有商品种类<dt>
     *      <dd>getProductClassByShop</>
     */
    public static final String getProductClassByShopUrl = "getProductClassByShop";

    /**
     * <dl>
     *     <dt></>添加商品种类<dt>
     *      <dd>addProductClass</>
     */
    public static final String addProductClassUrl = "addProductClass";

    /**
     * <dl>
     *     <dt></>修改商品分类名<dt>
     *      <dd>modifyClassName</>
     */
    public static final String modifyClassNameUrl = "modifyClassName";

    /**
     * <dl>
     *     <dt></>上传商品<dt>
     *      <dd>upload_good</>
     */
    public static final String uploaGoodUrl = "upload_good";

    /**
     * <dl>
     *     <dt></>查询跑腿最新位置<dt>
     *      <dd>getPusherInfo</>
     */
    public static final String getPusherInfoUrl = "getPusherInfo";

    /**
     * <dl>
     *     <dt></>查询评论数和评分<dt>
     *      <dd>getCommentCount</>
     */
    public static final String commentCountUrl = "getCommentCount";

}
