/*
 * Shows a shop environment picture in an ImageView, trying the bitmap cache before the network.
 * The background step measures the target size from the SHOP_ENVIRONMENT dimensions, prefixes it
 * to the picture key and looks the result up in VolleyTool's cache, also putting a hit into its
 * memory cache. On the main thread a hit is shown at once. On a miss the fallback resource is
 * shown when the device is off wifi and the wifi-only image setting is on; otherwise RequestHelper
 * fetches the picture at the measured size.
 */
package com.renlenia.cardson.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.TANetWorkUtil;

public class LoadDiskShopImageTask extends AsyncTask<Object, Object, Object> {
	private Context mContext;
	/**
	 * Filled from the execute params in doInBackground and read in onPostExecute, so one instance
	 * serves one request.
	 */
	private ImageView imageView;
	private String pic;
	private int resourceId;

	public LoadDiskShopImageTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Bitmap bitmap = null;
		// Params must be, in order, the ImageView, the picture key String and an Integer resource
		// id; anything else throws here, outside any catch.
		imageView = (ImageView) params[0];
		pic = (String) params[1];
		resourceId = (Integer) params[2];
		
		int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.SHOP_ENVIRONMENT_WIDTH, BitmapMeasurement.SHOP_ENVIRONMENT_HEIGHT);


		// The key is the size prefix followed by pic, so the same picture cached at another
		// measured size is a separate entry.
		if (VolleyTool.getInstance(mContext)
				.getBitmapCache()
				.containsKey(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1])+pic)) {
			bitmap = VolleyTool.getInstance(mContext).getBitmapCache()
					.getBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1])+pic);
		}
		
		if (bitmap != null) {
			VolleyTool.getInstance(mContext).getBitmapCache()
					.putMemBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1])+pic, bitmap);
		}
		
		return bitmap;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			if (imageView != null) {
				if (result != null) {
					imageView.setImageBitmap((Bitmap) result);
				} else {
					// 非wifi连接且设定仅wifi下显示图片时只显示默认图
					if (!TANetWorkUtil.netType.wifi.equals(TANetworkStateReceiver
							.getAPNType()) && SoftSettingHelper.getWifiShowImageFlag(mContext)) {
						imageView.setImageResource(resourceId);
					} else {
						int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.SHOP_ENVIRONMENT_WIDTH, BitmapMeasurement.SHOP_ENVIRONMENT_HEIGHT);
						RequestHelper.getImage(mContext, imageView, pic,
								resourceId, resourceId, measureSize[0], measureSize[1]);
					}
				}
			}
		} catch (NullPointerException e) {
			Log.d("LoadDiskImageTask", "imageView has been destroyed.");
		} catch (Exception e) {
			Log.e("LoadDiskImageTask", "setImageBitmap error.");
		}
	}

}
