/*
 * Shows a list of favourite cards in which each row is a SlideView wrapping an inflated item
 * layout, and lets the user delete a row with a short collapse animation. getView reuses rows
 * through a ViewHolder and binds the price, instalment, sold-out, rating, label and shop image
 * fields to the card. It first restores the delete handle's height if an earlier collapse shrank
 * it. A delete click checks the network and Constant.isMember, closes the slide and collapses the
 * clicked view. When the animation ends the card is removed from cardList, the list refreshes, an
 * empty-list broadcast is sent if no cards remain, and only then is the server asked to delete the
 * favourite.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.DicLabel;
import com.renlenia.cardson.entity.FavouriteCard;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BaseAdapter whose rows come from cardList, which addAll, clear and the delete animation
 * change.
 */
public class FavouriteCardAdapter extends BaseAdapter {

	/**
	 * Passed as the request tag to every RequestHelper.get call this adapter makes.
	 */
	private final String REQUEST_TAG = "FavouriteListActivity";
	private Context mContext;
	/**
	 * Backing list read by getCount and getItem, and shared by reference through getList.
	 */
	private List<FavouriteCard> cardList = new ArrayList<FavouriteCard>();
	private ScrollStatus scrollStatus;
	private ListViewCompat listView;
    private final String FAVOURITE_TYPE_SHOP = "1";
    private final String FAVOURITE_TYPE_SHOP_CARD = "2";
    private final String FAVOURITE_TYPE_SECOND_CARD = "3";

	/**
	 * The listView is attached as the slide listener of each new row, and scrollStatus is given to
	 * every row on each bind.
	 */
	public FavouriteCardAdapter(Context mContext, ScrollStatus scrollStatus,
			ListViewCompat listView) {
		super();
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
		// The id is the row position, so ids shift after a card is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FavouriteCard item = (FavouriteCard) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.shop_card_item_maybelike_new, null);
			// The delete handle is looked up on the SlideView rather than on itemView, so it
			// belongs to the slide wrapper around the item layout.
			final SlideView slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			slideView.setOnSlideListener(listView);
			holder = new ViewHolder();
			holder.shopimage = (RoundedImageView) itemView
					.findViewById(R.id.shopimage);
			holder.shopname = (TextView) itemView.findViewById(R.id.shopname);
			holder.distance = (TextView) itemView.findViewById(R.id.distance);
			holder.title = (TextView) itemView.findViewById(R.id.title);
			holder.desc = (TextView) itemView.findViewById(R.id.desc);
			holder.price = (TextView) itemView.findViewById(R.id.price);
			holder.inventory = (TextView) itemView
					.findViewById(R.id.inventory);
			holder.deleteHolder = slideView.findViewById(R.id.holder);
			holder.cardbrage = itemView.findViewById(R.id.cardbrage);
			holder.divide = (TextView) itemView.findViewById(R.id.divide);
			holder.priceprefix = (TextView) itemView
					.findViewById(R.id.priceprefix);
			holder.salefinish = itemView.findViewById(R.id.salefinish);
			holder.ratingBar = (RatingBar) itemView.findViewById(R.id.ratingbar);
			holder.labelbottom = (LinearLayout) itemView.findViewById(R.id.labelbottom);
			holder.old_price = (RelativeLayout) itemView.findViewById(R.id.old_price);
			holder.view_l = itemView.findViewById(R.id.view_l);
			holder.original_price = (TextView) itemView.findViewById(R.id.original_price);
			holder.comments = (TextView) itemView.findViewById(R.id.comments);
			holder.score = (TextView) itemView.findViewById(R.id.score);
			// The holder is tagged on the SlideView, which is the returned row, so a recycled
			// convertView yields its holder through getTag.
			slideView.setTag(holder);
			convertView = slideView;
		} else {
			holder = (ViewHolder) convertView.getTag();
			// An Integer tag is the height that collapse saved before shrinking the handle.
			// Clearing the animation and putting that height back, for example 120 px after it
			// shrank toward 0, lets a recycled row show its next card at full size.
			Object obj = holder.deleteHolder.getTag();
			if (obj != null && obj instanceof Integer) {
				holder.deleteHolder.clearAnimation();
				holder.deleteHolder.getLayoutParams().height = (Integer) holder.deleteHolder
						.getTag();
			}
		}

		((SlideView) convertView).setScrollStatus(scrollStatus);
		((SlideView) convertView).setSlideTag((FavouriteCard) item);
		final SlideView fslideView = ((SlideView) convertView);
		fslideView.setVisibility(View.VISIBLE);

