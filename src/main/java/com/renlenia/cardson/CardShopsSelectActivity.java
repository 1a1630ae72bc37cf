/*
 * Lists the shops where a member card can be used for payment and passes the chosen shop on to
 * PayInputActivity. onCreate takes the MemberCard from the launching intent, sets up the list,
 * sends the tagged GET for /cards/getUseShop and registers a receiver for the pay-success
 * broadcast. The success listener fills the adapter from the list array. Tapping a row writes that
 * shop's id into the card and starts the payment input screen. shopListPending and
 * shopListCancelled carry an interrupted request from onStop to onStart, and the receiver closes
 * this screen once a payment succeeds.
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
import com.renlenia.cardson.adapter.CardShopsSelectAdapter;
import com.renlenia.cardson.entity.MemberCard;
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
 * 付款选择制定的商户页面
 *
 */
public class CardShopsSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Also used as the request tag in getCardShopsList, which lets onStop cancel that request.
	 */
	private final String TAG = "CardShopsSelectActivity";
	private TitleView title;
	private PullToRefreshView pullview;
	private ListViewCompat mListView;
	private CardShopsSelectAdapter adapter;
	private ScrollStatus scrollStatus;
	// 公用列表对象
	private List<ShopInfo> shopInfoList;
	// 当前付款的会员卡
	private MemberCard memberCard;
	// 商家列表请求是否仍在进行
	private boolean shopListPending;
	// 商家列表请求是否在onStop中被取消，需要在onStart中重新发送
	private boolean shopListCancelled;
	@Override
	public void onStop() {
		super.onStop();
		RequestHelper.cancelRequest(mContext, TAG);
		// Only a request that is still in flight is marked for resending. The pending flag is
		// cleared here because a cancelled Volley request delivers no response that could reset
		// it.
		if (shopListPending) {
			shopListPending = false;
			shopListCancelled = true;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.card_shops_select);
		baseSetTitleView(R.layout.title_normal);

		Bundle bundle = getIntent().getBundleExtra("bundle");
		// The caller must supply a MemberCard under "card" inside the "bundle" extra; both
		// getCardShopsList and onItemClick dereference it.
		memberCard = (MemberCard) bundle.getSerializable("card");

		setLoading(R.drawable.normal_loading);
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.card_shop_select_title));

		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(
						CardShopsSelectActivity.this);
			}
		});
		initPullView();
		loadPullValue();
		//接收支付成功广播
		paySuccessReceiver = new PaySuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.pay.success");
		registerReceiver(paySuccessReceiver, filter);
	}

	/** 获取此卡可用的商家列表*/
	public void getCardShopsList() throws SQLException{
		showBgView();
		Map<String, Object> params = new HashMap<String, Object>();
		// String concatenation turns the id into text; for example, a card id of 12 is sent as
		// "12".
		params.put("shopCardID", memberCard.getShopCardID()+"");
		// Set before sending, so that an onStop arriving before the reply marks the load for
		// resending.
		shopListPending = true;
		RequestHelper.get(mContext, "/cards/getUseShop", params,shopListListener,shopListListenerError, TAG, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Repeats only a load that onStop interrupted; an ordinary restart sends nothing.
		if (shopListCancelled) {
			shopListCancelled = false;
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
		scrollStatus = new ScrollStatus();
		// One ScrollStatus instance is shared by the adapter, the pull view and the list view.
		adapter = new CardShopsSelectAdapter(this, scrollStatus);
		mListView.setAdapter(adapter);
		// 这里设置处理刷新和加载
		pullview.setOnHeaderRefreshListener(this);
		pullview.setOnFooterRefreshListener(this);
		pullview.setScrollStatus(scrollStatus);
		mListView.setScrollStatus(scrollStatus);
	}
	/**
	 * Created and registered in onCreate, and unregistered in onDestroy.
	 */
	private PaySuccessReceiver paySuccessReceiver;
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(paySuccessReceiver);
	}

	/** 加载最新数据 */
	private void loadPullValue() {
		try {
			// Turns the declared SQLException into the load-error prompt, whose dismissal closes
			// the screen.
			getCardShopsList();
		} catch (SQLException e) {
			hideBgView();
			DialogHelper.showDialog(CardShopsSelectActivity.this,
					getResources().getString(R.string.prompt),
					getResources().getString(R.string.load_data_error_text),
					getResources().getString(R.string.confirm), null, null,
					new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							ScreenManager.getScreenManager().popActivity(CardShopsSelectActivity.this);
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
		// The footer and header handlers only close their indicators after 1000 ms; neither
		// requests new data.
		pullview.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullview.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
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
		// The position is passed to the adapter unchanged, so a tap at position 2 opens the shop
		// at adapter index 2.
		final ShopInfo shopInfo = (ShopInfo) adapter.getItem(position);
		if(shopInfo!=null){
		Intent intent = new Intent(mContext, PayInputActivity.class);
		Bundle bundle = new Bundle();
		// Writes the chosen shop into the shared memberCard before it is serialized. A later tap
		// overwrites the id, so the newest choice is the one carried to PayInputActivity.
		memberCard.setPayShopId(shopInfo.getShopId());
		bundle.putSerializable("card", memberCard);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		}
	}

	/** 支付成功的广播*/
	class PaySuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any pay-success broadcast closes this screen, whichever shop was chosen.
			ScreenManager.getScreenManager().popActivity(CardShopsSelectActivity.this);
		}

	}
	/** 商家列表请求的响应 */
	private Response.Listener<JSONObject> shopListListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObj) {
			// Cleared first, so an onStop after the reply does not schedule a resend.
			shopListPending = false;

			Log.d("TAG", jsonObj.toString());
			try {
				// This endpoint returns its shops under "list". getJSONArray throws when that key
				// is missing, which leads to the json_error prompt; an empty array takes the
				// no-data branch.
				JSONArray shopJsonArray = jsonObj.getJSONArray("list");
				if (shopJsonArray != null
						&& shopJsonArray.length() > 0) {
					shopInfoList = new ArrayList<ShopInfo>();
					for (int i = 0; i < shopJsonArray.length(); i++) {
						JSONObject shopInfoJsonObj = shopJsonArray
								.getJSONObject(i);
						ShopInfo shopInfo = new ShopInfo();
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
						// As with the other fields, get throws JSONException if a shop lacks "ID",
						// and that fails the whole list.
						shopInfo.setShopId(StringUtil.nullToNumber(shopInfoJsonObj.get("ID")));
						shopInfoList.add(shopInfo);
					}
					// Hidden only after every shop has parsed, so the adapter receives the
					// complete list in one addAll.
					hideBgView();
					if(shopInfoList!=null){
						adapter.addAll(shopInfoList);
						adapter.notifyDataSetChanged();
						}
				} else {
					// Unlike the other failure prompts, dismissing the no-data prompt leaves this
					// screen open.
					hideBgView();
					DialogHelper.showDialog(CardShopsSelectActivity.this,
							getResources().getString(R.string.prompt),
							getResources().getString(R.string.load_no_data_text),
							getResources().getString(R.string.confirm), null,
							null, new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
				}
			} catch (JSONException e) {
				hideBgView();
				DialogHelper.showDialog(CardShopsSelectActivity.this,
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.json_error),
						getResources().getString(R.string.confirm), null, null,
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								ScreenManager.getScreenManager().popActivity(
										CardShopsSelectActivity.this);
							}
						});
			}
		}

	};
	/** 商家列表请求失败*/
	private Response.ErrorListener shopListListenerError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed request also clears the flag, so a later onStop does not resend it;
			// dismissing the prompt closes the screen.
			shopListPending = false;
			hideBgView();
			DialogHelper.showDialog(CardShopsSelectActivity.this,
					getResources().getString(R.string.prompt),
					getResources().getString(R.string.load_data_error_text),
					getResources().getString(R.string.confirm), null, null,
					new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							ScreenManager.getScreenManager().popActivity(
									CardShopsSelectActivity.this);
						}
					});
			Log.e("TAG", error.getMessage(), error);
		}
	};
}
