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

/**
 * Builds the request that sets the store notice.
 */
public class StoreTipsModel extends BaseModel {
    public StoreTipsModel(Context mContext) {
        super(mContext);
    }


    /**
     * 描述:设置店铺提示
     * 请求url: /shopservice/setNotice
     * <p>
     * 参数:
     * token 用户身份标识
     * notice 店铺提示信息
     */
    public void sendStoreTips(String notice, HttpListener<String> httpListener) {
        // The value passed as notice is posted as the "notice" field. The token comes from
        // the current business user when this is called.
        String url = UrlUtil.getUrl("setNotice", "/shopservice/");
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("token", MyApplication.getInstence().getUser_business().getToken());
        request.add("notice", notice);
        LogUtil.e(">>>>>>>>>>>请求网络地址:" + url + ",参数:" + notice);
        CallServer.getRequestInstance().add(getContext(), 0, request, httpListener, true, true);
    }
}
