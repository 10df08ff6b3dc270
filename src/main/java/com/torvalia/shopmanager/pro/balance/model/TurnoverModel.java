/*
 * Sends a POST to the getTurnover shop-service endpoint and queues it through CallServer, which
 * reports the reply to the caller's listener. The only request parameter is the token taken from
 * the caller's map. The rest of the map is used only for logging.
 */
package com.torvalia.shopmanager.pro.balance.model;

import android.content.Context;

import com.torvalia.shopmanager.pro.base.model.BaseModel;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.util.nohttp.CallServer;
import com.torvalia.shopmanager.util.nohttp.HttpListener;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;

import java.util.HashMap;
import java.util.Map;

public class TurnoverModel extends BaseModel {
    public TurnoverModel(Context context) {
        super(context);
    }

    public void sendTurnover(Map<String,Object> request_map, HttpListener<String> httpListener) {
        String url = UrlUtil.getUrl("getTurnover", "/shopservice/");
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        // String.valueOf turns a missing token entry into the literal text "null", which is then
        // sent to the server.
        request.add("token", String.valueOf(request_map.get("token")));

        // keep the token out of the log
        Map<String, Object> log_map = new HashMap<>(request_map);
        // The copy is made so that removing the token for the log leaves the caller's map
        // unchanged.
        log_map.remove("token");
        LogUtil.e(">>>>>>>>>>>请求网络地址:" + url + ",参数:" + log_map);

        CallServer.getRequestInstance().add(getContext(), 0, request, httpListener, true, true);
    }
}