		// collapse leaves the handle GONE at its end, so visibility is reset on every bind.
		holder.deleteHolder.setVisibility(View.VISIBLE);
		// The listener is set again on each bind, so a recycled row deletes the card it now shows
		// and not the one it was first built for.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: network first, then Constant.isMember must equal 2. A
				// failed check only shows a toast and deletes nothing.
				if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
					ResultToast.show(mContext, mContext.getResources()
							.getString(R.string.prompt_net_unused),
							-1, 0);
				} else if (Constant.isMember != 2) {
					ResultToast.show(mContext, mContext.getResources()
							.getString(R.string.prompt_member_not_login),
							-1, 0);
				} else {
					// The slide is closed before the collapse animation starts on the clicked
					// handle.
					fslideView.closeSlide();
					deleteCell(v, position, item);
				}
			}
		});

		if (item.isCanInstalment()) {
			holder.divide.setVisibility(View.VISIBLE);
			holder.cardbrage.setVisibility(View.VISIBLE);
			// The text is the prefix resource, the first payment passed through subZeroAndDot, and
			// then the suffix resource.
			holder.divide.setText(mContext.getResources().getString(
					R.string.devide_prefix)
					+ RegValidatorUtils.subZeroAndDot(item.getFirstPayMoney())
					+ mContext.getResources().getString(R.string.devide_suffix));
		} else {
			holder.divide.setVisibility(View.GONE);
			holder.cardbrage.setVisibility(View.GONE);
		}

		// A card id of -1 hides the price prefix.
		if (item.getId() == -1) {
			holder.priceprefix.setVisibility(View.GONE);
		} else {
			holder.priceprefix.setVisibility(View.VISIBLE);
		}
		// An equal count also counts as sold out; for example, a limit of 10 with 10 sold shows
		// the sold-out mark.
		if (item.getLimitCount() <= item.getSaleCount())// 今天的抢购已经抢光了
		{
			holder.salefinish.setVisibility(View.VISIBLE);
		} else
		{
			holder.salefinish.setVisibility(View.GONE);
		}
		holder.title.setText(item.getCardName());
		holder.desc.setText(item.getBriefDesc());
		holder.distance.setText(DistanceUtil.calculate(mContext,
				item.getDistance()));
		holder.price.setText(mContext.getResources().getString(R.string.rmb_flag)
				+ RegValidatorUtils.subZeroAndDot(item.getPrice()));
		// The numeric original price is turned into a string before subZeroAndDot.
		holder.original_price.setText(RegValidatorUtils.subZeroAndDot(String.valueOf(item.getOriginalPrice())));
		// setFlags replaces all paint flags with strike-through plus anti-alias.
		holder.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
		// An original price of exactly 0.0 hides the whole old-price block.
		if(item.getOriginalPrice() == 0.0d){
			holder.old_price.setVisibility(View.GONE);
		}else{
			holder.old_price.setVisibility(View.VISIBLE);
		}
		// The score text is commentLevel joined to an empty string. The same value also drives the
		// rating bar below.
		holder.score.setText(item.getCommentLevel()+"");
		holder.comments.setText("("+RegValidatorUtils.subZeroAndDot(String.valueOf(item.getCommentNum()))+"条评价)");
		holder.inventory.setText(mContext.getResources().getString(
				R.string.inventory_text)
				+ ":" + item.getRemained());
		
		// The rating bar is always shown, with commentLevel cast to float as its rating.
		holder.ratingBar.setVisibility(View.VISIBLE);
		holder.ratingBar.setRating((float) item.getCommentLevel());
		
		holder.inventory.setText(mContext.getResources().getString(
				R.string.inventory_text)
				+ ":" + item.getRemained());
		
		holder.ratingBar.setVisibility(View.VISIBLE);
		holder.ratingBar.setRating((float) item.getCommentLevel());
		
		
		// Recycled rows still hold the previous card's label views, so they must be removed before
		// new ones are added.
		holder.labelbottom.removeAllViews();//删除之前的标签
		
		if (item.getLabelList() != null && item.getLabelList().size() > 0) {
			holder.labelbottom.setVisibility(View.VISIBLE);
			// Only indices 0 to 3 add views, so at most four labels appear; a card with six labels
			// shows four.
			for (int i = 0; i < item.getLabelList().size(); i++) {
				if(i>3)
					continue;
				else
				{
					DicLabel label = (DicLabel) item.getLabelList().get(i);
					ImageView imagelabel = new ImageView(mContext);
					// Each label image gets a fixed size and equal padding on all four sides, all
					// taken from dimension resources.
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							mContext.getResources().getDimensionPixelSize(R.dimen.card_label_width)
							,mContext.getResources().getDimensionPixelSize(R.dimen.card_label_height));
					imagelabel.setLayoutParams(params);
					imagelabel.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imagelabel.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), 
							mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding),
							mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), 
							mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding));
					
					holder.labelbottom.addView(imagelabel);
					// The ImageView is added even when the URL is null or empty; an image is only
					// requested when the URL has text.
					if (label.getPicUrl() != null
							&& !("".equals(label.getPicUrl())))
						RequestHelper.getImage(mContext, imagelabel,
								label.getPicUrl(), -1, -1);
				}
			}
		} else {
			holder.labelbottom.setVisibility(View.GONE);
		}
		// The default image is set first so that a recycled row never keeps the previous shop's
		// picture when pic is null or while the image loads.
		holder.shopimage.setImageResource(R.drawable.shop_default);
		if(item.getPic() != null)
		{
			// The tag is set to the card only when pic is not null, just before the image request.
			holder.shopimage.setTag( item);
			RequestHelper.getImage(mContext, holder.shopimage, item.getPic(), R.drawable.shop_default, R.drawable.shop_default);
		}
		return convertView;
	}

	/**
	 * Sends a GET to /memberinfo/deleteFavovite with the card's shopCardId as a string and
	 * favoviteType as the integer 2. The response handler reads status and logs only parse errors,
	 * and the error handler logs the VolleyError. The local list is not touched here.
	 */
	public void deleteFavouriteCard(final View v, final int index,final FavouriteCard item) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", item.getShopCardId() + "");
		params.put("favoviteType", 2);
		RequestHelper.get(mContext, "/memberinfo/deleteFavovite", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						try {
							response.getInt("status");
						} catch (JSONException e) {
							Log.e("TAG", "json parser error");
						} catch (NumberFormatException e) {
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
	 * 删除某一行
	 * 
	 * @param v
	 * @param index
	 */
	private void deleteCell(final View v, final int index,
			final FavouriteCard item) {
		// All the removal work waits for the end of the animation, so the row has fully collapsed
		// before the list changes.
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Removes the first element equal to item, not the element at index, so a shifted
				// position does not remove the wrong card; the result is false if the card is
				// already gone.
				boolean isRemove = cardList.remove(item);
				Log.d("FavouriteCardAdapter", isRemove + "");
				notifyDataSetChanged();
				//cardList的size为0的时候通知显示空收藏列表
				if (cardList.size() == 0) {
					// The broadcast carries the extra type "card" with the FAVOURITE_EMPTY action.
					Intent commandIntent = new Intent();
					commandIntent.putExtra("type", "card");
					commandIntent.setAction(StaticNotification.FAVOURITE_EMPTY);
					mContext.sendBroadcast(commandIntent);
				}
				// The server request is made only after the local removal and the refresh.
				deleteFavouriteCard(v, index,item);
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
	 * Saves the measured height in the view's tag for getView to restore. The height then shrinks
	 * linearly over 200 ms: with a start of 100 px and interpolatedTime 0.25, the height is 100 -
	 * 25 = 75. At the end the view is made GONE instead of being set to height 0.
	 */
	private void collapse(final View v, Animation.AnimationListener al) {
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
		// fillAfter keeps the final collapsed state after the animation ends.
		anim.setFillAfter(true);
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	/**
	 * Caches the views of one row so that rebinding a recycled row needs no further findViewById
	 * calls.
	 */
	static class ViewHolder {
		public RoundedImageView shopimage;
		public TextView shopname;
		public TextView distance;
		public TextView original_price,inventory, price, title, desc,	
				priceprefix,comments,score;
		public View cardbrage,view_l;
		public RelativeLayout old_price;
		public TextView divide;
		public View deleteHolder,salefinish;
		public RatingBar ratingBar;
		public LinearLayout labelbottom;
	}

	/**
	 * Appends the given cards and then empties the caller's list. It does not call
	 * notifyDataSetChanged, so the caller must refresh the list.
	 */
	public void addAll(List<FavouriteCard> list) {
		this.cardList.addAll(list);
		list.clear();
	}
	
	/**
	 * Returns the live backing list, so changes made by the caller affect the adapter directly.
	 */
	public List<FavouriteCard> getList(){
		return cardList;
	}

	/**
	 * Empties the backing list without notifying the list view.
	 */
	public void clear() {
		this.cardList.clear();
	}

	/**
	 * Clears only the list passed in, not cardList.
	 */
	private void clearList(List<ShopCard> list) {
		list.clear();
	}

}
