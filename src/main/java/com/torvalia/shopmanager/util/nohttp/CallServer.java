/*
 * Wraps one process-wide NoHttp queue, created lazily by getRequestInstance, and adds requests to
 * it. Each request's success and failure callbacks are forwarded to an HttpListener. Its start and
 * finish events show and dismiss the shared LoadingDialog when loading is requested.
 */
package com.torvalia.shopmanager.util.nohttp;

import android.app.Activity;
import android.content.Context;

import com.torvalia.shopmanager.view.LoadingDialog;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

/**
 * NoHttp请求队列，全局一个
 */
public class CallServer {

    private static CallServer callServer;

    private RequestQueue requestQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    /**
     * synchronized keeps two threads calling this at once from building separate queues.
     */
    public synchronized static CallServer getRequestInstance() {
        if (callServer == null) {
            callServer = new CallServer();
        }
        return callServer;
    }

    /**
     * 添加一个请求，回调运行于UI线程
     *
     * @param canCancel 不起作用：LoadingDialog总能用返回键关闭，请求不会被取消，仍会回调
     * @param isLoading 请求期间显示LoadingDialog（context为Activity时）
     */
    public <T> void add(final Context context, int what, Request<T> request, final HttpListener<T> callback,
                        boolean canCancel, final boolean isLoading) {
        requestQueue.add(what, request, new OnResponseListener<T>() {
            @Override
            public void onStart(int what) {
                // Only an Activity that is not finishing can host the dialog. Other contexts run
                // the request without a loading window.
                if (isLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
                    LoadingDialog.showWindow((Activity) context);
                }
            }

            @Override
            public void onSucceed(int what, Response<T> response) {
                callback.onSucceed(what, response);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                callback.onFailed(what, url, tag, exception, responseCode, networkMillis);
            }

            @Override
            public void onFinish(int what) {
                // onFinish runs after either success or failure, so the window closes either way.
                // The isShowing check covers a dialog the user already closed with Back.
                if (isLoading && LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }
}
