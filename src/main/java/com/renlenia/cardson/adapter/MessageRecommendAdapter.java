/*
 * Binds a list of recommendation messages to swipe-to-delete rows, each built by wrapping an
 * inflated item layout in a SlideView whose listener is the owning ListViewCompat. Tapping a row's
 * delete holder checks the network and the member flag, closes expanded rows and the open slide,
 * then collapses the row with an animation. When the animation ends the item leaves the in-memory
 * list, an empty-list broadcast may be sent, and only then is the server delete requested, whose
 * success also removes the local database row. The collapse stores the row's original height in
 * the layout's tag so that getView can restore it when the view is recycled.
 */
package com.renlenia.cardson.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.renlenia.cardson.MessageActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.MessageBill;
import com.renlenia.cardson.entity.MessageRecommend;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRecommendAdapter extends BaseAdapter {
	private final String REQUEST_TAG = MessageActivity.class.getSimpleName();

	/**
	 * Backing data for every adapter method; getList returns this same instance, so callers see
	 * and share later removals.
	 */
	private List<MessageRecommend> list = new ArrayList<MessageRecommend>();
	private Context mContext;
	private ScrollStatus scrollStatus;
	private MessageActivity.OprateChildAction childAction;
	private ListViewCompat listView;

	final private int PAY_RECORD_WAIT = 0;
	final private int PAY_RECORD_CANCEL = 1;
	final private int PAY_RECORD_SUCCESS = 2;

	public void setChildAction(MessageActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}

	/**
	 * The listener installed here replaces any scroll listener already set on the list view.
	 */
	public MessageRecommendAdapter(final Context context,
			ScrollStatus scrollStatus, ListViewCompat listView,
			MessageActivity.OprateChildAction childAction) {
		mContext = context;
		this.scrollStatus = scrollStatus;
		this.listView = listView;
		this.childAction = childAction;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// As soon as the user starts a finger-driven scroll, close is called on the list,
				// before any row can be scrolled away in an open state.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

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
		return position;
	}

	/**
	 * New rows are built once and reused through the holder kept in the SlideView's tag;
	 * everything item-specific, including listeners, is rebound on every call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageRecommend item = (MessageRecommend) getItem(position);

		final ViewHolder holder;
		if (convertView == null) {

			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.message_recommend_item, null);
			SlideView slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);

			// get the child view
			holder = new ViewHolder();
			holder.messageicon = (ImageView) itemView
					.findViewById(R.id.messageimage);
			holder.messagetitleview = (TextView) itemView
					.findViewById(R.id.messagetitleview);
			holder.messagecontentview = (TextView) itemView
					.findViewById(R.id.messagecontentview);
			holder.messagesystemtime = (TextView) itemView
					.findViewById(R.id.messagesystemtime);
			holder.deleteHolder = (View) slideView.findViewById(R.id.holder);
			holder.messagecontentdesc = (TextView) itemView
					.findViewById(R.id.messagecontentdesc);
			holder.circle = slideView.findViewById(R.id.circle);
			holder.arrawup = slideView.findViewById(R.id.arrawup);
			holder.messagelayout = slideView.findViewById(R.id.messagelayout);
			slideView.setTag(holder);
			convertView = slideView;
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A row that was collapsed by the delete animation carries its pre-collapse height as
			// an Integer tag, and a recycled view would otherwise keep that squeezed or
			// filled-after state.
			Object obj = holder.messagelayout.getTag();

			if (obj != null && obj instanceof Integer) {
				// Clearing the animation drops the fill-after effect, and writing the stored
				// height back makes the reused row full size again.
				holder.messagelayout.clearAnimation();
				holder.messagelayout.getLayoutParams().height = (Integer) holder.messagelayout
						.getTag();
			}
		}

		// Returning true consumes every touch on the description text, so those events are not
		// passed on to the views beneath it.
		holder.messagecontentdesc.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		((SlideView) convertView).setSlideTag(item);
		final SlideView fslideView = (SlideView) convertView;
		final View flayout = holder.messagelayout;

		fslideView.setVisibility(View.VISIBLE);
		holder.deleteHolder.setVisibility(View.VISIBLE);
		// The click listener captures this call's position and item, so each rebind replaces it to
		// match the row's current data.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
					ResultToast.show(
							mContext,
							mContext.getResources().getString(
									R.string.prompt_net_unused), -1, Toast.LENGTH_SHORT);
				} else {
					// Unless Constant.isMember equals 2, the prompt_member_not_login message is
					// shown and nothing is deleted.
					if (Constant.isMember != 2) {
						ResultToast
								.show(mContext, mContext.getResources()
										.getString(
												R.string.prompt_member_not_login), -1, Toast.LENGTH_SHORT);
					} else {

						// Expanded rows and the open slide are closed before the collapse starts,
						// so the animation runs on a row in its plain state.
						closeExpandView();
						fslideView.closeSlide();
						deleteCell(flayout, position, item);

					}
				}

			}
		});

		// 标记是否已经阅读
		if (!item.isReceiverIsRead()) {
			holder.circle.setVisibility(View.VISIBLE);
		} else {
			holder.circle.setVisibility(View.GONE);
		}

		holder.messagetitleview.setText(item.getTitle());
		holder.messagecontentview.setText(item.getContent());
		holder.messagesystemtime.setText(DateUtil.getDateM(item
				.getCreateTime()));
		holder.messagecontentdesc.setText(item.getContent());

		// A null icon falls back to the bundled system icon; otherwise the same drawable serves as
		// placeholder and error image while the image request runs.
		if (item.getIcon() != null) {
			RequestHelper.getImage(mContext, holder.messageicon,
					item.getIcon(), R.drawable.message_system_icon,
					R.drawable.message_system_icon);
		} else {
			holder.messageicon.setImageResource(R.drawable.message_system_icon);
		}
		return convertView;
	}

	/**
	 * 关闭展开的view，如果有的话
	 */
	private boolean closeExpandView() {

		// Only the list's currently attached children are checked, and each one is cast to
		// SlideView, matching the views getView produces.
		boolean expandable = false;
		for (int i = 0; i < listView.getChildCount(); i++) {
			SlideView slideView = (SlideView) listView.getChildAt(i);
			View arrawup = slideView.findViewById(R.id.arrawup);
			// A visible up-arrow marks an expanded row; it is switched back to the short content
			// view with the detail layout, description and arrow hidden.
			if (arrawup.getVisibility() == View.VISIBLE) {
				expandable = true;
				slideView.findViewById(R.id.contentdetaillayout).setVisibility(
						View.GONE);
				slideView.findViewById(R.id.messagecontentview).setVisibility(
						View.VISIBLE);
				slideView.findViewById(R.id.messagecontentdesc).setVisibility(
						View.GONE);
				slideView.findViewById(R.id.arrawup)
						.setVisibility(View.GONE);
			}
		}
		return expandable;
	}

	/**
	 * 删除消息请求
	 * 
	 * @param view
	 * @param position
	 * @param item
	 */
	public void deleteMessage(final View view, final int position,
			final MessageRecommend item) {

		// The id is turned into a string by concatenation because the request parameters are a
		// string-to-string map.
		Map<String, String> params = new HashMap<String, String>();
		params.put("messageID", item.getId() + "");

		RequestHelper.get(
				mContext,
				"/message/delete",
				params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());

						try {
							// Status 0 means success; any other status shows the server's result
							// text in a dialog and leaves the local database untouched.
							int status = response.getInt("status");
							if (status == 0) {

								// Unread items only: after a successful delete,
								// childAction.showCircle is called with 1 and "all" when a child
								// action is set.
								if (!item.isReceiverIsRead()
										&& childAction != null) {
									childAction.showCircle(1,
											"all");
								}
								// The local row is deleted only after the server confirms, but the
								// in-memory list already dropped the item in deleteCell, so a
								// failure here leaves it gone from the screen.
								DBTool.getInstance().deleteMessageRecommend(
										item.getId(), mContext);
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
												null,
												null,
												new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(
															DialogInterface dialog) {

													}
												});
							}
						} catch (JSONException e) {
							// examine the response format error
							DialogHelper
									.showDialog(
											mContext,
											mContext.getResources().getString(
													R.string.prompt),
											mContext.getResources().getString(
													R.string.delete_error_text),
											mContext.getResources().getString(
													R.string.confirm), null,
											null, new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(
														DialogInterface dialog) {

												}
											});

						} catch (SQLException e) {
							Log.e("MessageBillAdapter", "db error");
						} catch (Exception e) {

							Log.e("MessageRecommendAdapter", "error");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Enquires the server error
						DialogHelper.showDialog(mContext, mContext
								.getResources().getString(R.string.prompt),
								mContext.getResources().getString(
										R.string.delete_error_text), mContext
										.getResources().getString(
												R.string.confirm), null, null,
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {

									}
								});
					}
				}, REQUEST_TAG, true);

	}

	/**
	 * 删除动画 删除消息记录和删除
	 * 
	 * @param v
	 * @param index
	 * @param item
	 */
	private void deleteCell(final View v, final int index,
			final MessageRecommend item) {

		// The whole removal runs in onAnimationEnd, so the item stays in the list and its view
		// stays bound while it collapses.
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				ResultToast.show(
						mContext,
						mContext.getResources().getString(
								R.string.delete_success_text), -1, Toast.LENGTH_SHORT);
				// remove(Object) drops the first element equal to item, so a position shifted by
				// earlier deletions does not matter here.
				list.remove(item);
				notifyDataSetChanged();

				// When the last item goes, a broadcast with action
				// com.renlenia.cardson.message.empty and messagetype recommend is sent so the
				// message screen can react.
				if (list.size() == 0) {
					Intent commandIntent = new Intent();
					commandIntent
							.setAction("com.renlenia.cardson.message.empty");
					commandIntent.putExtra("messagetype", "recommend");
					mContext.sendBroadcast(commandIntent);
				}
				// The server request is made after the local removal, passing the view and index
				// captured at click time.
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
	 * When the delete is confirmed, collapse the item to reach the effect of
	 * the delete feedback
	 * 
	 * @param v
	 * @param al
	 */
	private void collapse(final View v, Animation.AnimationListener al) {
		// The measured height is taken before shrinking and saved in the view's tag, which getView
		// reads to restore recycled rows.
		final int initialHeight = v.getMeasuredHeight();
		v.setTag(initialHeight);
		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// For a 120-pixel row at interpolatedTime 0.5 the height becomes 120 - 60 = 60; at
				// the final frame the full height is written back without a layout request, and
				// the fill-after state holds the collapsed look until getView clears it.
				if (interpolatedTime == 1) {
					v.getLayoutParams().height = initialHeight;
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
		// 200 milliseconds; the listener's onAnimationEnd fires after this and performs the actual
		// removal.
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	/**
	 * Appends without calling notifyDataSetChanged, so callers must refresh the list view
	 * themselves; clear behaves the same way.
	 */
	public void addAll(List<MessageRecommend> list) {
		this.list.addAll(list);
	}

	public List<MessageRecommend> getList() {
		return list;
	}

	public void clear() {
		this.list.clear();
	}

	private void clearList(List<MessageBill> list) {
		list.clear();
	}



	/**
	 * Caches a row's child views; messagelayout is the view that deleteCell collapses and whose
	 * tag holds the saved height.
	 */
	class ViewHolder {
		public ImageView messageicon;
		public TextView messagetitleview;
		public TextView messagecontentview;
		public TextView messagesystemtime;
		public TextView messagecontentdesc;
		private View circle;
		private View messagelayout;
		private View deleteHolder;
		private View arrawup;
	}
}
