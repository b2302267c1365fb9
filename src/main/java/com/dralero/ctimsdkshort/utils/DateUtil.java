/*
 * Formats and parses the two message timestamp layouts, with and without milliseconds, using a
 * fresh SimpleDateFormat on every call.
 */
package com.dralero.ctimsdkshort.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：消息时间统一为 yyyy-MM-dd HH:mm:ss.SSS
 */
public class DateUtil {

	private static final String FORMAT_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String FORMAT_SECONDS = "yyyy-MM-dd HH:mm:ss";

	/** pattern为空时用 yyyy-MM-dd HH:mm:ss.SSS */
	public static String date2Str(Calendar calendar, String pattern) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
		// between threads.
		return new SimpleDateFormat(TextUtils.isEmpty(pattern) ? FORMAT_MILLIS : pattern, Locale.CHINA)
				.format(calendar.getTime());
	}

	/** pattern为空或null时按字符串长度选择：带毫秒（23位）或到秒（19位）；解析失败返回null */
	public static Date str2Date(String str, String pattern) {
		if (str == null) {
			return null;
		}
		if (TextUtils.isEmpty(pattern)) {
			// Any string longer than 19 characters takes the millisecond layout. A 23-character
			// "…ss.SSS" string picks it; a 19-character seconds string does not.
			pattern = str.length() > FORMAT_SECONDS.length() ? FORMAT_MILLIS : FORMAT_SECONDS;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			// Parse failures are printed and return null.
			return null;
		}
	}

	/** 毫秒转 yyyy-MM-dd HH:mm:ss.SSS */
	public static String milis2Date(long millis) {
		return new SimpleDateFormat(FORMAT_MILLIS, Locale.CHINA).format(new Date(millis));
	}

	/** 毫秒转 yyyy-MM-dd HH:mm:ss */
	public static String milis2Date1(long millis) {
		return new SimpleDateFormat(FORMAT_SECONDS, Locale.CHINA).format(new Date(millis));
	}
}
