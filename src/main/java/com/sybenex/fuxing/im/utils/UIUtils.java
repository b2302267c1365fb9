/*
 * Static shortcuts that read strings and the package name through the Context from
 * FuxingApplication.getContext(), so callers need not pass a Context.
 */
package com.sybenex.fuxing.im.utils;

import android.content.Context;

import com.sybenex.fuxing.FuxingApplication;

/**
 * IM模块取应用Context与资源
 */
public class UIUtils {
    public static Context getContext() {
        return FuxingApplication.getContext();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }
}
