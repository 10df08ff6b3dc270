/*
 * Sends product changes to the server through ProductModel and turns each reply into calls on a
 * ProductView. Each of the three public methods checks its map and view, calls sendBefore, then
 * hands the map to the matching model method with an inline HttpListener. That listener reads an
 * HTTP 200 body as JSON with status, message and data keys and reports onSuccess or
 * onError(message), with onResult(data) depending on the method. Any other code, a parse failure
 * or a network failure ends in onError. The single ProductModel made in the constructor serves
 * every call.
 */
package com.torvalia.shopmanager.pro.product.presenter;

import android.content.Context;

import com.torvalia.shopmanager.pro.base.presenter.BasePresenter;
import com.torvalia.shopmanager.pro.product.model.ProductModel;
import com.torvalia.shopmanager.pro.product.view.ProductView;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.nohttp.HttpListener;
import com.yolanda.nohttp.rest.Response;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPresenter extends BasePresenter {
    /**
     * Created once in the constructor from the same Context and reused for every request this
     * presenter sends.
     */
    private ProductModel productModel;


    public ProductPresenter(Context mContext) {
        super(mContext);
        productModel = new ProductModel(mContext);
    }

    /**
     * With a null map or view nothing is sent and the view gets no callback, not even sendBefore.
     * Unlike editProduct and addProduct, onResult(data) is called only when status is true; with
     * status false the view sees onError(message) alone.
     */
    public void modifyProductType(Map<String, Object> map, final ProductView productView) {
        if (map != null && productView != null) {
            // Called before the request is queued, so the view hears sendBefore before any result
            // or error callback.
            productView.sendBefore();
            productModel.modifyProductType(map, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        int responseCode = response.getHeaders().getResponseCode();
                        // Only 200 is parsed; any other code that arrives here, for example 500,
                        // reaches the view as onError("HTTP 500") with the body unread.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String result = response.get();
                            // The body must hold "status", "message" and "data". If any is
                            // missing, JSONException is thrown and caught below, and the view gets
                            // onError.
                            final JSONObject jsonObject = new JSONObject(result);
                            // getBoolean also accepts the strings "true" and "false"; any other
                            // value throws JSONException.
                            final boolean status = jsonObject.getBoolean("status");
                            String message = jsonObject.getString("message");
                            String data = jsonObject.getString("data");

                            if (status) {
                                productView.onSuccess();
                                // Only a done change is reported back as renamed or deleted.
                                productView.onResult(data);
                            } else {
                                productView.onError(message);
                            }

                            // The log runs after the view callbacks and reads the body a second
                            // time through response.get().
                            LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>responseCode:" + responseCode + ",>>>>>>>>删除商品分类:" + response.get());
                        } else {
                            productView.onError("HTTP " + responseCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The parser's message becomes the error text, so the view gets that
                        // instead of the server's message.
                        productView.onError(e.getMessage());
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                    // Network and transport failures land here; the view gets the exception's
                    // message, which can be null.
                    productView.onError(exception.getMessage());
                }
            });
        }
    }

    /**
     * Same guard and response handling as modifyProductType, so null arguments send no request.
     */
    public void editProduct(Map<String, Object> map, final ProductView productView) {
        if (map != null && productView != null) {
            productView.sendBefore();
            productModel.editProduct(map, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        int responseCode = response.getHeaders().getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String result = response.get();
                            final JSONObject jsonObject = new JSONObject(result);
                            final boolean status = jsonObject.getBoolean("status");
                            String message = jsonObject.getString("message");
                            String data = jsonObject.getString("data");
                            if (status) {
                                productView.onSuccess();
                            } else {
                                productView.onError(message);
                            }

                            // Runs after either branch, so
                            // {"status":false,"message":"m","data":"d"} gives onError("m") and
                            // then onResult("d").
                            productView.onResult(data);


                            // The log text is the same as in addProduct, so the two calls look
                            // alike in the log.
                            LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>responseCode:" + responseCode + ",>>>>>>>>添加商品:" + response.get());
                        } else {
                            productView.onError("HTTP " + responseCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        productView.onError(e.getMessage());
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                    productView.onError(exception.getMessage());
                }
            });
        }
    }


    /**
     * Same guard and response handling as the other calls: HTTP 200 with all three JSON keys
     * produces onSuccess or onError and onResult; a body without them produces onError alone.
     */
    public void addProduct(Map<String, Object> map, final ProductView productView) {
        if (map != null && productView != null) {
            productView.sendBefore();
            productModel.addProduct(map, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        int responseCode = response.getHeaders().getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String result = response.get();
                            final JSONObject jsonObject = new JSONObject(result);
                            final boolean status = jsonObject.getBoolean("status");
                            String message = jsonObject.getString("message");
                            String data = jsonObject.getString("data");
                            if (status) {
                                productView.onSuccess();
                            } else {
                                productView.onError(message);
                            }

                            // Called for both status values, after onSuccess or onError.
                            productView.onResult(data);


                            LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>responseCode:" + responseCode + ",>>>>>>>>添加商品:" + response.get());
                        } else {
                            productView.onError("HTTP " + responseCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        productView.onError(e.getMessage());
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                    productView.onError(exception.getMessage());
                }
            });
        }
    }
}
