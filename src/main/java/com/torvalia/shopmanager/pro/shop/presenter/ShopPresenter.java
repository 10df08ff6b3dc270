/*
 * Sends the shop's discount tiers to the server and reports the outcome to a ShopView.
 * sendFullMinus turns the map into a JSON string, calls sendBefore, then hands the string to
 * ShopModel. The callback parses the reply and, if the server accepts it, copies that same string
 * into the logged-in Business held by MyApplication. Every path ends in at least one view
 * callback: onSuccess, onError or onResult.
 */
package com.torvalia.shopmanager.pro.shop.presenter;

import android.content.Context;

import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.pro.base.presenter.BasePresenter;
import com.torvalia.shopmanager.pro.shop.model.ShopModel;
import com.torvalia.shopmanager.pro.shop.view.ShopView;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.StringUtils;
import com.torvalia.shopmanager.util.nohttp.HttpListener;
import com.yolanda.nohttp.rest.Response;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送满减优惠，成功后更新本地保存的商户满减信息
 */
public class ShopPresenter extends BasePresenter {
    private ShopModel shopModel;

    public ShopPresenter(Context mContext) {
        super(mContext);
        // One model is built per presenter and reuses the presenter's Context.
        shopModel = new ShopModel(mContext);
    }

    /**
     * 描述:发送满减优惠（满/减的金额对），以json数组[{"full":..,"minus":..}]提交
     */
    public void sendFullMinus(Map<String, String> map, final ShopView shopView) {
        // With a null view nothing is converted or sent, because every outcome is reported to the
        // view.
        if (shopView != null) {
            // The string is computed once and kept final, so the callback saves exactly the text
            // that was sent rather than re-deriving it from the map.
            final String fullMinus = StringUtils.fullMapToJson(map).toString();
            // Called before the request is handed to the model, so it always precedes any result
            // callback.
            shopView.sendBefore();
            shopModel.sendFullMinus(fullMinus, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        // Only HTTP 200 bodies are parsed. Any other code goes to onError as text;
                        // a 500, for example, yields "HTTP 500".
                        int responseCode = response.getHeaders().getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            JSONObject jsonObject = new JSONObject(response.get());
                            boolean status = jsonObject.getBoolean("status");
                            String message = jsonObject.getString("message");
                            // getBoolean and getString throw JSONException when a key is missing.
                            // A body without data therefore ends in the catch and onError, and the
                            // local Business is not updated even when status is true.
                            String data = jsonObject.getString("data");
                            if (status) {
                                // 服务器保存成功后，更新并保存登录商户的满减信息
                                Business business = MyApplication.getInstence().getUser_business();
                                business.setFull_Minus(fullMinus);
                                MyApplication.getInstence().setUser_business(business);
                                shopView.onSuccess();
                            } else {
                                shopView.onError(message);
                            }
                            // Runs after both onSuccess and onError, so a parsed 200 reply gives
                            // the view two callbacks.
                            shopView.onResult(data);

                            LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>responseCode:" + responseCode + ",>>>>>>>>设置满减优惠:" + response.get());
                        } else {
                            shopView.onError("HTTP " + responseCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        shopView.onError(e.getMessage());
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                    // The view receives only the exception message, which can be null for some
                    // exceptions.
                    shopView.onError(exception.getMessage());
                }
            });
        }
    }
}
