package com.renlenia.cardson.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a comment, shared by the comment, album and browser screens.
 * max is the index of the next picked item that still needs its bitmap and compressed copy.
 */
public class PicBimp {
	/**
	 * Longest side, in pixels, of a picture prepared for upload.
	 */
	private static final int MAX_SIDE = 1000;

	public static int max = 0;

	public static List<PicSelectItem> picItemList = new ArrayList<PicSelectItem>();

	/**
	 * Forgets every pick.
	 */
	public static void clear() {
		picItemList.clear();
		max = 0;
	}

	/**
	 * Decodes the picture at path, halving its size until neither side exceeds MAX_SIDE pixels.
	 *
	 * @throws IOException when the file can't be read
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while ((options.outWidth / sample) > MAX_SIDE || (options.outHeight / sample) > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
