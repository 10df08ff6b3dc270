// Replacement for the NoHttp library (com.yolanda.nohttp.rest), not the real library: the answer to a request.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Headers;

public class Response<T> {

    private final Headers headers;
    private final T result;
    private final Exception exception;
    private final long networkMillis;

    Response(Headers headers, T result, Exception exception, long networkMillis) {
        this.headers = headers;
        this.result = result;
        this.exception = exception;
        this.networkMillis = networkMillis;
    }

    /** The parsed body. */
    public T get() {
        return result;
    }

    public Headers getHeaders() {
        return headers;
    }

    Exception getException() {
        return exception;
    }

    long getNetworkMillis() {
        return networkMillis;
    }
}
