/*
 * Writes debug lines under one fixed tag; a null message prints as "null".
 */
package com.dralero.ctimsdkshort.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

	private static final String TAG = "CTIM";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
