/*
 * Resolves cache and file paths for the app, measures and formats their sizes, and writes
 * introduction HTML to one fixed file under getHTMLDirPath so the same path can be loaded later.
 * The size helpers are meant to be chained: getFolderSize totals bytes recursively and
 * getFormatSize turns that total into a display string.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 文件工具类:缓存目录和大小,商家/卡券介绍的本地html文件
 */
public class FileUtil {

	private static final String HTML_DIR = "html";

	private static final String HTML_FILE = "shop_introduct.html";

	/**
	 * 缓存目录:有外部存储时在应用的外部缓存目录下,否则在内部缓存目录下
	 * @param uniqueName 缓存目录下的子目录名
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		// External cache is tried only when storage is mounted; getExternalCacheDir can still
		// return null, which the next check covers by falling back to the internal cache.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		// The subdirectory is only named here, not created; callers must create it when they need
		// it.
		return new File(cacheDir.getPath() + File.separator + uniqueName);
	}

	/**
	 * 文件或目录(含所有子目录)的大小,单位字节;不存在时为0
	 */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null on an I/O error or an unreadable directory, and such a directory
		// counts as 0.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * 字节数格式化,例如0为"0B",1536为"1.50KB",单位依次为B、KB、MB、GB
	 */
	public static String getFormatSize(double size) {
		if (size < 1024) {
			// The cast truncates, so 1023.7 shows as "1023B".
			return (long) size + "B";
		}
		String[] units = { "KB", "MB", "GB" };
		// Example: 1536 gives 1.5 here, the loop does not run, and the result is "1.50KB". GB is
		// the last unit: 5 TB in bytes stops at GB and shows as "5120.00GB".
		double value = size / 1024;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value = value / 1024;
			unit++;
		}
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
	}

	/**
	 * 本地html文件所在目录(应用files目录下的html目录),以"/"结尾
	 */
	public static String getHTMLDirPath(Context context) {
		return context.getFilesDir().getPath() + File.separator + HTML_DIR + File.separator;
	}

	/**
	 * 把介绍内容写到html目录下的shop_introduct.html,供WebView加载;
	 * 内容不是完整的html页面时加上UTF-8编码和适应屏幕宽度的页头。
	 */
	public static void copyToDisk(Context context, String html) {
		File dir = new File(getHTMLDirPath(context));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String content = html == null ? "" : html;
		// The test is case-insensitive and looks for "<html" anywhere, so a fragment that merely
		// contains that text is written without the header.
		if (!content.toLowerCase().contains("<html")) {
			content = "<html><head><meta charset=\"utf-8\"/>"
					+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head><body>"
					+ content + "</body></html>";
		}
		Writer writer = null;
		try {
			// FileOutputStream truncates any earlier file, so each call replaces the previous
			// introduction; UTF-8 here agrees with the charset declared in the added header.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, HTML_FILE)), "UTF-8");
			writer.write(content);
		} catch (IOException e) {
			// Errors are only logged; the caller is not told whether the file was written.
			Log.e("FileUtil", "copyToDisk error:" + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e("FileUtil", "copyToDisk close error");
				}
			}
		}
	}
}
