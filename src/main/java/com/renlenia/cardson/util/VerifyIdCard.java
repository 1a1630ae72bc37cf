/*
 * Checks a resident ID number in three stages (format, birth date, check digit) and returns false
 * at the first failure.
 */
package com.renlenia.cardson.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 校验18位居民身份证号码:前17位为数字,第7到14位是有效的出生日期(不晚于今天),
 * 第18位是按GB 11643加权算出的校验码(0-9或X)。
 */
public class VerifyIdCard {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public boolean verify(String idCard) {
		if (idCard == null) {
			return false;
		}
		// Trimming and upper-casing let a lowercase x pass as the check digit.
		String id = idCard.trim().toUpperCase(Locale.US);
		if (!id.matches("^[0-9]{17}[0-9X]$")) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing rejects dates such as 19990230 instead of rolling them into March.
		sdf.setLenient(false);
		String birthday = id.substring(6, 14);
		Date birth = sdf.parse(birthday, new ParsePosition(0));
		// Years before 1900 are rejected as well.
		if (birth == null || birth.after(new Date()) || Integer.parseInt(birthday.substring(0, 4)) < 1900) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// For example, a weighted sum of 189 gives 189 % 11 = 2, so the 18th character must be X.
		return CHECK_CODES[sum % 11] == id.charAt(17);
	}
}
