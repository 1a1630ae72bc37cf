/*
 * Looks up a resource id by name and type in the app's own package through getIdentifier.
 */
package com.renlenia.cardson.util;

import android.content.Context;

/**
 * 按名称查资源id
 */
public class ResourceUtil {

	/**
	 * @param type
	 *            资源类型，如"id"、"array"
	 * @return 资源id，不存在时为0
	 */
	public static int getResId(Context mContext, String name, String type) {
		return mContext.getResources().getIdentifier(name, type,
				mContext.getPackageName());
	}
}
