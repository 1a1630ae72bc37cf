/*
 * Shows system messages as swipeable rows in a ListViewCompat. Each row's inflated layout is
 * wrapped in a SlideView that also holds a delete control (R.id.holder). Tapping delete first
 * checks the network and the member login, then closes any expanded rows and the open slide, and
 * collapses the row's height over 200 ms. When that animation ends, the item leaves the shared
 * list, the adapter refreshes, an empty-list broadcast is sent if nothing remains, and only then
 * is the server delete request made. The collapse stores the row's original height as a tag on the
 * layout, so getView can restore it when that view is recycled.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.MessageActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.MessageBill;
import com.renlenia.cardson.entity.MessageSystem;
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

public class MessageSystemAdapter extends BaseAdapter {
	/**
	 * Tag passed to RequestHelper.get with every delete request this adapter makes.
	 */
	private final String REQUEST_TAG = "MessageActivity";
	/**
	 * Backing rows. getList hands out this same instance, and deleteCell removes items from it
	 * directly.
	 */
	private List<MessageSystem> list = new ArrayList<MessageSystem>();
	private Context mContext;
	private ScrollStatus scrollStatus;
	private ListViewCompat listView;
	/**
	 * Notified after an unread message is deleted successfully. It may be null and is checked
	 * before use; setChildAction can replace it later.
	 */
	private MessageActivity.OprateChildAction childAction;
	private final int PAY_RECORD_WAIT = 0;
	private final int PAY_RECORD_CANCEL = 1;
	private final int PAY_RECORD_SUCCESS = 2;

	public void setChildAction(MessageActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}

	public MessageSystemAdapter(Context mContext, ScrollStatus scrollStatus,
			ListViewCompat listView, MessageActivity.OprateChildAction childAction) {
		this.mContext = mContext;
		this.scrollStatus = scrollStatus;
		this.listView = listView;
		this.childAction = childAction;

		// The listener is installed once, in the constructor, on the list this adapter feeds.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView paramAbsListView,
					int paramInt) {
				// State 1 is SCROLL_STATE_TOUCH_SCROLL, so any opened slide row is closed as soon
				// as the user starts dragging the list.
				if (paramInt == 1) {
					// 控制滑动组件的打开状态
					listView.close();
				}

			}

			@Override
			public void onScroll(AbsListView paramAbsListView,
					int paramInt1, int paramInt2, int paramInt3) {

			}
		});
	}

	/*
	 * 获取总数
	 */
	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int paramInt) {
		return list.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		// The id is simply the position, so ids of later rows shift after a deletion.
		return paramInt;
	}

	@Override
	public View getView(final int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		SlideView slideView = null;
		ViewHolder holder = null;
		final MessageSystem item = (MessageSystem) getItem(paramInt);
		// A new row gets a SlideView around the inflated item layout, and its child views are
		// cached in a ViewHolder tagged on the SlideView. Lookups through slideView search the
		// whole wrapper, not just the item layout.
		if (paramView == null) {
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.message_system_item, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			slideView.setOnSlideListener(listView);
			slideView.setScrollStatus(scrollStatus);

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
			holder.circle = (ImageView) slideView.findViewById(R.id.circle);
			holder.arrawup = (ImageView) slideView.findViewById(R.id.arrawup);
			holder.messagelayout = (View) slideView
					.findViewById(R.id.messagelayout);
			slideView.setTag(holder);
			paramView = slideView;
		} else {
			// If an earlier collapse left the original height as an Integer tag on messagelayout,
			// the animation is cleared and that height is written back. Without this, a view that
			// shrank for a deletion would be reused at its collapsed size.
			holder = (ViewHolder) paramView.getTag();
			Object obj = holder.messagelayout.getTag();
			if ((obj != null) && (obj instanceof Integer)) {
				holder.messagelayout.clearAnimation();
				holder.messagelayout.getLayoutParams().height = ((Integer) holder.messagelayout
						.getTag()).intValue();
			}
		}

		// Returning true consumes every touch on the expanded description text.
		holder.messagecontentdesc.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		((SlideView) paramView).setSlideTag(item);
		// Final copies for the click listener below. The listener also captures paramInt and item,
		// so it acts on the row bound in this call.
		final SlideView fslideView = ((SlideView) paramView);
		final View flayout = holder.messagelayout;
		fslideView.setVisibility(View.VISIBLE);
		// Reset on every bind, because recycled views may carry an earlier state.
		holder.deleteHolder.setVisibility(View.VISIBLE);
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Deletion proceeds only with a network connection and Constant.isMember equal to
				// 2. Otherwise a toast is shown and nothing changes.
				if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
					ResultToast.show(
							mContext,
							mContext.getResources().getString(
									R.string.prompt_net_unused), -1, 0);
				} else if (Constant.isMember != 2) {
					ResultToast.show(mContext, mContext.getResources()
							.getString(R.string.prompt_member_not_login), -1, 0);
				} else {
					// Expanded rows and the open slide are closed before the collapse animation
					// starts on this row's layout.
					MessageSystemAdapter.this.closeExpandView();
					fslideView.closeSlide();
					MessageSystemAdapter.this.deleteCell(flayout, paramInt, item);
				}
			}
		});

		// An int read flag: 0 shows the unread dot, and any other value hides it.
		if (item.isReceiverIsRead() == 0) {
			holder.circle.setVisibility(View.VISIBLE);
		} else {
			holder.circle.setVisibility(View.GONE);
		}
		holder.messagetitleview.setText(item.getTitle());
		holder.messagecontentview.setText(item.getContent());
		holder.messagesystemtime.setText(DateUtil.getDateM(item
				.getCreateTime()));
		holder.messagecontentdesc.setText(item.getContent());

		// A non-null icon is loaded with the default drawable used for both later arguments. A
		// null icon sets the default directly, so a recycled row never keeps a previous image.
		if (item.getIcon() != null) {
			RequestHelper.getImage(mContext, holder.messageicon,
					item.getIcon(), R.drawable.message_system_icon,
					R.drawable.message_system_icon);
		} else {
			holder.messageicon.setImageResource(R.drawable.message_system_icon);
		}
		return paramView;
	}

	/**
	 * 删除消息
	 * 
	 * @param view
	 *            view
	 * @param position
	 *            index
	 * @param item
	 *            需删除的实体
	 */
	public void deleteMessage(final View view, int position,
			final MessageSystem item) {
		// The only parameter sent is messageID, the item's id converted to a string.
		Map<String, String> params = new HashMap<String, String>();
		// 消息id
		params.put("messageID", item.getId() + "");
		RequestHelper.get(mContext, "/message/delete", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						Log.d("TAG", arg0.toString());
						try {
							int status = arg0.getInt("status");
							// Status 0 means the server accepted the delete. Any other status
							// shows the server's "result" text in a dialog.
							if (status == 0) {
								// 判断消息是否已读 ，头部是否显示小红点
								if (item.isReceiverIsRead() == 0) {
									if (childAction != null) {
										childAction.showCircle(0, "all");
									}
								}
							} else {
								DialogHelper.showDialog(mContext, mContext
										.getResources().getString(R.string.prompt),
										arg0.getString("result"), mContext
												.getResources().getString(
														R.string.confirm), null,
										null, new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {

											}
										});
							}
							// The local row is removed only when the server accepts the delete. A
							// JSONException thrown earlier skips this line.
							if (status == 0) {
								DBTool.getInstance().deleteMessageSystem(
										item.getId(), mContext);
							}
						} catch (JSONException e) {
							// Reached when "status" is missing, or when "result" is missing on a
							// failed status; a generic delete-failed dialog is shown.
							DialogHelper.showDialog(mContext, mContext
									.getResources().getString(R.string.prompt),
									mContext.getResources().getString(
											R.string.delete_error_text), mContext
											.getResources().getString(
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
							Log.e("MessageSystemAdapter", "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley network or HTTP failures show the same generic dialog. The row
						// already removed from the list is not put back.
						DialogHelper.showDialog(mContext, mContext
								.getResources().getString(R.string.prompt),
								mContext.getResources().getString(
										R.string.delete_error_text), mContext
										.getResources()
										.getString(R.string.confirm), null, null,
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {

									}
								});
					}
				}, REQUEST_TAG, true);
	}

	/**
	 * 删除实体行
	 * 
	 * @param v
	 *            view
	 * @param index
	 *            index
	 * @param item
	 *            需删除的实体
	 */
	private void deleteCell(final View v, final int index, final MessageSystem item) {
		// On animation end the order is: toast, remove from the list, refresh, broadcast if empty,
		// then the server request. The row therefore disappears before the server answers.
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				ResultToast.show(
						mContext,
						mContext.getResources().getString(
								R.string.delete_success_text), -1, 0);
				list.remove(item);
				notifyDataSetChanged();
				if (list.size() == 0) {
					// Broadcast with messagetype "system" announces that the system message list
					// is now empty.
					Intent commandIntent = new Intent();
					commandIntent
							.setAction("com.renlenia.cardson.message.empty");
					commandIntent.putExtra("messagetype", "system");
					mContext.sendBroadcast(commandIntent);
				}
				deleteMessage(v, index, item);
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

	/**
	 * Scans only the rows currently attached to the list. Each child is cast to SlideView, so the
	 * list must contain only rows built by getView. A row with a visible arrawup is treated as
	 * expanded and reset to its summary state. Returns whether any row was reset.
	 */
	private boolean closeExpandView() {
		boolean hasClosed = false;
		for (int i = 0; i < listView.getChildCount(); i++) {
			SlideView view = (SlideView) listView.getChildAt(i);
			View arrawup = view.findViewById(R.id.arrawup);
			if (arrawup.getVisibility() == View.VISIBLE) {
				hasClosed = true;
				view.findViewById(R.id.contentdetaillayout).setVisibility(
						View.GONE);
				view.findViewById(R.id.messagecontentview).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.messagecontentdesc).setVisibility(
						View.GONE);
				view.findViewById(R.id.arrawup).setVisibility(View.GONE);
			}
		}
		return hasClosed;
	}

	/**
	 * The measured height is saved as a tag before animating. Each frame sets height = initial −
	 * (int)(initial × t); for example, initial 120 at t 0.25 gives 90, and at t 0.5 gives 60.
	 */
	private void collapse(final View v, Animation.AnimationListener al) {
		final int initialHeight = v.getMeasuredHeight();
		v.setTag(Integer.valueOf(initialHeight));

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// On the last frame, the original height is written back into the layout params
				// without requesting a layout pass.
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
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the caller must refresh. The argument list
	 * is left untouched.
	 */
	public void addAll(List<MessageSystem> list) {
		this.list.addAll(list);
	}

	public List<MessageSystem> getList() {
		return list;
	}

	/**
	 * 清空列表
	 */
	public void clear() {
		// Empties the shared list without notifying the adapter.
		list.clear();
	}

	/**
	 * 清空传入的列表
	 */
	private void clearList(List<MessageBill> list) {
		list.clear();
	}

	class ViewHolder {
		public ImageView messageicon;
		public TextView messagetitleview;
		public TextView messagecontentview;
		public TextView messagecontentdesc;
		public TextView messagesystemtime;
		private View deleteHolder;
		private View circle;
		private View messagelayout;
		private View arrawup;
	}
}
