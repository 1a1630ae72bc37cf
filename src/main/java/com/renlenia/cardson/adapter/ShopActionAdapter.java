/*
 * Lists a shop's actions, such as offers, as swipeable rows; each getView builds a new SlideView
 * around an inflated layout, shows the title and content, and draws a toothed bottom line scaled
 * to the row's width. Every row shares the ScrollStatus given at construction, and addAll moves
 * items in from the caller's list, leaving it empty.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.entity.ShopAction;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopActionAdapter extends BaseAdapter {

	private Context mContext;

	private List<ShopAction> shopActionList = new ArrayList<ShopAction>();

	private ScrollStatus scrollStatus;

	public ShopActionAdapter(Context context, ScrollStatus scrollStatus) {
		mContext = context;
		this.scrollStatus = scrollStatus;
	}

	@Override
	public int getCount() {
		return shopActionList.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position throws from ArrayList.get.
		return shopActionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopAction item = (ShopAction) getItem(position);

		// convertView is ignored, so each call inflates a new layout and SlideView.
		View payItemView = LayoutInflater.from(mContext).inflate(R.layout.shop_action_item, null);
		SlideView slideView = new SlideView(mContext);
		slideView.setContentView(payItemView);
		slideView.setTag(item);
		slideView.setScrollStatus(scrollStatus);

		ViewHolder holder = new ViewHolder();
		holder.toothline = (ImageView) payItemView.findViewById(R.id.toothline);
		holder.title = (TextView) payItemView.findViewById(R.id.title);
		holder.content = (TextView) payItemView.findViewById(R.id.content);

		Drawable d = mContext.getResources().getDrawable(R.drawable.tooth_bottom_line);
		// The cast needs tooth_bottom_line to be a bitmap resource; any other drawable type throws
		// ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) d;
		Bitmap b = bd.getBitmap();
		// The decoded bitmap is copied as a mutable ARGB_4444 bitmap on every getView call before
		// it is scaled.
		Bitmap bl = b.copy(Bitmap.Config.ARGB_4444, true);
		
		// Target width is the screen width minus both tooth margins: a 1080 px screen with 30 px
		// margins on each side gives 1020.
		int image_with = SystemConfig.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.tooth_margin_left)  - mContext.getResources().getDimensionPixelSize(R.dimen.tooth_margin_right);
		// Height keeps the aspect ratio with integer division: a 200x10 source at width 1020 gives
		// 10*1020/200 = 51.
		int image_height= bl.getHeight() * image_with / bl.getWidth();
		
		// When the width or height is not positive, the image view keeps whatever the layout gives
		// it.
		if(image_with>0&&image_height>0){
		Bitmap bitmap = BitmapUtil.zoomBitmap(bl, image_with,image_height,false);
		 
		holder.toothline.setImageBitmap(bitmap);
		}

		holder.title.setText(item.getTitle());
		holder.content.setText(item.getContent());

		return slideView;
	}

	public void addAll(List<ShopAction> newPageList) {
		shopActionList.addAll(newPageList);
		// The caller's list is emptied after copying, so it must not be read again for these
		// items.
		newPageList.clear();
	}

	public List<ShopAction> getList() {
		return shopActionList;
	}

	public void clear() {
		shopActionList.clear();
	}

	private void clearList(List<ShopCard> List) {
		List.clear();
	}

	class ViewHolder {

		public TextView title;
		public TextView content;
		public ImageView toothline;
	}
}
