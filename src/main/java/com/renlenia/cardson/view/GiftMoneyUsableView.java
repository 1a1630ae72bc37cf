/*
 * Shows the usable gift-money list and follows the same flow as the expired view. A layout is
 * inflated, the list and adapter are set up, and gift-money records fetched from the server fill
 * the adapter. Unlike the expired view, it also reads fields about payment order, splitting and
 * usability. Pulling in either direction reloads the list from scratch. The reply's balance is
 * broadcast to the app each time it arrives. Tapping a row toggles its detail section and keeps at
 * most one row open among the visible ones.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.GiftMoneyUsableAdapter;
import com.renlenia.cardson.entity.GiftMoney;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**可用*/
public class GiftMoneyUsableView extends BaseView implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Root of the inflated layout, which is shared with the expired view.
	 */
	private View usableView;
	private PullToRefreshView pullview_giftmoney;
	private ListViewCompat mListView_giftmoney;
	private GiftMoneyUsableAdapter adapter_usable;
	private String TAG = "GiftMoneyUsableView";
	/**
	 * Panel that holds the "no gift money" picture; its visibility is always the opposite of
	 * pullview_giftmoney's.
	 */
	private View nolayout;
	private View noview;
	public GiftMoneyUsableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GiftMoneyUsableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GiftMoneyUsableView(Context context) {
		super(context);
		init();
	}

	/**
	 * The layout must be added before initPullView runs, since every view lookup searches this
	 * view's children.
	 */
	private void init(){
		usableView = LayoutInflater.from(mContext).inflate(R.layout.giftmoney_status, null);
		addView(usableView);
		initBgView(R.drawable.normal_loading);
		initPullView();
		nolayout = findViewById(R.id.nolayout);
		noview = findViewById(R.id.noview);
	}
	/**
	 * Each call sends one request; on success it either replaces the rows (isClear) or appends to
	 * them, and on an empty reply it switches to the empty panel.
	 */
	private void getMoneyGetList(final boolean isClear, final boolean isShowLoading) {
		if (isShowLoading) {
			showBgView();
			setBgText(mContext.getResources().getString(R.string.loading_text));
		}
		Map<String, String> map = new HashMap<String, String>();
		// Type "1" selects this view's records from the endpoint that the expired view queries
		// with "3".
		map.put("type", "1");
		RequestHelper.post(mContext, "/memberinfo/redGiftList", map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						try {
							// The balance is sent as a double in a Bundle stored under the extra
							// "bundle", so receivers must read it from there.
							if(response.has("money")){
								double money = StringUtil.nullToDouble(response.get("money"));
								Intent broadIntent = new Intent(StaticNotification.GIFT_MONEY_CHANGE);
								Bundle bundle = new Bundle();
								bundle.putDouble("money", money);
								broadIntent.putExtra("bundle", bundle);
								mContext.sendBroadcast(broadIntent);
							}
							
							// A reply without "giftMoneys" makes this throw; the catch then only
							// hides the loading background.
							JSONArray jsonArray = response.getJSONArray("giftMoneys");
							if (jsonArray != null && jsonArray.length() > 0) {
								nolayout.setVisibility(View.GONE);
								pullview_giftmoney.setVisibility(View.VISIBLE);
								// The list is built in full first, so an exception in any record
								// leaves the adapter exactly as it was.
								List<GiftMoney> giftMoneyList = new ArrayList<GiftMoney>();
								for(int i=0;i<jsonArray.length();i++){
									JSONObject giftMoneyJsonObj = jsonArray.getJSONObject(i);
									GiftMoney giftMoney = new GiftMoney();
									giftMoney.setId(StringUtil.nullToNumber(giftMoneyJsonObj.get("ID")));
									// Apart from NameDesc, each key is read with get, which throws
									// when the key is missing and aborts the whole reply.
									giftMoney.setPayOrderId(StringUtil.nullToNumber(giftMoneyJsonObj.get("PayOrderID")));
									giftMoney.setLimitForShopTypeIds(StringUtil.nullToString(giftMoneyJsonObj.get("LimitForShopTypeIDs")));
									giftMoney.setSplit(StringUtil.nullToBoolean(giftMoneyJsonObj.get("IsSplit")));//是否拆分买赠单
									giftMoney.setParentGiftMoneyId(StringUtil.nullToNumber(giftMoneyJsonObj.get("ParentGiftMoneyID")));//父买赠券Id
									giftMoney.setMemberId(Constant.member.getMemberId());
									giftMoney.setMemberCardId(StringUtil.nullToNumber(giftMoneyJsonObj.get("MemberCardID")));
									giftMoney.setkMoney(StringUtil.nullToDouble(giftMoneyJsonObj.get("KMoney")));
									giftMoney.setStatus(StringUtil.nullToNumber(giftMoneyJsonObj.get("Status")));
									giftMoney.setShopCardId(StringUtil.nullToNumber(giftMoneyJsonObj.get("ShopCardID")));
									giftMoney.setGiftMoneyTypeId(StringUtil.nullToNumber(giftMoneyJsonObj.get("GiftMoneyTypeID")));
									giftMoney.setLimitForShopIds(StringUtil.nullToString(giftMoneyJsonObj.get("LimitForShopIDs")));
									giftMoney.setShopId(StringUtil.nullToNumber(giftMoneyJsonObj.get("ShopID")));
									giftMoney.setExpireTime(StringUtil.nullToString(giftMoneyJsonObj.get("ExpireTime")));
									giftMoney.setValidity(StringUtil.nullToNumber(giftMoneyJsonObj.get("validity")));
									// IsCanUse is stored as a number and IsAdd as a boolean after
									// the StringUtil conversions.
									giftMoney.setIsCanUse(StringUtil.nullToNumber(giftMoneyJsonObj.get("IsCanUse")));
									giftMoney.setCreatetime(StringUtil.nullToString(giftMoneyJsonObj.get("Createtime")));
									giftMoney.setMinUseMoneyText(StringUtil.nullToString(giftMoneyJsonObj.get("MinUseMoneyText")));
									giftMoney.setAdd(StringUtil.nullToBoolean(giftMoneyJsonObj.get("IsAdd")));
									// NameDesc may be missing and then defaults to an empty
									// string.
									if(giftMoneyJsonObj.has("NameDesc")){
										giftMoney.setNameDesc(StringUtil.nullToString(giftMoneyJsonObj.get("NameDesc")));
									}else{
										giftMoney.setNameDesc("");
									}
									giftMoneyList.add(giftMoney);
								}
								// Every caller in this file passes true, so each reload replaces
								// the rows instead of appending.
								if (isClear) {
									adapter_usable.clear();
								}
								hideBgView();
								adapter_usable.addAll(giftMoneyList);
								adapter_usable.notifyDataSetChanged();
							}else{
								hideBgView();
								pullview_giftmoney.setVisibility(View.GONE);
								nolayout.setVisibility(View.VISIBLE);
								// The empty-state picture differs from the expired view's.
								noview.setBackgroundResource(R.drawable.gift_money_no_select);
							}
						} catch (JSONException e) {
							hideBgView();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On network failure only the loading background is removed.
						hideBgView();
					}
				}, TAG, true);
	}
	
	/**
	 * A guard for first display: it only loads when the adapter has no rows or no list yet.
	 */
	public void loadDataIfNull() {
		if(adapter_usable.getList() == null || (adapter_usable.getList() != null && adapter_usable.getList().size() == 0)) {
			getMoneyGetList(true, true);
		}
	}

	private void initPullView() {
		pullview_giftmoney = (PullToRefreshView) findViewById(R.id.pullview_giftmoney);
		pullview_giftmoney.setCanScroll(false);
		mListView_giftmoney = (ListViewCompat) findViewById(R.id.mListview_giftmoney);
		mListView_giftmoney.setItemCanScroll(false);
		// A single ScrollStatus is shared by the pull view, the list and the adapter, even though
		// its name says expired.
		ScrollStatus scrollStatus_expired = new ScrollStatus();
		pullview_giftmoney.setOnHeaderRefreshListener(this);
		pullview_giftmoney.setOnFooterRefreshListener(this);
		pullview_giftmoney.setScrollStatus(scrollStatus_expired);
		mListView_giftmoney.setScrollStatus(scrollStatus_expired);
		adapter_usable = new GiftMoneyUsableAdapter(mContext, scrollStatus_expired,mListView_giftmoney);
		mListView_giftmoney.setAdapter(adapter_usable);
		mListView_giftmoney.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Tapping an open row closes it, and tapping a closed row closes the open one and
			// opens the tapped row; showlayout remembers which layout was just closed so the two
			// cases can be told apart.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final GiftMoney giftMoneyExpired = (GiftMoney) adapter_usable.getItem(position);
				if (giftMoneyExpired != null) {
					View showlayout= null;
					// Each visible child is cast to SlideView and any visible detail section is
					// hidden.
					for (int i = 0; i < mListView_giftmoney.getChildCount(); i++) {
						SlideView slideView = (SlideView) mListView_giftmoney.getChildAt(i);
						View contentdetaillayout = slideView.findViewById(R.id.giftmoneydetaillayout);
						if(contentdetaillayout.getVisibility() == View.VISIBLE){
							giftMoneyExpired.setExpandable(false);
							contentdetaillayout.setVisibility(View.GONE);
							slideView.findViewById(R.id.giftmoneycontentdesc).setVisibility(View.GONE);
							showlayout = contentdetaillayout;
						}
					}
					// Resetting every item's flag, not only the visible ones, keeps rows from
					// showing as expanded when they are rebound.
					for (int i = 0; i < adapter_usable.getCount(); i++) {
						GiftMoney temp = (GiftMoney) adapter_usable.getItem(i);
						if (temp.isExpandable()) {
							temp.setExpandable(false);
						}
					}
					adapter_usable.notifyDataSetChanged();
					// The row is matched by its slide tag against the tapped item; once found, the
					// loop stops.
					for (int i = 0; i < mListView_giftmoney.getChildCount(); i++) {
						SlideView slideView = (SlideView) mListView_giftmoney.getChildAt(i);
						Object obj = slideView.getSlideTag();
						if (obj != null && obj.equals(giftMoneyExpired)) {
							View contentdetaillayout = slideView.findViewById(R.id.giftmoneydetaillayout);
							if(!contentdetaillayout.equals(showlayout)){
								giftMoneyExpired.setExpandable(true);
								contentdetaillayout.setVisibility(View.VISIBLE);
								slideView.findViewById(R.id.giftmoneycontentdesc).setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Pull-down reloads with clearing and the loading background, the same as the first load.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getMoneyGetList(true, true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pulling up sends the same request and replaces the list with the reply.
		getMoneyGetList(true, true);
	} 
	@Override
	public void onClickEffective(View v) {
		
	}
	
}
