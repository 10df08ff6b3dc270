/*
 * Uploads a logo through LogoModel and reports the result to a LogoView. After sendBefore, the
 * listener parses the reply on its own thread. Every view callback is posted with
 * ThreadUtil.runOnUIThread, so view code can update widgets. On HTTP 200 with status true, the
 * returned "data" string is stored on the current business user before onSuccess. Values used
 * inside the Runnables are declared final so the anonymous classes can capture them.
 */
package com.torvalia.shopmanager.pro.logo.presenter;

import android.content.Context;

import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.pro.base.presenter.BasePresenter;
import com.torvalia.shopmanager.pro.logo.model.LogoModel;
import com.torvalia.shopmanager.pro.logo.view.LogoView;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.ThreadUtil;
import com.torvalia.shopmanager.util.nohttp.HttpListener;
import com.yolanda.nohttp.rest.Response;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoPresenter extends BasePresenter {
    private LogoModel logoModel;

    public LogoPresenter(Context context) {
        super(context);
        logoModel = new LogoModel(context);
    }

    public void updateLogo(Map<String, String> logo_map, final LogoView logoView) {
        // A null map or view makes this a silent no-op, with no callbacks.
        if (logo_map != null && logoView != null) {
            logoView.sendBefore();

            logoModel.updateLogo(logo_map, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, final Response<String> response) {
                    try {
                        final int responseCode = response.getHeaders().getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String result = response.get();
                            JSONObject jsonObject = new JSONObject(result);
                            final boolean status = jsonObject.getBoolean("status");
                            final String message = jsonObject.getString("message");
                            // "data" is read as text. If the key is missing, JSONException is
                            // thrown and the view gets onError below.
                            final String data = jsonObject.getString("data");

                            // Only the user update and the view calls move to the UI thread. The
                            // JSON parsing above has already finished on the listener's thread.
                            ThreadUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (status) {
                                        // The shared user object is updated before onSuccess, so a
                                        // view that reads it in onSuccess sees the new logo value.
                                        MyApplication.getInstence().getUser_business().setMD_Images(data);
                                        logoView.onSuccess();
                                    } else {
                                        logoView.onError(message);
                                    }
                                    // onResult runs in both branches and receives the message, not
                                    // the data. After a failed status the view therefore gets
                                    // onError followed by onResult.
                                    logoView.onResult(message);
                                    LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>responseCode:" + responseCode + ",>>>>>>>>修改logo:" + response.get());
                                }
                            });
                        } else {
                            ThreadUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, a 500 reply reaches the view as "HTTP 500".
                                    logoView.onError("HTTP " + responseCode);
                                }
                            });
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        ThreadUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                logoView.onError(e.getMessage());
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, final Exception exception, int responseCode, long networkMillis) {
                    ThreadUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            logoView.onError(exception.getMessage());
                        }
                    });
                }
            });
        }
    }
}
