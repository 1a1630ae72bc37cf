/*
 * Orders areas by their sort letters, placing those equal to "#" after all others and comparing
 * the rest as plain strings.
 */
package com.renlenia.cardson.sortlistview;

import com.renlenia.cardson.entity.Area;

import java.util.Comparator;

/**
 * 按拼音首字母排序城市,首字母不是字母的("#")排在最后
 */
public class PinyinComparator implements Comparator<Area> {

	@Override
	public int compare(Area o1, Area o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		// Two "#" entries reach this line and compare equal.
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
