/*
 * Binds ShopCard entries to list rows that can be reused, each a SlideView around an inflated card
 * layout, for what appears as an instalment-zone listing. getView creates a row or reuses one,
 * caches its child views in a ViewHolder on the SlideView's tag, and then rewrites every field
 * from the item at that position: instalment text, prices, rating, stock, purchase-limit marker,
 * up to four label icons and the shop picture. Data enters through addAll and leaves through
 * clear; getCount, getItem and getView read the same list.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.DicLabel;
import com.renlenia.cardson.entity.ShopCard;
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

public class ShopPeriodZoneAdapter extends BaseAdapter {
	/**
	 * Context used for inflating rows, reading strings and dimensions and starting image loads.
	 */
	private Context mContext;

	public ShopPeriodZoneAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Backing list for all positions; it is changed by addAll, clear and any holder of the getList
	 * reference.
	 */
	private List<ShopCard> shopCardList = new ArrayList<ShopCard>();

	public int getCount() {
		return shopCardList.size();
	}

	public Object getItem(int position) {
		return shopCardList.get(position);
	}

	/**
	 * Returns the position as the id, so ids are not stable when the list changes ahead of a row.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ShopCard item = (ShopCard) getItem(position);

		// The SlideView rather than the inner content carries the holder, since the SlideView is
		// the view handed back as convertView on reuse.
		if (convertView == null) {
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.shop_card_item_maybelike_new, null);
			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(contentView);
			// On reuse the slide tag is set again below, so slide actions always point at the item
			// currently bound.
			slideView.setSlideTag(item);
			holder = new ViewHolder();
			holder.shopimage = (RoundedImageView) contentView.findViewById(R.id.shopimage);
			holder.shopname = (TextView) contentView.findViewById(R.id.shopname);
			holder.distance = (TextView) contentView.findViewById(R.id.distance);
			holder.title = (TextView) contentView.findViewById(R.id.title);
			holder.desc = (TextView) contentView.findViewById(R.id.desc);
			holder.price = (TextView) contentView.findViewById(R.id.price);
			holder.inventory = (TextView) contentView.findViewById(R.id.inventory);
			holder.cardbrage = contentView.findViewById(R.id.cardbrage);
			holder.divide = (TextView) contentView.findViewById(R.id.divide);
			holder.priceprefix = (TextView) contentView.findViewById(R.id.priceprefix);
			holder.salefinish = contentView.findViewById(R.id.salefinish);
			// 星星评论
			holder.ratingBar = (RatingBar) contentView.findViewById(R.id.ratingbar);
			// 快捷图标
			holder.labelbottom = (LinearLayout) contentView.findViewById(R.id.labelbottom);
			// 原价
			holder.old_price = (RelativeLayout) contentView.findViewById(R.id.old_price);
			holder.view_l = contentView.findViewById(R.id.view_l);
			holder.original_price = (TextView) contentView.findViewById(R.id.original_price);
			// 评论人数
			holder.comments = (TextView) contentView.findViewById(R.id.comments);
			// 星星分数
			holder.score = (TextView) contentView.findViewById(R.id.score);
			slideView.setTag(holder);
			convertView = slideView;
		} else {
			// The holder is taken from the tag set in the branch above; a convertView from
			// elsewhere would fail this cast.
			holder = (ViewHolder) convertView.getTag();
			((SlideView) convertView).setSlideTag(item);
		}
		// A recycled row keeps the previous item's visibility, so both branches set it. Unlike the
		// limit list, a card without instalments hides this text with GONE and frees its space.
		// The text is the prefix string, the first payment through subZeroAndDot, and then the
		// suffix string.
		if (item.getCanInstalment()) {
			// 如果可以分期则显示分期数值
			holder.divide.setVisibility(View.VISIBLE);
			holder.cardbrage.setVisibility(View.VISIBLE);
			holder.divide.setText(new StringBuilder()
					.append(mContext.getResources().getString(R.string.devide_prefix))
					.append(RegValidatorUtils.subZeroAndDot(item.getFirstPayMoney()))
					.append(mContext.getResources().getString(R.string.devide_suffix)).toString());
		} else {
			holder.divide.setVisibility(View.GONE);
			holder.cardbrage.setVisibility(View.GONE);
		}
		// An id of -1 hides the price prefix; any other id shows it.
		if (item.getId() == -1) {
			holder.priceprefix.setVisibility(View.GONE);
		} else {
			holder.priceprefix.setVisibility(View.VISIBLE);
		}
		holder.title.setText(item.getName());
		holder.desc.setText(item.getAbout());
		holder.distance.setText(new StringBuilder().append(DistanceUtil.calculate(mContext, item.getDistance())).toString());
		holder.price.setText(new StringBuilder()
				.append(mContext.getResources().getString(R.string.rmb_flag))
				.append(RegValidatorUtils.subZeroAndDot(item.getMustPayMoney())).toString());

		// 原价
		holder.original_price.setText(RegValidatorUtils.subZeroAndDot(item.getOriginalPrice() + ""));
		// 原价中划线
		holder.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Only an original price exactly equal to zero hides the block; the struck-through text is
		// still set on the hidden view. The paint flags above are overwritten as a whole with
		// strike-through and anti-aliasing.
		if (item.getOriginalPrice() == 0.00) {
			holder.old_price.setVisibility(View.GONE);
		} else {
			holder.old_price.setVisibility(View.VISIBLE);
		}

		// 星级
		holder.score.setText(item.getCommentLevel() + "");
		// 个数
		holder.comments.setText("(" + RegValidatorUtils.subZeroAndDot(item.getCommentNum() + "") + "条评价)");
		// 库存
		holder.inventory.setText(new StringBuilder()
				.append(mContext.getResources().getString(R.string.inventory_text)).append(":").append(item.getRemained())
				.toString());
		// Shown on each bind; the rating is the comment level cast to float, matching the score
		// text.
		holder.ratingBar.setVisibility(View.VISIBLE);
		holder.ratingBar.setRating((float) item.getCommentLevel());
		// The image view is tagged with this item before the picture lookup below runs.
		holder.shopimage.setTag(item);
		// 限购显示标签
		if (item.getLimitCount() <= item.getSaleCount()) {
			// 已经达到限购次数,需要显示已不可买按钮
			holder.salefinish.setVisibility(View.VISIBLE);
		} else {
			// Taken while saleCount is below limitCount, such as a limit of 5 with 4 sold; once 5
			// or more are sold, the branch above shows the marker.
			holder.salefinish.setVisibility(View.GONE);
		}

		// 标签列表
		holder.labelbottom.removeAllViews();
		// The strip was emptied just above, so old icons from a recycled row do not remain; a null
		// or empty label list hides the strip.
		if (item.getLabelList() != null && item.getLabelList().size() > 0) {
			holder.labelbottom.setVisibility(View.VISIBLE);
			for (int i = 0; i < item.getLabelList().size(); i++) {
				// The loop exits when the index exceeds 3, which caps the strip at four icons:
				// three labels give three icons, and seven labels give four.
				if (i > 3) {
					break;
				}
				DicLabel label = (DicLabel) item.getLabelList().get(i);
				ImageView imageView = new ImageView(mContext);
				// Each icon has a fixed size from card_label_width and card_label_height and
				// uniform card_item_padding.
				ViewGroup.LayoutParams imagelLayoutParams = new ViewGroup.LayoutParams(mContext.getResources()
						.getDimensionPixelSize(R.dimen.card_label_width), mContext.getResources().getDimensionPixelSize(
						R.dimen.card_label_height));
				imageView.setLayoutParams(imagelLayoutParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// 设置边距
				imageView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding),
						mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding),
						mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding),
						mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding));
				// Added before the URL check, so a label without a picture still occupies an empty
				// slot.
				holder.labelbottom.addView(imageView);
				if (label.getPicUrl() != null && !"".equals(label.getPicUrl())) {
					RequestHelper.getImage(mContext, imageView, label.getPicUrl(), -1, -1);
				}
			}

		} else {
			holder.labelbottom.setVisibility(View.GONE);
		}

		// 先取内存缓存，没有再从磁盘异步加载
		if (item.getPic() != null) {
			// The cache key combines the measured size prefix with the picture path, so only a
			// copy cached at this size matches.
			int measureSize[] = BitmapUtil.measureBitmap(BitmapMeasurement.SHOP_ENVIRONMENT_WIDTH,
					BitmapMeasurement.SHOP_ENVIRONMENT_HEIGHT);
			Bitmap bmp = VolleyTool.getInstance(mContext).getBitmapCache()
					.getMemBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + item.getPic());
			if (bmp != null) {
				holder.shopimage.setImageBitmap(bmp);
			} else {
				// On a cache miss, each bind starts its own disk-load task on
				// AsyncTask.SERIAL_EXECUTOR, so loads run in turn. It passes the view, the path
				// and the default drawable id boxed as Integer to fit the parameter array.
				LoadDiskShopImageTask mLoadDiskShopImageTask = new LoadDiskShopImageTask(mContext);
				mLoadDiskShopImageTask
						.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, holder.shopimage, item.getPic(),
								(Integer) R.drawable.shop_default);

			}
		} else {
			// A null path uses the default drawable without any lookup.
			holder.shopimage.setImageResource(R.drawable.shop_default);
		}

		return convertView;
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	public void addAll(List<ShopCard> list) {
		// After copying, the caller's list is emptied in place. No notifyDataSetChanged is issued,
		// so the caller must send it.
		shopCardList.addAll(list);
		clearList(list);
	}

	/**
	 * 获取数据
	 */
	public List<ShopCard> getList() {
		// The live backing list, not a copy; changing it changes the rows.
		return shopCardList;
	}

	/**
	 * 清除缓存的数据
	 */
	public void clear() {
		// Clears the backing list; the view is not notified.
		shopCardList.clear();
	}

	/**
	 * 清除本地数据
	 * 
	 * @param list
	 */
	private void clearList(List<ShopCard> list) {
		// Clears the argument in place, which throws UnsupportedOperationException for an
		// unmodifiable list.
		list.clear();
	}

	/**
	 * 列表项的holder类
	 */
	class ViewHolder {
		/**
		 * Filled once when a row is created, so a rebind only rewrites these views.
		 */
		public RoundedImageView shopimage;
		public TextView shopname;
		public TextView distance;
		public TextView title;
		public TextView desc;
		public TextView price;
		public TextView inventory;
		public View salefinish;
		public View cardbrage;
		public RatingBar ratingBar;
		public LinearLayout labelbottom;
		public RelativeLayout old_price;
		public View view_l;
		public TextView original_price;
		public TextView comments;
		public TextView score;
		public TextView divide;
		public TextView priceprefix;
	}
}
