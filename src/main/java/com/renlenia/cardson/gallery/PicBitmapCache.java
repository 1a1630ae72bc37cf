package com.renlenia.cardson.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Thumbnails of local pictures for the album grids, decoded off the main thread and kept in
 * memory by picture path. The system thumbnail is used when there is one, else the picture itself
 * is decoded at reduced size.
 */
public class PicBitmapCache {
	/**
	 * Longest side, in pixels, of a thumbnail decoded from the picture itself.
	 */
	private static final int THUMB_SIDE = 256;

	private final Handler handler = new Handler();
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		/**
		 * Runs on the main thread; params[0] is the picture path the bitmap belongs to.
		 */
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * Shows the cached thumbnail at once, else decodes it in the background and hands it to the
	 * callback, which checks that the view still shows the same picture.
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			return;
		}
		final String key = TextUtils.isEmpty(sourcePath) ? thumbPath : sourcePath;
		Bitmap cached = null;
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(key);
			if (ref != null) {
				cached = ref.get();
			}
		}
		if (cached != null) {
			callback.imageLoad(iv, cached, key);
			return;
		}
		iv.setImageBitmap(null);
		new Thread() {
			@Override
			public void run() {
				Bitmap bmp = null;
				if (!TextUtils.isEmpty(thumbPath)) {
					bmp = BitmapFactory.decodeFile(thumbPath);
				}
				if (bmp == null && !TextUtils.isEmpty(sourcePath)) {
					bmp = decodeSmall(sourcePath);
				}
				if (bmp != null) {
					synchronized (imageCache) {
						imageCache.put(key, new SoftReference<Bitmap>(bmp));
					}
				}
				final Bitmap result = bmp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(iv, result, key);
					}
				});
			}
		}.start();
	}

	private Bitmap decodeSmall(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while ((options.outWidth / sample) > THUMB_SIDE || (options.outHeight / sample) > THUMB_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public void clear() {
		synchronized (imageCache) {
			imageCache.clear();
		}
	}
}
