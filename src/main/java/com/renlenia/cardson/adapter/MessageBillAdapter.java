/*
 * Backs a list of payment-bill messages in which every row is a SlideView that slides open to show
 * a delete control. getView decides per bill whether deleting is allowed, based on pay status,
 * instalment state and card status. A permitted delete first collapses the control by animating
 * its height. When the animation ends, the bill is removed from the local list, and only then is
 * the server asked to delete it; a status 0 reply removes the database record. collapse stores the
 * starting height as a tag on the collapsed view, and getView reads that tag back when the row is
 * recycled.
 */
package com.renlenia.cardson.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.MineBillActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.MessageBill;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBillAdapter extends BaseAdapter {
	private ScrollStatus scrollStatus;
	/**
	 * Live backing list; getList returns this same instance. addAll and clear do not call
	 * notifyDataSetChanged, so callers must call it after changing the list.
	 */
	private List<MessageBill> list = new ArrayList<MessageBill>();
	private Context mContext;
	private final String REQUEST_TAG = "MessageActivity";
	private MineBillActivity.OprateChildAction childAction;
	/**
	 * Compared against MessageBill.getStatus(). A status outside these three values leaves the row
	 * deletable.
	 */
	private final int PAY_RECORD_WAIT = 0;
	private final int PAY_RECORD_CANCEL = 1;
	private final int PAY_RECORD_SUCCESS = 2;
	/**
	 * Set through setActivity; it is the Activity passed to the secure-delete confirm dialog.
	 */
	private Activity activity;
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	public void setChildAction(MineBillActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}

	private ListViewCompat listView;
	
	public MessageBillAdapter(final Context context,final ScrollStatus scrollStatus,
			final ListViewCompat listView,MineBillActivity.OprateChildAction childAction) {
		this.mContext = context;
		this.scrollStatus = scrollStatus;
		this.listView = listView;
		this.childAction = childAction;
		// The constructor installs this scroll listener on listView, replacing any listener set on
		// it earlier.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// 开始触摸滑动时关闭已展开的项
					listView.close();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so the ids of later bills shift after a bill is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		final MessageBill messageBill = (MessageBill) getItem(position);
		// A new row inflates the content layout and wraps it in a SlideView that reports slides to
		// listView. The holder is stored on the SlideView's tag, and the delete control and images
		// are looked up through the SlideView.
		if (convertView == null) {
			View contentView = LayoutInflater.from(mContext).inflate(
					R.layout.message_bill_item, null);
			final SlideView slideView = new SlideView(mContext);
			slideView.setContentView(contentView);
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);
			holder = new ViewHolder();
			holder.membercardnameview = (TextView) contentView
					.findViewById(R.id.membercardnameview);
			holder.membercarddateview = (TextView) contentView
					.findViewById(R.id.membercarddateview);
			
			holder.paymoneyview = (TextView) contentView
					.findViewById(R.id.paymoneyview);
			holder.paystatusview = (TextView) contentView
					.findViewById(R.id.paystatusview);
			holder.deleteHolder = (View) slideView.findViewById(R.id.holder);
			holder.messageimage = (ImageView) slideView
					.findViewById(R.id.messageimage);
			holder.circle = slideView.findViewById(R.id.circle);
			holder.giftview = (ImageView) slideView
					.findViewById(R.id.giftview);
			slideView.setTag(holder);

			convertView = slideView;
		} else {
			holder = (ViewHolder) convertView.getTag();
			// 恢复被折叠动画改变的高度
			Object heightObj = holder.deleteHolder.getTag();
			if (null != heightObj && heightObj instanceof Integer) {
				holder.deleteHolder.clearAnimation();
				holder.deleteHolder.getLayoutParams().height = (Integer) holder.deleteHolder
						.getTag();
			}
		}
		((SlideView) convertView).setSlideTag(messageBill);
		final SlideView fslideView = ((SlideView) convertView);
		// collapse leaves the delete control GONE, so both views are made visible again for the
		// bill being bound.
		fslideView.setVisibility(View.VISIBLE);
		holder.deleteHolder.setVisibility(View.VISIBLE);
		if (!messageBill.isReceiverIsRead()) {
			holder.circle.setVisibility(View.VISIBLE);
		} else {
			holder.circle.setVisibility(View.GONE);
		}
		holder.paymoneyview.setText(RegValidatorUtils.subZeroAndDot(messageBill.getMoney()) + mContext.getResources().getString(R.string.pay_by_money));
		// Worked cases: a waiting, non-instalment bill cannot be deleted. A waiting instalment
		// bill can be deleted when complete (shown as success) or when card status is 12 (shown as
		// wait-divide), but not when getIsPayFail() is 1. Cancelled bills can be deleted.
		// Successful bills cannot be deleted when card status is 10 or 11.
		boolean canDelete = true;
		if (messageBill.getStatus() == PAY_RECORD_WAIT) {
			canDelete = false;
			if (messageBill.isInstalment()) {
				if (messageBill.getInstalmentIsComplete() == 1) {
					canDelete = true;
					holder.paystatusview.setText(mContext.getResources()
							.getString(R.string.pay_status_success_text));
				} else if (messageBill.getIsPayFail() == 1) {

					holder.paystatusview.setText(mContext.getResources().getString(
							R.string.pay_status_wait_text));
				} else {
					
					if(messageBill.getCardStatus() == 12){
						canDelete = true;
					} 
					
					holder.paystatusview.setText(mContext.getResources()
							.getString(R.string.pay_status_wait_divide_text));
				}
			} else {
				holder.paystatusview
						.setText(mContext.getResources().getString(
								R.string.pay_status_wait_text));
			}
			
			holder.paystatusview.setTextColor(mContext.getResources().getColor(R.color.reminder_color));
		} else if (PAY_RECORD_CANCEL == messageBill.getStatus()) {
			
			holder.paystatusview.setTextColor(mContext.getResources().getColor(R.color.app_text_color));
			holder.paystatusview.setText(mContext.getResources().getString(
					R.string.pay_status_cancel_text));
		} else if (PAY_RECORD_SUCCESS == messageBill.getStatus()) {
			if ( messageBill.getCardStatus() == 10 ||
					messageBill.getCardStatus() == 11) {
				canDelete = false;
			}
			holder.paystatusview.setTextColor(mContext.getResources().getColor(R.color.app_text_color));
			holder.paystatusview.setText(mContext.getResources().getString(
					R.string.pay_status_success_text));
		} 
		// The decision is copied into a final local so the click listener created for this binding
		// can capture it.
		final boolean fdelete = canDelete;
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						if(fdelete){
							// Checks run in order: network first, then member state. Deletion
							// starts only when the network is up and Constant.isMember equals 2.
							if (!TANetworkStateReceiver
									.isNetworkAvailable(mContext)) {
								ResultToast.show(
										mContext,
										mContext.getResources().getString(
												R.string.prompt_net_unused), -1,Toast.LENGTH_SHORT);
							} else if(Constant.isMember != 2){
								ResultToast.show(
										mContext,
										mContext.getResources().getString(
												R.string.prompt_member_not_login), -1,Toast.LENGTH_SHORT);
							} else{
								// A successful bill with getIsCode() of 1 needs confirmation
								// first. Both dialog buttons close the slide, but only the
								// positive button deletes.
								if(messageBill.getIsCode() == 1 && messageBill.getStatus() == PAY_RECORD_SUCCESS){
									DialogHelper.showConfirmDialog(activity,
											mContext.getResources().getString(
													R.string.bill_secure_delete_title),
													mContext.getResources().getString(
													R.string.bill_secure_delete_prompt),
													mContext.getResources().getString(
													R.string.bill_secure_delete_yes),
													mContext.getResources().getString(
													R.string.bill_secure_delete_no),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface arg0, int arg1) {
															fslideView.closeSlide();
															deleteCell(v, position, messageBill);
															arg0.dismiss();
															
														}
													}, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface arg0, int arg1) {
															fslideView.closeSlide();
															arg0.dismiss();
														}
													}, null, null, false, true, 0);
								}else{
									fslideView.closeSlide();
									deleteCell(v, position, messageBill);
								}
								
							}
						}else {
							// Bills that cannot be deleted get one of two prompts: card status 10
							// or 11 shows the refund prompt, and any other case shows the generic
							// cannot-delete prompt.
							if(messageBill.getCardStatus() == 10 ||
									messageBill.getCardStatus() == 11){
								fslideView.closeSlide();
								ResultToast.show(
										mContext,
										mContext.getResources().getString(
												R.string.bill_message_back_money_delete_prompt), -1,Toast.LENGTH_SHORT);
							}else{
								fslideView.closeSlide();
								ResultToast.show(
										mContext,
										mContext.getResources().getString(
												R.string.bill_message_can_not_delete_prompt), -1,Toast.LENGTH_SHORT);
							}
							
						}
						
					}

				});

		holder.membercardnameview.setText(messageBill.getTitle());
		holder.membercarddateview.setText(DateUtil.getDate(messageBill
				.getCreateTime()));

		// The gift icon is shown for any nonzero gift amount, including a negative one.
		if (messageBill.getGiftMoney() == 0) {
			holder.giftview.setVisibility(View.GONE);
		} else {
			holder.giftview.setVisibility(View.VISIBLE);
		}

		// The default image is set first, so a bill with no pic shows the default rather than the
		// image left by the row's previous bill.
		holder.messageimage.setImageResource(R.drawable.message_default);
		if (messageBill.getPic() != null) {
			holder.messageimage.setTag(messageBill);
			RequestHelper.getImage(mContext, holder.messageimage,
					messageBill.getPic(), R.drawable.message_default,
					R.drawable.message_default);
		}

		return convertView;
	}

	/**
	 * Sends a GET to /message/delete with the bill id. deleteCell calls this after the bill has
	 * already left the list, so a failed reply shows a dialog but does not put the row back.
	 */
	public void deleteMessage(final View v, final int index, final MessageBill item) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("messageID", item.getId()+"");

		RequestHelper.get(mContext, "/message/delete", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());

						try {
							// If "status" is missing, getInt throws JSONException, which is
							// handled by the delete-error dialog below.
							int status = response.getInt("status");
							if (status == 0) {
								// Only an unread bill lowers the unread bill count, by one per
								// deletion. childAction, when set, is then told to refresh its
								// circle.
								if (!item.isReceiverIsRead()) {
									PushMessageProxy.getInstance()
											.setMessageBillCount(
													PushMessageProxy.getInstance()
															.getMessageBillCount() - 1);
									if(childAction != null){
										childAction.showCircle();
									}
								}
							} else {
								DialogHelper
										.showDialog(
												mContext,
												mContext.getResources()
														.getString(
																R.string.prompt),
												response.getString("result"),
												mContext.getResources()
														.getString(
																R.string.confirm),
												null, null,
												new DialogInterface.OnDismissListener() {

													@Override
													public void onDismiss(
															DialogInterface arg0) {

													}
												});
							}
							// The local record is deleted and the unread count drops only on status 0.
							if (status == 0) {
								// An SQLException from this call is caught below and only logged,
								// so the server-side delete still counts as done.
								DBTool.getInstance().deleteMessageBill(item.getId(), mContext);
							}
						} catch (JSONException e) {
							DialogHelper
									.showDialog(
											mContext,
											mContext.getResources()
													.getString(R.string.prompt),
											mContext.getResources().getString(
													R.string.delete_error_text),
											mContext.getResources().getString(
													R.string.confirm), null,
											null, new DialogInterface.OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface arg0) {

												}
											});
						}catch( SQLException e1 ){
							Log.e("MessageBillAdapter", "db error" );
						}catch( Exception e ){
							Log.e("MessageBillAdapter", "error" );
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogHelper
								.showDialog(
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
				}, REQUEST_TAG,true);
	}

	/**
	 * Runs collapse on v, which is the clicked delete control. When the animation ends, the
	 * listener toasts success, removes the bill, refreshes the list, and broadcasts the empty
	 * action with messagetype "bill" if no bills remain. Last of all it sends the server delete.
	 */
	private void deleteCell(final View v, final int index, final  MessageBill item ) {

		Animation.AnimationListener al = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				ResultToast.show(
						mContext,
						mContext.getResources().getString(
								R.string.delete_success_text), -1,Toast.LENGTH_SHORT);
				list.remove(item);
				notifyDataSetChanged();
				if(list.size() == 0){
					Intent commandIntent = new Intent();
					commandIntent.setAction("com.renlenia.cardson.message.empty");
					commandIntent.putExtra("messagetype", "bill");
					mContext.sendBroadcast(commandIntent);
				}
				deleteMessage(v, index, item);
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
	 * Shrinks v linearly over 200 ms. For example, with a measured height of 120 at interpolated
	 * time 0.25, the height becomes 120 - 30 = 90. At time 1, v is set to GONE instead.
	 */
	private void collapse(final View v, Animation.AnimationListener al) {
		final int initialHeight = v.getMeasuredHeight();

		// The tag holds the pre-collapse height so getView can restore it on a recycled row.
		v.setTag(Integer.valueOf(initialHeight));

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
		// Fill-after keeps the final state until getView's clearAnimation removes it.
		anim.setFillAfter(true);
		anim.setDuration(200);

		v.startAnimation(anim);

	}

	/**
	 * Appends to the end, keeping existing bills. Call notifyDataSetChanged afterwards to refresh
	 * the list.
	 */
	public void addAll(List<MessageBill> list) {
		this.list.addAll(list);
	}

	public List<MessageBill> getList() {
		return list;
	}

	public void clear() {
		this.list.clear();
	}

	/**
	 * Clears whichever list is passed in, not necessarily the adapter's own list.
	 */
	private void clearList(List<MessageBill> list) {
		list.clear();
	}

	/**
	 * Caches the row's views on the SlideView tag so recycled rows skip findViewById. deleteHolder
	 * also carries the collapse height tag.
	 */
	class ViewHolder {
		public TextView membercardnameview;
		public TextView membercarddateview;
		public TextView paymoneyview;
		public TextView paystatusview;
		private View deleteHolder;
		private ImageView messageimage;
		private View circle;
		private ImageView giftview;
	}

}
