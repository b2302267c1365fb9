/*
 * Resolves a string resource with the given context and shows it through ZSToast, which handles
 * the thread switch.
 */
package com.sybenex.fuxing.utils;

import android.content.Context;

/**
 * 按字符串资源弹出提示
 */
public class ToastUtils {
    public static void show(Context context, int resId) {
        ZSToast.showToast(context.getString(resId));
    }
}
