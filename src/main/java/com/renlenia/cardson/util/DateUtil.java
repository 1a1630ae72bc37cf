/*
 * Turns date strings into Dates through StringToDate, which every string method here goes through,
 * and formats them back in the China locale. Parsing normalises the text, then tries each pattern
 * strictly in turn and accepts only a match that uses the whole text. Each helper treats
 * unparseable input as null and returns a fallback such as null, an empty string, 0, false or the
 * input itself. Day and field arithmetic uses the default Calendar time zone.
 */
package com.renlenia.cardson.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 * 日期字符串按"yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm"或"yyyy-MM-dd"解析,
 * 也接受服务器返回的"T"分隔、"/"分隔和带毫秒的写法。
 */
public class DateUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * Tried in this order; the first pattern that takes the whole text wins.
	 */
	private static final String[] PARSE_PATTERNS = { DateStyle.YYYY_MM_DD_HH_MM_SS.getValue(),
			DateStyle.YYYY_MM_DD_HH_MM.getValue(), DATE_PATTERN };

	private static final long MILLIS_OF_HOUR = 60L * 60 * 1000;

	private static final long MILLIS_OF_DAY = 24 * MILLIS_OF_HOUR;

	/**
	 * A new SimpleDateFormat is made per call because that class is not thread-safe; a null date
	 * gives an empty string.
	 */
	private static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 日期字符串转换为日期,无法解析时为null
	 */
	public static Date StringToDate(String date) {
		if (date == null) {
			return null;
		}
		// Turns T separators and slashes into the forms the patterns expect; every T in the text
		// is replaced, not just the one between date and time.
		String text = date.trim().replace('T', ' ').replace('/', '-');
		int dot = text.indexOf('.');
		// Fractional seconds are dropped only when a colon is present, so 12:30:45.123 becomes
		// 12:30:45.
		if (dot > 0 && text.indexOf(':') > 0) {
			text = text.substring(0, dot);
		}
		for (String pattern : PARSE_PATTERNS) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
			// Strict mode rejects out-of-range fields such as month 13 instead of rolling them
			// over.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date result = sdf.parse(text, pos);
			// The full-length check rejects trailing text, so a shorter pattern cannot match just
			// the start of a longer string.
			if (result != null && pos.getIndex() == text.length()) {
				return result;
			}
		}
		return null;
	}

	/**
	 * 日期按指定格式转换为字符串
	 */
	public static String DateToString(Date date, DateStyle dateStyle) {
		// dateStyle must not be null.
		return format(date, dateStyle.getValue());
	}

	/**
	 * 日期字符串转换为指定格式,无法解析时原样返回
	 */
	public static String StringToString(String date, DateStyle dateStyle) {
		Date d = StringToDate(date);
		if (d == null) {
			// Null input gives an empty string.
			return date == null ? "" : date;
		}
		return DateToString(d, dateStyle);
	}

	/**
	 * 日期部分(yyyy-MM-dd)
	 */
	public static String getDate(Date date) {
		return format(date, DATE_PATTERN);
	}

	/**
	 * 日期字符串的日期部分(yyyy-MM-dd),无法解析时原样返回
	 */
	public static String getDate(String date) {
		Date d = StringToDate(date);
		if (d == null) {
			return date == null ? "" : date;
		}
		return getDate(d);
	}

	/**
	 * 日期字符串精确到分钟(yyyy-MM-dd HH:mm),无法解析时原样返回
	 */
	public static String getDateM(String date) {
		return StringToString(date, DateStyle.YYYY_MM_DD_HH_MM);
	}

	/**
	 * 去掉日期后面多余的字符(时间部分),只留下日期,例如"2015-07-01 00:00:00"为"2015-07-01"
	 */
	public static String removeExtraChar(String date) {
		if (date == null) {
			return "";
		}
		String text = date.trim();
		int end = text.length();
		// Cuts at the earlier of the first space or T after position 0; text with neither is
		// returned trimmed.
		int space = text.indexOf(' ');
		int t = text.indexOf('T');
		if (space > 0) {
			end = space;
		}
		if (t > 0 && t < end) {
			end = t;
		}
		return text.substring(0, end);
	}

	/**
	 * 比较两个日期
	 * @return date1晚于date2为1,相同为0,早于为-1;任一个无法解析时为0
	 */
	public static int compareDate(String date1, String date2) {
		Date d1 = StringToDate(date1);
		Date d2 = StringToDate(date2);
		if (d1 == null || d2 == null) {
			return 0;
		}
		// Date.compareTo returns exactly -1, 0 or 1.
		return d1.compareTo(d2);
	}

	/**
	 * Midnight of the date's day in the default time zone, in milliseconds.
	 */
	private static long dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * 两个日期相差的天数(只看日期部分):date1减date2,date1早于date2时为负数;无法解析时为0
	 */
	public static int getIntervalDays(String date1, String date2) {
		Date d1 = StringToDate(date1);
		Date d2 = StringToDate(date2);
		if (d1 == null || d2 == null) {
			return 0;
		}
		// Rounding absorbs days that are 23 or 25 hours long across daylight saving, e.g.
		// midnights 23 hours apart give 0.958, rounded to 1.
		return (int) Math.round((dayStart(d1) - dayStart(d2)) / (double) MILLIS_OF_DAY);
	}

	/**
	 * 两个时间相差的小时数:date1减date2,不足一小时的部分按一小时算;无法解析时为0
	 */
	public static int getIntervalHours(String date1, String date2) {
		Date d1 = StringToDate(date1);
		Date d2 = StringToDate(date2);
		if (d1 == null || d2 == null) {
			return 0;
		}
		// Ceil rounds toward positive infinity, e.g. 90 minutes gives 2 but minus 90 minutes gives
		// -1.
		return (int) Math.ceil((d1.getTime() - d2.getTime()) / (double) MILLIS_OF_HOUR);
	}

	/**
	 * 两个时间的差(endDate减startDate),单位由Calendar的字段指定:
	 * Calendar.SECOND秒、Calendar.MINUTE分、Calendar.HOUR_OF_DAY小时、Calendar.DATE天,其它为毫秒。
	 * 无法解析时为0
	 */
	public static long getDateDiff(String startDate, String endDate, int field) {
		Date start = StringToDate(startDate);
		Date end = StringToDate(endDate);
		if (start == null || end == null) {
			return 0;
		}
		// Divisions below truncate toward zero, e.g. 119 seconds gives 1 minute.
		long diff = end.getTime() - start.getTime();
		switch (field) {
		case Calendar.SECOND:
			return diff / 1000;
		case Calendar.MINUTE:
			return diff / (60 * 1000);
		case Calendar.HOUR_OF_DAY:
			return diff / MILLIS_OF_HOUR;
		case Calendar.DATE:
			return diff / MILLIS_OF_DAY;
		default:
			return diff;
		}
	}

	/**
	 * 领卡时间到当前时间是否在24小时以内
	 * @param getCardTime 领卡时间
	 * @param currentTime 当前时间
	 */
	public static boolean calHour(String getCardTime, String currentTime) {
		Date start = StringToDate(getCardTime);
		Date now = StringToDate(currentTime);
		if (start == null || now == null) {
			return false;
		}
		long diff = now.getTime() - start.getTime();
		// A start later than now gives false, and so does a gap of exactly 24 hours.
		return diff >= 0 && diff < 24 * MILLIS_OF_HOUR;
	}

	private static Date add(String date, int field, int amount) {
		Date d = StringToDate(date);
		if (d == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar.add carries into larger fields, e.g. adding 90 minutes to 23:00 gives 00:30 on
		// the next day.
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * 增加分钟数,结果为yyyy-MM-dd HH:mm:ss;无法解析时为null
	 */
	public static String addMinute(String date, int minute) {
		Date d = add(date, Calendar.MINUTE, minute);
		return d == null ? null : DateToString(d, DateStyle.YYYY_MM_DD_HH_MM_SS);
	}

	/**
	 * 增加天数,结果为yyyy-MM-dd;无法解析时为空字符串
	 */
	public static String addDay(String date, int day) {
		// An unparseable date makes add return null, which getDate(Date) formats as an empty
		// string.
		return getDate(add(date, Calendar.DATE, day));
	}
}
