/*
 * Builds and queues the product-related POST requests to the shop service: changing a product
 * class, editing a product and adding a product. Each method reads its values from the caller's
 * map, converts them with String.valueOf, adds the current business user's token, and hands the
 * request to CallServer for the listener. Product attributes are sent as a JSON array that
 * StringUtils.namePriceMapJson builds from the map's "property" entry.
 */
package com.torvalia.shopmanager.pro.product.model;

import android.content.Context;
import android.text.TextUtils;

import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.pro.base.model.BaseModel;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.StringUtils;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.util.nohttp.CallServer;
import com.torvalia.shopmanager.util.nohttp.HttpListener;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;

public class ProductModel extends BaseModel {
    public ProductModel(Context context) {
        super(context);
    }

    /*删除商品分类*/
    public void modifyProductType(Map<String, Object> request_map, HttpListener<String> httpListener) {
        String url = UrlUtil.getUrl("modifyClassName", "/shopservice/");
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("token", MyApplication.getInstence().getUser_business().getToken());
        // Every value passes through String.valueOf, so a missing key is sent as the text "null"
        // rather than left out. This endpoint receives the name, the index and the isdelete flag
        // in one call.
        request.add("classid", String.valueOf(request_map.get("classid")));
        request.add("class_name", String.valueOf(request_map.get("class_name")));
        request.add("index", String.valueOf(request_map.get("index")));
        request.add("isdelete", String.valueOf(request_map.get("isdelete")));

        LogUtil.e(">>>>>>>>>>>删除商品分类地址:" + url + ",参数:" + request_map);
        CallServer.getRequestInstance().add(getContext(), 0, request, httpListener, true, true);
    }

    /*编辑商品*/
    public void editProduct(Map<String, Object> request_map, HttpListener<String> httpListener) {
        String url;
        Request<String> request;
        // The value is cast to String, so any other type throws ClassCastException here.
        String avatar_path = (String) request_map.get("avatar");
        // The path picks the endpoint. A null or empty path goes to edit_good_nopic with no file
        // part. Any other path goes to edit_good with the image attached.
        if (!TextUtils.isEmpty(avatar_path)){
            url = UrlUtil.getUrl("edit_good", "/shopservice/");
            request = NoHttp.createStringRequest(url, RequestMethod.POST);
            File avatar_file = new File(avatar_path);

            request.add("avatar", new FileBinary(avatar_file));
        }else {
            url = UrlUtil.getUrl("edit_good_nopic", "/shopservice/");
            request = NoHttp.createStringRequest(url, RequestMethod.POST);
        }

        // The shared fields are added after the branch, so both endpoints receive the same set.
        request.add("token", MyApplication.getInstence().getUser_business().getToken());
        request.add("goodid", String.valueOf(request_map.get("goodid")));
        request.add("name", String.valueOf(request_map.get("name")));
        request.add("online", String.valueOf(request_map.get("online")));
        request.add("Units", String.valueOf(request_map.get("Units")));
        request.add("price", String.valueOf(request_map.get("price")));
        request.add("BZF", String.valueOf(request_map.get("BZF")));
        request.add("index", String.valueOf(request_map.get("index")));

        // This is an unchecked cast: the "property" entry must be a Map, or a ClassCastException
        // is thrown.
        Map<String, Object> product_attr = (Map<String, Object>) request_map.get("property");
        JSONArray jsonArray = StringUtils.namePriceMapJson(product_attr);
        // The attributes travel as one text field that holds the JSON array.
        request.add("property", jsonArray.toString());

        // The log shows the built attribute array and the full map. The token is not in the map,
        // so it is not logged.
        LogUtil.e(">>>>>>>>>>>编辑商品地址:" + url + ",属性："+jsonArray+"参数:" + request_map);

        CallServer.getRequestInstance().add(getContext(), 0, request, httpListener, true, true);

    }

    /*添加商品*/
    public void addProduct(Map<String, Object> request_map, HttpListener<String> httpListener) {
        String url = UrlUtil.getUrl("upload_good", "/shopservice/");
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("token", MyApplication.getInstence().getUser_business().getToken());
        // A new product is identified by shopid and typeid, while editProduct uses goodid.
        request.add("shopid", String.valueOf(request_map.get("shopid")));
        request.add("typeid", String.valueOf(request_map.get("typeid")));
        request.add("name", String.valueOf(request_map.get("name")));
        request.add("Units", String.valueOf(request_map.get("Units")));
        request.add("price", String.valueOf(request_map.get("price")));
        request.add("BZF", String.valueOf(request_map.get("BZF")));
        request.add("index", String.valueOf(request_map.get("index")));

        // addProduct always attaches an image. Because String.valueOf is used, a missing "avatar"
        // key becomes the path "null" instead of throwing.
        String avatar_path = String.valueOf(request_map.get("avatar"));
        File avatar_file = new File(avatar_path);
        request.add("avatar", new FileBinary(avatar_file));

        Map<String, Object> product_attr = (Map<String, Object>) request_map.get("property");
        // The same attribute conversion as in editProduct, sent in the same "property" field.
        JSONArray jsonArray = StringUtils.namePriceMapJson(product_attr);
        request.add("property", jsonArray.toString());

        LogUtil.e(">>>>>>>>>>>添加商品地址:" + url + ",参数:" + request_map);

        CallServer.getRequestInstance().add(getContext(), 0, request, httpListener, true, true);


    }
}
