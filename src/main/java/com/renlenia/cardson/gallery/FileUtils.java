/*
 * Prepares comment pictures for upload. saveBitmap writes a JPEG into an upload folder beneath
 * Constant.COMMENT_DIR_PATH, creating the folder on demand. deleteDir removes that folder's files
 * and then the folder itself. isAvailable lets callers check external storage first.
 */
package com.renlenia.cardson.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.renlenia.cardson.R;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.view.ResultToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 评论图片的文件操作:压缩后的待上传图片保存在评论目录下的upload目录
 */
public class FileUtils {

	private static File getUploadDir() {
		return new File(Constant.COMMENT_DIR_PATH, "upload");
	}

	/**
	 * 外部存储(SD卡)是否可用
	 */
	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部存储不可用时提示并返回false
	 */
	public static boolean isAvailable(Context context) {
		if (existSDCard()) {
			return true;
		}
		ResultToast.show(context, context.getResources().getString(R.string.sdcard_not_exist), -1, 0);
		return false;
	}

	/**
	 * 把图片按JPEG压缩保存为upload目录下的picName.jpg
	 * @return 保存的文件路径
	 */
	public static String saveBitmap(Bitmap bm, String picName) {
		File dir = getUploadDir();
		if (!dir.exists()) {
			// mkdirs also creates missing parents; if it fails, opening the stream below throws
			// and the method returns null.
			dir.mkdirs();
		}
		File file = new File(dir, picName + ".jpg");
		FileOutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(file);
			// Quality is 90 out of 100; compress returns false if encoding fails, which also makes
			// the method return null.
			saved = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			saved = false;
			Log.e("FileUtils", "saveBitmap error:" + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A failed close also counts as a failed save, since buffered bytes may not
					// have reached the file.
					saved = false;
					Log.e("FileUtils", "saveBitmap close error");
				}
			}
		}
		return saved ? file.getPath() : null;
	}

	/**
	 * 删除upload目录和其中保存的图片
	 */
	public static void deleteDir() {
		File dir = getUploadDir();
		File[] files = dir.listFiles();
		if (files != null) {
			// listFiles returns null when the folder is missing, so the loop is skipped; only
			// files directly inside are removed, and dir.delete fails on a folder that still has
			// content.
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
