/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the "piclist" extra, starting
 * at the index given by the "ID" extra. Each page inflates an ImageView, and loadPic fills it. It
 * first looks in the shared Volley bitmap cache under a key made from a fixed size prefix plus the
 * URL. If that misses, it either shows a default image or queues an ImageRequest, whose result is
 * shown and stored on disk under the same key.
 */
package com.renlenia.cardson;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.TANetWorkUtil;

import java.util.ArrayList;
import java.util.List;

public class PicShowActivity extends BaseActivity{
	public List<String> picList = new ArrayList<String>();
	private ViewPager pager;
	private MyPageAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetTotalScreenView(R.layout.pic_photo);
		View photo_bt_exit = (View) findViewById(R.id.photo_bt_exit);
		photo_bt_exit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				ScreenManager.getScreenManager().popActivity(PicShowActivity.this);
			}
		});
		Intent intent = getIntent();
		// Defaults to 0, the first image, when no start index is given.
		int id = intent.getIntExtra("ID", 0);
		ArrayList<String> picPaths = intent.getStringArrayListExtra("piclist");
		if(picPaths!=null){
			picList.addAll(picPaths);
		}
		pager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new MyPageAdapter();
		// picList must be filled before the adapter is made, because the adapter fixes its page
		// count when it is constructed.
		pager.setAdapter(adapter);
		pager.setCurrentItem(id);
	}
	private void loadPic(String path, ImageView imageView){
		try {
			if(path != null){
				int[] measureSize = {BitmapMeasurement.COMMENT_IMAGE_WIDTH,BitmapMeasurement.COMMENT_IMAGE_HEIGHT};
				// The key prefix comes from the fixed comment-image width and height, so the
				// lookup only matches bitmaps stored by addImageRequest with the same constants.
				if(VolleyTool.getInstance(mContext).getBitmapCache().containsKey((BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + path))){
					Bitmap bitmap = VolleyTool.getInstance(mContext).getBitmapCache().getBitmap((BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + path));
					if(imageView != null && bitmap != null){
						imageView.setImageBitmap(bitmap);
					}
				}else{
					// Not being on Wi-Fi while the Wi-Fi-only image setting is on shows the
					// default picture instead of downloading. On Wi-Fi, or with the setting off,
					// the image is requested.
					if(!TANetWorkUtil.netType.wifi.equals(TANetworkStateReceiver.getAPNType()) && SoftSettingHelper.getWifiShowImageFlag(mContext)){
						if(imageView != null){
							imageView.setImageResource(R.drawable.head_default);
						}
					}else{	
						addImageRequest(path, measureSize[0], measureSize[1], imageView);
					}
				}
			}else{
				if(imageView != null){
					imageView.setImageResource(R.drawable.head_default);
				}
			}
		} catch (Exception e) {
			Log.e("PicShowActivity", "loadPic error");
			if(imageView != null){
				imageView.setImageResource(R.drawable.head_default);
			}
		}
	}
	
	private void addImageRequest(final String url, int maxWidth, int maxHeight, final ImageView imageView){
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				if(bitmap != null){
					if(imageView != null){
						imageView.setImageBitmap(bitmap);
					}
					int[] measureSize = {BitmapMeasurement.COMMENT_IMAGE_WIDTH,BitmapMeasurement.COMMENT_IMAGE_HEIGHT};
					// The key uses the fixed constants rather than maxWidth and maxHeight. The
					// only caller passes those same constants, so the key matches loadPic's
					// lookup.
					VolleyTool.getInstance(mContext).getBitmapCache().putDiskBitmap((BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + url), bitmap);
				}
			}
		}, maxWidth, maxHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	
		imageRequest.setShouldCache(true);
		// The "cardimage" tag groups these requests so they can be cancelled together on the
		// shared queue.
		imageRequest.setTag("cardimage");
		VolleyTool.getInstance(mContext).getmRequestQueue().add(imageRequest);
	}
	@Override
	public void onClickEffective(View arg0) {
	}
	class MyPageAdapter extends PagerAdapter{
		/**
		 * Computed once, so adding to picList later does not change the number of pages.
		 */
		private int size = (picList == null ? 0 : picList.size());
	
		@Override
		public int getCount(){
			return size;
		}
		
		@Override
		public int getItemPosition (Object object) {  
			// Returning POSITION_NONE makes the pager rebuild every page whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		} 
	
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);  
		}
	
		@Override
		public void finishUpdate(View arg0) {
		}
		
		@Override
		public Object instantiateItem(View arg0, int arg1) {  
			ImageView img = null;
			try {
				img = (ImageView) LayoutInflater.from(mContext).
						inflate(R.layout.comment_pic, null);
				((ViewPager) arg0).addView(img, 0);
				String bigImgPath = picList.get(arg1);
				// Null or empty paths leave the inflated view blank rather than showing the
				// default image. An inflate failure returns null for that page.
				if(bigImgPath != null && !"".equals(bigImgPath)){
					loadPic(bigImgPath, img);
				}
			} catch (Exception e) {
			}
			return img;
		}
	
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the ImageView itself, which instantiateItem returns and
			// destroyItem removes.
			return arg0 == arg1;
		}
	} 
}
