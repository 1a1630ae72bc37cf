/*
 * Shows the list of used red packets inside a pull-to-refresh list, with a loading background and
 * an empty-state image. init inflates the layout and calls initPullView, which gives one
 * ScrollStatus to the pull view, the list and the adapter and wires the row click handler.
 * getMoneyGetList posts type "2" to /memberinfo/redGiftList, broadcasts any returned money value,
 * then either replaces the adapter contents or shows the empty layout. loadDataIfNull and both
 * pull directions all call it, and adapter_used exists only after init has run.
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
import com.renlenia.cardson.adapter.GiftMoneyUsedAdapter;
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

/**
 * 我的红包已使用界面
 */
public class GiftMoneyUsedView extends BaseView implements View.OnClickListener, 
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/** 可滑动的listView */
	private ListViewCompat mListView_giftmoney;
	/**
	 * Hidden when a response has no items and shown again when one has items.
	 */
	private PullToRefreshView pullview_giftmoney;
	
	/**
	 * Created in initPullView, so loadDataIfNull and getMoneyGetList can only run after init.
	 */
	private GiftMoneyUsedAdapter adapter_used;
	
	/**
	 * Passed to RequestHelper.post as its tag argument.
	 */
	private String TAG = "GiftMoneyUsedView";
	
	/**
	 * Empty-state container and its image view, looked up after the layout is added so
	 * findViewById can reach them.
	 */
	private View nolayout;
	private View noview;
	
	private View usedView;
	
	public GiftMoneyUsedView(Context context) {
		super(context);
		init();
	}

	public GiftMoneyUsedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GiftMoneyUsedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Inflated without a parent and then added, so the findViewById calls here and in
		// initPullView search this tree.
		usedView = LayoutInflater.from(mContext).inflate(R.layout.giftmoney_status, null);
		addView(usedView);
		
		//初始化加载背景
		initBgView(R.drawable.normal_loading);
		
		initPullView();
		
		nolayout = (View) findViewById(R.id.nolayout);
		noview = (View) findViewById(R.id.noview);
		
	}

	@Override
	public void onClickEffective(View v) {
	}
	
	/**
	 * isShowLoading shows the loading text before the request, and isClear empties the adapter
	 * before new items are added; every shown caller passes true for both.
	 */
	private void getMoneyGetList(final boolean isClear, final boolean isShowLoading) {
		if (isShowLoading) {
			showBgView();
			setBgText(mContext.getResources().getString(R.string.loading_text));
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		RequestHelper.post(mContext, "/memberinfo/redGiftList", map, 
	        		new Response.Listener<JSONObject>() {
	        	
						@Override
						public void onResponse(JSONObject response) {
							Log.d("TAG",response.toString());
							try {
								// The money field is optional; when present, its value goes into a
								// Bundle under "money", which is sent as the "bundle" extra of a
								// GIFT_MONEY_CHANGE broadcast.
								if (response.has("money")) {
									double money = StringUtil.nullToDouble(response.get("money"));
									Intent broadIntent = new Intent(StaticNotification.GIFT_MONEY_CHANGE);
						        	Bundle bundle = new Bundle();
						        	bundle.putDouble("money", money);
						        	broadIntent.putExtra("bundle", bundle);
						        	mContext.sendBroadcast(broadIntent);
								}
								
								// A missing or non-array giftMoneys key throws JSONException, and
								// the catch block only hides the loading background, so the list
								// and empty layout stay as they were.
								JSONArray jsonArray = response.getJSONArray("giftMoneys");
								if (jsonArray != null && jsonArray.length() > 0) {
									pullview_giftmoney.setVisibility(View.VISIBLE);
									nolayout.setVisibility(View.GONE);
									List<GiftMoney> giftMoneyList = new ArrayList<GiftMoney>();
									for (int i = 0; i < jsonArray.length() ; i++) {
										JSONObject giftMoneyJsonObj = jsonArray.getJSONObject(i);
										GiftMoney giftMoney = new GiftMoney();
										giftMoney.setId(StringUtil.nullToNumber(giftMoneyJsonObj.get("ID")));
										giftMoney.setPayOrderId(StringUtil.nullToNumber(giftMoneyJsonObj.get("PayOrderID")));
										giftMoney.setLimitForShopTypeIds(StringUtil.nullToString(giftMoneyJsonObj.get("LimitForShopTypeIDs")));
										giftMoney.setSplit(StringUtil.nullToBoolean(giftMoneyJsonObj.get("IsSplit")));
										giftMoney.setParentGiftMoneyId(StringUtil.nullToNumber(giftMoneyJsonObj.get("ParentGiftMoneyID")));
										// The member id comes from Constant.member, not from the
										// response item.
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
										giftMoney.setCreatetime(StringUtil.nullToString(giftMoneyJsonObj.get("Createtime")));
										giftMoney.setMinUseMoneyText(StringUtil.nullToString(giftMoneyJsonObj.get("MinUseMoneyText")));
										giftMoney.setAdd(StringUtil.nullToBoolean(giftMoneyJsonObj.get("IsAdd")));
										// NameDesc is optional and falls back to an empty string;
										// the other fields use get, which throws JSONException
										// when the key is absent and so ends the whole parse.
										if (giftMoneyJsonObj.has("NameDesc")) {
											giftMoney.setNameDesc(StringUtil.nullToString(giftMoneyJsonObj.get("NameDesc")));
										} else {
											giftMoney.setNameDesc("");
										}
										giftMoneyList.add(giftMoney);
									}
									// isClear is true for every load, since the request sends no
									// page, so the list is replaced. Clearing happens
									// only when the response has items.
									if (isClear) {
										adapter_used.clear();
									}
									hideBgView();
									adapter_used.addAll(giftMoneyList);
									adapter_used.notifyDataSetChanged();
								} else {
									// With an empty array the adapter is left as it was, and only
									// the pull view is swapped for the empty image.
									hideBgView();
									pullview_giftmoney.setVisibility(View.GONE);
									nolayout.setVisibility(View.VISIBLE);
									noview.setBackgroundResource(R.drawable.gift_money_used_no);
	                            }
							} catch (JSONException e) {
								hideBgView();
								e.printStackTrace();
							}
			            }
	        	
	        	}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the loading background is hidden; the shown list
						// is left as it was.
						hideBgView();
					}
	        }, TAG, true);
	}
	
	//加载数据
	public void loadDataIfNull() {
		// Requests only when the adapter holds no items, so switching back to an already loaded
		// view sends no new request.
		if (adapter_used.getList() == null || (adapter_used.getList() != null && adapter_used.getList().size() == 0)) {
			getMoneyGetList(true, true);
		}
	}
	
	/**
	 * 初始化拉动布局
	 * */
	private void initPullView() {
		pullview_giftmoney = (PullToRefreshView) findViewById(R.id.pullview_giftmoney);
		pullview_giftmoney.setCanScroll(false);
		
		mListView_giftmoney = (ListViewCompat) findViewById(R.id.mListview_giftmoney);
		mListView_giftmoney.setItemCanScroll(false);
		
		// One instance is shared by the pull view, the list and the adapter, so all three see the
		// same scroll state.
		ScrollStatus scrollStatus_expired = new ScrollStatus();
		
		pullview_giftmoney.setOnHeaderRefreshListener(this);
		pullview_giftmoney.setOnFooterRefreshListener(this);
		pullview_giftmoney.setScrollStatus(scrollStatus_expired);
		mListView_giftmoney.setScrollStatus(scrollStatus_expired);
		
		adapter_used = new GiftMoneyUsedAdapter(mContext, scrollStatus_expired, mListView_giftmoney);
		
		mListView_giftmoney.setAdapter(adapter_used);
		
		//点击事件监听
		mListView_giftmoney.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GiftMoney giftMoneyExpired = (GiftMoney)adapter_used.getItem(position);
				if (giftMoneyExpired != null) {
					View showlayout = null;
					// 收起已展开的详情
					for (int i = 0; i < mListView_giftmoney.getChildCount(); i++) {
						SlideView slideView = (SlideView) mListView_giftmoney.getChildAt(i);
						View contentdetaillayout = slideView.findViewById(R.id.giftmoneydetaillayout);
						if (contentdetaillayout.getVisibility() == View.VISIBLE) {
							giftMoneyExpired.setExpandable(false);
							contentdetaillayout.setVisibility(View.GONE);
							slideView.findViewById(R.id.giftmoneycontentdesc).setVisibility(View.GONE);
							showlayout = contentdetaillayout;
						}
					}
					
					// Clears the flag on every item, including off-screen ones, so rows rebound
					// after notifyDataSetChanged come back collapsed.
					for (int t = 0; t < adapter_used.getCount(); t++) {
						GiftMoney tempGiftMoney = (GiftMoney)adapter_used.getItem(t);
						if (tempGiftMoney.isExpandable()) {
							tempGiftMoney.setExpandable(false);
						}
					}
					adapter_used.notifyDataSetChanged();
					
					// 展开被点击项的详情（再次点击已展开项则保持收起）
					for (int t = 0; t < mListView_giftmoney.getChildCount(); t++) {
						SlideView slideView = (SlideView) mListView_giftmoney.getChildAt(t);
						Object object = slideView.getSlideTag();
						// Finds the on-screen row whose slide tag is the clicked item; if its
						// detail was the one just collapsed, it stays closed. Example: click A
						// while A is open, and A closes; click B while A is open, and A closes
						// while B opens.
						if (object != null && object.equals(giftMoneyExpired)) {
							View contentdetaillayout = slideView.findViewById(R.id.giftmoneydetaillayout);
							if (!contentdetaillayout.equals(showlayout)) {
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

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Footer and header pulls both reload the full list, because the request carries no page.
		getMoneyGetList(true, true);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getMoneyGetList(true, true);
	}
}
