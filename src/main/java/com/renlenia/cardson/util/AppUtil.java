/*
 * Checks whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as not installed.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用工具类
 */
public class AppUtil {

	/**
	 * 手机上是否安装了指定包名的应用
	 */
	public static boolean isAppInstalled(Context mContext, String packageName) {
		try {
			// Flag 0 asks only for basic info, which is enough to show that the package exists.
			mContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
