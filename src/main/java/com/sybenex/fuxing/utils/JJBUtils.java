/*
 * Hands the check to NetUtil, so it is true only when there is an active, connected network.
 */
package com.sybenex.fuxing.utils;

import android.content.Context;

/**
 * 页面加载前的检查
 */
public class JJBUtils {
    /**
     * 网络是否可用
     */
    public static boolean check(Context context) {
        return NetUtil.isNetworkAvailable(context);
    }
}
