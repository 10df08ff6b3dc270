// Replacement for the NoHttp library (com.yolanda.nohttp), not the real library: what the app reads of an answer's head.
package com.yolanda.nohttp;

public class Headers {

    private final int responseCode;

    public Headers(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The HTTP status code, or 0 when no answer came. */
    public int getResponseCode() {
        return responseCode;
    }
}
