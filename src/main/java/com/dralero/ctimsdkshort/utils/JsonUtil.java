/*
 * Wraps one shared Gson instance for converting beans to and from JSON. Empty input and malformed
 * JSON both come back as null.
 */
package com.dralero.ctimsdkshort.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * json与对象互转（Gson）
 */
public class JsonUtil {

	/**
	 * Gson instances are thread-safe, so one instance serves every caller.
	 */
	private static final Gson gson = new Gson();

	/** 空串或无法解析的json返回null */
	public static <T> T parseJsonToBean(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String parseBeanToJson(Object bean) {
		return gson.toJson(bean);
	}
}
