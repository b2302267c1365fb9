/*
 * Reads and writes string and boolean values in one private SharedPreferences file, fetching it
 * from the given context on every call.
 */
package com.sybenex.fuxing.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置的本地存储
 */
public class SPUtils {
    private static final String FILE_NAME = "fuxing_config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply() writes to disk in the background; the next get sees the new value at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
