// Replacement for the NoHttp library (com.yolanda.nohttp.rest), not the real library: a request answered as text.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;

public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    protected String parseResponse(byte[] body, String charset) throws Exception {
        return new String(body, charset);
    }
}
