/*
 * Converts Chinese text to pinyin through the shared CharacterParser instance.
 */
package com.renlenia.cardson.util;

import com.renlenia.cardson.sortlistview.CharacterParser;

/**
 * 汉字转换为拼音,例如城市名"上海"为"shanghai"(用作推送标签)
 */
public class Trans2PinYin {

	public static String trans2PinYin(String chs) {
		return CharacterParser.getInstance().getSelling(chs);
	}
}
