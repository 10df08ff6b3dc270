// Replacement for the NoHttp library (com.yolanda.nohttp), not the real library: a small HTTP client on
// HttpURLConnection with the members this app calls.
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.StringRequest;

public final class NoHttp {

    private NoHttp() {
    }

    /**
     * The replacement keeps no cache, cookie store or database, so there is nothing to set up;
     * connections are opened per request.
     */
    public static void initialize(Context context) {
    }

    /** A queue that runs its requests on 3 background threads and answers on the main thread. */
    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    /** A request whose answer body is read as text. */
    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new StringRequest(url, requestMethod);
    }
}
