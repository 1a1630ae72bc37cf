/*
 * Shows the member's withdrawal requests in a pull-to-refresh list, paged from the
 * /recommend/withdrawalMoney endpoint. init builds the layout, adapter and pull listeners, and
 * loadDataIfNull, reloadData and both pull gestures all call getMoneyGetList. Each successful
 * reply passes the balance totals to the child action, then replaces or extends the adapter rows
 * built from recommendLogs. Pull-down saves currentPageIndex in pageIndexBeforePullDown before
 * resetting it, so a later pull-up resumes where the shown list really ends.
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
import com.renlenia.cardson.adapter.MoneyGetAdapter;
import com.renlenia.cardson.entity.MoneyGet;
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

public class MoneyGetView extends BaseView implements AdapterView.OnItemClickListener,
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private String TAG = MoneyGetView.class.getSimpleName();
	private View getView;
	private PullToRefreshListView pullToRefreshGetView;

	private MoneyGetAdapter adapter;
	/**
	 * Next page to request. It is incremented only after a non-empty recommendLogs array, and set
	 * to 0 by pull-down and reloadData. A failed pull-down puts back the earlier value.
	 */
	private int currentPageIndex = 0;
	/**
	 * Index saved by the last pull-down; it is read only when that pull-down fails, so the rows
	 * still shown and the next page request stay in step.
	 */
	private int pageIndexBeforePullDown = 0;
	/**
	 * Empty-state layout, shown in place of the list when the first page has no records.
	 */
	private View nolayout;
	/**
	 * Receives the totals from every successful reply; it must be set before the first response
	 * arrives, because the handler calls it without a null check.
	 */
	private MineReturnActivity.OprateChildAction childAction;

	public MoneyGetView(Context context) {
		super(context);
		init();
	}

	public MoneyGetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MoneyGetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The layout must be added before initPullView and findViewById run, since both look up
		// views inside it; initPullView also creates the adapter every fetch uses.
		getView = LayoutInflater.from(mContext).inflate(
				R.layout.money_get_view, null);
		addView(getView);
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

	public MineReturnActivity.OprateChildAction getChildAction() {
		return childAction;
	}

	public void setChildAction(MineReturnActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}

	/**
	 * 获取提现申请信息
	 */
	private void getMoneyGetList(final boolean isClear,
			final boolean isShowLoading) {
		// isClear replaces rows instead of appending, and isShowLoading shows the loading cover.
		// Only pull-down passes true and false; the failure handlers use that pair to tell it
		// apart from reloadData and loadDataIfNull.
		if (isShowLoading) {
			showBgView();
			setBgText(mContext.getResources().getString(R.string.loading_text));
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageIndex", currentPageIndex + "");
		RequestHelper.get(mContext, "/recommend/withdrawalMoney", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Stopped before parsing, so the pull indicator finishes even when the
						// body is malformed.
						pullToRefreshGetView.onRefreshComplete();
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
							// Totals are sent for every reply, empty pages included, so the parent
							// always shows the latest figures.
							childAction.getBackMoney(backMoney,
									withdrawalMoney, carriedMoney, minmoney);
							JSONArray jsonArray = response
									.getJSONArray("recommendLogs");
							// Example: with the index at 0, 10 records move it to 1 and the next
							// pull-up asks for page 1; an empty page 1 leaves the index at 1 and
							// the rows untouched.
							if (jsonArray != null && jsonArray.length() > 0) {
								pullToRefreshGetView.setVisibility(View.VISIBLE);
								nolayout.setVisibility(View.GONE);
								currentPageIndex++;
								List<MoneyGet> moneyBackList = new ArrayList<MoneyGet>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject moneyBackJsonObj = jsonArray.getJSONObject(i);
									MoneyGet moneyGet = new MoneyGet();
									moneyGet.setCardNum(StringUtil
											.nullToString(moneyBackJsonObj
													.get("BankCardNo")));
									moneyGet.setDate(StringUtil
											.nullToString(moneyBackJsonObj.get("CreateTime")));
									moneyGet.setBankNameString(StringUtil.nullToString(moneyBackJsonObj
											.get("BankName")));
									moneyGet.setMoney(StringUtil
											.nullToDouble(moneyBackJsonObj
													.get("Money")));
									moneyGet.setStatus(StringUtil
											.nullToNumber(moneyBackJsonObj
													.get("Status")));
									moneyBackList.add(moneyGet);
								}
								// Rows are cleared only after the whole page has parsed, so a
								// malformed reply keeps the old rows visible.
								if (isClear) {
									adapter.clear();
								}
								hideBgView();
								adapter.addAll(moneyBackList);
								adapter.notifyDataSetChanged();
							} else {
								// An empty reply means no data only on the first page; later it
								// just means nothing more to append.
								if (currentPageIndex == 0) {
									hideBgView();
									pullToRefreshGetView.setVisibility(View.GONE);
									nolayout.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							// Example: with the index at 3, a pull-down saves 3 and asks for page
							// 0; if the reply is malformed the index returns to 3 while rows from
							// pages 0 to 2 stay, so the next pull-up asks for page 3.
							if (isClear && !isShowLoading) {
								currentPageIndex = pageIndexBeforePullDown;
							}
							hideBgView();
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed pull-down puts back the earlier index; otherwise the index is
						// not changed, so the same page is requested on the next pull.
						if (isClear && !isShowLoading) {
							currentPageIndex = pageIndexBeforePullDown;
						}
						hideBgView();
						pullToRefreshGetView.onRefreshComplete();
					}

				}, TAG, true);
	}

	/**
	 * 加载资料
	 */
	public void loadDataIfNull() {
		// Fetches only when the adapter has no rows, so showing the view again does not reload
		// data already loaded.
		if (adapter.getList() == null
				|| (adapter.getList() != null && adapter.getList().size() == 0)) {
			getMoneyGetList(true, true);
		}
	}

	/**
	 * 初始化下拉控件
	 */
	@SuppressWarnings("unchecked")
	private void initPullView() {
		pullToRefreshGetView = (PullToRefreshListView) findViewById(R.id.pullToRefreshGetView);
		pullToRefreshGetView.setPullToRefreshOverScrollEnabled(false);
		pullToRefreshGetView.setShowIndicator(false);
		adapter = new MoneyGetAdapter(mContext);
		pullToRefreshGetView.setAdapter(adapter);
		pullToRefreshGetView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Saved before the reset so a failed pull-down can restore it.
						pageIndexBeforePullDown = currentPageIndex;
						currentPageIndex = 0;
						getMoneyGetList(true, false);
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
						// Pull-up keeps the index, so the next page is appended.
						getMoneyGetList(false, false);
					}
				});
	}

	public void reloadData() {
		// The index is not saved here, because a reload shows the loading cover and its failure is
		// not undone.
		currentPageIndex = 0;
		getMoneyGetList(true, true);
	}
}
