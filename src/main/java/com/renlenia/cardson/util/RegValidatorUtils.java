/*
 * Checks strings against precompiled regular expressions and formats numbers and phone numbers for
 * display. Every validator goes through matches, which treats null as not matching, and every
 * number formatter goes through BigDecimal, so HALF_UP rounding works on the decimal value rather
 * than on the binary double.
 */
package com.renlenia.cardson.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * 输入校验和数字、手机号的显示格式
 */
public class RegValidatorUtils {

	/**
	 * The range U+4E00 to U+9FA5 covers the common CJK ideographs only; extension blocks and
	 * full-width punctuation fail.
	 */
	private static final Pattern CHINESE = Pattern.compile("^[\u4e00-\u9fa5]+$");

	private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");

	/**
	 * The leading digit 1-9 rejects "0" itself as well as "012".
	 */
	private static final Pattern INT_NUMBER = Pattern.compile("^[1-9][0-9]*$");

	/**
	 * Both sides of the dot need digits, so "12.", ".5" and "12" all fail.
	 */
	private static final Pattern FLOAT = Pattern.compile("^[0-9]+\\.[0-9]+$");

	private static final Pattern LETTER = Pattern.compile("^[a-zA-Z]+$");

	private static final Pattern LOW_CHAR = Pattern.compile("^[a-z]+$");

	private static final Pattern UP_CHAR = Pattern.compile("^[A-Z]+$");

	/**
	 * 手机号:1开头,第二位3-9,共11位
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");

	private static boolean matches(Pattern pattern, String str) {
		// Whole-string matching; the null check makes every Is... method return false for null
		// instead of throwing.
		return str != null && pattern.matcher(str).matches();
	}

	/**
	 * 是否全是汉字
	 */
	public static boolean IsChinese(String str) {
		return matches(CHINESE, str);
	}

	/**
	 * 是否全是数字(0-9)
	 */
	public static boolean IsNumber(String str) {
		return matches(NUMBER, str);
	}

	/**
	 * 是否正整数(不以0开头)
	 */
	public static boolean IsIntNumber(String str) {
		return matches(INT_NUMBER, str);
	}

	/**
	 * 是否带小数点的数,例如12.5
	 */
	public static boolean IsFloat(String str) {
		return matches(FLOAT, str);
	}

	/**
	 * 是否全是英文字母
	 */
	public static boolean IsLetter(String str) {
		return matches(LETTER, str);
	}

	/**
	 * 是否全是小写字母
	 */
	public static boolean IsLowChar(String str) {
		return matches(LOW_CHAR, str);
	}

	/**
	 * 是否全是大写字母
	 */
	public static boolean IsUpChar(String str) {
		return matches(UP_CHAR, str);
	}

	/**
	 * 是否手机号
	 */
	public static boolean isMobile(String str) {
		return matches(MOBILE, str);
	}

	/**
	 * 隐藏手机号中间四位,例如13812345678为138****5678
	 */
	public static String subPhone(String phone) {
		if (phone == null) {
			return "";
		}
		if (phone.length() < 11) {
			return phone;
		}
		// Only lengths under 11 pass through; longer strings still keep 3 characters, mask indexes
		// 3 to 6 and keep the rest, e.g. "138123456789" gives "138****56789".
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 只显示手机号前三位,后面的每一位换成*,例如13812345678为138********
	 */
	public static String subPhoneSuffix(String phone) {
		if (phone == null) {
			return "";
		}
		if (phone.length() <= 3) {
			return phone;
		}
		StringBuilder sb = new StringBuilder(phone.substring(0, 3));
		// One star per remaining character, so an 11-digit number yields 8 stars.
		for (int i = 3; i < phone.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	private static String scale(BigDecimal value, int scale) {
		return value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 保留两位小数(四舍五入),例如12.5为"12.50"
	 */
	public static String subPointTwo(double value) {
		// BigDecimal.valueOf uses the double's shortest decimal string, so 2.675 rounds to "2.68",
		// where new BigDecimal(2.675) would give "2.67".
		return scale(BigDecimal.valueOf(value), 2);
	}

	/**
	 * 数字字符串保留两位小数(四舍五入),空字符串为"0.00",不是数字时原样返回
	 */
	public static String subPointTwo(String value) {
		if (value == null || value.trim().length() == 0) {
			return scale(BigDecimal.ZERO, 2);
		}
		try {
			// Trimming lets " 3.1 " through as "3.10"; text such as "abc" makes the constructor
			// throw and is returned as given.
			return scale(new BigDecimal(value.trim()), 2);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * 保留一位小数(四舍五入),例如1.26为"1.3"
	 */
	public static String subPointOne(double value) {
		return scale(BigDecimal.valueOf(value), 1);
	}

	private static String stripZero(BigDecimal value) {
		// Zero returns "0" whatever its scale, e.g. 0.00 gives "0".
		if (value.signum() == 0) {
			return "0";
		}
		// toPlainString keeps 100.0 from printing as "1E+2", which is how the stripped value has a
		// negative scale.
		return value.stripTrailingZeros().toPlainString();
	}

	/**
	 * 去掉小数末尾的0和小数点,例如12.50为"12.5",100.0为"100"
	 */
	public static String subZeroAndDot(double value) {
		return stripZero(BigDecimal.valueOf(value));
	}

	/**
	 * 数字字符串去掉小数末尾的0和小数点,不是数字时原样返回
	 */
	public static String subZeroAndDot(String value) {
		if (value == null) {
			return "";
		}
		try {
			// Unlike subPointTwo(String), an empty or blank string throws here and is returned as
			// it was.
			return stripZero(new BigDecimal(value.trim()));
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
