/*
 * Posts each Runnable to the Handler held by the Global instance, so it runs asynchronously there.
 */
package com.torvalia.shopmanager.util;

import com.torvalia.shopmanager.Global;

public class ThreadUtil {

    //运行于UI线程
    public static final void runOnUIThread(Runnable runnable) {

        Global.getInstance().getHandler().post(runnable);
    }


}
