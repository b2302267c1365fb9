/*
 * All conversions share one Gson instance; a null return from fromJson can mean null input,
 * unparsable JSON, or JSON that itself reads as null.
 */
package com.sybenex.fuxing.manager;

import com.google.gson.Gson;

/**
 * json与对象互转
 */
public class JsonManager {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 解析失败或json为空时返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
