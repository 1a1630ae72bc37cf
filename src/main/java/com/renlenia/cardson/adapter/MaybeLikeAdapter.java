/*
 * Binds a list of MaybeLike offers to list rows, each a SlideView wrapping an inflated card layout
 * whose child views are cached in a ViewHolder stored as the SlideView's tag. getView fills in
 * price, instalment, rating, stock, sold-out state and up to four label icons. It then loads the
 * shop picture from the memory cache or, on a miss, through a serial background task. The backing
 * list is filled through addAll and emptied through clear; the adapter never calls
 * notifyDataSetChanged itself, so callers must do so after changing the data.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.DicLabel;
import com.renlenia.cardson.entity.MaybeLike;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.thread.LoadDiskShopImageTask;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MaybeLikeAdapter extends BaseAdapter {
	private Context                mContext;
	/**
	 * Never reassigned; addAll and clear change this same list in place.
	 */
	private List<MaybeLike>        maybeLikeList = new ArrayList<MaybeLike>();

	public MaybeLikeAdapter(Context context) {
		mContext   = context;
	}

	public int getCount() {
		return maybeLikeList != null ? maybeLikeList.size() : 0;
	}

	public Object getItem(int i) {
		// Returns null for any index outside 0..size-1, e.g. index 5 on a five-item list.
		return maybeLikeList != null && i < maybeLikeList.size() && i >= 0 ? maybeLikeList.get(i) : null;
	}

	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		MaybeLike maybe = (MaybeLike)getItem(index);
		
		ViewHolder holder = null;
        // A new row is built only when there is no recycled view; the SlideView, not the inflated
        // layout, becomes the row and carries the holder as its tag.
        if (null == convertView) {
            convertView = (View) ((SlideView) convertView);
            View localView= LayoutInflater.from(mContext).inflate(R.layout.shop_card_item_maybelike_new, null);
            SlideView slideView = new SlideView(mContext);
            slideView.setContentView(localView);
           
            holder = new ViewHolder();
            holder.shopImage     = (RoundedImageView)localView.findViewById(R.id.shopimage);
            holder.title         = (TextView)localView.findViewById(R.id.title);
            holder.desc          = (TextView)localView.findViewById(R.id.desc);
            holder.price         = (TextView)localView.findViewById(R.id.price);
            holder.interval      = (TextView)localView.findViewById(R.id.distance);
            holder.inventory     = (TextView)localView.findViewById(R.id.inventory);
            holder.cardbrage     = (View)localView.findViewById(R.id.cardbrage);
            holder.divide        = (TextView)localView.findViewById(R.id.divide);
            holder.salefinish    = localView.findViewById(R.id.salefinish);
            holder.ratingBar     = (RatingBar)localView.findViewById(R.id.ratingbar);
            holder.labelbottom   = (LinearLayout)localView.findViewById(R.id.labelbottom);
            holder.old_price     = (RelativeLayout)localView.findViewById(R.id.old_price);
            holder.view_l        = localView.findViewById(R.id.view_l);
            holder.original_price= (TextView)localView.findViewById(R.id.original_price);
            holder.comments      = (TextView)localView.findViewById(R.id.comments);
            holder.score         = (TextView)localView.findViewById(R.id.score);
            slideView.setTag(holder);
            convertView = slideView;
        } else {
            // A recycled row already holds its ViewHolder but may still show another item's data,
            // so every field below is reset on each bind.
            holder = (ViewHolder) convertView.getTag();
        }
		 ((SlideView) convertView).setSlideTag(maybe);
		
		// Instalment items show both the badge and the first-payment text, built as prefix string
		// + formatted amount + suffix string; otherwise the text keeps its space (INVISIBLE) while
		// the badge is taken out of layout (GONE).
		if (maybe.getCanInstalment()) {
			holder.divide.setVisibility(View.VISIBLE);
			holder.cardbrage.setVisibility(View.VISIBLE);
			double firstPayMoney = maybe.getFirstPayMoney();
			holder.divide.setText(mContext.getResources().getString(R.string.devide_prefix)+ 
					RegValidatorUtils.subZeroAndDot(firstPayMoney) + mContext.getResources().getString(R.string.devide_suffix));
		} else {
			holder.divide.setVisibility(View.INVISIBLE);
			holder.cardbrage.setVisibility(View.GONE);
		}

		holder.title.setText(maybe.getName());
		holder.desc.setText(maybe.getBriefDesc());
		// The currency mark from resources is prepended to the current price only; the original
		// price is shown without it.
		holder.price.setText(mContext.getResources().getString(R.string.rmb_flag) + RegValidatorUtils.subZeroAndDot(String.valueOf(maybe.getMustPayMoney())));
		holder.original_price.setText(RegValidatorUtils.subZeroAndDot(String.valueOf(maybe.getOriginalPrice())));
		// setFlags replaces all of the paint's flags with strike-through plus anti-alias and is
		// reapplied on every bind, so a recycled row always keeps the crossed-out look.
		holder.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG); 
		// An original price of exactly 0 hides the whole old-price block.
		if(maybe.getOriginalPrice()==0){
			holder.old_price.setVisibility(View.GONE);
		}else{
			holder.old_price.setVisibility(View.VISIBLE);
		}
		holder.score.setText(maybe.getCommentLevel()+"");
		holder.comments.setText("("+RegValidatorUtils.subZeroAndDot(String.valueOf(maybe.getCommentNum()))+"条评价)");
		// The distance string is parsed as a double before formatting, so it must hold a number; a
		// non-numeric value throws NumberFormatException.
		holder.interval.setText(DistanceUtil.calculate(mContext, Double.parseDouble(maybe.getDistance())));
		holder.inventory.setText(mContext.getResources().getString(R.string.inventory_text) + ":" + maybe.getRemained());
		holder.ratingBar.setVisibility(View.VISIBLE);
		holder.ratingBar.setRating((float) maybe.getCommentLevel());
		// The sold-out marker shows once sales reach the limit, e.g. limit 50 with 50 sold shows
		// it, while 49 sold hides it.
		if(maybe.getLimitCount()<=maybe.getSaleCount()){
			holder.salefinish.setVisibility(View.VISIBLE);
		}else{
			holder.salefinish.setVisibility(View.GONE);
		}
		// Cleared first because a recycled row still holds the label icons of its previous item.
		holder.labelbottom.removeAllViews();
		if(maybe.getLabelList()!=null&&maybe.getLabelList().size()>0){
			holder.labelbottom.setVisibility(View.VISIBLE);
			for (int i = 0; i < maybe.getLabelList().size(); i++) {
				// Only indices 0 to 3 are drawn, so at most four icons appear; with six labels the
				// loop still runs six times but adds four images.
				if(i<=3){
					// Each element is cast to DicLabel; a label with a null or empty picture URL
					// still gets an empty, padded image slot.
					DicLabel dicLabel = (DicLabel) maybe.getLabelList().get(i);
					ImageView image = new ImageView(mContext);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.card_label_width), mContext.getResources().getDimensionPixelSize(R.dimen.card_label_height));
					image.setLayoutParams(layoutParams);
					image.setScaleType(ScaleType.FIT_CENTER);
					image.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding));
					holder.labelbottom.addView(image);
					if(dicLabel.getPicUrl() != null && !"".equals(dicLabel.getPicUrl()))
						RequestHelper.getImage(mContext, image, dicLabel.getPicUrl(), -1, -1);
				}
			}
		}else{
			holder.labelbottom.setVisibility(View.GONE);
		}
		if(maybe.getPic() != null){
			// The cache key is a prefix built from the measured shop-environment size plus the
			// picture path, so the same picture cached at another size is a different entry.
			int [] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.SHOP_ENVIRONMENT_WIDTH, BitmapMeasurement.SHOP_ENVIRONMENT_HEIGHT);
			Bitmap bitmap = VolleyTool.getInstance(mContext).getBitmapCache().getMemBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + maybe.getPic());
			if(bitmap != null) {
				holder.shopImage.setImageBitmap(bitmap);
			} else {
				// On a memory miss a new task runs on the serial executor with shop_default as the
				// fallback, so these loads finish one at a time in submission order.
				LoadDiskShopImageTask loadImageTask = new LoadDiskShopImageTask(mContext);
				loadImageTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, holder.shopImage, maybe.getPic(), R.drawable.shop_default);
			}
        } else {
        	// Items without a picture get the default image, which also replaces any picture left
        	// over from a recycled row.
        	holder.shopImage.setImageResource(R.drawable.shop_default);
        }
		return convertView;
	}

	/**
	 * Appends the given items after the current ones without changing the caller's list.
	 */
	public void addAll(List<MaybeLike> p_maybeLike) {
		this.maybeLikeList.addAll(p_maybeLike);
	}

	public void clear() {
		this.maybeLikeList.clear();
	}
	
    /**
     * Holds the child views found once per inflated row so rebinding avoids repeated findViewById
     * calls.
     */
    class ViewHolder {
		public RoundedImageView shopImage;
		public TextView title;
		public TextView desc;
		public TextView price;
		public TextView interval;
		public TextView inventory;
		public View cardbrage;
		public TextView divide;
		public View salefinish;
		public RatingBar ratingBar;
		public LinearLayout labelbottom;
		public RelativeLayout old_price;
		public TextView original_price;
		public TextView comments;
		public TextView score;
		public View view_l;
    }
}
