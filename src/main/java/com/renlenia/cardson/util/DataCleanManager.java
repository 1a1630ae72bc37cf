/*
 * Empties the app's internal and external cache directories by recursive deletion that removes
 * their contents but keeps each directory itself.
 */
package com.renlenia.cardson.util;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存
 */
public class DataCleanManager {

	/**
	 * 清除本应用的缓存目录（内部和外部存储上的cache）
	 */
	public static void cleanInternalDefinedCache(Context mContext) {
		deleteFilesByDirectory(mContext.getCacheDir());
		// getExternalCacheDir can be null when external storage is unavailable; the null check
		// below covers that.
		deleteFilesByDirectory(mContext.getExternalCacheDir());
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.isDirectory()) {
			for (File file : directory.listFiles()) {
				// Children go first, since File.delete cannot remove a directory that still has
				// contents.
				deleteFilesByDirectory(file);
				file.delete();
			}
		}
	}
}
