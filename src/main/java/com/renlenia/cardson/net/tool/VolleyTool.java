package com.renlenia.cardson.net.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renlenia.cardson.util.FileUtil;
import com.renlenia.cardson.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 全局唯一的Volley请求队列、图片加载器和图片缓存。
 * 图片缓存的key为BitmapUtil.getMeasurePrifix(宽,高)+图片地址，分内存(LruCache)和磁盘两级；
 * ImageLoader的key在尺寸后多出的"#S"+缩放方式去掉，它加载的图片也存在这个key下。
 */
public class VolleyTool {

	private static final String TAG = "VolleyTool";

	private static VolleyTool mInstance;

	private RequestQueue mRequestQueue;

	private ImageLoader mImageLoader;

	private BitmapCache mBitmapCache;

	private VolleyTool(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		// 磁盘缓存目录与软件设置里"清除缓存"统计大小的目录相同
		mBitmapCache = new BitmapCache(FileUtil.getDiskCacheDir(context,
				context.getPackageCodePath()));
		mImageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
	}

	public static synchronized VolleyTool getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleyTool(context.getApplicationContext());
		}
		return mInstance;
	}

	public RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}

	public BitmapCache getBitmapCache() {
		return mBitmapCache;
	}

	/**
	 * 两级图片缓存：getMemBitmap/putMemBitmap只用内存，putDiskBitmap只写磁盘，
	 * getBitmap/containsKey先内存后磁盘，putBitmap(ImageLoader也用它)两级都写。
	 */
	public static class BitmapCache implements ImageLoader.ImageCache {

		private LruCache<String, Bitmap> mMemCache;

		private File mDiskDir;

		BitmapCache(File diskDir) {
			mDiskDir = diskDir;
			int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			mMemCache = new LruCache<String, Bitmap>(maxKb) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
		}

		public Bitmap getMemBitmap(String key) {
			return mMemCache.get(key);
		}

		public void putMemBitmap(String key, Bitmap bitmap) {
			if (key != null && bitmap != null) {
				mMemCache.put(key, bitmap);
			}
		}

		public boolean containsKey(String key) {
			return mMemCache.get(key) != null || diskFile(key).exists();
		}

		@Override
		public Bitmap getBitmap(String key) {
			key = appKey(key);
			Bitmap bitmap = mMemCache.get(key);
			if (bitmap == null) {
				File file = diskFile(key);
				if (file.exists()) {
					bitmap = BitmapFactory.decodeFile(file.getPath());
				}
			}
			return bitmap;
		}

		@Override
		public void putBitmap(String key, Bitmap bitmap) {
			key = appKey(key);
			putMemBitmap(key, bitmap);
			putDiskBitmap(key, bitmap);
		}

		public void putDiskBitmap(String key, Bitmap bitmap) {
			if (key == null || bitmap == null) {
				return;
			}
			mDiskDir.mkdirs();
			File file = diskFile(key);
			// 先写临时文件再改名，后台读取时不会读到写了一半的图片
			File tmp = new File(file.getPath() + ".tmp");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(tmp);
				bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				out = null;
				tmp.renameTo(file);
			} catch (IOException e) {
				Log.e(TAG, "putDiskBitmap error: " + e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}

		private static String appKey(String key) {
			return key.replaceFirst("^(#W-?\\d+#H-?\\d+)#S\\d+", "$1");
		}

		private File diskFile(String key) {
			return new File(mDiskDir, MD5.md5(key));
		}
	}
}
