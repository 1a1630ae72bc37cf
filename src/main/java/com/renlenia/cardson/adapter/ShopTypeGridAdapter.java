/*
 * Feeds a grid of shop types, where each cell shows the type name and an icon. The icon comes from
 * the bitmap already held on the ShopType when present; otherwise it is fetched through Volley's
 * ImageLoader, applied only if the cell still shows that type, and then compressed to PNG on a new
 * thread and saved back through the shop-type DAO.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.renlenia.cardson.R;
import com.renlenia.cardson.db.DatabaseHelper;
import com.renlenia.cardson.entity.ShopType;
import com.renlenia.cardson.net.tool.VolleyTool;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShopTypeGridAdapter extends BaseAdapter {

	List<ShopType> mDatas = new ArrayList<ShopType>();
	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * Only read and written through isRunning and setRunning; nothing else in this adapter uses
	 * it.
	 */
	private boolean Running;
	public ShopTypeGridAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		Running=false;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShopType shopType = (ShopType) getItem(position);
		ViewHolder aHolder;
		if (convertView == null) {
			aHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grid_item, null);
			aHolder.mPhoto = (ImageView) convertView
					.findViewById(R.id.image_item);
			aHolder.mPhotoInfo = (TextView) convertView
					.findViewById(R.id.text_item);

			convertView.setTag(aHolder);
		} else {
			aHolder = (ViewHolder) convertView.getTag();
		}
		// The tag lets a late image response check that the cell still shows this ShopType.
		aHolder.mPhoto.setTag(shopType);
		Bitmap bitmap = shopType.getBitmap();
		if (bitmap != null) {
			aHolder.mPhoto.setImageBitmap(bitmap);
		}
		else{
			// The request URL is picUrl with ".189.png" appended; errors are ignored, so the cell
			// keeps its current image.
			final ImageView fphone = aHolder.mPhoto;
			ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
					Bitmap bitmap = arg0.getBitmap();

					// Reference comparison: if the cell was recycled for another type meanwhile,
					// the result is dropped. Volley's ImageLoader first answers with a null bitmap
					// when the image is not cached, which clears the image here.
					if (fphone.getTag() == shopType) {
						fphone.setImageBitmap(bitmap);
					}
					final Bitmap fbitmap = bitmap;
					// 把下载到的图片存入数据库
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Skips the immediate null-bitmap callback, so only a real download is
							// stored.
							if (fbitmap != null) {
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								// PNG is lossless, so the quality value 100 has no effect; the
								// bytes go into the entity, and a failed update is only printed.
								fbitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
								shopType.setPic(os.toByteArray());
								try {
									DatabaseHelper.getDBHelper(mContext)
											.getShopTypeDao().update(shopType);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();

				}
			};
			// use volley to load image.
			VolleyTool
					.getInstance(mContext)
					.getmImageLoader()
					.get(shopType.getPicUrl() + ".189.png", listener);
		}
		aHolder.mPhotoInfo.setText(shopType.getShopTypeName());

		return convertView;
	}

	static class ViewHolder {
		ImageView mPhoto;
		TextView mPhotoInfo;
	}

	public boolean isRunning() {
		return Running;
	}

	public void setRunning(boolean running) {
		Running = running;
	}

	@Override
	public Object getItem(int arg0) {
		return mDatas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every item reports id 0.
		return 0;
	}

	/**
	 * None of the mutators notify the view; callers must call notifyDataSetChanged.
	 */
	public void add(ShopType entity) {
		mDatas.add(entity);
	}

	public void remove(int position) {
		mDatas.remove(position);
	}

	public void clear() {
		mDatas.clear();
	}
	
	public void addAll(List<ShopType> list){
		mDatas.addAll(list);
	}

}
