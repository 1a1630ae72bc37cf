/*
 * Pages through guide images read from the app's assets under "guide/", one guide_item page per
 * asset name in the list. Each page is tagged with its asset name. After the list changes through
 * add, remove, clear or addAll, getItemPosition uses that tag to decide where the page now
 * belongs.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.util.AssetsFileUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideViewPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private List<String> assetsNameList;
	private Context mContext;

	public GuideViewPagerAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		assetsNameList = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return assetsNameList.size();
	}

	@Override
	public Object instantiateItem(View view, int position) {
		View imageLayout = inflater.inflate(R.layout.guide_item, null);
		((ViewPager) view).addView(imageLayout);
		ImageView image = (ImageView) imageLayout.findViewById(R.id.guideimage);
		String imageName = assetsNameList.get(position);
		// This tag is what getItemPosition matches against the list later.
		imageLayout.setTag(imageName);
		// If AssetsFileUtil returns null, the page is still added and keeps the image its layout
		// defines.
		Bitmap bitmap = AssetsFileUtil.getImageFromAssetsFile(mContext,
				"guide/"+imageName);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Returns null for an empty list; any other out-of-range position throws from List.get.
	 */
	public String getItem(int Position) {
		return (assetsNameList != null && assetsNameList.size() > 0) ? assetsNameList
				.get(Position) : null;
	}

	@Override
	public int getItemPosition(Object object) {
		// A page whose name is still listed moves to the first index holding that name; after
		// remove(0), the page tagged with the old second name reports 0. A name no longer listed
		// gives POSITION_NONE, so the ViewPager destroys that page.
		Object tag = ((View) object).getTag();
		for (int i = 0; i < getCount(); i++) {
			String url = this.assetsNameList.get(i);
			if (tag.equals(url)) {
				return i;
			}
		}
		return POSITION_NONE;
	}

	public void add(String url) {
		assetsNameList.add(url);
	}
	
	public void remove(int position){
		assetsNameList.remove(position);
	}
	
	public void clear(){
		assetsNameList.clear();
	}
	
	public void addAll(List<String> list) {
		assetsNameList.addAll(list);
	}

}
