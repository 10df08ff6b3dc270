// Replacement for the NoHttp library (com.yolanda.nohttp.rest), not the real library: a request's callbacks, all on the
// main thread.
package com.yolanda.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    /** Any HTTP answer, whatever its status code. */
    void onSucceed(int what, Response<T> response);

    /** No answer (connection or read failure); responseCode is 0 when no status line came. */
    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

    void onFinish(int what);
}
