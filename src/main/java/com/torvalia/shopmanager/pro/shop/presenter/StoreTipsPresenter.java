/*
 * Sends a new store notice through StoreTipsModel and, once the server accepts it, copies that
 * notice into the business user held by MyApplication. The reply is read as an HTTP 200 JSON body
 * with status, message and data. Status true updates the local user before onSuccess. Status
 * false, other codes, parse errors and network failures leave it as it was and report onError.
 */
package com.torvalia.shopmanager.pro.shop.presenter;

import android.content.Context;

import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.pro.base.presenter.BasePresenter;
import com.torvalia.shopmanager.pro.shop.model.StoreTipsModel;
import com.torvalia.shopmanager.pro.shop.view.ShopView;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.nohttp.HttpListener;
import com.yolanda.nohttp.rest.Response;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreTipsPresenter extends BasePresenter {
    /**
     * Built once in the constructor and used for every send.
     */
    private StoreTipsModel storeTipsModel;

    public StoreTipsPresenter(Context mContext) {
        super(mContext);
        storeTipsModel = new StoreTipsModel(mContext);
    }

    /**
     * 描述:发送店铺提示，成功后更新本地保存的提示信息
     */
    public void sendStoreTips(final String notice, final ShopView shopView) {
        // Only the view is checked. A null notice is still sent.
        if (shopView != null) {
            // Called before the request is queued, so the view can show progress before any
            // result.
            shopView.sendBefore();
            storeTipsModel.sendStoreTips(notice, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        int responseCode = response.getHeaders().getResponseCode();
                        // Other HTTP codes reach the view as onError and leave the stored tips
                        // unchanged.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String result = response.get();
                            // A missing "status", "message" or "data" key throws here. The local
                            // tips are then left unchanged and the view gets onError.
                            final JSONObject jsonObject = new JSONObject(result);
                            final boolean status = jsonObject.getBoolean("status");
                            String message = jsonObject.getString("message");
                            String data = jsonObject.getString("data");
                            if (status) {
                                // Stores the notice this call sent, captured as a final parameter,
                                // not the server's data.
                                MyApplication.getInstence().getUser_business().setTips(notice);
                                // Passes the same user object, now with the new tips, back to
                                // setUser_business, so whatever that setter does with a user runs
                                // after the change.
                                MyApplication.getInstence().setUser_business(MyApplication.getInstence().getUser_business());
                                // onSuccess comes after the local update, so a view that reads the
                                // tips here sees the new value.
                                shopView.onSuccess();
                            } else {
                                shopView.onError(message);
                            }

                            // Called for both status values; with status false the view gets
                            // onError(message) and then onResult(data).
                            shopView.onResult(data);

                            LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>responseCode:" + responseCode + ",>>>>>>>>设置店铺提示:" + response.get());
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
                    // A network failure leaves the saved tips as they were.
                    shopView.onError(exception.getMessage());
                }
            });
        }
    }

}
