/*
 * Fetches the shop's turnover and reports it to a TurnoverView. sendTurnover calls sendBefore,
 * hands the request to TurnoverModel, and parses the reply inside the listener. An HTTP 200 reply
 * with status true gives onSuccess and then onResult with the number. A false status, another HTTP
 * code, a JSON error or a network failure each give onError. The view callbacks are called
 * directly from the listener, without posting to the UI thread.
 */
package com.torvalia.shopmanager.pro.balance.presenter;

import android.content.Context;

import com.torvalia.shopmanager.pro.balance.model.TurnoverModel;
import com.torvalia.shopmanager.pro.balance.view.TurnoverView;
import com.torvalia.shopmanager.pro.base.presenter.BasePresenter;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.nohttp.HttpListener;
import com.yolanda.nohttp.rest.Response;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TurnoverPresenter extends BasePresenter {
    private TurnoverModel turnoverModel;

    public TurnoverPresenter(Context context) {
        super(context);
        turnoverModel = new TurnoverModel(context);
    }

    public void sendTurnover(Map<String, Object> request_map, final TurnoverView turnoverView) {
        // If the map or the view is null, the method does nothing: no request is sent and no
        // callback fires, not even sendBefore.
        if (request_map != null && turnoverView != null) {
            turnoverView.sendBefore();

            turnoverModel.sendTurnover(request_map, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        // Only HTTP 200 is parsed. Any other code gives the view onError.
                        int responseCode = response.getHeaders().getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String result = response.get();
                            JSONObject jsonObject = new JSONObject(result);
                            boolean status = jsonObject.getBoolean("status");
                            // "message" is required even on success. A reply such as
                            // {"status":true,"data":12.5} with no message throws here and ends in
                            // onError.
                            String message = jsonObject.getString("message");

                            if (status) {
                                // If "data" is missing or not numeric, getDouble throws
                                // JSONException and the view gets onError.
                                Double data = jsonObject.getDouble("data");
                                turnoverView.onSuccess();
                                // onResult runs only after onSuccess: a failed reply carries no turnover.
                                turnoverView.onResult(data);
                            } else {
                                turnoverView.onError(message);
                            }
                            // This line is logged only for 200 replies that parsed without error,
                            // and only after the view callbacks have run.
                            LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>responseCode:" + responseCode + ",>>>>>>>>获取营业额:" + response.get());
                        } else {
                            turnoverView.onError("HTTP " + responseCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        turnoverView.onError(e.getMessage());
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                    // The responseCode argument is ignored, so the view sees only the exception's
                    // message text.
                    turnoverView.onError(exception.getMessage());
                }
            });
        }
    }
}
