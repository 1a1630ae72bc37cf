/*
 * Backs a swipe-to-delete list of favourite shops, with the same row wrapping and delete flow as
 * the second-card list. Each row is a SlideView around favourite_shop_list_item that reports
 * slides to the ListViewCompat. Tapping the delete area checks network and login and collapses it;
 * when the animation ends, the shop is removed from favouriteShopList, the list is refreshed, and
 * a "shop" empty broadcast is sent if none are left. The server is then asked to delete favourite
 * type 1 by shop id. collapse tags the view with its original height, and getView uses that tag to
 * restore recycled rows.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.FavouriteShop;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteShopAdapter extends BaseAdapter {
	/**
	 * Holds a row's views and is kept as the SlideView's tag for reuse; deleteHolder is the area
	 * that collapse animates and tags.
	 */
	class ViewHolder {
		public RoundedImageView shopimage;
		public TextView shopname;
		public TextView distance;
		public TextView title;
		public TextView desc;
		private ImageView iv_supervision;
		private RatingBar ratingBar;
		private View deleteHolder;
	}

	private final String REQUEST_TAG = "FavouriteListActivity";
	private Context mContext;
	/**
	 * Backing list for getCount and getItem; getList returns this same instance.
	 */
	private List<FavouriteShop> favouriteShopList = new ArrayList<FavouriteShop>();
	private ScrollStatus scrollStatus;
	private ListViewCompat listView;

	/**
	 * 
	 * @param mContext
	 * @param scrollStatus
	 * @param listView
	 *            需要有一个实现了OnSlideListener接口的ListViewCompat
	 */
	public FavouriteShopAdapter(Context mContext, ScrollStatus scrollStatus,
			ListViewCompat listView) {
		super();
		this.mContext = mContext;
		this.scrollStatus = scrollStatus;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return favouriteShopList.size();
	}

	@Override
	public Object getItem(int position) {
		return favouriteShopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they move when an earlier shop is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FavouriteShop item = (FavouriteShop) getItem(position);
		final ViewHolder holder;
		if (convertView == null) {
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.favourite_shop_list_item, null);

			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			slideView.setOnSlideListener(listView);

			holder = new ViewHolder();
			holder.shopimage = (RoundedImageView) itemView.findViewById(R.id.shopimage);
			holder.shopname = (TextView) itemView.findViewById(R.id.shopname);
			holder.distance = (TextView) itemView.findViewById(R.id.distance);
			holder.title = (TextView) itemView.findViewById(R.id.title);
			holder.desc = (TextView) itemView.findViewById(R.id.desc);
			holder.iv_supervision = (ImageView) itemView.findViewById(R.id.iv_supervision);
			holder.deleteHolder = slideView.findViewById(R.id.holder);
			holder.ratingBar = (RatingBar) itemView.findViewById(R.id.ratingbar);
			slideView.setTag(holder);
			convertView = slideView;

		} else {
			holder = (ViewHolder) convertView.getTag();
			Object obj = holder.deleteHolder.getTag();
			// 当RemoveListener执行动画结束的回调中，因为高度都设置为0了，再有划出的动作，讲不会展示动画
			// 应此这里需要对高度进行判断。并设置成原始高度,再开始动画。
			if (obj != null && obj instanceof Integer) {
				// Clears the fillAfter animation left by collapse before putting back the height
				// stored in the tag.
				holder.deleteHolder.clearAnimation();
				holder.deleteHolder.getLayoutParams().height = (Integer) holder.deleteHolder
						.getTag();
			}
		}
		((SlideView) convertView).setScrollStatus(scrollStatus);
		((SlideView) convertView).setSlideTag(item);
		
		final SlideView fslideView = (SlideView) convertView;
		// collapse ends with the delete area GONE, so visibility is reset on every bind of a
		// reused row.
		fslideView.setVisibility(View.VISIBLE);
		holder.deleteHolder.setVisibility(View.VISIBLE);
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deleting needs a network and Constant.isMember equal to 2; otherwise a toast is
				// shown and the slide stays open.
				if(!TANetworkStateReceiver.isNetworkAvailable(mContext)){
					ResultToast.show(mContext, mContext.getResources().getString(R.string.prompt_net_unused), -1, 0);
					return;
				} else if(Constant.isMember != 2){
					ResultToast.show(mContext, mContext.getResources().getString(R.string.prompt_member_not_login), -1, 0);
					return;
				}
				fslideView.closeSlide();
				// Collapses only the tapped delete view; the shop is removed from the list when
				// its animation finishes.
				deleteCell(arg0,position, item);
			}
		});

		holder.title.setText(item.getShopName());
		holder.desc.setText(item.getBriefDesc());
		holder.distance.setText(DistanceUtil.calculate(mContext,item.getDistance()));
		// getSupervisionMode must not be null here, since equals is called on it; "0" and "1" pick
		// a logo, and any other value hides it so a reused row loses the old logo.
		if(item.getSupervisionMode().equals("0")){
			holder.iv_supervision.setVisibility(View.VISIBLE);
			holder.iv_supervision.setImageResource(R.drawable.supervision_logo);
		} else if(item.getSupervisionMode().equals("1")){
			holder.iv_supervision.setVisibility(View.VISIBLE);
			holder.iv_supervision.setImageResource(R.drawable.supervision_cardson_2x);
		} else{
			holder.iv_supervision.setVisibility(View.GONE);
		}
		
		holder.ratingBar.setVisibility(View.VISIBLE);
		holder.ratingBar.setRating((float) item.getCommentLevel());
		// The default image is set on every bind, so a reused row shows it rather than the
		// previous shop's picture until the requested image arrives.
		holder.shopimage.setImageResource(R.drawable.shop_default);

		if (item.getPic() != null) {// 设置店铺图片
			holder.shopimage.setTag(item);
			RequestHelper.getImage(mContext, holder.shopimage, item.getPic(),
					R.drawable.shop_default, R.drawable.shop_default);

		}
		return convertView;
	}

	/**
	 * Sends GET /memberinfo/deleteFavovite with the shop id as a string and favoviteType 1; it
	 * runs after the local removal, so errors are only logged.
	 */
	public void deleteFavouriteShop(final View view, final int position,
			final FavouriteShop item) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", item.getShopId()+"");
		params.put("favoviteType", 1);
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
	 * The shop is removed by object only after the collapse ends; an empty list triggers
	 * FAVOURITE_EMPTY with type "shop" before the server call.
	 */
	private void deleteCell(final View v, final int index,final FavouriteShop item) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				favouriteShopList.remove(item);
				notifyDataSetChanged();
				if(favouriteShopList.size() == 0){
					Intent commandIntent = new Intent();
					commandIntent.putExtra("type", "shop");
					commandIntent.setAction(StaticNotification.FAVOURITE_EMPTY);
					mContext.sendBroadcast(commandIntent);
				}
				deleteFavouriteShop(v,index,item);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		};
		collapse(v, al);
	}

	/**
	 * Shrinks v from its measured height in linear steps; for example, 100 at interpolatedTime 0.3
	 * gives 70, and at 1 the view becomes GONE. The animation takes 200 ms and its end state is
	 * kept.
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
		anim.setFillAfter(true);
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	/**
	 * Appends the shops and then clears the caller's list; no refresh is triggered.
	 */
	public void addAll(List<FavouriteShop> list) {
		favouriteShopList.addAll(list);
		list.clear();
	}

	public List<FavouriteShop> getList() {
		return favouriteShopList;
	}

	/**
	 * The caller must call notifyDataSetChanged afterwards.
	 */
	public void clear() {
		favouriteShopList.clear();
	}

	private void clearList(List<ShopCard> list) {
		list.clear();
	}
}
