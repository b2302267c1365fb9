/*
 * Checks phone-number format with a regular expression; null or empty input returns false before
 * any match is tried.
 */
package com.sybenex.fuxing.utils;

import android.text.TextUtils;

/**
 * 格式校验
 */
public class FormatUtils {
    /**
     * 11位手机号，1开头，第二位3-9
     */
    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("^1[3-9]\\d{9}$");
    }
}
