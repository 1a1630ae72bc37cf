/*
 * Converts loosely typed values, such as fields read from JSON, into strings, numbers and booleans
 * with fallback defaults, and parses URL-encoded parameter strings. The numeric converters share
 * one path: a Number is converted directly, anything else becomes a trimmed string that
 * nullToDouble parses, returning 0 on failure.
 */
package com.renlenia.cardson.util;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 字符串工具类
 * nullToXxx把接口返回的值(可能为null或JSONObject.NULL)转换成需要的类型,空值和无法转换的值取默认值。
 */
public class StringUtil {

	private static boolean isNull(Object obj) {
		// JSONObject.NULL is the marker org.json uses for JSON null, and its text is "null";
		// treating it as null keeps that text from reaching callers.
		return obj == null || JSONObject.NULL.equals(obj);
	}

	/**
	 * null转换为空字符串
	 */
	public static String nullToString(Object obj) {
		if (isNull(obj)) {
			return "";
		}
		return obj.toString();
	}

	/**
	 * 转换为int,空值或不是数字时为0,小数去掉小数部分
	 */
	public static int nullToNumber(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		// Strings go through double, so "12.9" gives 12; the cast truncates toward zero and clamps
		// values beyond the int range.
		return (int) nullToDouble(obj);
	}

	/**
	 * 转换为long,空值或不是数字时为0
	 */
	public static long nullToLong(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		String str = nullToString(obj).trim();
		try {
			// Parsing as long first keeps precision for large integers a double would round; only
			// text such as "3.7" falls back to the double path and becomes 3.
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			return (long) nullToDouble(str);
		}
	}

	/**
	 * 转换为double,空值或不是数字时为0
	 */
	public static double nullToDouble(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}
		String str = nullToString(obj).trim();
		if ("".equals(str)) {
			return 0;
		}
		try {
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 转换为boolean:true、"true"和非0的数字为true,其它为false
	 */
	public static boolean nullToBoolean(Object obj) {
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue() != 0;
		}
		String str = nullToString(obj).trim();
		// A string such as "2" or "0.5" is true through nullToDouble; "false", "" and "abc" give
		// false.
		return "true".equalsIgnoreCase(str) || nullToDouble(str) != 0;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 不足两位的数字前面补0,例如5为"05"
	 */
	public static String fillSingleNumber(long number) {
		// Negative single digits are not padded: -5 stays "-5".
		if (number >= 0 && number < 10) {
			return "0" + number;
		}
		return String.valueOf(number);
	}

	/**
	 * 解析"name1=value1&name2=value2"形式的参数串,名称和值按charset做URL解码。
	 * 每个值以String[]存入map,同名参数依次追加到数组。
	 */
	public static void parseParameters(Map<String, Object> map, String data, String charset)
			throws UnsupportedEncodingException {
		if (data == null || data.length() == 0) {
			return;
		}
		// split drops trailing empty strings, and the length check skips the empty ones between
		// "&&".
		for (String pair : data.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int pos = pair.indexOf('=');
			String name = pos < 0 ? pair : pair.substring(0, pos);
			// A pair without '=' is a name with an empty value, e.g. "flag" maps to [""].
			String value = pos < 0 ? "" : pair.substring(pos + 1);
			// URLDecoder also turns '+' into a space, and a malformed % escape throws
			// IllegalArgumentException.
			name = URLDecoder.decode(name, charset);
			value = URLDecoder.decode(value, charset);
			Object old = map.get(name);
			String[] values;
			// An earlier value that is not a String[] is replaced, not appended to.
			if (old instanceof String[]) {
				String[] oldValues = (String[]) old;
				// The array is copied and grown by one per repeat, e.g. "a=1&a=2" gives a -> ["1",
				// "2"].
				values = new String[oldValues.length + 1];
				System.arraycopy(oldValues, 0, values, 0, oldValues.length);
				values[oldValues.length] = value;
			} else {
				values = new String[] { value };
			}
			map.put(name, values);
		}
	}
}
