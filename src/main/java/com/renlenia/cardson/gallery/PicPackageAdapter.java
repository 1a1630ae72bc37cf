package com.renlenia.cardson.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.R;

import java.util.List;

/**
 * Grid of the picture albums: the first picture as cover, the album name and its picture count.
 */
public class PicPackageAdapter extends BaseAdapter {
	Activity act;
	List<PicBucket> dataList;
	PicBitmapCache cache;

	public PicPackageAdapter(Activity act, List<PicBucket> list) {
		this.act = act;
		dataList = list;
		cache = new PicBitmapCache();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		private ImageView iv;
		private TextView name;
		private TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.pic_package_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PicBucket bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName);
		holder.count.setText("" + bucket.count);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			PicItem cover = bucket.imageList.get(0);
			holder.iv.setTag(cover.imagePath);
			cache.displayBmp(holder.iv, cover.thumbnailPath, cover.imagePath, callback);
		} else {
			holder.iv.setImageBitmap(null);
		}
		return convertView;
	}

	PicBitmapCache.ImageCallback callback = new PicBitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView iv, Bitmap bmp, Object... params) {
			// A recycled cell may show another album by now.
			if (iv != null && bmp != null && params[0].equals(iv.getTag())) {
				iv.setImageBitmap(bmp);
			}
		}
	};
}
