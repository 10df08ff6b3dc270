package com.torvalia.shopmanager.util.nohttp;

import com.yolanda.nohttp.rest.Response;

/**
 * CallServer的请求回调，运行于UI线程
 */
public interface HttpListener<T> {

    //收到服务器应答（任何状态码）
    void onSucceed(int what, Response<T> response);

    //没有应答（连接或读取失败）
    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);
}
