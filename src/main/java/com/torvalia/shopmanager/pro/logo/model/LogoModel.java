/*
 * Uploads a new shop logo as a multipart POST to upload_logo. The request carries the current
 * business user's token, the shopid from the caller's map, and the image file found at the map's
 * "avatar" path. The request is queued through CallServer, which delivers the reply to the
 * listener.
 */
package com.torvalia.shopmanager.pro.logo.model;

import android.content.Context;

import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.pro.base.model.BaseModel;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.util.nohttp.CallServer;
import com.torvalia.shopmanager.util.nohttp.HttpListener;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;

import java.io.File;
import java.util.Map;

public class LogoModel extends BaseModel {
    public LogoModel(Context context) {
        super(context);
    }

    public void updateLogo(Map<String, String> logo_map, HttpListener<String> httpListener) {
        String url = UrlUtil.getUrl("upload_logo", "/shopservice/");
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        // Unlike TurnoverModel, the token comes from the application's user object and not from
        // the map.
        request.add("token", MyApplication.getInstence().getUser_business().getToken());
        request.add("shopid", logo_map.get("shopid"));

        String logo_path = logo_map.get("avatar");
        // The path must not be null, because new File(null) throws NullPointerException. This code
        // does not check that the file exists.
        File logo_file = new File(logo_path);
        request.add("avatar", new FileBinary(logo_file));

        // The whole map is logged, including the local file path. The token is not in the map, so
        // it does not appear in the log.
        LogUtil.e(">>>>>>>>>>>请求网络地址:" + url + ",参数:" + logo_map);

        CallServer.getRequestInstance().add(getContext(), 0, request, httpListener, true, true);

    }
}
