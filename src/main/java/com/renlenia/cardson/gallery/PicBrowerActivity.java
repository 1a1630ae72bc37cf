package com.renlenia.cardson.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlenia.cardson.BaseActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.ScreenManager;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.io.IOException;

/**
 * Shows the pictures picked for a comment full screen, starting at the one given by the "ID"
 * extra, and deletes the shown one. A picture still waiting for or in upload can't be deleted.
 */
public class PicBrowerActivity extends BaseActivity {

	private ViewPager pager;
	private PicPagerAdapter adapter;
	private TitleView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.pic_main);
		baseSetTitleView(R.layout.title_normal);

		title = (TitleView) findViewById(R.id.title);
		pager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new PicPagerAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));

		title.showBack();
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(PicBrowerActivity.this);
			}
		});
		title.showNext();
		title.setNextText(getResources().getString(R.string.pic_delete_text));
		title.setNextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteCurrent();
			}
		});
		showIndex();
	}

	/**
	 * Title reads "n/total".
	 */
	private void showIndex() {
		title.setTitle((pager.getCurrentItem() + 1) + "/" + PicBimp.picItemList.size());
	}

	private void deleteCurrent() {
		int position = pager.getCurrentItem();
		if (position >= PicBimp.picItemList.size()) {
			return;
		}
		PicSelectItem item = PicBimp.picItemList.get(position);
		// Same rule as the comment screen's delete mark: waiting (0) and uploading (1) stay.
		if (item.status == 0 || item.status == 1) {
			ResultToast.show(mContext, getResources().getString(R.string.comment_uploading_wait), -1, 0);
			return;
		}
		PicBimp.picItemList.remove(position);
		// Uploaded or failed items are past the loader's index, so it moves back by one.
		PicBimp.max--;
		if (PicBimp.picItemList.size() == 0) {
			ScreenManager.getScreenManager().popActivity(this);
			return;
		}
		adapter.notifyDataSetChanged();
		showIndex();
	}

	@Override
	public void onClickEffective(View v) {
	}

	class PicPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PicBimp.picItemList.size();
		}

		/**
		 * Every page is rebuilt after a delete, so the pages follow the list.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PicBrowerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			PicSelectItem item = PicBimp.picItemList.get(position);
			Bitmap bmp = item.bmp;
			if (bmp == null && item.drr != null) {
				try {
					bmp = PicBimp.revitionImageSize(item.drr);
				} catch (IOException e) {
					bmp = null;
				}
			}
			imageView.setImageBitmap(bmp);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
