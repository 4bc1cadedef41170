// Stand-in for OkGo 3.x (com.lzy.okgo.utils.HttpUtils).
package com.lzy.okgo.utils;

import com.lzy.okgo.OkGo;

public class HttpUtils {

    /** Runs the runnable on the main thread, later. */
    public static void runOnUiThread(Runnable runnable) {
        OkGo.getInstance().getDelivery().post(runnable);
    }
}
