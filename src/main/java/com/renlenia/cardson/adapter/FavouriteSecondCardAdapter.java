/*
 * Backs a swipe-to-delete list of favourited second-hand cards: each row is the inflated item
 * layout wrapped in a SlideView that reports its slides to the given ListViewCompat. Tapping the
 * revealed delete area checks network and login, closes the slide, then collapses that area over
 * 200 ms. When the collapse ends, the item is dropped from cardList, the list is refreshed, an
 * empty-list broadcast is sent if nothing is left, and only then is the server asked to delete the
 * favourite. collapse stores the pre-animation height as the view's tag, and getView reads that
 * tag to restore the height when such a row is recycled.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.FavouriteSecondCard;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.thread.LoadDiskShopImageTask;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.SupervisionMode;
import com.renlenia.cardson.view.ResultToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteSecondCardAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so that recycled rows skip findViewById; the holder is stored as
	 * the SlideView's tag, so getTag on a convertView always yields it.
	 */
	class ViewHolder {
		public ImageView shopImage;
		public TextView title;
		public TextView price;
		public View cardbrage;
		public TextView remainingtext;
		public TextView remaining;
		public TextView distance;
		public Chronometer oppositechronometer;
		private ImageView iv_supervision_logo;
		private View deleteHolder;
		public ViewHolder() {
			super();
		}

	}

	/**
	 * Sent as the request tag with every delete call made through RequestHelper.get.
	 */
	private final String REQUEST_TAG = "FavouriteListActivity";
	private Context mContext;
	/**
	 * Backing list for getCount and getItem; getList hands out this same instance, so outside
	 * changes appear on the next notifyDataSetChanged.
	 */
	private List<FavouriteSecondCard> cardList = new ArrayList<FavouriteSecondCard>();
	private ListViewCompat listView;
	private ScrollStatus scrollStatus;
	private final String FAVOURITE_TYPE_SHOP = "1";
	private final String FAVOURITE_TYPE_SHOP_CARD = "2";
	private final String FAVOURITE_TYPE_SECOND_CARD = "3";

	/**
	 * 
	 * @param mContext
	 * @param scrollStatus
	 * @param listView
	 *            需要有一个实现了OnSlideListener接口的ListViewCompat
	 */
	public FavouriteSecondCardAdapter(Context mContext,ScrollStatus scrollStatus,
			ListViewCompat listView) {
		super();
		// listView receives slide callbacks from every row through setOnSlideListener, and
		// scrollStatus is pushed into each row again on every getView.
		this.mContext = mContext;
		this.scrollStatus = scrollStatus;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes once an earlier item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FavouriteSecondCard item = (FavouriteSecondCard) getItem(position);
		final ViewHolder holder;

		if (convertView == null) {
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.second_card_item, null);

			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			slideView.setOnSlideListener(listView);

			holder = new ViewHolder();
			holder.shopImage = (ImageView) itemView
					.findViewById(R.id.shopimage);
			holder.title = (TextView) itemView.findViewById(R.id.title);
			holder.price = (TextView) itemView.findViewById(R.id.price);
			holder.cardbrage = itemView
					.findViewById(R.id.cardbrage);
			holder.remainingtext = (TextView) itemView
					.findViewById(R.id.remainingtext);
			holder.remaining = (TextView) itemView
					.findViewById(R.id.remaining);
			holder.distance = (TextView) itemView.findViewById(R.id.distance);
			holder.iv_supervision_logo = (ImageView) itemView.findViewById(R.id.iv_supervision_logo);
			// deleteHolder is looked up through the SlideView rather than itemView; collapse later
			// animates this view and tags it with its height.
			holder.deleteHolder = slideView.findViewById(R.id.holder);

			slideView.setTag(holder);
			convertView = slideView;

		} else {
			holder = (ViewHolder) convertView.getTag();

			Object obj = holder.deleteHolder.getTag();
			// 当RemoveListener执行动画结束的回调中，因为高度都设置为0了，再有划出的动作，讲不会展示动画
			// 应此这里需要对高度进行判断。并设置成原始高度,再开始动画。
			if (obj != null && obj instanceof Integer) {
				// collapse uses fillAfter, so the finished animation stays applied until it is
				// cleared; clearing it first lets the restored height take effect.
				holder.deleteHolder.clearAnimation();
				holder.deleteHolder.getLayoutParams().height = (Integer) holder.deleteHolder
						.getTag();
			}
		}
		((SlideView) convertView).setScrollStatus(scrollStatus);
		((SlideView) convertView).setSlideTag(item);
		final SlideView fslideView = (SlideView) convertView;
		// At the end of collapse the delete area is set GONE, so both visibilities are reset for
		// every bind of a recycled row.
		fslideView.setVisibility(View.VISIBLE);
		holder.deleteHolder.setVisibility(View.VISIBLE);
		// A new listener is made on each bind so that it captures this row's current position and
		// item, not those of the row's earlier use.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!TANetworkStateReceiver.isNetworkAvailable(mContext)){
					ResultToast.show(mContext, mContext.getResources().getString(R.string.prompt_net_unused), -1, 0);
					return;
				}if(Constant.isMember != 2){
					ResultToast.show(mContext, mContext.getResources().getString(R.string.prompt_member_not_login), -1, 0);
					return;
				}
				fslideView.closeSlide();
				// arg0 is the clicked delete area, so only that view collapses; the list entry is
				// removed when its animation ends.
				deleteCell(arg0,position, item);
			}
		});
		holder.title.setText(item.getCardName());
		holder.price.setText(RegValidatorUtils.subZeroAndDot(item.getPrice()));
		holder.distance.setText(DistanceUtil.calculate(mContext, item.getDistance())+"");
		int supervision = item.getSupervisionMode();
		// Any supervision mode other than the two known ones hides the logo, which also clears a
		// logo left over from a recycled row.
		if(supervision == SupervisionMode.PING_AN_BANK_SUPERVISION){
			holder.iv_supervision_logo.setVisibility(View.VISIBLE);
			holder.iv_supervision_logo.setImageResource(R.drawable.supervision_ping_an_bank_2x);
		} else if(supervision == SupervisionMode.CARDS_ON_SUPERVISION){
			holder.iv_supervision_logo.setVisibility(View.VISIBLE);
			holder.iv_supervision_logo.setImageResource(R.drawable.supervision_cardson_2x);
		} else{
			holder.iv_supervision_logo.setVisibility(View.GONE);
		}
		// Money cards show the balance with a left RMB drawable whose bounds are set to its
		// minimum size, because setCompoundDrawables draws with the bounds it is given; times
		// cards clear that drawable so a recycled row does not keep it.
		if(CardType.isMoneyCard(item.getCardTypeId())){
			holder.remainingtext.setText(mContext.getResources().getString(R.string.market_card_type_money));
			holder.remaining.setText(RegValidatorUtils.subZeroAndDot(item.getCardMoney()));
			Drawable nav_up = mContext.getResources().getDrawable(R.drawable.rmb_prefix_black_s);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			holder.remaining.setCompoundDrawables(nav_up, null, null, null);
		} else{
			holder.remainingtext.setText(mContext.getResources().getString(R.string.market_card_type_times));
			holder.remaining.setText(RegValidatorUtils.subZeroAndDot(item.getCardTime())+mContext.getResources().getString(R.string.pay_by_times));
			holder.remaining.setCompoundDrawables(null, null, null, null);
		}
		if (item.getPic() != null) {// 设置店铺图片
			// The memory-cache key is the prefix built from the measured shop-environment width
			// and height followed by the picture path; on a miss, LoadDiskShopImageTask runs on
			// the serial executor with the target view, the path and shop_default.
			int dimen[] = BitmapUtil.measureBitmap(
					BitmapMeasurement.SHOP_ENVIRONMENT_WIDTH,
					BitmapMeasurement.SHOP_ENVIRONMENT_HEIGHT);
			Bitmap bitmap = VolleyTool
					.getInstance(mContext)
					.getBitmapCache()
					.getMemBitmap(
							BitmapUtil.getMeasurePrifix(dimen[0], dimen[1])
									+ item.getPic());
			if (bitmap != null) {
				holder.shopImage.setImageBitmap(bitmap);
			} else {
				LoadDiskShopImageTask asyncTask = new LoadDiskShopImageTask(mContext);
				asyncTask.executeOnExecutor(
						AsyncTask.SERIAL_EXECUTOR,
						holder.shopImage, item.getPic(),
						R.drawable.shop_default);
			}
		} else
			holder.shopImage.setImageResource(R.drawable.shop_default);
		return convertView;
	}

	/**
	 * Sends GET /memberinfo/deleteFavovite with the trade id as a string and favoviteType 3. It
	 * runs only after the item has already been removed locally, so a failed request is only
	 * logged and the row does not come back.
	 */
	public void deleteFavouriteCard(final View view, final int position,
			final FavouriteSecondCard item) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", item.getTradeID() + "");
		params.put("favoviteType", 3);
		RequestHelper.get(mContext, "/memberinfo/deleteFavovite", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						try {
							response.getInt("status");
						} catch (JSONException e) {
							Log.e("TAG", "json parser error");
						} catch (NumberFormatException ee) {
							Log.e("TAG", "NumberFormatException error");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				}, REQUEST_TAG, true);
	}

	/**
	 * Removal waits for onAnimationEnd so the row stays bound while it collapses. Removing by item
	 * rather than by index still finds the right entry if positions have shifted in the meantime.
	 */
	private void deleteCell(final View v, final int index,
			final FavouriteSecondCard item) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// remove matches with equals; if the item is already gone it returns false, which
				// is only logged, and the server delete is still sent.
				boolean isRemove = cardList.remove(item);
				Log.d("FavouriteCardAdapter", isRemove + "");
				notifyDataSetChanged();
				// When the last item goes, a FAVOURITE_EMPTY broadcast with type "secondcard" is
				// sent before the server request.
				if(cardList.size() == 0){
					Intent commandIntent = new Intent();
					commandIntent.putExtra("type", "secondcard");
					commandIntent.setAction(StaticNotification.FAVOURITE_EMPTY);
					mContext.sendBroadcast(commandIntent);
				}
				deleteFavouriteCard(v, index, item);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		};
		collapse(v, al);
	}

	/**
	 * Shrinks v linearly to nothing. For example, with initialHeight 120, interpolatedTime 0.25
	 * gives 120 - 30 = 90 and 0.5 gives 60; at exactly 1 the view is set GONE instead of having
	 * its height set to 0.
	 */
	private void collapse(final View v, Animation.AnimationListener al) {
		// The height is read once, before the animation starts, and kept as the tag so that
		// getView can restore it when the row is reused.
		final int initialHeight = v.getMeasuredHeight();

		v.setTag(initialHeight);
		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		// fillAfter keeps the collapsed state after the 200 ms run; getView clears the animation
		// when the view is bound again.
		anim.setFillAfter(true);
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	/**
	 * Appends the items and then empties the caller's list, so the caller must not rely on its
	 * contents afterwards. No notifyDataSetChanged is called here.
	 */
	public void addAll(List<FavouriteSecondCard> list) {
		cardList.addAll(list);
		list.clear();
	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<FavouriteSecondCard> getList() {
		return cardList;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller has to do so.
	 */
	public void clear() {
		cardList.clear();
	}

	private void clearList(List<ShopCard> list) {
		list.clear();
	}
}
