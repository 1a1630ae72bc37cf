/*
 * Shows the current member's recommendation messages in a pull-to-refresh list, fetched from the
 * server when the network is up and cached in a local database. getMessageList builds the request
 * from the member's last login time, the province of the current city and the highest stored
 * message ID, then parses the reply into MessageRecommend objects. It hands them to SaveTask,
 * which inserts them off the UI thread and then fills the adapter with the member's whole stored
 * list. The error paths and the offline path fall back to loadFromDB. One ScrollStatus object is
 * shared by the pull view, the list and the adapter, so that item clicks are ignored while a row
 * is scrolling or slid open.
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
import com.renlenia.cardson.MessageActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.WebShowActivity;
import com.renlenia.cardson.adapter.MessageRecommendAdapter;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.entity.MessageRecommend;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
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

public class MessageRecommendView extends BaseView implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Passed as the request tag to RequestHelper.get for the message fetch.
	 */
	private final String REQUEST_TAG = "MessageActivity";
	/**
	 * Sent as the "type" query parameter so the server returns recommendation messages.
	 */
	private final String MESSAGE_TYPE_RECOMMEND = "2";

	private Context mContext;
	private Activity activity;
	/**
	 * Called back with showCircle(1, "all") after a save finishes and after a message is marked
	 * read; it is dereferenced without a null check, so setChildAction must run before either can
	 * happen.
	 */
	private MessageActivity.OprateChildAction childAction;

	private MessageRecommendAdapter recommendadapter;

	/**
	 * The same instance is given to the adapter, the pull view and the list, and onItemClick reads
	 * it to drop clicks made during a scroll.
	 */
	private ScrollStatus recommendScrollStatus;

	private View recommendView;
	private PullToRefreshView recommendpull;
	private ListViewCompat recommendlist;

	/**
	 * Shown in place of the pull view whenever there are no messages to list.
	 */
	private View nolayout;

	/**
	 * Frame animation drawn behind gifview; it is started when a request begins and stopped on
	 * every response path.
	 */
	private AnimationDrawable frameAnim;
	private ImageView gifview;

	/**
	 * Every constructor calls init, so the layout is inflated and wired exactly once per instance.
	 */
	public MessageRecommendView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MessageRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public MessageRecommendView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public MessageActivity.OprateChildAction getChildAction() {
		return childAction;
	}

	/**
	 * The adapter is built in init, which runs from the constructor before any setter can be
	 * called, so the new action is also pushed into the adapter.
	 */
	public void setChildAction(MessageActivity.OprateChildAction childAction) {
		this.childAction = childAction;
		if (recommendadapter != null) {
			recommendadapter.setChildAction(childAction);
		}
	}

	/**
	 * Empties the adapter, stops the loading animation and drops gifview's bitmap.
	 */
	public void destroy() {
		if (recommendadapter != null) {
			recommendadapter.clear();
			recommendadapter.notifyDataSetChanged();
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
	 * The layout must be inflated and added before the findViewById calls below, because gifview,
	 * the pull view, the list and nolayout all live inside it.
	 */
	public void init() {
		recommendView = LayoutInflater.from(mContext).inflate(
				R.layout.message_recommend, null);

		addView(recommendView);

		initBgView(R.drawable.normal_loading);

		frameAnim = (AnimationDrawable) getResources().getDrawable(
				R.drawable.pet_anim);
		gifview = (ImageView) findViewById(R.id.gifview);
		gifview.setBackgroundDrawable(frameAnim);

		initPullView();

		nolayout = findViewById(R.id.nolayout);
	}

	private void initPullView() {
		recommendpull = (PullToRefreshView) findViewById(R.id.recommendpull);
		recommendpull.setCanScroll(false);
		recommendlist = (ListViewCompat) findViewById(R.id.recommendlist);
		recommendlist.setItemCanScroll(true);
		recommendlist.setOnItemClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		recommendlist.setLayoutParams(params);

		recommendScrollStatus = new ScrollStatus();
		recommendadapter = new MessageRecommendAdapter(mContext,
				recommendScrollStatus, recommendlist, childAction);
		recommendlist.setAdapter(recommendadapter);
		recommendpull.setOnHeaderRefreshListener(this);
		recommendpull.setOnFooterRefreshListener(this);
		recommendpull.setScrollStatus(recommendScrollStatus);
		recommendlist.setScrollStatus(recommendScrollStatus);
	}

	/**
	 * Fetches only when the adapter holds no list or an empty one, so a view already showing
	 * messages is not requested again.
	 */
	public void loadDataIfNull() {
		if (recommendadapter.getList() == null
				|| (recommendadapter.getList() != null && recommendadapter
						.getList().size() == 0)) {
			getMessageList();
		}
	}

	/**
	 * Only hides the list when the adapter is empty; it never makes the list visible again.
	 */
	public void dealEmpty() {
		if (recommendadapter.getCount() == 0) {
			recommendpull.setVisibility(View.GONE);
			nolayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With no network it goes straight to loadFromDB, with no loading animation and no dialog.
	 */
	public void getMessageList() {
		if (TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			showBgView();
			frameAnim.start();

			Map<String, String> request = new HashMap<String, String>();
			request.put("type", MESSAGE_TYPE_RECOMMEND);
			// If encoding throws, neither lastlogintime nor provinceId is added; if the area query
			// throws, lastlogintime is sent but provinceId is not.
			try {
				request.put("lastlogintime", URLEncoder.encode(
						Constant.member.getLastLoginTime(), "UTF-8"));

				// The first area matching the current city's name supplies the province; with no
				// match, "1" is sent.
				List<Area> list = DBTool.getInstance()
						.getAreaListByAreaName(
								mContext,
								Constant.member.getCurrentCity(mContext),
								0);
				if (list != null && list.size() > 0) {
					Area area = list.get(0);
					request.put("provinceId", area.getAreaId() + "");
				} else {
					request.put("provinceId", "1");
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				// The highest message ID already stored for this member; a failed query leaves the
				// parameter out.
				request.put("maxId", String.valueOf(DBTool.getInstance()
						.getMessageRecommendMaxId(mContext,
								Constant.member.getMemberId())));
			} catch (SQLException e) {
				e.printStackTrace();
			}

			RequestHelper.get(mContext, "/message/getMessages", request,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("TAG", response.toString());
							try {
								int status = response.getInt("status");
								// Status 0 means success; any other status shows the server's
								// "result" text in a dialog after falling back to the database.
								if (status == 0) {
									JSONArray jsonArray = response
											.getJSONArray("list");
									// A missing or empty list falls back to loadFromDB instead of
									// clearing what is shown.
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										List<MessageRecommend> list = new ArrayList<MessageRecommend>();
										// JSONObject.get throws JSONException when a key is
										// absent, so one item missing any of these fields aborts
										// the whole parse and lands in the catch below.
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObj = jsonArray
													.getJSONObject(i);
											MessageRecommend message = new MessageRecommend();
											message.setContent(StringUtil
													.nullToString(jsonObj
															.get("Content")));
											message.setCreateTime(StringUtil
													.nullToString(jsonObj
															.get("CreateTime")));
											message.setIcon(StringUtil
													.nullToString(jsonObj
															.get("Icon")));
											message.setId(StringUtil
													.nullToNumber(jsonObj
															.get("ID")));
											message.setMemberCardTradeLogId(StringUtil
													.nullToNumber(jsonObj
															.get("MemberCardTradeLogID")));
											// The member ID comes from the logged-in member, not
											// from the response.
											message.setMemberId(Constant.member
													.getMemberId());
											message.setMemberShopCardId(StringUtil
													.nullToNumber(jsonObj
															.get("MemberShopCardID")));
											message.setContent(StringUtil
													.nullToString(jsonObj
															.get("Content")));
											message.setPayOrderId(StringUtil
													.nullToNumber(jsonObj
															.get("PayOrderID")));
											message.setShopActionId(StringUtil
													.nullToNumber(jsonObj
															.get("ShopActionID")));
											message.setShopId(StringUtil
													.nullToNumber(jsonObj
															.get("ShopID")));
											message.setUrl(StringUtil
													.nullToString(jsonObj
															.get("Url")));
											message.setTitle(StringUtil
													.nullToString(jsonObj
															.get("Title")));
											// A read flag of -1 marks messages of type "0", all others are type "1"
											if (StringUtil
													.nullToNumber(jsonObj
															.get("ReceiverIsRead")) == -1) {
												message.setReceiverIsRead(false);
												message.setType("0");
											} else {
												int isRead = StringUtil
														.nullToNumber(jsonObj
																.get("ReceiverIsRead"));
												// Any non-zero flag counts as read: 0 gives unread
												// and 1 or 2 give read, all with type "1"; only -1
												// is caught by the branch above.
												message.setReceiverIsRead(isRead == 0 ? false
														: true);
												message.setType("1");
											}
											list.add(message);
										}
										// The list is shown at once, but the adapter is filled
										// only later, when SaveTask's onPostExecute runs.
										recommendpull
												.setVisibility(View.VISIBLE);
										nolayout.setVisibility(View.GONE);

										// THREAD_POOL_EXECUTOR lets this save run in parallel
										// instead of waiting behind other tasks on the default
										// serial executor.
										SaveTask asyncTask = new SaveTask();
										asyncTask
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														list);

										// The loading background is hidden without waiting for
										// SaveTask to finish.
										hideBgView();
										frameAnim.stop();
									} else {
										loadFromDB();
										hideBgView();
										frameAnim.stop();
									}
								} else {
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
																DialogInterface dialog) {
														}
													});
								}
							} catch (JSONException e) {
								// Reached on a malformed reply, such as a missing "status" or
								// "list" key or a missing field in any item.
								loadFromDB();
								hideBgView();
								frameAnim.stop();
								DialogHelper
										.showDialog(
												activity,
												getResources().getString(
														R.string.prompt),
												getResources()
														.getString(
																R.string.json_error),
												getResources().getString(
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
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network or HTTP failure: the cached list is shown and a generic
							// load-error dialog is raised.
							loadFromDB();
							hideBgView();
							frameAnim.stop();
							DialogHelper
									.showDialog(
											activity,
											getResources().getString(
													R.string.prompt),
											getResources()
													.getString(
															R.string.load_data_error_text),
											getResources().getString(
													R.string.confirm), null,
											null,
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(
														DialogInterface dialog) {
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
	 * Stores the fetched messages, then reloads the member's full list from the database.
	 */
	public class SaveTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... args) {
			// args[0] is the parsed list passed to executeOnExecutor.
			List<MessageRecommend> list = (List<MessageRecommend>) args[0];

			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					MessageRecommend item = list.get(i);
					// A failed insert is logged and skipped, and the remaining items are still
					// inserted.
					try {
						DBTool.getInstance().insertMessageRecommendCard(
								mContext, item);
					} catch (SQLException e) {
						Log.d("SaveTask", "SaveTask error.");
					}
				}
			}

			try {
				// With no member set, the task returns the freshly parsed list instead of the
				// stored one.
				if (Constant.member != null) {
					list = DBTool.getInstance().getMessageRecommendList(
							mContext, Constant.member.getMemberId());
				}
				// The push counter is reset only when the query above does not throw.
				PushMessageProxy.getInstance().setMessageRecommendCount(0);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread; the badge is refreshed even when the result is null.
			childAction.showCircle(1, "all");
			// The result replaces the adapter contents entirely rather than being appended.
			if (result != null) {
				recommendadapter.clear();
				recommendadapter.addAll((List<MessageRecommend>) result);
				recommendadapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		recommendpull.postDelayed(new Runnable() {
			@Override
			public void run() {
				recommendpull.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		recommendpull.postDelayed(new Runnable() {
			@Override
			public void run() {
				recommendpull.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores the click if the list has just scrolled or a row is slid open (slide status not
		// 0).
		if (recommendScrollStatus.isHasScrolled()
				|| recommendlist.getSlideStatus() != 0)
			return;

		MessageRecommend messageRecommend = (MessageRecommend) recommendadapter
				.getItem(position);
		if (messageRecommend == null) {
			return;
		}
		// An unread message is marked read in memory and in the database, and the badge is
		// refreshed.
		if (!messageRecommend.isReceiverIsRead()) {
			messageRecommend.setReceiverIsRead(true);
			recommendadapter.notifyDataSetChanged();

			try {
				DBTool.getInstance().saveOrUpdateMessageRecommend(mContext,
						messageRecommend);
				childAction.showCircle(1, "all");
			} catch (SQLException e) {
				Log.e("MessageRecommendView", "messageRecommend update error.");
			}
		}

		// Collapse the currently expanded item, if any
		View showlayout = null;
		// ListView children are only the rows currently on screen, so an expanded row that has
		// scrolled off is not found here.
		for (int i = 0; i < recommendlist.getChildCount(); i++) {
			SlideView slideView = (SlideView) recommendlist.getChildAt(i);
			View contentdetaillayout = slideView
					.findViewById(R.id.contentdetaillayout);
			if (contentdetaillayout.getVisibility() == View.VISIBLE) {
				contentdetaillayout.setVisibility(View.GONE);
				slideView.findViewById(R.id.messagecontentview).setVisibility(
						View.VISIBLE);
				slideView.findViewById(R.id.messagecontentdesc).setVisibility(
						View.GONE);
				slideView.findViewById(R.id.arrawup)
						.setVisibility(View.GONE);
				// Remembered so that clicking the row that was just expanded collapses it instead
				// of reopening it.
				showlayout = contentdetaillayout;
				break;
			}
		}

		for (int i = 0; i < recommendlist.getChildCount(); i++) {
			SlideView slideView = (SlideView) recommendlist.getChildAt(i);
			Object obj = slideView.getSlideTag();
			// The clicked row is found by comparing each row's slide tag with the clicked message.
			if (obj != null && obj.equals(messageRecommend)) {
				// A message with a non-empty URL opens in WebShowActivity instead of expanding;
				// the collapse above has already run by then.
				if (messageRecommend.getUrl() != null
						&& !"".equals(messageRecommend.getUrl())) {
					Intent intent = new Intent(mContext,
							WebShowActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("share", "0");
					bundle.putString("weburl", messageRecommend.getUrl());
					bundle.putString("title",
							getResources()
									.getString(
											R.string.bill_detail_title));
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
					return;
				}

				View contentdetaillayout = slideView
						.findViewById(R.id.contentdetaillayout);

				// Expand the clicked item unless it was the one just collapsed
				if (!contentdetaillayout.equals(showlayout)) {
					contentdetaillayout.setVisibility(View.VISIBLE);
					slideView.findViewById(R.id.messagecontentview)
							.setVisibility(View.GONE);
					slideView.findViewById(R.id.messagecontentdesc)
							.setVisibility(View.VISIBLE);
					slideView.findViewById(R.id.arrawup)
							.setVisibility(View.VISIBLE);
				}

				break;
			}
		}
	}

	@Override
	public void onClickEffective(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	/**
	 * The database is read only when the adapter is empty and a member is set. In every other case
	 * the empty layout is shown only if the adapter is empty.
	 */
	public void loadFromDB() {
		// A database failure is only logged and leaves the current views unchanged.
		try {
			if (recommendadapter.getCount() == 0 && Constant.member != null) {
				List<MessageRecommend> list = DBTool.getInstance()
						.getMessageRecommendList(mContext,
								Constant.member.getMemberId());
				if (list != null && list.size() > 0) {
					recommendpull.setVisibility(View.VISIBLE);
					nolayout.setVisibility(View.GONE);
					recommendadapter.clear();
					recommendadapter.addAll(list);
					recommendadapter.notifyDataSetChanged();
				} else {
					recommendpull.setVisibility(View.GONE);
					nolayout.setVisibility(View.VISIBLE);
				}
			} else {
				dealEmpty();
			}
		} catch (SQLException e) {
			Log.d("CardView", "load cards from db error.");
		}
	}
}
