/*
 * Shows the member's cash-back records in a pull-to-refresh list, loaded page by page from the
 * /recommend/backMoney endpoint. init inflates the layout and calls initPullView, which builds the
 * adapter and the pull listeners. loadDataIfNull, reloadData and both pull gestures all call
 * getMoneyBackList. On success that method sends the balance totals to the child action, then
 * fills or appends to the adapter. currentPageIndex is the state these calls share: it is set to 0
 * before a fresh load and moves forward only when a page comes back with records.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.MineReturnActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.MoneyBackAdapter;
import com.renlenia.cardson.entity.MoneyBack;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyBackView extends BaseView implements AdapterView.OnItemClickListener,
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private String TAG = MoneyBackView.class.getSimpleName();
	private View backView;
	private PullToRefreshListView pullToRefreshBackView;

	private MoneyBackAdapter adapter;
	/**
	 * Page number sent as pageIndex on the next request; starts at 0, is bumped only by a
	 * non-empty memberCards reply, and is set back to 0 by reloadData and pull-down.
	 */
	private int currentPageIndex = 0;
	/**
	 * Empty-state layout, shown in place of the list when the first page has no records.
	 */
	private View nolayout;
	/**
	 * Receives the totals from every successful reply; it must be set before the first response
	 * arrives, because the response handler calls it without a null check.
	 */
	private MineReturnActivity.OprateChildAction childAction;

	public MineReturnActivity.OprateChildAction getChildAction() {
		return childAction;
	}

	public void setChildAction(MineReturnActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}

	public MoneyBackView(Context context) {
		super(context);
		init();
	}

	public MoneyBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MoneyBackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The layout must be added before initPullView and findViewById run, because both look up
		// views inside it; initPullView also creates the adapter that every later fetch uses.
		backView = LayoutInflater.from(mContext).inflate(
				R.layout.money_back_view, null);
		addView(backView);
		initBgView(R.drawable.normal_loading);
		initPullView();
		nolayout = findViewById(R.id.nolayout);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onClickEffective(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 获取我的返现信息
	 */
	private void getMoneyBackList(final boolean isClear,
			final boolean isShowLoading) {
		// isClear replaces the adapter rows with this page instead of appending; isShowLoading
		// covers the view with the loading background, which reloads use and pull gestures skip
		// because they show their own indicator.
		if (isShowLoading) {
			showBgView();
			setBgText(mContext.getResources().getString(R.string.loading_text));
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageIndex", currentPageIndex + "");
		RequestHelper.get(mContext, "/recommend/backMoney", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The pull indicator is stopped before parsing, so it finishes even when
						// the body turns out malformed.
						pullToRefreshBackView.onRefreshComplete();
						Log.d("TAG", response.toString());
						try {
							int minmoney = StringUtil.nullToNumber(response
									.get("minmoney"));
							JSONObject jsonObject = response
									.getJSONObject("record");
							double carriedMoney = StringUtil
									.nullToDouble(jsonObject.get("CarriedMoney"));
							double backMoney = StringUtil
									.nullToDouble(jsonObject.get("BackMoney"));
							double withdrawalMoney = StringUtil
									.nullToDouble(jsonObject
											.get("WithdrawalMoney"));
							// Totals are passed on for every reply, empty pages included, so the
							// parent always gets the latest figures.
							childAction.getBackMoney(backMoney,
									withdrawalMoney, carriedMoney, minmoney);
							JSONArray jsonArray = response
									.getJSONArray("memberCards");
							// Example: with the index at 0, a reply of 10 records moves it to 1,
							// so the next pull-up asks for page 1; if page 1 comes back empty the
							// index stays 1 and the list is left as it was.
							if (jsonArray != null && jsonArray.length() > 0) {
								pullToRefreshBackView.setVisibility(View.VISIBLE);
								nolayout.setVisibility(View.GONE);
								currentPageIndex++;
								List<MoneyBack> moneyBackList = new ArrayList<MoneyBack>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject moneyBackJsonObj = jsonArray.getJSONObject(i);
									MoneyBack moneyBack = new MoneyBack();
									moneyBack.setCardName(StringUtil
											.nullToString(moneyBackJsonObj
													.get("Name")));
									moneyBack.setDate(StringUtil
											.nullToString(moneyBackJsonObj.get("GetCardTime")));
									moneyBack.setPhone(StringUtil.nullToString(moneyBackJsonObj
											.get("Mobile")));
									moneyBack.setMoney(StringUtil
											.nullToDouble(moneyBackJsonObj
													.get("Money")));
									moneyBack.setRecommendAwardIsSend(StringUtil
											.nullToBoolean(moneyBackJsonObj
													.get("RecommendAwardIsSend")));
									moneyBack.setBackStatus(StringUtil
											.nullToNumber(moneyBackJsonObj
													.get("BackStatus")));
									moneyBackList.add(moneyBack);
								}
								// Clearing happens only after the whole page has parsed, so a
								// reply that fails to parse keeps the old rows on screen.
								if (isClear) {
									adapter.clear();
								}
								hideBgView();
								adapter.addAll(moneyBackList);
								adapter.notifyDataSetChanged();
							} else {
								// An empty reply means no data only on the first page; on a later
								// page it just means there is nothing more to append.
								if (currentPageIndex == 0) {
									hideBgView();
									pullToRefreshBackView.setVisibility(View.GONE);
									nolayout.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							// A missing minmoney, record or memberCards key, or an entry that is
							// not an object, throws and lands here with the adapter unchanged.
							hideBgView();
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideBgView();
						pullToRefreshBackView.onRefreshComplete();
					}

				}, TAG, true);
	}

	/**
	 * 加载资料
	 */
	public void loadDataIfNull() {
		// Fetches only when the adapter holds no rows, so calling this each time the view is shown
		// does not reload data already on screen.
		if (adapter.getList() == null
				|| (adapter.getList() != null && adapter.getList().size() == 0)) {
			getMoneyBackList(true, true);
		}
	}

	public void reloadData() {
		// Starts over from the first page with the loading cover; the old rows are cleared only
		// once the reply has parsed.
		currentPageIndex = 0;
		getMoneyBackList(true, true);
	}

	/**
	 * 初始化下拉控件
	 */
	@SuppressWarnings("unchecked")
	private void initPullView() {
		pullToRefreshBackView = (PullToRefreshListView) findViewById(R.id.pullToRefreshBackView);
		pullToRefreshBackView.setPullToRefreshOverScrollEnabled(false);
		pullToRefreshBackView.setShowIndicator(false);
		adapter = new MoneyBackAdapter(mContext);
		pullToRefreshBackView.setAdapter(adapter);
		pullToRefreshBackView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The last-updated label shows the current date and time in abbreviated
						// form.
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down restarts at page 0 and replaces the list.
						currentPageIndex = 0;
						getMoneyBackList(true, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-up keeps the index, so the next page is appended below the current
						// rows.
						getMoneyBackList(false, false);
					}
				});
	}
}
