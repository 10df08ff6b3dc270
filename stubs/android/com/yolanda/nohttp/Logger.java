// Replacement for the NoHttp library (com.yolanda.nohttp), not the real library: the request log switch.
package com.yolanda.nohttp;

import android.util.Log;

public final class Logger {

    private static String sTag = "NoHttp";
    private static boolean sDebug = false;

    private Logger() {
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /** Logs msg under the tag when debug is on. */
    public static void d(String msg) {
        if (sDebug) {
            Log.d(sTag, msg);
        }
    }
}
