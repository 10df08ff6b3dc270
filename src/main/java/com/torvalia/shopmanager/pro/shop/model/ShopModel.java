/*
 * Posts the store's full-minus settings to the shop service: one POST with the current business
 * user's token and the caller's JSON string, queued on the shared CallServer with the caller's
 * listener.
 */
package com.torvalia.shopmanager.pro.shop.model;

import android.content.Context;

import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.pro.base.model.BaseModel;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.util.nohttp.CallServer;
import com.torvalia.shopmanager.util.nohttp.HttpListener;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;

public class ShopModel extends BaseModel {
    public ShopModel(Context mContext) {
        super(mContext);
    }


    /**
     * fullMinusJson is posted unchanged as the "full_minus" field. The token is read from the current
     * business user each time this is called.
     */
    public void sendFullMinus(String fullMinusJson, HttpListener<String> httpListener) {
        // UrlUtil builds the address from the method name setFull_Minus and the /shopservice/
        // path.
        String url = UrlUtil.getUrl("setFull_Minus", "/shopservice/");
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("token", MyApplication.getInstence().getUser_business().getToken());
        request.add("full_minus", fullMinusJson);
        LogUtil.e(">>>>>>>>>>>请求网络地址:" + url + ",参数:" + fullMinusJson);
        // Queued with what 0, so the listener's callbacks receive 0 as their what argument; the
        // reply reaches the caller only through httpListener.
        CallServer.getRequestInstance().add(getContext(), 0, request, httpListener, true, true);
    }
}
