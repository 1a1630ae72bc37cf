/*
 * Shows a member card's pay records as a paged list with pull-to-refresh, fetched page by page
 * from "/cards/getUserCardPayRecords". onCreate reads the card id and picture from the launching
 * intent's "bundle" extra, builds the pull view and adapter, then starts the first load. Header
 * pulls restart at page 1 and replace the rows, while footer pulls append the next page. Every
 * load goes through getPayRecordList, whose callbacks parse the page into PayRecord objects,
 * advance currentPageIndex and switch between the list and the empty layout. Three receivers,
 * registered in onCreate and unregistered in onDestroy, show the empty layout, reload from page 1,
 * or set MemberIsRead to 0 on records with a given order id.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.PayRecordAdapter;
import com.renlenia.cardson.entity.PayRecord;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private TitleView title;
	private String memberCardId;
	private PullToRefreshView pullview;
	private ListViewCompat mListView;
	private ScrollStatus scrollStatus;
	private PayRecordAdapter adapter;
	/**
	 * Page number the next request sends as pageIndex. It starts at 1, is set back to 1 by header
	 * pulls and the reload broadcast, and rises by one for each non-empty page.
	 */
	private int currentPageIndex = 1;
	/**
	 * Set when a request is sent and cleared by either callback; onStop reads it to decide whether
	 * onStart must send the request again.
	 */
	private boolean requestInFlight;
	/**
	 * isClear of the latest request, kept so the retry in onStart repeats it with the same
	 * clearing behaviour.
	 */
	private boolean lastIsClear;
	private boolean reloadOnStart;
	private View nolayout;
	private EmptyReceiver emptyReceiver;
	private ReloadCommentReceiver reloadCommentReceiver;
	private ReplyCommentBroadcastReciver myBroadcastReciver;
	private String pic;
	/**
	 * Tag attached to every request sent here, so onStop can cancel them as a group.
	 */
	private final String TAG = "PayRecordActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		baseSetContentView(R.layout.pay_record);
		baseSetTitleView(R.layout.title_normal);

		myBroadcastReciver = new ReplyCommentBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renlenia.cardson.comment.reply");
		registerReceiver(myBroadcastReciver, intentFilter);

		// The launching intent must carry a "bundle" extra. membercardid is sent as memberCardID
		// and parsed as a long for each record; pic is only passed on to the detail screen.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		memberCardId = bundle.getString("membercardid");
		pic = bundle.getString("pic");

		setLoading(R.drawable.normal_loading);
		nolayout = findViewById(R.id.nolayout);
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(this.getResources().getString(
				R.string.member_card_pay_record_text));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(
						PayRecordActivity.this);
			}
		});

		// The pull view and adapter must exist before the first load, because the response
		// callbacks call both.
		initPullView();

		// First load: page 1, replace any rows, and show the loading background.
		loadPullValue(true, true);

		emptyReceiver = new EmptyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.pay.record.empty");
		registerReceiver(emptyReceiver, filter);

		reloadCommentReceiver = new ReloadCommentReceiver();
		IntentFilter reloadCommentFilter = new IntentFilter();
		reloadCommentFilter.addAction("com.renlenia.cardson.comment.append");
		registerReceiver(reloadCommentReceiver, reloadCommentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Captured before cancelling, so a load interrupted by leaving the screen is resent when
		// it becomes visible again.
		reloadOnStart = requestInFlight;
		RequestHelper.cancelRequest(mContext, TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Each receiver registered in onCreate is unregistered here, so every registration has a
		// matching release.
		unregisterReceiver(emptyReceiver);
		unregisterReceiver(reloadCommentReceiver);
		unregisterReceiver(myBroadcastReciver);
	}

	/**
	 * Sends one page request for currentPageIndex. On success it appends the parsed rows, or
	 * replaces them when isClear is true. On a parse or network error it shows a prompt and closes
	 * the screen once the dialog is dismissed.
	 */
	public void getPayRecordList(final boolean isClear, boolean isLoading) {
		requestInFlight = true;
		lastIsClear = isClear;

		// Only the first load and the reload broadcast pass isLoading as true; pulls and the
		// onStart retry do not.
		if (isLoading) {
			showBgView();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("memberCardID", memberCardId);
		map.put("pageIndex", String.valueOf(currentPageIndex));

		RequestHelper.get(mContext, "/cards/getUserCardPayRecords", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						requestInFlight = false;
						Log.d("TAG", response.toString());

						// Both refresh indicators are completed whichever pull started the
						// request, since one callback serves header and footer loads alike.
						pullview.onHeaderRefreshComplete();
						pullview.onFooterRefreshComplete();

						try {
							// currentPageIndex is advanced only after a non-empty page has parsed,
							// so an empty page is asked for again by the next footer pull. After
							// the first load it is 2, so the next footer pull asks for page 2.
							JSONArray jsonArray = response.getJSONObject(
									"list").getJSONArray("list");

							if (jsonArray != null && jsonArray.length() > 0) {
								List<PayRecord> list = new ArrayList<PayRecord>();

								JSONObject jsonObj;
								for (int i = 0; i < jsonArray.length(); i++) {
									jsonObj = jsonArray.getJSONObject(i);

									PayRecord payRecord = new PayRecord();
									// The card id comes from this screen's own extra, not from the
									// response.
									payRecord.setCardId(Long
											.parseLong(memberCardId));
									payRecord.setCardName(StringUtil
											.nullToString(jsonObj
													.get("CardName")));
									payRecord.setId(StringUtil
											.nullToNumber(jsonObj.get("ID")));
									payRecord
											.setCreateTime(StringUtil
													.nullToString(jsonObj
															.get("CreateTime")));
									payRecord.setPayStatus(StringUtil
											.nullToNumber(jsonObj.get("Status")));
									payRecord.setForFriend(StringUtil
											.nullToBoolean(jsonObj
													.get("IsForFriend")));
									payRecord.setPayType(StringUtil
											.nullToNumber(jsonObj
													.get("PayType")));
									payRecord.setPayMoney(StringUtil
											.nullToDouble(jsonObj.get("Money")));
									payRecord.setPayTimes(StringUtil
											.nullToNumber(jsonObj.get("Time")));
									payRecord.setbMoney(StringUtil
											.nullToDouble(jsonObj.get("BMoney")));
									payRecord.setkMoney(StringUtil
											.nullToDouble(jsonObj.get("KMoney")));
									payRecord.setbTime(StringUtil
											.nullToNumber(jsonObj.get("BTime")));
									payRecord.setkTime(StringUtil
											.nullToNumber(jsonObj.get("KTime")));
									payRecord.setOrderId(StringUtil
											.nullToNumber(jsonObj
													.get("payOrderID")));
									payRecord.setMemberIsRead(StringUtil
											.nullToNumber(jsonObj
													.get("MemberIsRead")));
									payRecord.setIsComment(StringUtil
											.nullToBoolean(jsonObj
													.get("IsComment")));

									list.add(payRecord);
								}
								// Example: a footer pull after the first page sends pageIndex 2;
								// if that page has rows they are appended and the index becomes 3.
								currentPageIndex++;
								hideBgView();

								// Clearing only after the new page has parsed keeps the old rows
								// on screen while a header refresh is still pending.
								if (isClear) {
									adapter.clear();
								}

								pullview.setVisibility(View.VISIBLE);
								nolayout.setVisibility(View.GONE);

								adapter.addAll(list);
								adapter.notifyDataSetChanged();
							} else {
								hideBgView();

								// An empty page after earlier pages keeps the rows already shown
								// and only marks the end of the list. The empty layout appears
								// only when nothing has been loaded at all. On an empty page an
								// isClear request clears the old rows.
								if (isClear) {
									adapter.clear();
									adapter.notifyDataSetChanged();
								}
								if (adapter.getCount() == 0) {
									pullview.setVisibility(View.GONE);
									nolayout.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							hideBgView();
							// A malformed response is handled like a network error below: a
							// prompt, then the screen is popped when the dialog is dismissed.
							DialogHelper.showDialog(
									PayRecordActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(
											R.string.json_error),
									getResources().getString(R.string.confirm),
									null, null, new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface arg0) {
											ScreenManager.getScreenManager()
													.popActivity(
															PayRecordActivity.this);
										}
									});
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						requestInFlight = false;
						pullview.onHeaderRefreshComplete();
						pullview.onFooterRefreshComplete();

						hideBgView();
						DialogHelper.showDialog(PayRecordActivity.this,
								getResources().getString(R.string.prompt),
								getResources()
										.getString(R.string.load_data_error_text),
								getResources().getString(R.string.confirm),
								null, null, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
										ScreenManager.getScreenManager()
												.popActivity(
														PayRecordActivity.this);
									}
								});
						Log.e("TAG", error.getMessage(), error);
					}
				}, this.TAG, true);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resends the request cancelled in onStop without the loading background. The page index
		// is unchanged because it only advances on a successful non-empty page.
		if (reloadOnStart) {
			reloadOnStart = false;
			getPayRecordList(lastIsClear, false);
		}
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * scrollStatus is shared by the adapter, the list view and the pull view, so all three see one
	 * scrolling state; onItemClick reads it to ignore taps that end a scroll.
	 */
	private void initPullView() {
		pullview = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		pullview.setCanScroll(true);
		mListView = (ListViewCompat) findViewById(R.id.slidlistview);
		// Rows are not slid sideways, so getSlideStatus is expected to stay at 0 for item taps.
		mListView.setItemCanScroll(false);
		// 列表点击事件
		mListView.setOnItemClickListener(this);
		scrollStatus = new ScrollStatus();

		adapter = new PayRecordAdapter(this, scrollStatus, mListView);
		mListView.setAdapter(adapter);
		pullview.setOnHeaderRefreshListener(this);
		pullview.setOnFooterRefreshListener(this);
		pullview.setScrollStatus(scrollStatus);
		mListView.setScrollStatus(scrollStatus);
	}

	/**
	 * 加载上拉下拉控件数据
	 */
	private void loadPullValue(boolean isClear, boolean isLoading) {
		getPayRecordList(isClear, isLoading);
	}

	/**
	 * 重置上拉下拉控件状态
	 */
	private void resetPullValue(boolean isClear, boolean isLoading) {
		// Restarting at page 1 together with isClear true makes a header pull replace the whole
		// list with the first page.
		currentPageIndex = 1;
		this.loadPullValue(isClear, isLoading);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Appends the page at currentPageIndex and keeps the existing rows.
		this.loadPullValue(false, false);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Example: after pages 1 and 2 are shown, the index is 3. A header pull sets it to 1, the
		// response clears the adapter and fills page 1, and the index becomes 2.
		this.resetPullValue(true, false);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// A tap opens the detail screen only when no scroll has happened and the list's slide
		// status is 0.
		if (!scrollStatus.isHasScrolled()) {
			if (mListView.getSlideStatus() == 0) {
				PayRecord member = (PayRecord) adapter.getItem(position);
				adapter.notifyDataSetChanged();
				if (member != null) {
					Intent intent = new Intent(mContext,
							PayRecordDetailActivity.class);
					Bundle bundle = new Bundle();
					// The order id is sent as text under payorderid, together with the card
					// picture, inside a bundle extra named "bundle" like the one this screen
					// reads.
					bundle.putString("payorderid", member.getOrderId() + "");
					bundle.putString("pic", pic);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}
		}
	}

	class EmptyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only shows the empty layout. The pull view keeps its visibility and the adapter
			// keeps its rows.
			nolayout.setVisibility(View.VISIBLE);
		}

	}

	class ReloadCommentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Same effect as resetPullValue(true, true): page 1, replace the rows, and show the
			// loading background.
			currentPageIndex = 1;
			loadPullValue(true, true);
		}

	}

	/**
	 * 回复评论的广播接收器
	 */
	private class ReplyCommentBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every row whose order id, as text, equals the payOrderId extra gets MemberIsRead set
			// to 0, and the list is redrawn. With no match, or a null extra, nothing changes.
			if (intent.getAction().equals("com.renlenia.cardson.comment.reply")) {
				String payOrderId = intent.getStringExtra("payOrderId");
				for (int i = 0; i < adapter.getList().size(); i++) {
					if (String.valueOf(((PayRecord) adapter.getList().get(i)).getOrderId())
							.equals(payOrderId)) {
						((PayRecord) adapter.getList().get(i)).setMemberIsRead(0);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
