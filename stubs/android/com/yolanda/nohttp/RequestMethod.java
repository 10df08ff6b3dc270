// Replacement for the NoHttp library (com.yolanda.nohttp), not the real library: the request methods the app uses.
package com.yolanda.nohttp;

public enum RequestMethod {
    POST
}
