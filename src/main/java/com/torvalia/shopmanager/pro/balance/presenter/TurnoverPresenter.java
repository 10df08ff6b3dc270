package com.torvalia.shopmanager.pro.balance.presenter;

import android.content.Context;

import com.torvalia.shopmanager.pro.balance.model.TurnoverModel;
import com.torvalia.shopmanager.pro.balance.view.TurnoverView;
import com.torvalia.shopmanager.pro.base.presenter.BasePresenter;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.nohttp.HttpListener;
import com.yolanda.nohttp.rest.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TurnoverPresenter extends BasePresenter {
    private TurnoverModel turnoverModel;

    public TurnoverPresenter(Context context) {
        super(context);
        turnoverModel = new TurnoverModel(context);
    }

    /**
     * If request_map or turnoverView is null, nothing is sent and sendBefore is never called.
     */
    public void sendTurnover(Map<String, Object> request_map, final TurnoverView turnoverView) {
        if (request_map != null && turnoverView != null) {
            turnoverView.sendBefore();

            turnoverModel.sendTurnover(request_map, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        // Only HTTP 200 is parsed. Any other code gives the view no callback after
                        // sendBefore.
                        int responseCode = response.getHeaders().getResponseCode();
                        if (responseCode == 200) {
                            String result = response.get();
                            JSONObject jsonObject = new JSONObject(result);
                            boolean status = jsonObject.getBoolean("status");
                            String message = jsonObject.getString("message");
                            // If "data" is missing or not numeric, getDouble throws JSONException
                            // and no view callback runs, even when status is true.
                            Double data = jsonObject.getDouble("data");

                            if (status) {
                                turnoverView.onSuccess();
                            } else {
                                turnoverView.onError(message);
                            }
                            // onResult runs after both onSuccess and onError, so it carries data
                            // even when status is false.
                            turnoverView.onResult(data);
                            LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>responseCode:" + responseCode + ",>>>>>>>>获取营业额:" + response.get());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

                }
            });
        }
    }
}
