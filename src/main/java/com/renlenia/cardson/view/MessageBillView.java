/*
 * Shows the logged-in member's bill messages in a pull-to-refresh list. The messages come from the
 * server with message type "3", and the view falls back to a local database cache when it is
 * offline or a request fails. The constructors build the views through init, and the adapter, list
 * and pull view share one ScrollStatus. getMessageList replaces the adapter contents with server
 * results and saves them to the database in the background. loadFromDB fills the list from the
 * cache only while the adapter is empty. Tapping an item marks it read on the server and opens the
 * order detail screen, and setBillPayStatus lets outside code update one row's status.
 */
package com.renlenia.cardson.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.MineBillActivity;
import com.renlenia.cardson.PayOrderDetailActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.MessageBillAdapter;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.MessageBill;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBillView extends BaseView implements android.widget.AdapterView.OnItemClickListener,
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Passed as the tag of both the message-list and the mark-read requests.
	 */
	private final String REQUEST_TAG = "MessageActivity";
	/**
	 * Sent as the "type" parameter of /message/getMessages so the server returns only bill
	 * messages.
	 */
	private final String MESSAGE_TYPE_BILL = "3";
	/**
	 * Status codes kept in MessageBill; setBillPayStatus writes SUCCESS or CANCEL and compares
	 * against them so the list is only redrawn on a real change.
	 */
	private final int PAY_RECORD_WAIT = 0;
	private final int PAY_RECORD_CANCEL = 1;
	private final int PAY_RECORD_SUCCESS = 2;

	private Context mContext;

	private View nolayout;
	private MessageBillAdapter billadapter;
	private ListViewCompat billlist;
	private PullToRefreshView billpull;
	/**
	 * One instance shared by the adapter, billpull and billlist; onItemClick reads it to ignore
	 * taps while a row has been scrolled.
	 */
	private ScrollStatus billScrollStatus;
	/**
	 * Started when a network load begins and stopped on each response path: success, empty list,
	 * server error, JSON error and network error.
	 */
	private AnimationDrawable frameAnim;
	private ImageView gifview;
	/**
	 * Used as the owner of every error dialog in getMessageList; it is set only through
	 * setActivity.
	 */
	private Activity activity;
	private View billView;
	/**
	 * Still null when initPullView hands it to the adapter, because init runs inside the
	 * constructor; setChildAction forwards the real value later.
	 */
	private MineBillActivity.OprateChildAction childAction;

	/**
	 * Each constructor calls init, so the layout, adapter and listeners exist as soon as the view
	 * is built.
	 */
	public MessageBillView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MessageBillView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public MessageBillView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Empties the adapter, stops the loading animation and drops the image held by gifview.
	 */
	public void destroy() {
		if (billadapter != null) {
			billadapter.clear();
			billadapter.notifyDataSetChanged();
		}

		if (frameAnim != null) {
			frameAnim.stop();
		}

		if (gifview != null) {
			gifview.destroyDrawingCache();
			gifview.setImageBitmap(null);
		}
	}

	/**
	 * billadapter is never null here because init already ran in the constructor.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		this.billadapter.setActivity(activity);
	}

	public MineBillActivity.OprateChildAction getChildAction() {
		return childAction;
	}

	public void setChildAction(MineBillActivity.OprateChildAction childAction) {
		this.childAction = childAction;
		// Guards the adapter in case this is called before init has created it.
		if (billadapter != null) {
			billadapter.setChildAction(childAction);
		}
	}

	/**
	 * Finds the first row whose pay order id, turned into a string, equals payOrderId, so a
	 * numeric id 42 matches "42". Only that row is touched. An action other than "finish" or
	 * "cancel" still stops the search but changes nothing. payOrderId must not be null, since
	 * equals is called on it.
	 */
	public void setBillPayStatus(String payOrderId, String action) {
		for (int i = 0; i < billadapter.getCount(); i++) {
			MessageBill messageBill = (MessageBill) billadapter.getItem(i);
			if (messageBill != null
					&& payOrderId.equals(messageBill.getPayOrderId() + "")) {
				if ("finish".equals(action)) {
					if (PAY_RECORD_SUCCESS != messageBill.getStatus()) {
						messageBill.setStatus(PAY_RECORD_SUCCESS);
						// Redraws only when the status actually changed, so repeated "finish"
						// calls for the same order cost nothing.
						billadapter.notifyDataSetChanged();
					}
				} else if ("cancel".equals(action)) {
					if (PAY_RECORD_CANCEL != messageBill.getStatus()) {
						messageBill.setStatus(PAY_RECORD_CANCEL);
						billadapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}

	/**
	 * Inflates message_bill into this view, sets up the frame animation on gifview, then wires the
	 * list; nolayout is the empty-state view toggled by dealEmpty and loadFromDB.
	 */
	public void init() {
		billView = LayoutInflater.from(mContext).inflate(
				R.layout.message_bill, null);
		addView(billView);

		this.initBgView(R.drawable.normal_loading);
		frameAnim = (AnimationDrawable) getResources().getDrawable(
				R.drawable.pet_anim);
		gifview = (ImageView) this.findViewById(R.id.gifview);
		// The frame animation is the background of gifview, so frameAnim.start and stop in
		// getMessageList drive the visible loader.
		gifview.setBackgroundDrawable(frameAnim);

		initPullView();

		nolayout = this.findViewById(R.id.nolayout);
	}

	private void initPullView() {
		billpull = (PullToRefreshView) findViewById(R.id.billpull);
		billpull.setCanScroll(false);
		billlist = (ListViewCompat) findViewById(R.id.billlist);
		billlist.setItemCanScroll(true);
		billlist.setOnItemClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		billlist.setLayoutParams(params);
		billScrollStatus = new ScrollStatus();
		// The adapter gets the same ScrollStatus and list so row sliding and item clicks agree;
		// childAction is null at this point.
		billadapter = new MessageBillAdapter(mContext, billScrollStatus,
				billlist, childAction);
		billlist.setAdapter(billadapter);
		billpull.setOnHeaderRefreshListener(this);
		billpull.setOnFooterRefreshListener(this);

		billpull.setScrollStatus(billScrollStatus);
		billlist.setScrollStatus(billScrollStatus);
	}

	/**
	 * Fetches from the server only when the adapter holds no list or an empty one; already loaded
	 * data is kept.
	 */
	public void loadDataIfNull() {
		if (billadapter.getList() == null
				|| (billadapter.getList() != null && billadapter.getList()
						.size() == 0)) {
			this.getMessageList();
		}
	}

	/**
	 * Only ever hides the list and shows the empty layout; it never brings the list back when
	 * items exist.
	 */
	public void dealEmpty() {
		if (billadapter.getCount() == 0) {
			billpull.setVisibility(View.GONE);
			nolayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Offline, it goes straight to loadFromDB with no loader or dialog. Online, it shows the
	 * loader and requests every bill message from maxId 0.
	 */
	public void getMessageList() {
		if (TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			this.showBgView();
			frameAnim.start();

			Map<String, String> map = new HashMap<String, String>();
			map.put("type", MESSAGE_TYPE_BILL);
			try {
				// Constant.member must be set here. If UTF-8 encoding fails, the stack trace is
				// printed and "lastlogintime" is simply left out of the request.
				map.put("lastlogintime", URLEncoder.encode(
						Constant.member.getLastLoginTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} // 上次登录时间
			map.put("maxId", 0 + "");
			RequestHelper.get(mContext, "/message/getMessages", map,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.d("TAG", response.toString());

							try {
								int status = response.getInt("status");
								// Status 0 means success; any other value leads to the cache
								// fallback plus a dialog showing the server's "result" text.
								if (status == 0) {
									JSONArray array = response
											.getJSONArray("list");
									// An empty or missing list is not an error: the cache is
									// tried, and it fills the list only if the adapter is still
									// empty.
									if (array != null && array.length() > 0) {
										List<MessageBill> list = new ArrayList<MessageBill>();
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.getJSONObject(i);
											MessageBill message = new MessageBill();

											message.setContent(StringUtil
													.nullToString(obj
															.get("Content")));
											message.setCreateTime(StringUtil
													.nullToString(obj
															.get("CreateTime")));
											message.setIcon(StringUtil
													.nullToString(obj
															.get("Icon")));
											message.setId(StringUtil
													.nullToNumber((obj
															.get("ID"))));
											message.setMemberCardTradeLogId(StringUtil
													.nullToNumber(obj
															.get("MemberCardTradeLogID")));
											// The member id comes from the logged-in member rather
											// than the JSON, so saved rows match the id that
											// loadFromDB later queries by.
											message.setMemberId(Constant.member
													.getMemberId());
											message.setMemberShopCardId(StringUtil
													.nullToNumber(obj
															.get("MemberShopCardID")));
											message.setMoney(StringUtil
													.nullToDouble(obj
															.get("Money")));
											message.setPayOrderId(StringUtil
													.nullToNumber(obj
															.get("PayOrderID")));
											message.setReceiverIsRead(StringUtil
													.nullToBoolean(obj
															.get("ReceiverIsRead")));
											// Only logs the index of unread entries; the flag
											// itself was stored on the line above.
											if (!StringUtil
													.nullToBoolean(obj
															.get("ReceiverIsRead"))) {
												Log.d("MessageBillView", ">>>i:"
														+ i);
											}
											message.setShopActionID(StringUtil
													.nullToNumber(obj
															.get("ShopActionID")));
											message.setShopId(StringUtil
													.nullToNumber(obj
															.get("ShopID")));
											message.setStatus(StringUtil
													.nullToNumber(obj
															.get("Status")));
											message.setUrl(StringUtil
													.nullToString(obj.get("Url")));
											message.setTitle(StringUtil
													.nullToString(obj
															.get("Title")));
											// Pic and Icon are both filled from the "Icon" field.
											message.setPic(StringUtil
													.nullToString(obj
															.get("Icon")));

											// 【分期】
											message.setInstalment(StringUtil
													.nullToBoolean(obj
															.get("IsInstalment")));// true/false
											message.setInstalmentIsComplete(StringUtil
													.nullToNumber(obj
															.get("InstalmentIsComplete")));
											message.setIsPayFail(StringUtil
													.nullToNumber(obj
															.get("IsPayFail")));

											message.setNum(StringUtil
													.nullToNumber(obj
															.get("Num")));
											message.setIsCode(StringUtil
													.nullToNumber(obj
															.get("IsCode")));

											// 赠送金额
											message.setGiftMoney(StringUtil
													.nullToDouble(obj
															.get("GiftMoney")));
											// 购买的会员卡的状态
											message.setCardStatus(StringUtil
													.nullToNumber(obj
															.get("CardStatus")));
											list.add(message);
										}

										// Writes the parsed messages to the database on the thread
										// pool so the inserts do not block the UI thread while the
										// adapter is refreshed.
										SaveTask asyncTask = new SaveTask();
										asyncTask
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														list);

										billpull.setVisibility(View.VISIBLE);
										nolayout.setVisibility(View.GONE);

										hideBgView();
										frameAnim.stop();

										// Clearing before addAll makes each successful load
										// replace the list rather than append to it; for example,
										// 5 old rows and 3 new ones leave 3.
										billadapter.clear();
										billadapter.addAll(list);
										billadapter.notifyDataSetChanged();
									} else {
										loadFromDB();

										hideBgView();
										frameAnim.stop();
									}
								} else {
									// Server-side failure: show the cache if the adapter is empty,
									// stop the loader, then report the server message.
									loadFromDB();

									hideBgView();
									frameAnim.stop();
									DialogHelper
											.showDialog(
													activity,
													getResources()
															.getString(
																	R.string.prompt),
													response.getString("result"),
													getResources()
															.getString(
																	R.string.confirm),
													null,
													null,
													new DialogInterface.OnDismissListener() {

														@Override
														public void onDismiss(
																DialogInterface arg0) {

														}
													});
								}
							} catch (JSONException e) {
								// Any missing or mistyped field discards the whole parsed batch;
								// nothing reaches the adapter or the database.
								loadFromDB();

								hideBgView();
								frameAnim.stop();
								DialogHelper
										.showDialog(
												activity,
												getResources().getString(
														R.string.prompt),
												getResources().getString(
														R.string.json_error),
												getResources().getString(
														R.string.confirm),
												null,
												null,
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
						public void onErrorResponse(VolleyError error) {
							// Transport failure, for example a timeout: same cache fallback and
							// loader stop, with a generic load-error dialog.
							loadFromDB();

							hideBgView();
							frameAnim.stop();
							DialogHelper
									.showDialog(
											activity,
											getResources().getString(
													R.string.prompt),
											getResources().getString(
													R.string.load_data_error_text),
											getResources().getString(
													R.string.confirm), null,
											null,
											new DialogInterface.OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface arg0) {

												}
											});
							Log.e("TAG", error.getMessage(), error);
						}
					}, REQUEST_TAG, true);
		} else {
			loadFromDB();
		}
	}

	/**
	 * Expects one argument, a List<MessageBill>. Each message is inserted separately, so an
	 * SQLException on one item is logged and the rest are still saved.
	 */
	public class SaveTask extends AsyncTask<Object, Object, Object> {

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... arg0) {
			List<MessageBill> list = (List<MessageBill>) arg0[0];
			if (list == null) {
				return null;
			}
			for (int i = 0; i < list.size(); i++) {
				MessageBill item = list.get(i);
				try {
					DBTool.getInstance().insertMessageBillCard(mContext, item);
				} catch (SQLException e) {
					Log.d("SaveTask", "SaveTask error.");
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
		}
	}

	/**
	 * No more data is loaded; the footer spinner is simply dismissed after 1000 ms.
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		billpull.postDelayed(new Runnable() {
			@Override
			public void run() {
				billpull.onFooterRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Pulling down does not reload; the header spinner is dismissed after 1000 ms.
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		billpull.postDelayed(new Runnable() {
			@Override
			public void run() {
				billpull.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Opens the detail only when no row has been scrolled and the list slide status is 0, so a
	 * swipe that ends on a row is not taken as a tap. arg2 is used as the adapter position.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 没有item滑动时
		if (!billScrollStatus.isHasScrolled()
				&& billlist.getSlideStatus() == 0) {
			MessageBill message = (MessageBill) billadapter.getItem(arg2);
			if (message != null) {
				// The mark-read request is asynchronous; the detail screen opens right away
				// whether or not it succeeds.
				if (!message.isReceiverIsRead()) {
					this.setIsRead(message);
				}
				Intent intent = new Intent(mContext,
						PayOrderDetailActivity.class);

				Bundle bundle = new Bundle();
				bundle.putInt("tradeid", message.getMemberCardTradeLogId());
				bundle.putString("payorderid", message.getPayOrderId() + "");
				bundle.putString("share", "0");

				bundle.putString("weburl", message.getUrl());
				bundle.putString("title",
						this.getResources()
								.getString(R.string.bill_detail_title));
				bundle.putInt("animresourceid", R.drawable.normal_loading);
				// Together with tradeid and payorderid, these extras travel inside one nested
				// Bundle under the key "bundle", not as top-level extras.
				bundle.putInt("isCode", message.getIsCode());

				intent.putExtra("bundle", bundle);

				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * The cache is read only when the adapter is empty and a member is logged in. In every other
	 * case the empty layout is shown only if the adapter is empty. On SQLException the views are
	 * left as they were.
	 */
	public void loadFromDB() {
		try {
			if (billadapter.getCount() == 0 && Constant.member != null) {
				List<MessageBill> list = DBTool.getInstance()
						.getMessageBillList(mContext,
								Constant.member.getMemberId());
				// An empty or null cache shows the empty layout instead of the list.
				if (list != null && list.size() > 0) {
					billpull.setVisibility(View.VISIBLE);
					nolayout.setVisibility(View.GONE);

					billadapter.clear();
					billadapter.addAll(list);
					billadapter.notifyDataSetChanged();
				} else {
					billpull.setVisibility(View.GONE);
					nolayout.setVisibility(View.VISIBLE);
				}
			} else {
				dealEmpty();
			}
		} catch (SQLException e) {
			Log.d("CardView", "load cards from db error.");
		}
	}

	/**
	 * No view id has a case, so every click reaches default and nothing happens.
	 */
	@Override
	public void onClickEffective(View v) {
		final int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	/**
	 * Sends the message id to /message/setIsRead. Status 0 marks the message read in memory and
	 * redraws the list. It then saves the message to the database, lowers the push bill counter by
	 * one and calls childAction.showCircle. Any other status, a JSON error or a network error
	 * shows a failure toast.
	 */
	public void setIsRead(final MessageBill message) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messageIDs", message.getId() + "");

		RequestHelper.get(mContext, "/message/setIsRead", map,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());

						try {
							int status = response.getInt("status");
							if (status == 0) {
								message.setReceiverIsRead(true);
								billadapter.notifyDataSetChanged();

								// Runs before the counter update, so an SQLException here skips
								// both the decrement and showCircle; the catch below only logs it.
								DBTool.getInstance().saveOrUpdateMessageBill(
										mContext, message);

								PushMessageProxy
										.getInstance()
										.setMessageBillCount(
												PushMessageProxy.getInstance()
														.getMessageBillCount() - 1);
								childAction.showCircle();
							} else {
								ResultToast.show(mContext,
										getResources().getString(
												R.string.prompt_set_isread_failure),
										-1, 0);
							}
						} catch (JSONException e) {
							ResultToast.show(mContext,
									getResources().getString(
											R.string.prompt_set_isread_failure),
									-1, 0);
						} catch (SQLException e) {
							Log.e("MessageBillView", "showCircle error.");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ResultToast.show(mContext,
								getResources().getString(
										R.string.prompt_set_isread_failure),
								-1, 0);
					}
				}, REQUEST_TAG, true);
	}
}
