/*
 * Binds a list of second-hand cards to swipeable rows, each a SlideView that wraps an inflated
 * card layout. getView reuses recycled rows through a ViewHolder kept as the SlideView's tag, then
 * fills the title, price, supervision logo, distance, balance and shop picture. When the current
 * member owns a timed card, initTimer starts a per-second countdown on the row's Chronometer,
 * which shares the remaining time with the card object. Callers fill the list through addAll,
 * clear and remove, and refresh the view themselves.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.SecondCard;
import com.renlenia.cardson.entity.SecondCardType;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.thread.LoadDiskShopImageTask;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SecondCardAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Backing list for every row; getList hands out this same instance, so outside changes show up
	 * on the next redraw.
	 */
	private List<SecondCard> cardList = new ArrayList<SecondCard>();

	public SecondCardAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null rather than throwing.
		return position < cardList.size() ? cardList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getView dereferences item below without a null check, so position must be inside the
		// list.
		final SecondCard item = (SecondCard) getItem(position);
		SlideView slideView;
		ViewHolder holder;
		if (convertView == null) {
			View secondCardItemView = LayoutInflater.from(mContext).inflate(R.layout.second_card_item, null);
			// The card layout is wrapped in a SlideView, and that wrapper is what the list
			// recycles and hands back as convertView.
			slideView = new SlideView(mContext);
			slideView.setContentView(secondCardItemView);
			slideView.setSlideTag(item);

			holder = new ViewHolder();
			holder.shopImage = (ImageView) secondCardItemView.findViewById(R.id.shopimage);
			holder.title = (TextView) secondCardItemView.findViewById(R.id.title);
			holder.price = (TextView) secondCardItemView.findViewById(R.id.price);
			holder.iv_supervision_logo = (ImageView) secondCardItemView.findViewById(R.id.iv_supervision_logo);
			holder.cardbrage = secondCardItemView.findViewById(R.id.cardbrage);
			holder.remainingtext = (TextView) secondCardItemView.findViewById(R.id.remainingtext);
			holder.remaining = (TextView) secondCardItemView.findViewById(R.id.remaining);
			holder.distance = (TextView) secondCardItemView.findViewById(R.id.distance);
			holder.oppositechronometer = (Chronometer) secondCardItemView.findViewById(R.id.oppositechronometer);
			holder.timeleftview = (TextView) secondCardItemView.findViewById(R.id.timeleftview);
			holder.timeleftlayout = secondCardItemView.findViewById(R.id.timeleftlayout);
			// The holder sits on the SlideView rather than the inner layout, because the SlideView
			// is what comes back as convertView in the else branch.
			slideView.setTag(holder);
			convertView = slideView;
		} else {
			holder = (ViewHolder) convertView.getTag();
			((SlideView) convertView).setSlideTag(item);
		}
		holder.title.setText(item.getCardName());
		holder.price.setText(RegValidatorUtils.subZeroAndDot(item.getTradePrice()));
		// Mode "0" and mode "1" each show their own logo drawable; any other value hides the logo,
		// so a recycled row never keeps a stale one.
		if (item.getSupervisionMode().equals("0")) {
			holder.iv_supervision_logo.setVisibility(View.VISIBLE);
			holder.iv_supervision_logo.setImageResource(R.drawable.supervision_ping_an_bank_2x);
		} else if (item.getSupervisionMode().equals("1")) {
			holder.iv_supervision_logo.setVisibility(View.VISIBLE);
			holder.iv_supervision_logo.setImageResource(R.drawable.supervision_cardson_2x);
		} else {
			holder.iv_supervision_logo.setVisibility(View.GONE);
		}
		// Appending an empty string turns DistanceUtil's result into the text shown.
		holder.distance.setText(DistanceUtil.calculate(mContext, item.getDistance()) + "");
		// A recycled row's Chronometer may still be counting for the card it showed before, so it
		// is stopped before this card's timer state is decided.
		holder.oppositechronometer.stop();
		// A non-positive ccId, or one that differs from Constant.member's id, hides the badge;
		// only special-type cards then show the time area with the blue background and no text.
		if (item.getCcId() <= 0 || item.getCcId() != Constant.member.getMemberId()) {
			holder.cardbrage.setVisibility(View.GONE);
			if (SecondCardType.SECOND_CARD_TYPE_SPECIAL == item.getType()) {
				holder.timeleftlayout.setVisibility(View.VISIBLE);
				holder.timeleftlayout.setBackgroundResource(R.drawable.scale_to_me_blue);
				holder.timeleftview.setVisibility(View.GONE);
				holder.timeleftview.setText("");
			} else {
				holder.timeleftlayout.setVisibility(View.GONE);
			}
		} else if (item.getCcId() == Constant.member.getMemberId()) {
			holder.cardbrage.setVisibility(View.VISIBLE);
			if (SecondCardType.SECOND_CARD_TYPE_SPECIAL == item.getType()) {
				holder.timeleftlayout.setVisibility(View.VISIBLE);
				holder.timeleftlayout.setBackgroundResource(R.drawable.scale_to_me_blue);
				holder.timeleftview.setVisibility(View.GONE);
				holder.timeleftview.setText("");
			} else if (item.getIsTime() == 0) {
				holder.oppositechronometer.stop();
				holder.timeleftlayout.setBackgroundResource(R.drawable.pay_update_to_date);
				holder.timeleftview.setVisibility(View.GONE);
				holder.timeleftview.setText("");
				holder.timeleftlayout.setVisibility(View.GONE);
			} else if (item.getIsTime() == 1) {
				holder.timeleftlayout.setVisibility(View.VISIBLE);
				// The countdown runs only with trade status 0, order status 0 and positive time
				// left; the other cases show the expired background with no text.
				if (item.getTradeStatus() == 0) {
					if (item.getOrderStatus() == 0) {
						if (item.getTimeLeft() > 0) {
							holder.timeleftlayout.setBackgroundResource(R.drawable.second_time_left_bg);
							initTimer(holder.oppositechronometer, item, holder.timeleftview, holder.timeleftlayout);
						} else {
							holder.oppositechronometer.stop();
							holder.timeleftlayout.setBackgroundResource(R.drawable.pay_update_to_date);
							holder.timeleftview.setVisibility(View.GONE);
							holder.timeleftview.setText("");
						}
					} else if (item.getOrderStatus() == 1 || item.getOrderStatus() == 2) {
						holder.oppositechronometer.stop();
						holder.timeleftlayout.setBackgroundResource(R.drawable.pay_update_to_date);
						holder.timeleftview.setVisibility(View.GONE);
						holder.timeleftview.setText("");
					}
				} else {
					holder.oppositechronometer.stop();
					holder.timeleftlayout.setBackgroundResource(R.drawable.pay_update_to_date);
					holder.timeleftview.setVisibility(View.GONE);
					holder.timeleftview.setText("");
				}
			}
		}
		// Money cards show their amount with the money suffix, and other cards show a count of
		// uses with the times suffix.
		if (CardType.isMoneyCard(item.getCardTypeId())) {
			holder.remainingtext.setText(mContext.getResources().getString(R.string.market_card_type_money));
			holder.remaining.setText(RegValidatorUtils.subZeroAndDot(item.getMoney()) + mContext.getResources().getString(R.string.pay_by_money));
		} else {
			holder.remainingtext.setText(mContext.getResources().getString(R.string.market_card_type_times));
			holder.remaining.setText(RegValidatorUtils.subZeroAndDot(item.getTimes()) + mContext.getResources().getString(R.string.pay_by_times));
			holder.remaining.setCompoundDrawables(null, null, null, null);
		}
		if (item.getPic() != null) {
			// The memory cache key is the size prefix for the shop-environment dimensions followed
			// by the picture name, so only a bitmap cached at that size is found.
			int[] limit = BitmapUtil.measureBitmap(BitmapMeasurement.SHOP_ENVIRONMENT_WIDTH, BitmapMeasurement.SHOP_ENVIRONMENT_HEIGHT);
			Bitmap bm = VolleyTool.getInstance(mContext).getBitmapCache().getMemBitmap(BitmapUtil.getMeasurePrifix(limit[0], limit[1]) + item.getPic());
			if (bm != null) {
				holder.shopImage.setImageBitmap(bm);
			} else {
				// On a cache miss the image is loaded by an AsyncTask on the serial executor,
				// which runs such tasks one at a time in submission order, with shop_default
				// passed as the fallback resource.
				LoadDiskShopImageTask loadBitmapTask = new LoadDiskShopImageTask(mContext);
				loadBitmapTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, holder.shopImage, item.getPic(), R.drawable.shop_default);
			}
		} else {
			holder.shopImage.setImageResource(R.drawable.shop_default);
		}

		return convertView;
	}

	/**
	 * Starts a countdown that ends 30 minutes after the card's lock time; a null or empty lock
	 * time returns without showing or starting anything.
	 */
	private void initTimer(final Chronometer oppositechronometer, final SecondCard secondCard, final TextView timeRemainView, final View timeleftlayout) {
		if (secondCard.getLockTime() == null || "".equals(secondCard.getLockTime())) {
			return;
		} else {
			timeRemainView.setVisibility(View.VISIBLE);
			// Deadline minus now in milliseconds: if the lock time plus 30 minutes falls 90
			// seconds from now, leftTimeLong is 90000.
			long leftTimeLong = DateUtil.StringToDate(DateUtil.addMinute(secondCard.getLockTime(), 30)).getTime() - new Date().getTime();
			// The result is stored on the card and counted down by the listener, and each new bind
			// recomputes it from the lock time.
			secondCard.setTimeLeft(leftTimeLong);
			oppositechronometer.stop();
			oppositechronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

				@Override
				public void onChronometerTick(Chronometer chronometer) {
					// Once time runs out the row switches to the expired look that getView uses
					// for cards with no time left.
					if (secondCard.getTimeLeft() <= 0) {
						oppositechronometer.stop();
						timeleftlayout.setBackgroundResource(R.drawable.pay_update_to_date);
						timeRemainView.setVisibility(View.GONE);
						timeRemainView.setText("");
					} else {
						// Hours are split off first so minutes stay in 0..59: 125000 ms gives
						// leftH 0, leftM 2, leftS 5.
						long leftH = secondCard.getTimeLeft() / 1000 / 3600;
						long leftM = (secondCard.getTimeLeft() / 1000 - 3600 * leftH) / 60;
						long leftS = secondCard.getTimeLeft() / 1000 - 3600 * leftH - 60 * leftM;

						timeRemainView.setText(mContext.getResources().getString(R.string.market_time_left_text) + StringUtil.fillSingleNumber(leftM)
								+ mContext.getResources().getString(R.string.time_minute) + StringUtil.fillSingleNumber(leftS)
								+ mContext.getResources().getString(R.string.time_second));

						// One second is taken off per tick, which matches the Chronometer's
						// roughly once-per-second tick callbacks.
						secondCard.setTimeLeft(secondCard.getTimeLeft() - 1000);
					}
				}
			});
			oppositechronometer.start();
		}
	}

	/**
	 * Appends without calling notifyDataSetChanged; the caller must do that to refresh the list.
	 */
	public void addAll(List<SecondCard> newPageList) {
		if (cardList != null) {
			cardList.addAll(newPageList);
		}
	}

	public void clear() {
		if (cardList != null) {
			cardList.clear();
		}
	}

	public void remove(SecondCard card) {
		cardList.remove(card);
	}

	public List<SecondCard> getList() {
		return cardList;
	}

	/**
	 * Caches the view lookups of one row so a recycled row skips findViewById.
	 */
	class ViewHolder {
		public TextView title;
		public TextView price;
		public ImageView iv_supervision_logo;
		public TextView remainingtext;
		public TextView remaining;
		public TextView distance;
		public ImageView shopImage;
		public View cardbrage;
		public Chronometer oppositechronometer;
		public TextView timeleftview;
		public View timeleftlayout;
	}
}
