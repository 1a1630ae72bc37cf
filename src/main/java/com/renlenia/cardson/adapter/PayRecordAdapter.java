/*
 * Shows consumption records as swipeable rows: each inflated item is wrapped in a SlideView tied
 * to the shared ListViewCompat and ScrollStatus. Tapping a row's delete area checks network and
 * login state, closes the slide, then collapses that area with a short animation. When the
 * animation ends, the record is removed from payRecordList and the list refreshed. If nothing is
 * left, an empty-list broadcast is sent, and only then is the server asked to delete the order.
 * Collapsing stores the area's original height in its tag, which getView reads back when a row is
 * recycled.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.PayRecord;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录
 */
public class PayRecordAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Tag handed to every delete request made by this adapter.
	 */
	private final String REQUEST_TAG = "PayRecordActivity";
	private List<PayRecord> payRecordList = new ArrayList<PayRecord>();

	/**
	 * Both are passed to each SlideView built in getView, linking every row to the same list and
	 * scroll state.
	 */
	private ScrollStatus scrollStatus;
	private ListViewCompat listView;

	/**
	 * Payment status codes as returned by PayRecord.getPayStatus.
	 */
	private final int PAY_RECORD_WAIT = 0;
	private final int PAY_RECORD_CANCEL = 1;
	private final int PAY_RECORD_SUCCESS = 2;

	public PayRecordAdapter(Context context, ScrollStatus scrollStatus,
			ListViewCompat listView) {
		mContext = context;
		this.scrollStatus = scrollStatus;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return payRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return payRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PayRecord item = (PayRecord) getItem(position);
		ViewHolder holder = null;
		// New rows are built as a SlideView wrapping the inflated item; the holder goes on the
		// SlideView, which is what is returned, so a recycled convertView is a SlideView carrying
		// this holder and the cast below holds.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pay_record_item, null);

			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(convertView);
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);
			holder = new ViewHolder();
			holder.membercardnameview = (TextView) convertView
					.findViewById(R.id.membercardnameview);
			holder.membercarddateview = (TextView) convertView
					.findViewById(R.id.membercarddateview);
			holder.paymoneyview = (TextView) convertView
					.findViewById(R.id.paymoneyview);
			holder.paystatusview = (TextView) convertView
					.findViewById(R.id.paystatusview);
			// Looked up from the SlideView, whose hierarchy now holds the inflated row.
			holder.deleteHolder = slideView.findViewById(R.id.holder);
			holder.ivcommentType = ((ImageView) convertView
					.findViewById(R.id.ivcommentType));

			slideView.setTag(holder);
			convertView = slideView;

		} else {
			holder = (ViewHolder) convertView.getTag();
			/***
			 * 恢复删除动画折叠前保存的高度
			 */
			final Object obj = holder.deleteHolder.getTag();
			// A delete area whose height was saved by collapse gets that height back and its
			// finished animation cleared; without this a recycled row would stay collapsed. The
			// instanceof test also rejects null.
			if (null != obj && obj instanceof Integer) {
				holder.deleteHolder.clearAnimation();
				holder.deleteHolder.getLayoutParams().height = (Integer) holder.deleteHolder
						.getTag();
			}
		}

		((SlideView) convertView).setSlideTag(item);
		final SlideView fslideView = (SlideView) convertView;
		fslideView.setVisibility(View.VISIBLE);
		// collapse leaves the delete area GONE, so it is made visible again on every bind.
		holder.deleteHolder.setVisibility(View.VISIBLE);
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Deletion stops with a toast when there is no network or when Constant.isMember
				// is not 2; nothing is removed in either case.
				if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
					ResultToast.show(mContext, mContext.getResources()
							.getString(R.string.prompt_net_unused),
							-1, 0);
					return;
				}
				/** 判断用户是否已经登录 */
				int isLogin = Constant.isMember;
				if (isLogin != 2) {
					ResultToast.show(mContext, mContext.getResources()
							.getString(R.string.prompt_member_not_login),
							-1, 0);
					return;
				}
				// The position and record passed on are those captured at this bind.
				fslideView.closeSlide();
				deleteCell(v, position, item);
			}
		});

		// A non-zero count shows times, e.g. 3 followed by the pay_by_times text; otherwise the
		// money total is shown through subZeroAndDot followed by the pay_by_money text.
		if (item.getTotalPayTimes() != 0) {
			holder.paymoneyview.setText(item.getTotalPayTimes()
					+ mContext.getResources().getString(
							R.string.pay_by_times));
		} else {
			holder.paymoneyview.setText((RegValidatorUtils
					.subZeroAndDot(item.getTotalPayMoney()))
					+ mContext.getResources().getString(
							R.string.pay_by_money));
		}

		// Status 0, 1 and 2 pick the wait, cancel and success texts; any other value sets no text.
		if (item.getPayStatus() == 0) {
			holder.paystatusview.setText(mContext.getResources().getString(
					R.string.pay_status_wait_text));

		} else {
			if (PAY_RECORD_CANCEL == item.getPayStatus()) {
				holder.paystatusview.setText(mContext.getResources().getString(
						R.string.pay_status_cancel_text));

			} else if (PAY_RECORD_SUCCESS == item.getPayStatus()) {
				holder.paystatusview.setText(mContext.getResources().getString(
						R.string.pay_status_success_text));
			}
		}

		holder.membercardnameview.setText(item.getCardName());
		holder.membercarddateview
				.setText(DateUtil.getDate(item.getCreateTime()));

		// A read flag of 1 takes precedence over the comment flag; otherwise a commented record
		// shows overcomment and an uncommented one waitcomment.
		if (item.getMemberIsRead() == 1) {
			holder.ivcommentType.setImageResource(R.drawable.havecomment);
		} else {
			if (item.isIsComment()) {
				holder.ivcommentType.setImageResource(R.drawable.overcomment);
			} else {
				if (!item.isIsComment()) {
					holder.ivcommentType.setImageResource(R.drawable.waitcomment);
				}
			}
		}

		return convertView;
	}

	/**
	 * Sends a GET to /cards/delPayRecords with the record's order id as payOrderID. A status of 0
	 * shows nothing. Any other status shows the response's result text in a dialog, and a JSON
	 * parse error or a request error shows the generic delete error. By then the record is already
	 * gone from the list, and it is not put back on failure.
	 */
	public void deletePayRecord(final View view, final int position,
			PayRecord item) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("payOrderID", String.valueOf(item.getOrderId()));

		RequestHelper.get(mContext, "/cards/delPayRecords", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						try {
							int status = response.getInt("status");
							if (status != 0) {
								DialogHelper.showDialog(mContext, mContext
										.getResources()
										.getString(R.string.prompt), response
										.getString("result"),
										mContext.getResources().getString(
												R.string.confirm), null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface arg0) {
											}
										});
							}

						} catch (JSONException e) {
							DialogHelper.showDialog(
									mContext,
									mContext.getResources().getString(
											R.string.prompt),
									mContext.getResources().getString(
											R.string.delete_error_text),
									mContext.getResources().getString(
											R.string.confirm), null, null,
									new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface arg0) {
										}
									});
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						DialogHelper.showDialog(mContext, mContext
								.getResources().getString(R.string.prompt),
								mContext.getResources().getString(
										R.string.delete_error_text), mContext
										.getResources().getString(
												R.string.confirm), null, null,
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
									}
								});
					}
				}, REQUEST_TAG, true);
	}

	/**
	 * The local removal and the server request both run only after the collapse animation ends, so
	 * the row visibly shrinks before the list changes.
	 */
	private void deleteCell(final View v, final int index, final PayRecord item) {
		Animation.AnimationListener al = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Removing the object rather than the captured index keeps the right record even
				// if positions shifted since the bind.
				payRecordList.remove(item);
				notifyDataSetChanged();
				// When the last record goes, an action broadcast tells listeners the list is now
				// empty.
				if (payRecordList.size() == 0) {
					Intent intent = new Intent();
					intent.setAction("com.renlenia.cardson.pay.record.empty");
					mContext.sendBroadcast(intent);
				}
				deletePayRecord(v, index, item);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		};

		collapse(v, al);
	}

	private void collapse(final View v, Animation.AnimationListener al) {
		// The measured height is used by the animation and also saved in the view's tag, where
		// getView reads it to restore a recycled row.
		final int initialHeight = v.getMeasuredHeight();
		v.setTag(initialHeight);
		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {

				// Over 200 ms the height falls linearly: from 120 px, at time 0.25 it is 120 - 30
				// = 90 px; at time 1 the view is set GONE rather than given height 0.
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
		// fillAfter keeps the final animated state, which is why getView clears the animation
		// before restoring the height.
		anim.setFillAfter(true);
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	class ViewHolder {
		public TextView membercardnameview;
		public TextView membercarddateview;
		public TextView paymoneyview;
		public TextView paystatusview;
		private View deleteHolder;
		private ImageView ivcommentType;
	}

	/**
	 * Appends the records and then empties the caller's list; no change notification is sent here.
	 */
	public void addAll(List<PayRecord> list) {
		this.payRecordList.addAll(list);
		list.clear();
	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<PayRecord> getList() {
		return payRecordList;
	}

	public void clear() {
		payRecordList.clear();
	}

	@SuppressWarnings("unused")
	private void clearList(List<ShopCard> list) {
		list.clear();
	}
}
