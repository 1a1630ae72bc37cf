/*
 * Shows the shops that accept one shop card, fetched once from the server. onCreate reads the card
 * id from the launching intent, sets up the pull-to-refresh list and calls loadPullValue, which
 * goes through getCardShopsList to a tagged GET request. The success listener turns the shopList
 * array into ShopInfo objects and hands them to the adapter. An empty list, a JSON error or a
 * network error each show a prompt, and dismissing that prompt closes the screen. listPending and
 * listCancelled link onStop to onStart, so a request cut off by stopping is sent again when the
 * screen returns.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.CardShopsAdapter;
import com.renlenia.cardson.entity.ShopInfo;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.TitleView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此卡的商家列表
 *
 */
public class CardShopsListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Also passed as the request tag in getCardShopsList, which lets onStop cancel that request by
	 * the same tag.
	 */
	private final String TAG = "CardShopsListActivity";

	private TitleView title;

	private PullToRefreshView pullview;
	private ListViewCompat mListView;
	private CardShopsAdapter adapter;
	private ScrollStatus scrollStatus;
	// 商家卡id
	private String shopCardId;
	// 公用列表对象
	private List<ShopInfo> shopInfoList;
	// 列表请求是否尚未返回
	private boolean listPending;
	// 列表请求是否在onStop时被取消
	private boolean listCancelled;
	@Override
	public void onStop() {
		super.onStop();
		// Records whether a request was still out when the screen stopped, and onStart reads this
		// to resend. listPending itself is left unchanged, since the next getCardShopsList sets it
		// again.
		listCancelled = listPending;
		RequestHelper.cancelRequest(mContext, TAG);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.card_shops_list);
		baseSetTitleView(R.layout.title_normal);

		// The caller must put a Bundle under "bundle"; without it getBundleExtra returns null and
		// the next line throws. If "shopcardid" is missing, shopCardId stays null.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		shopCardId = bundle.getString("shopcardid");

		setLoading(R.drawable.normal_loading);
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.card_shop_title));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(
						CardShopsListActivity.this);
			}
		});
		// initPullView must run before loading, because the response listener writes into the
		// adapter that initPullView creates.
		initPullView();
		loadPullValue();
	}

	/** 获取此卡的商家列表*/
	public void getCardShopsList() throws SQLException{
		// Shows the loading background chosen by setLoading in onCreate; each outcome path (the
		// listeners and the SQLException catch) hides it again.
		showBgView();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shopCardID", shopCardId);
		// Set before sending, so that an onStop arriving before the response marks the load as
		// cancelled.
		listPending = true;
		RequestHelper.get(mContext, "/cards/getShopsList", params,shopListListener,shopListListenerError, TAG, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only a load that onStop interrupted is repeated; a normal restart with the list already
		// shown sends nothing.
		if (listCancelled) {
			listCancelled = false;
			loadPullValue();
		}
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	private void initPullView() {
		pullview = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		pullview.setCanScroll(false);
		mListView = (ListViewCompat) findViewById(R.id.slidlistview);
		mListView.setItemCanScroll(false);
		mListView.setOnItemClickListener(this);
		// One ScrollStatus instance is shared by the adapter, the pull view and the list view.
		scrollStatus = new ScrollStatus();
		adapter = new CardShopsAdapter(this, scrollStatus);
		mListView.setAdapter(adapter);
		// 这里设置处理刷新和加载
		pullview.setOnHeaderRefreshListener(this);
		pullview.setOnFooterRefreshListener(this);
		pullview.setScrollStatus(scrollStatus);
		mListView.setScrollStatus(scrollStatus);
	}

	/** 加载最新数据 */
	private void loadPullValue() {
		// Turns the SQLException declared by getCardShopsList into the same error prompt as a
		// failed request, and closes the screen once the prompt is dismissed.
		try {
			getCardShopsList();
		} catch (SQLException e) {
			hideBgView();
			DialogHelper.showDialog(CardShopsListActivity.this,
					getResources().getString(R.string.prompt),
					getResources().getString(R.string.load_data_error_text),
					getResources().getString(R.string.confirm), null, null,
					new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							ScreenManager.getScreenManager().popActivity(CardShopsListActivity.this);
						}
					});
		}
	}

	/**
	 * 重新加载数据
	 *
	 * @param isClear
	 * 未使用
	 */
	private void resetPullValue(boolean isClear) {
		loadPullValue();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pulling the footer only closes its indicator after 1000 ms; no new data is requested.
		pullview.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullview.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Same as onFooterRefresh: the header indicator closes after 1000 ms without reloading.
		pullview.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullview.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/** 商家列表请求的响应 */
	private Response.Listener<JSONObject> shopListListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObj) {

			Log.d("TAG", jsonObj.toString());
			// Cleared first, so an onStop after this point does not schedule a reload.
			listPending = false;
			try {
				// getJSONArray throws JSONException when shopList is missing or is not an array,
				// which leads to the json_error prompt below; an empty array takes the no-data
				// branch.
				JSONArray shopJsonArray = jsonObj.getJSONArray("shopList");
				if (shopJsonArray != null
						&& shopJsonArray.length() > 0) {
					// A new list is built for each response and then handed to the adapter in one
					// addAll.
					shopInfoList = new ArrayList<ShopInfo>();
					for (int i = 0; i < shopJsonArray.length(); i++) {
						JSONObject shopInfoJsonObj = shopJsonArray
								.getJSONObject(i);
						ShopInfo shopInfo = new ShopInfo();
						// Each value goes through a StringUtil conversion helper, but get itself
						// throws JSONException for an absent key, so one shop missing any of these
						// nine keys fails the whole list.
						shopInfo.setShopId(StringUtil.nullToNumber(shopInfoJsonObj
								.get("ID")));
						shopInfo.setShopName(StringUtil.nullToString(shopInfoJsonObj
								.get("Name")));
						shopInfo.setBriefDesc(StringUtil.nullToString(shopInfoJsonObj
								.get("BriefDesc")));
						shopInfo.setPicJson(StringUtil.nullToString(shopInfoJsonObj
								.get("PicJson")));
						shopInfo.setDescription(StringUtil.nullToString(shopInfoJsonObj
								.get("Description")));
						shopInfo.setAddress(StringUtil.nullToString(shopInfoJsonObj
								.get("Address")));
						shopInfo.setLatitude(StringUtil.nullToDouble(shopInfoJsonObj
								.get("Latitude")));
						shopInfo.setLongitude(StringUtil.nullToDouble(shopInfoJsonObj
								.get("Longitude")));
						shopInfo.setPhone(StringUtil.nullToString(shopInfoJsonObj
								.get("Tel")));
						shopInfoList.add(shopInfo);
					}
					hideBgView();
					if(shopInfoList!=null){
						adapter.addAll(shopInfoList);
						adapter.notifyDataSetChanged();
						}
				} else {
					hideBgView();
					// With no shops there is nothing to show, so dismissing this prompt pops the
					// activity.
					DialogHelper.showDialog(CardShopsListActivity.this,
							getResources().getString(R.string.prompt),
							getResources().getString(R.string.load_no_data_text),
							getResources().getString(R.string.confirm), null,
							null, new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									ScreenManager.getScreenManager().popActivity(
											CardShopsListActivity.this);
								}
							});
				}
			} catch (JSONException e) {
				hideBgView();
				DialogHelper.showDialog(CardShopsListActivity.this,
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.json_error),
						getResources().getString(R.string.confirm), null, null,
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								ScreenManager.getScreenManager().popActivity(
										CardShopsListActivity.this);
							}
						});
			}
		}

	};
	/** 商家列表请求失败*/
	private Response.ErrorListener shopListListenerError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed request also clears the flag, so a later onStop does not resend it.
			listPending = false;
			hideBgView();
			DialogHelper.showDialog(CardShopsListActivity.this,
					getResources().getString(R.string.prompt),
					getResources().getString(R.string.load_data_error_text),
					getResources().getString(R.string.confirm), null, null,
					new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							ScreenManager.getScreenManager().popActivity(
									CardShopsListActivity.this);
						}
					});
			Log.e("TAG", error.getMessage(), error);
		}
	};
}
