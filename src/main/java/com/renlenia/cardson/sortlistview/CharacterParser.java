/*
 * Converts strings to pinyin one character at a time through one shared instance, whose output
 * format is fixed in the private constructor.
 */
package com.renlenia.cardson.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换为拼音(pinyin4j),用于按拼音排序和搜索。
 * 每个汉字取第一个读音,小写、不带声调,其它字符原样保留,例如"北京A"为"beijingA"。
 */
public class CharacterParser {

	/**
	 * Created eagerly; the format it holds is never changed after construction.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	private final HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as the letter v, so lü comes out as lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 转换为拼音
	 */
	public String getSelling(String chs) {
		// Null gives an empty string instead of an exception.
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				// Returns null for characters with no pinyin reading, which then fall to the else
				// branch.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A format error is handled like a character with no reading, so the character is
				// kept as it is.
				pinyins = null;
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
