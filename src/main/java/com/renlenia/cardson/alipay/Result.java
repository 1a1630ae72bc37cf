/*
 * The constructor runs getValue twice on the raw text, once per key, and keeps the two values.
 * Both fields are always non-null: they are empty when the text is null or the key is absent.
 */
package com.renlenia.cardson.alipay;

/**
 * 支付宝支付结果
 * 支付接口返回的结果串形如:resultStatus={9000};memo={...};result={partner="..."&...&success="true"...},
 * 取出其中的resultStatus(结果码)和result(订单参数串)。
 */
public class Result {

	public String resultStatus;

	public String result;

	public Result(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * key={value}中的value,没有这个key时为空字符串
	 */
	private static String getValue(String rawResult, String key) {
		if (rawResult == null) {
			return "";
		}
		String prefix = key + "={";
		int start = -1;
		int from = 0;
		while (from < rawResult.length()) {
			int index = rawResult.indexOf(prefix, from);
			if (index < 0) {
				break;
			}
			// The key counts only at the very start or right after ';', so the same text inside
			// another field's braces is skipped and the search goes on.
			if (index == 0 || rawResult.charAt(index - 1) == ';') {
				start = index + prefix.length();
				break;
			}
			from = index + 1;
		}
		if (start < 0) {
			return "";
		}
		// The value ends at the first "};" after its start, or at the last '}' for the final
		// field. Example: in "resultStatus={9000};memo={};result={a}", resultStatus gives "9000".
		// result has no "};" after it, so it ends at the last '}' and gives "a".
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf('}');
		}
		// A '}' found before the value's start means the braces don't close, so the field reads as
		// empty.
		if (end < start) {
			return "";
		}
		return rawResult.substring(start, end);
	}
}
