/*
 * Emptiness checks: a long counts as empty when it is zero, and a String when it is null or has
 * length zero.
 */
package com.sybenex.fuxing.im.utils;

/**
 * 空值判断
 */
public class StringUtil {
    /**
     * 主键0视为空
     */
    public static boolean empty(long value) {
        return value == 0;
    }

    public static boolean empty(String value) {
        return value == null || value.length() == 0;
    }
}
