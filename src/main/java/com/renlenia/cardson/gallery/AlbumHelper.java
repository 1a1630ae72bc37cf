/*
 * On first request, walks MediaStore's external images, newest modified first, and groups them
 * into PicBuckets keyed by bucket id. Each item gets its thumbnail path from a separate thumbnail
 * query keyed by image id. init must supply a Context before the first getImagesBucketList,
 * because both queries use its ContentResolver. The singleton keeps the built map until clear, or
 * a refresh, rebuilds it.
 */
package com.renlenia.cardson.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore and groups them by album (bucket). The result is
 * kept until clear() or a refresh, so the album and grid screens share one read.
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	private ContentResolver cr;
	/**
	 * Thumbnail file path by image id.
	 */
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	/**
	 * Insertion order puts albums in the order their newest picture was met, so the album with the
	 * most recently modified picture comes first.
	 */
	private LinkedHashMap<String, PicBucket> bucketList = new LinkedHashMap<String, PicBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * @param refresh true reads MediaStore again even if the albums were read before
	 */
	public List<PicBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a new list, so callers may reorder it without touching the cache; the PicBucket
		// objects themselves are shared.
		return new ArrayList<PicBucket>(bucketList.values());
	}

	public void clear() {
		thumbnailList.clear();
		bucketList.clear();
		hasBuildImagesBucketList = false;
	}

	private void getThumbnail() {
		thumbnailList.clear();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		// A null cursor leaves the thumbnail map empty, so every item built afterwards has a null
		// thumbnailPath.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				// If an image has several thumbnail rows, the last one read wins.
				thumbnailList.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
	}

	private void buildImagesBucketList() {
		// Cleared first so a refresh does not append images to buckets from the earlier read.
		bucketList.clear();
		getThumbnail();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String bucketId = cursor.getString(1);
					PicBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new PicBucket();
						bucket.bucketName = cursor.getString(2);
						bucket.imageList = new ArrayList<PicItem>();
						bucketList.put(bucketId, bucket);
					}
					PicItem item = new PicItem();
					item.imageId = id;
					item.imagePath = cursor.getString(3);
					item.thumbnailPath = thumbnailList.get(id);
					bucket.imageList.add(item);
					// count rises with each added image, so for buckets built here it equals the
					// size of imageList.
					bucket.count++;
				}
			} finally {
				cursor.close();
			}
		}
		// Set even when the query returned no cursor, so an empty result is not read again until a
		// refresh or clear.
		hasBuildImagesBucketList = true;
	}
}
