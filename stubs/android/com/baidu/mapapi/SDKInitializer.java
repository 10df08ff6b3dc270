// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain map view and a straight-line route
// service with the members this app calls.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    /** The stand-in has no native engine or key check, so there is nothing to start. */
    public static void initialize(Context context) {
    }
}
