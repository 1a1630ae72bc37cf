/*
 * Shows the second-hand card market as a paged, filterable list with a pull-to-refresh header and
 * footer and three drop-down filter tabs (shop type, area, sort). Filter picks, pulls, city
 * switches and order cancellations all go through loadPullValue, which lets only one request run
 * at a time. getShopCardList sends the current filter fields plus a page index through
 * RequestHelper; its listener parses the two returned arrays into SecondCard items, advances the
 * page and switches between the list and the empty layout. changeSecondCardStaus patches or
 * removes loaded cards after detail-screen actions, and an item click opens the detail screen with
 * that card's ids and statuses.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.MainActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.SearchActivity;
import com.renlenia.cardson.SecondCardDetailActivity;
import com.renlenia.cardson.adapter.SecondCardAdapter;
import com.renlenia.cardson.entity.SecondCard;
import com.renlenia.cardson.entity.SecondCardType;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketView extends BaseView implements AdapterView.OnItemClickListener,
		View.OnClickListener, SlideView.OnSlideListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Pull-to-refresh wrapper around actualListView; it is hidden whenever nocardlayout is shown,
	 * and the reverse.
	 */
	private PullToRefreshListView pullrefreshview;
	private ExpandTabView expandTabView;
	/**
	 * Tab contents in tab order (shop type 0, area 1, sort 2); getPositon maps a filter view back
	 * to its tab index by its position here.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ViewArea viewArea;
	private ViewShop viewShop;
	private ViewSort viewSort;
	
	private View marketsearch;//搜索
	private ListView actualListView;
	private View nocardlayout;
	
	private SecondCardAdapter cardAdapter;
	private MainActivity.OprateChildAction childAction;
	
	private TextView mytext;
	private String shopTypeId;//店铺类型id
	private String keyword;//关键字
	private String currentCity;//当前城市
	private String currentArea;//当前商圈
	private String currentAreaTag;//当前商圈Tag
	private String sortType;//排序类型
	private String typeName; // 二手卡类型
	
	/**
	 * Next page to request: reset to 0 by a clearing load, and raised by one after each successful
	 * response that returned at least one card.
	 */
	private int currentPageIndex = 0;//当前页
	/**
	 * Busy flag for loadPullValue; it is cleared in the response listener, the error listener, or
	 * right away when RequestHelper.get reports the request was not issued.
	 */
	private boolean isRefreshing = false;
	
	public MainActivity.OprateChildAction getChildAction() {
		return childAction;
	}

	public void setChildAction(MainActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}

	public MarketView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MarketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarketView(Context context) {
		super(context);
		init();
	}

	@Override
	public void refreshView() {
	}

	/**
	 * The layout must be inflated before any findViewById. initPullView runs first because it
	 * creates cardAdapter. initExpandView creates the tab views that initExpandVaule and
	 * initExpandListener then use.
	 */
	public void init() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View contentView = inflater.inflate(R.layout.market, null);
		this.addView(contentView);
		initBgView(R.drawable.pet_anim);
		sortType = "1";
		shopTypeId = "0";
		keyword = "";
		if(keyword != null && keyword.length() > 20) {
			keyword = keyword.substring(0, 20) + "...";
		}
		
		mytext = (TextView)findViewById(R.id.mytext);
		mytext.setText(getResources().getString(R.string.market_title));
		marketsearch = (View)findViewById(R.id.marketsearch);
		marketsearch.setOnClickListener(this);
		
		typeName = "";
		
		// Without a logged-in member the city filter starts empty.
		if(Constant.member != null) {
			currentCity = Constant.member.getCurrentCity(mContext);
		}else {
			currentCity = "";
		}
		currentArea = "";
		currentAreaTag = "";
		
		nocardlayout = (View)findViewById(R.id.nocardlayout);
		
		initPullView();
		initExpandView();
		initExpandVaule();
		initExpandListener();
	}
	
	/**
	 * tradeId picks a loaded card; if none matches, nothing changes. "reject" and "trybuycancel"
	 * remove the card. "entercarddetail" removes it when tradeStatus is 2 and otherwise copies
	 * both statuses. Any other op copies both statuses. A tradeStatus of -1 leaves the card
	 * untouched. "cancelorder" skips the lookup and reloads from page 0 without the loading
	 * overlay.
	 */
	public void changeSecondCardStaus(int tradeId,String op,int tradeStatus,int payStatus) {
		if(!"cancelorder".equals(op)) {
			SecondCard changeSecondCard = null;
			for(int i = 0 ; i < cardAdapter.getList().size() ; i++) {
				SecondCard tempSc = (SecondCard)cardAdapter.getList().get(i);
				if(tempSc.getTradeID() == tradeId) {
					changeSecondCard = tempSc;
					break;
				}
			}
			
			if(changeSecondCard != null) {
				if("reject".equals(op)) {
					cardAdapter.remove(changeSecondCard);
					cardAdapter.notifyDataSetChanged();
					// Removing the last card swaps the list for the empty layout, as a page-0
					// response with no cards would.
					if(cardAdapter.getCount() == 0) {
						nocardlayout.setVisibility(View.VISIBLE);
						pullrefreshview.setVisibility(View.GONE);
					}
				}else if("entercarddetail".equals(op)){
					if(tradeStatus != -1) {
						if(tradeStatus == 2) {
							cardAdapter.remove(changeSecondCard);
							cardAdapter.notifyDataSetChanged();
							if(cardAdapter.getCount() == 0) {
								nocardlayout.setVisibility(View.VISIBLE);
								pullrefreshview.setVisibility(View.GONE);
							}
						}else {
							changeSecondCard.setTradeStatus(tradeStatus);
							changeSecondCard.setOrderStatus(payStatus);
							cardAdapter.notifyDataSetChanged();
						}
					}
				}else if("trybuycancel".equals(op)) {
					cardAdapter.remove(changeSecondCard);
					cardAdapter.notifyDataSetChanged();
					if(cardAdapter.getCount() == 0) {
						nocardlayout.setVisibility(View.VISIBLE);
						pullrefreshview.setVisibility(View.GONE);
					}
				}else {
					if(tradeStatus != -1) {
						changeSecondCard.setTradeStatus(tradeStatus);
						changeSecondCard.setOrderStatus(payStatus);
						cardAdapter.notifyDataSetChanged();
					}
				}
				
			}
		}else {
			loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, false);
		}
	}
	
	/**
	 * False when the adapter list is null or empty, true otherwise.
	 */
	public boolean hasCards() {
		boolean flag = true;
		if(cardAdapter.getList() == null) {
			flag = false;
		}else if(cardAdapter.getList() != null && cardAdapter.getList().size() == 0) {
			flag = false;
		}
		return flag;
	}
	
	private void initExpandView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtabview);
		viewShop = new ViewShop(mContext);
		viewArea = new ViewArea(mContext);
		viewSort = new ViewSort(mContext);
	}
	/**
	 * Acts only on a non-null city that differs from the current one. The area and area tag are
	 * cleared because they belong to the old city, and the area tab title goes back to its
	 * default. The choice is stored on the member, then the list reloads from page 0 with the
	 * loading overlay.
	 */
	public  void selectCity(String city) {
		if(city != null && !city.equals(currentCity)) {
			currentCity = city;
			currentArea = "";
			currentAreaTag = "";
			expandTabView.setTitle(getResources().getString(R.string.title_city_text), getPositon(viewArea));
			Constant.member.setUserSelected(city, null);
			viewArea.updateData();
			loadData(true, true);
		}
	}
	
	/**
	 * mViewArray, mTextArray and the drawable list are filled in the same order, so that index i
	 * of each describes tab i.
	 */
	private void initExpandVaule() {
		mViewArray.add(viewShop);
		mViewArray.add(viewArea);
		mViewArray.add(viewSort);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(getResources().getString(R.string.title_type_text));
		mTextArray.add(getResources().getString(R.string.title_city_text));
		mTextArray.add(getResources().getString(R.string.title_distance_text));
		
		ArrayList<Drawable> mDrawableArray_noSelector = new ArrayList<Drawable>();
		mDrawableArray_noSelector.add(getResources().getDrawable(
				R.drawable.expand_tab_selector1));
		mDrawableArray_noSelector.add(getResources().getDrawable(
				R.drawable.expand_tab_selector2));
		mDrawableArray_noSelector.add(getResources().getDrawable(
				R.drawable.expand_tab_selector3));

		expandTabView.setValue(mTextArray, mViewArray,
				mDrawableArray_noSelector, R.layout.toggle_button);
		expandTabView.setTitle(mTextArray.get(0), 0);
		expandTabView.setTitle(mTextArray.get(1), 1);
		expandTabView.setTitle(mTextArray.get(2), 2);
		
		// Seeds the shop and area pickers with the starting values ("0" and an empty area) so they
		// show the "all" labels.
		viewShop.updateShowText(shopTypeId, mContext.getResources().getString(R.string.total_shop_type_child_text));
		viewArea.updateShowText(currentArea, mContext.getResources().getString(R.string.total_area_child_text));
	}
	
	/**
	 * A call that arrives while isRefreshing is set is dropped, not queued, so its filters take
	 * effect only on a later load. The first two parameters receive currentCity and currentArea,
	 * which getShopCardList sends as areaProvince and areaCity.
	 */
	private synchronized void loadPullValue(String provice,String city,String shopType,String keyword,String tag,String sort,String typeName,boolean isClear,boolean isShowLoading) {
		if(!this.isRefreshing) {
			isRefreshing = true;
			getShopCardList(provice, city, shopType, keyword, tag, sort, typeName, isClear, isShowLoading);
		}
	}
	
	private void initExpandListener() {
		viewShop.setOnSelectListener(new ViewShop.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefreshType(viewShop, showText);
			}
			
		});
		viewArea.setOnSelectListener(new ViewArea.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefreshCity(viewArea, showText);
			}
		});
		viewSort.setOnSelectListener(new ViewSort.OnSelectListener(){
			@Override
			public void getValue(String sort,String distance) {
				onRefreshSort(sort,viewSort, distance);
			}
		});
	}

	/**
	 * showText holds "parent,id,title". An id of "-1" means all types: it resets shopTypeId to "0"
	 * and clears typeName. For example, "P,7,T" sets shopTypeId "7" and typeName "T", and titles
	 * the tab "P". The panel is closed before the reload starts.
	 */
	private void onRefreshType(View view, String showText) {
		String[] typeTitles = showText.split(",");
		String titleText = typeTitles[2];
		String parentName = typeTitles[0];
		String typeId = typeTitles[1];
		if("-1".equals(typeId)) {
			shopTypeId = "0";
			this.typeName = "";
		}else {
			shopTypeId = typeId;
			this.typeName = titleText;
		}
		expandTabView.onPressBack();
		int position = getPositon(view);
		// The tab is retitled only when the view is found in mViewArray and its current title
		// differs from the raw showText.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(parentName, position);
		}
		
		loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, true);
	}
	
	/**
	 * showText holds "city,tag,title". A tag of "-1" clears both area fields. A tag of "-2"
	 * selects the whole city: the area is the city, there is no tag, and the tab shows the city
	 * name. Any other tag stores the city as the area and the title as the area tag. For example,
	 * "C,-2,X" gives area "C", an empty tag and the tab title "C".
	 */
	private void onRefreshCity(View view, String showText) {
		String[] shopTitles = (showText.split(","));
		String city = shopTitles[0];
		String tag = shopTitles[1];
		String title = shopTitles[2];
		String showTitle = title;
		if ("-1".equals(tag)) {
			currentArea = "";
			currentAreaTag = "";
		}else if ("-2".equals(tag)) {// tag为－2代表本市全部
			currentArea = city;
			currentAreaTag = "";
			showTitle = city;
		} else {
			currentArea = city;
			currentAreaTag = title;
		}
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showTitle, position);
		}
		
		loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, true);
	}
	
	/**
	 * The parameter hides the field, so the field is set first, and the reload below passes the
	 * same value through the parameter.
	 */
	private void onRefreshSort(String sortType,View view, String distance) {
		this.sortType = sortType;
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(distance))
			expandTabView.setTitle(distance, position);

		loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, true);
	}

	/**
	 * Uses reference identity, so it returns -1 for any view that is not one of the three tab
	 * views.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onSlide(View view, int status) {
	}

	public void loadData(boolean isClear,boolean isShowLoading) {
			loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, isClear, isShowLoading);
	}
	
	private void initPullView() {
		pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
		pullrefreshview.setOnItemClickListener(this);
		pullrefreshview.setShowIndicator(false);
		pullrefreshview.setPullToRefreshOverScrollEnabled(false);
		pullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The time label is only shown in the loading header. It is refreshed on every
				// pull, whether or not the load is accepted.
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新上次更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Pull-down starts from the first page and replaces the list.
				currentPageIndex = 0;
				loadPullValue(currentCity,currentArea,shopTypeId,keyword,currentAreaTag,sortType,typeName,true,false);
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新上次更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-up keeps the current page index and appends, so it fetches the page after
				// the last non-empty one.
				loadPullValue(currentCity,currentArea,shopTypeId,keyword,currentAreaTag,sortType,typeName,false,false);
			}
			
		});
		pullrefreshview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
			}
		});
		actualListView = pullrefreshview.getRefreshableView();

		cardAdapter = new SecondCardAdapter(mContext);
		actualListView.setAdapter(cardAdapter);
	}
	
	/**
	 * A guest sees the list cleared at once, but the request is still sent. isClear resets the
	 * page before it is written into the params.
	 */
	public void getShopCardList(String provice,String city,final String shopTypeId,String keyworld,String tag,String sort,String typeName,final boolean isClear,final boolean isShowLoading) {
		if(LoginHelper.isGuest(childAction.getMainActivity(), null, false)) {
			cardAdapter.clear();
			cardAdapter.notifyDataSetChanged();
		}
		if(isShowLoading) showBgView();
		
		if(isClear) this.currentPageIndex = 0;
		Map params = new HashMap();
		try {
			params.put("typeID", shopTypeId);
			// Each text filter is encoded twice: first as UTF-8, then again with the one-argument
			// encoder. Every "%" from the first pass becomes "%25", so "中" is sent as
			// "%25E4%25B8%25AD".
			params.put("areaProvince", URLEncoder.encode(URLEncoder.encode(provice,"UTF-8")));
			params.put("areaCity", URLEncoder.encode(URLEncoder.encode(city,"UTF-8")));
			params.put("areaTag",  URLEncoder.encode(URLEncoder.encode(tag,"UTF-8")));
			params.put("keyword", URLEncoder.encode(URLEncoder.encode(keyworld,"UTF-8")));
			params.put("sort", sort);
			params.put("pageIndex", this.currentPageIndex + "");
			params.put("longitude", LocationTool.getInstance(mContext).getLongitude());
			params.put("latitude", LocationTool.getInstance(mContext).getLatitude());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The returned flag tells whether a request was issued. When it is false, no listener will
		// run, so the busy flag is cleared below.
		boolean isHandle = RequestHelper.get(mContext, "/trade/getCards", params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", response.toString());
				isRefreshing = false;
				
				// The pull indicator is closed one second later rather than right away. The same
				// delay is used on error and when no request was issued.
				postDelayed(new Runnable() {
					public void run() {
						pullrefreshview.onRefreshComplete();
					}
				}, 1000);
				
				try {
					int resultCode = response.getInt("status");
					// Status 0 means success; "date" is the server time in milliseconds, formatted
					// here and passed to every parsed card.
					if (resultCode == 0) {
						String strServerTime = DateUtil.DateToString(new Date(StringUtil.nullToLong(response.get("date"))), DateStyle.YYYY_MM_DD_HH_MM_SS);
						List<SecondCard> list = new ArrayList<SecondCard>();
						// Cards from "alist" (special type) come before those from "blist" (normal
						// type) in the added page.
						if(response.has("alist"))
						parserList(response.getJSONArray("alist"),list,SecondCardType.SECOND_CARD_TYPE_SPECIAL,strServerTime);
						
						if(response.has("blist"))
						parserList(response.getJSONArray("blist"),list,SecondCardType.SECOND_CARD_TYPE_NORMAL,strServerTime);
						
						// The empty layout appears only for an empty first page. An empty later
						// page keeps the list visible and leaves the page index unchanged, so the
						// next pull-up asks for the same page again.
						if((MarketView.this.currentPageIndex == 0) && (list.size() == 0)) {
							nocardlayout.setVisibility(View.VISIBLE);
							pullrefreshview.setVisibility(View.GONE);
						}else {
							nocardlayout.setVisibility(View.GONE);
							pullrefreshview.setVisibility(View.VISIBLE);
						}
						
						if(list.size() > 0) MarketView.this.currentPageIndex++;
						// The old items are cleared only after a successful response, so a failed
						// refresh keeps the cards already shown.
						if(isClear) cardAdapter.clear();
						cardAdapter.addAll(list);
						cardAdapter.notifyDataSetChanged();
						
						hideBgView();
					} else {
						hideBgView();
						// The server's "result" message is shown only for loads that also show the
						// overlay, so pull and cancel reloads fail silently.
						if(isShowLoading) DialogHelper.showDialog(mContext, getResources().getString(R.string.prompt),response.getString("result"), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface arg0) {
								
							}
							
						});
					}
				} catch (JSONException e) {
					// A malformed body only hides the overlay; the busy flag has already been
					// cleared at the top of the listener.
					hideBgView();
				}
			}
		}, new Response.ErrorListener() {

			
			@Override
			public void onErrorResponse(VolleyError error) {
				isRefreshing = false;
				
				postDelayed(new Runnable() {
					public void run() {
						pullrefreshview.onRefreshComplete();
					}
				}, 1000);
				hideBgView();
				if(isShowLoading) DialogHelper.showDialog(mContext, getResources().getString(R.string.prompt),getResources().getString(R.string.load_data_error_text), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0) {
						
					}
					
				});
				Log.e("TAG", error.getMessage(), error);
			}
		},"marketview",true);
		if(!isHandle) {
			isRefreshing = false;
			
			postDelayed(new Runnable() {
				public void run() {
					pullrefreshview.onRefreshComplete();
				}
			}, 1000);
		}
	}
	
	/**
	 * Does nothing for a null target list or a null or empty array. A missing required key such as
	 * "PicJson" throws JSONException, and the caller catches it and discards the whole page.
	 * Optional keys are read only when present.
	 */
	private void parserList(JSONArray cardJsonArray,List<SecondCard> cardInfoList,int type,String strServerTime) throws JSONException {
		if (cardInfoList != null && cardJsonArray != null && cardJsonArray.length() > 0) {
			for (int j = 0; j < cardJsonArray.length(); j++) {
				JSONObject cardInfoJsonObj = cardJsonArray.getJSONObject(j);
				SecondCard card = new SecondCard();
				card.setPic(JSONPicUtil.getPic(cardInfoJsonObj.getString("PicJson")));
				card.setCardName(StringUtil.nullToString(cardInfoJsonObj.get("CardName")));
				card.setSupervisionMode(StringUtil.nullToString(cardInfoJsonObj.get("SupervisionMode")));
				card.setDistance(StringUtil.nullToDouble(cardInfoJsonObj.get("Distance")));
				card.setMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("Money")));
				card.setTimes(StringUtil.nullToNumber(cardInfoJsonObj.get("Times")));
				card.setTradeID(StringUtil.nullToNumber(cardInfoJsonObj.get("TradeID")));
				card.setTradePrice(StringUtil.nullToDouble(cardInfoJsonObj.get("TradePrice")));
				if(cardInfoJsonObj.has("CardTypeID")) {
					card.setCardTypeId(StringUtil.nullToNumber(cardInfoJsonObj.get("CardTypeID")));
				}
				if(cardInfoJsonObj.has("MemberCardID")) {
					card.setMemberCardID(StringUtil.nullToNumber(cardInfoJsonObj.get("MemberCardID")));
				}
				if(cardInfoJsonObj.has("TradeStatus")) {
					card.setTradeStatus(StringUtil.nullToNumber(cardInfoJsonObj.get("TradeStatus")));
				}
				if(cardInfoJsonObj.has("PayStatus")) {
					card.setOrderStatus(StringUtil.nullToNumber(cardInfoJsonObj.get("PayStatus")));
				}
				if(cardInfoJsonObj.has("ccID")) {
					card.setCcId(StringUtil.nullToNumber(cardInfoJsonObj.get("ccID")));
				}
				if(cardInfoJsonObj.has("IsTime")) {
					card.setIsTime(StringUtil.nullToNumber(cardInfoJsonObj.get("IsTime")));
				}
				if(cardInfoJsonObj.has("LockTime")) {
					String lockTime = StringUtil.nullToString(cardInfoJsonObj.get("LockTime"));
					card.setLockTime(lockTime);
					//计算剩余时间戳
					if(lockTime != null && !"".equals(lockTime) && strServerTime != null && !"".equals(strServerTime)) {
						Date lockDate = DateUtil.StringToDate(DateUtil.addMinute(lockTime, 30));
						Date serverDate = DateUtil.StringToDate(strServerTime);
						long longb = lockDate.getTime() - serverDate.getTime();
						card.setTimeLeft(longb);
					}
				}
				card.setServerTime(strServerTime);
				card.setType(type);
				cardInfoList.add(card);
			}
		}
	}
	
	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		// Opens the search screen with "from" set to "secondcard" inside a "bundle" extra.
		case R.id.marketsearch:
			Intent intent = new Intent(mContext,SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "secondcard");
			intent.putExtra("bundle", bundle);
			mContext.startActivity(intent);
			break;
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
	}

	/**
	 * Reads the item from the adapter the click came through, at the clicked position. Only an
	 * item with a positive trade id opens the detail screen, which receives the card's trade id,
	 * type, member card id and both statuses.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		SecondCard secondCard = (SecondCard)((Adapter)arg0.getAdapter()).getItem(arg2);
		if(secondCard != null && secondCard.getTradeID() > 0) {
			Intent intent = new Intent(mContext, SecondCardDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("tradeid", secondCard.getTradeID());
			bundle.putInt("type", secondCard.getType());
			bundle.putInt("membercardid", secondCard.getMemberCardID());
			bundle.putInt("tradestatus", secondCard.getTradeStatus());
			bundle.putInt("orderstatus", secondCard.getOrderStatus());
			intent.putExtra("bundle", bundle);
			mContext.startActivity(intent);
		}
		
	}
}
