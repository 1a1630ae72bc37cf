/*
 * Shows a paged, pull-to-refresh list of shops that match a search keyword or shop type, filtered
 * by area and ordered by a sort choice picked from three drop-down tabs. onCreate reads the launch
 * bundle and resolves the area, falling back to the located district. It then builds the list and
 * the tabs and makes the first load through loadPullValue, which calls getShopList. getShopList
 * requests "/shop/getSearchList" and turns each shop and its cards into ShopInfo rows for
 * ShopInfoAdapter. currentPageIndex, isRequestPending and reloadOnStart are shared between the
 * loaders and the lifecycle methods: onStop cancels requests tagged TAG, and onStart reloads if
 * one was still outstanding. Three broadcast actions each close the screen.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.adapter.ShopCardAdapter;
import com.renlenia.cardson.adapter.ShopInfoAdapter;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.entity.DicLabel;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.entity.ShopInfo;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.ExpandTabView;
import com.renlenia.cardson.view.TitleView;
import com.renlenia.cardson.view.ViewArea;
import com.renlenia.cardson.view.ViewShop;
import com.renlenia.cardson.view.ViewSort;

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

/**
 * 搜索商户列表界面
 * 
 */
public class SearchShopListActivity extends BaseActivity implements  AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Each of the three receivers is registered in onCreate and unregistered in onDestroy; a
	 * broadcast to any of them pops this activity.
	 */
	private OpenCardReceiver openCardReceiver;
	private GoToCardViewReceiver goToCardViewReceiver;
	

	private GoToFunctionViewReceiver goToFunctionViewReceiver;
	/**
	 * The inner ListView of pullrefreshview; it holds the no-data header and whichever adapter is
	 * currently attached.
	 */
	private ListView actualListView;
	
	

	private PullToRefreshListView pullrefreshview;
	// 全部商户
	private ShopInfoAdapter adapter;
	// 单个商户
	private ShopCardAdapter shopCardAdapter;

	/**
	 * Sent as typeID; onRefreshType sets it to "0" when the "all types" child (id "0") is picked.
	 */
	private String shopTypeId;// 商户分类
	private String currentCity;// 当前城市

	/**
	 * Passed to the loaders in their city parameter, so it is sent as areaCity; an empty string is
	 * sent when no area is chosen.
	 */
	private String currentArea;// 当前区域
	/**
	 * Sent as areaTag; it is non-empty only when onRefreshCity picks a specific child below an
	 * area.
	 */
	private String currentAreaTag;// 当前区域的地标

	/**
	 * Sent as sort; it starts at "1" and is reset to "1" whenever the type or area filter changes.
	 */
	private String sortType;// 排序类型

	private String typeName;
	private String titleName;
	// 搜索的关键字
	private String keyword;
	private TitleView title;
	/**
	 * When equal to "SearchActivity", the title bar shows the keyword and type picks do not change
	 * it; equals is called on it, so the bundle must supply it.
	 */
	private String from;
	/**
	 * Sent as clickEntry only on the load made from onCreate, the only call that passes isStat as
	 * true.
	 */
	private String statid;
	/**
	 * Read from the bundle; when true, onCreate may use the located district as the area.
	 */
	private boolean useLocation;
	/**
	 * Index order is type (0), area (1), sort (2); getPositon maps a dropdown view back to its tab
	 * index through this order.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();

	private ViewShop viewShop;
	private ViewArea viewArea;
	private ViewSort viewSort;

	private ExpandTabView expandTabView;
	private View loadnodatalayout;

	/**
	 * Page to request next. Clearing loads reset it to 0, and each response whose status is not 2
	 * increments it. Example: the first load sends 0 and leaves 1, so a pull-up then sends 1.
	 */
	private int currentPageIndex = 0;
	// 是否有未完成的商户列表请求
	private boolean isRequestPending = false;
	// 停止时取消了请求，重新显示时需要重新加载
	private boolean reloadOnStart = false;
	// 是否单个列表
	private boolean isSingleList = false;
	/**
	 * Label dictionary built from each response's DicLabel array and keyed by label id; entries
	 * build up across responses, and a repeated id replaces the older entry.
	 */
	private Map<Integer, DicLabel> labelMap = new HashMap<Integer, DicLabel>();
	/**
	 * Also used as the request tag, so cancelRequest(mContext, TAG) cancels every list request
	 * this screen issued.
	 */
	private final String TAG = "SearchShopListActivity";

	/**
	 * Both adapters are emptied before the receivers are released; unregisterReceiver throws
	 * IllegalArgumentException for a receiver that was never registered, so this relies on
	 * onCreate having finished.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}

		if (shopCardAdapter != null) {
			shopCardAdapter.clear();
			shopCardAdapter.notifyDataSetChanged();
		}

		unregisterReceiver(openCardReceiver);
		
		unregisterReceiver(goToFunctionViewReceiver);
		unregisterReceiver(goToCardViewReceiver);
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels any outstanding list request while the screen is hidden.
		RequestHelper.cancelRequest(mContext, TAG);
		// Records whether a list request was still outstanding when it was cancelled, so onStart
		// can issue it again.
		reloadOnStart = isRequestPending;
	}

	/**
	 * Order matters: initPullView must run before loadPullValue, which needs pullrefreshview and
	 * the adapters. The tabs are built afterwards, from the typeName and currentArea resolved
	 * here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		baseSetContentView(R.layout.activity_search_shop_list);
		baseSetTitleView(R.layout.title_normal);
		setLoading(R.drawable.pet_anim);
		
		
		this.sortType = "1";
		// The launch intent must carry a "bundle" extra; keys missing from it come back as null
		// from Bundle.getString.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		this.shopTypeId = bundle.getString("shoptypeid");
		this.keyword = bundle.getString("keyword");
		
		this.statid = bundle.getString("statid");
		
		// Only the title uses the shortened keyword; requests always send the full one.
		String tempkeyword = keyword;
		// Keywords longer than 20 characters are cut for display: a 25-character keyword shows its
		// first 20 characters followed by "...".
		if (keyword != null && keyword.length() > 20) {
			tempkeyword = keyword.substring(0, 20) + "...";
		}
		this.typeName = bundle.getString("typename");
		this.useLocation = bundle.getBoolean("uselocation");

		this.titleName = bundle.getString("titlename");
		this.from = bundle.getString("from");

		// 初始化标题
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		// A search launch builds the title from a prefix, the quoted keyword and a suffix; any
		// other launch shows the titlename extra.
		if (this.from.equals("SearchActivity")) {
			title.setTitle(getResources().getString(
					R.string.search_result_title_prefix)
					+ "\""
					+ tempkeyword
					+ "\""
					+ getResources().getString(R.string.search_result_title_suffix));
		} else {
			title.setTitle(titleName);
		}
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back pops this activity through ScreenManager instead of calling finish
				// directly.
				ScreenManager.getScreenManager()
						.popActivity(SearchShopListActivity.this);
			}
		});
		// 初始化商家列表
		this.currentCity = Constant.member.getCurrentCity(mContext);
		// The area the user picked earlier; when it is empty, the block below may replace it with
		// the located district.
		this.currentArea = Constant.member.getUserSelectedArea();
		try {
			// The fallback runs only if no area is chosen, useLocation is true, and the location
			// gives a district. The district is kept only if the database finds the current city
			// by name and finds the district under that city's area id. Otherwise currentArea
			// stays empty and the whole city is searched.
			if (currentArea == null || "".equals(currentArea)) {
				if (useLocation
						&& LocationTool.getInstance(mContext).getLocation() != null
						&& LocationTool.getInstance(mContext).getLocation()
								.getDistrict() != null) {
					String locationArea = LocationTool.getInstance(mContext)
							.getLocation().getDistrict();
					if (this.currentCity != null && !"".equals(currentCity)) {
						List<Area> currentCityList = DBTool.getInstance()
								.getAreaListByAreaName(mContext, currentCity);
						if (currentCityList != null && currentCityList.size() > 0) {
							// This local Area hides the String field of the same name; the field
							// itself is not changed here.
							Area currentCity = currentCityList.get(0);
							List<Area> list = DBTool.getInstance()
									.getAreaListByAreaName(mContext,
											locationArea, currentCity.getAreaId());
							if (list != null && list.size() > 0) {
								// Only an exact name match under the current city is accepted as
								// the area.
								currentArea = locationArea;
							}
						}
					}
				}
			}
		} catch (SQLException e) {
			// A database failure leaves currentArea as it was before the fallback.
			e.printStackTrace();
		}

		// Opens with no landmark filter; only onRefreshCity sets one.
		this.currentAreaTag = "";
		initPullView();
		// The first load clears the list, shows the loading view and sends the statistics entry
		// (isStat true).
		loadPullValue(currentCity, currentArea, shopTypeId, keyword,
				currentAreaTag, sortType, typeName, true, true, true);

		// Runs after the area is resolved, so the area tab and the area dropdown start at the same
		// value.
		initExpandView();
		initExpandVaule();
		initExpandListener();

		// Registered here and released in onDestroy; these pairs must stay matched.
		openCardReceiver = new OpenCardReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, filter);

		
		goToFunctionViewReceiver = new GoToFunctionViewReceiver();
		IntentFilter filtergo = new IntentFilter();
		filtergo.addAction("com.renlenia.cardson.go.to.function.result");
		registerReceiver(goToFunctionViewReceiver, filtergo);
		
		goToCardViewReceiver = new GoToCardViewReceiver();
		IntentFilter filtergo1 = new IntentFilter();
		filtergo1.addAction("com.renlenia.cardson.go.to.card.result");
		registerReceiver(goToCardViewReceiver, filtergo1);

	}

	/**
	 * Creates the three dropdown views; initExpandVaule adds them to the tab bar in type, area,
	 * sort order.
	 */
	private void initExpandView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtabview);
		viewShop = new ViewShop(this);
		viewArea = new ViewArea(this);
		viewSort = new ViewSort(this);
	}

	/**
	 * Sets tab labels, dropdown views and selector icons by matching index, then preselects the
	 * current type and area in the dropdowns.
	 */
	private void initExpandVaule() {
		this.mViewArray.add(viewShop);
		this.mViewArray.add(viewArea);
		this.mViewArray.add(viewSort);

		ArrayList<String> mTextArray = new ArrayList<String>();
		// An empty type name shows the generic type label instead of a blank tab.
		if ("".equals(typeName)) {
			mTextArray.add(getResources().getString(R.string.title_type_text));
		} else {
			mTextArray.add(typeName);
		}
		// An empty area shows the generic city label; otherwise the tab shows the area name.
		if ("".equals(currentArea)) {
			mTextArray.add(getResources().getString(R.string.title_city_text));
		} else {
			mTextArray.add(currentArea);
		}
		mTextArray.add(getResources().getString(R.string.title_distance_text));

		ArrayList<Drawable> mDrawableArray = new ArrayList<Drawable>();

		mDrawableArray.add(getResources().getDrawable(
				R.drawable.expand_tab_selector1));
		mDrawableArray.add(getResources().getDrawable(
				R.drawable.expand_tab_selector2));
		mDrawableArray.add(getResources().getDrawable(
				R.drawable.expand_tab_selector3));

		// The three lists must stay the same length and order, because index i in each describes
		// tab i.
		expandTabView.setValue(mTextArray, mViewArray, mDrawableArray,
				R.layout.toggle_button);
		expandTabView.setTitle(mTextArray.get(0), 0);
		expandTabView.setTitle(mTextArray.get(1), 1);
		expandTabView.setTitle(mTextArray.get(2), 2);
		// Marks the current type id and area as selected, each with its "all" label text passed
		// along.
		viewShop.updateShowText(shopTypeId, mContext.getResources().getString(R.string.total_shop_type_child_text));
		viewArea.updateShowText(currentArea, mContext.getResources().getString(R.string.total_area_child_text));
	}

	/**
	 * Adds each label object to labelMap keyed by its ID. A null array is skipped. JSONObject.get
	 * throws JSONException when a key is missing, which reaches the caller's catch block.
	 */
	private void parserLabel(JSONArray labelJsonArray) throws JSONException{
		if (labelJsonArray != null) {
			for (int i = 0; i < labelJsonArray.length(); i++) {
				JSONObject jsonObj = labelJsonArray.getJSONObject(i);
				DicLabel dictLabel = new DicLabel();
				dictLabel.setDesc(StringUtil.nullToString(jsonObj.get("Desc")));
				dictLabel.setId(StringUtil.nullToNumber(jsonObj.get("ID")));
				dictLabel.setIsUse(StringUtil.nullToNumber(jsonObj.get("IsUse")));
				dictLabel.setName(StringUtil.nullToString(jsonObj.get("Name")));
				dictLabel.setPicUrl(StringUtil.nullToString(jsonObj.get("PicUrl")));
				labelMap.put(dictLabel.getId(), dictLabel);

			}
		}
	}
	
	/**
	 * The province parameter receives currentCity and the city parameter receives currentArea, so
	 * these go out as areaProvince and areaCity. The method builds the query map, marks a request
	 * as pending and issues a GET tagged TAG. The response listener appends or replaces rows in
	 * adapter.
	 */
	public void getShopList(String province, String city, String shopTypeId,
			String keyworld, String areaTag, String sort, String typeName,
			boolean isClear, boolean isShowLoading,boolean isStat) {
		// Without a network, the refresh animation is stopped at once, but the request below is
		// still made.
		if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			pullrefreshview.onRefreshComplete();
		}

		if (isShowLoading) {
			// Only the first load and filter changes pass isShowLoading; pull gestures rely on the
			// pull header instead.
			showBgView();
		}
		if (isClear) {
			// Starts again from page 0; the adapter itself is emptied only when the response
			// arrives.
			currentPageIndex = 0;
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("typeID", shopTypeId);
			// Text values are URL-encoded twice, so the server sees escaped escapes: a space
			// becomes "+" and then "%2B", and "%E4" becomes "%25E4".
			map.put("areaProvince", URLEncoder.encode(URLEncoder.encode(province,"UTF-8"),"UTF-8"));
			map.put("areaCity", URLEncoder.encode(URLEncoder.encode(city,"UTF-8"),"UTF-8"));
			map.put("areaTag", URLEncoder.encode(URLEncoder.encode(areaTag,"UTF-8"),"UTF-8"));
			// Current coordinates from LocationTool; the server returns each shop's Distance
			// relative to them.
			map.put("longitude", String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
			map.put("latitude", String.valueOf(LocationTool.getInstance(mContext).getLatitude()));
			map.put("sort", sort);
			map.put("pageIndex", "" + currentPageIndex);
			map.put("keyword", URLEncoder.encode(URLEncoder.encode(keyworld,"UTF-8")));
			map.put("typeName", URLEncoder.encode(URLEncoder.encode(typeName,"UTF-8"),"UTF-8"));
			// clickEntry is added only on the statistics load and only when statid is non-empty.
			if(isStat){
				if(this.statid != null && !"".equals(this.statid)){
					map.put("clickEntry", statid);
				}

			}
			
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the map keeps only the entries put before the failure, and the
			// request is still sent.
			Log.d("ShopListActivity", "URLEncoder encode error");
		}
		

		// Set before the request and cleared in both listeners; onStop copies it into
		// reloadOnStart.
		isRequestPending = true;
		RequestHelper.get(mContext, "/shop/getSearchList", map,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						// Ends the pull animation whatever the status turns out to be.
						pullrefreshview.onRefreshComplete();
						isRequestPending = false;
						try {

							// Status 1 shows the no-data header and disables pulling. Status 0
							// hides the header and enables pulling. Status 2 shows the server's
							// "result" text in a dialog. Any other value leaves the header as it
							// is but is still parsed as a page.
							int status = response.getInt("status");

							// Labels are parsed before the list because each card's Label ids are
							// resolved through labelMap; a missing DicLabel key throws and takes
							// the JSON-error path.
							parserLabel(response.getJSONArray("DicLabel"));

							if (status == 1) {
								pullrefreshview
										.setPullToRefreshEnabled(false);
								loadnodatalayout.setVisibility(View.VISIBLE);
							} else if (status == 0) {
								pullrefreshview
										.setPullToRefreshEnabled(true);
								loadnodatalayout.setVisibility(View.GONE);
							}

							// Every status other than 2 counts as a received page, so the index
							// advances even when "list" is missing or empty.
							if (status != 2) {
								currentPageIndex++;
								// Clearing here means a refresh that returns no shops still
								// empties the old rows.
								if (isClear) {
									adapter.clear();
									adapter.notifyDataSetChanged();
								}
								if (response.has("list")) {
									JSONArray shopJsonArray = response.getJSONArray("list");
									if (shopJsonArray != null
											&& shopJsonArray.length() > 0) {
										List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();
										for (int i = 0; i < shopJsonArray.length(); i++) {
											JSONObject shopInfoJsonObj = shopJsonArray.getJSONObject(i);
											ShopInfo shopInfo = new ShopInfo();
											// Only shops carrying PicJson are parsed into rows;
											// for each shop without it, the else branch shows a
											// no-data dialog instead.
											boolean isContainsPicInfo = shopInfoJsonObj.has("PicJson");
											if (isContainsPicInfo) {
												shopInfo.setPicJson(JSONPicUtil.getPic(shopInfoJsonObj.getString("PicJson")));
												shopInfo.setDescription(StringUtil.nullToString(shopInfoJsonObj.get("BriefDesc")));
												shopInfo.setDistance(StringUtil.nullToDouble(shopInfoJsonObj.get("Distance")));
												shopInfo.setLatitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Latitude")));
												shopInfo.setLongitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Longitude")));
												shopInfo.setPicJson(StringUtil.nullToString(shopInfoJsonObj.get("PicJson")));
												shopInfo.setShopId(StringUtil.nullToNumber(shopInfoJsonObj.get("ID")));
												shopInfo.setShopName(StringUtil.nullToString(shopInfoJsonObj.get("Name")));

												// CardList is read with getJSONArray, so a shop
												// without it throws and takes the JSON-error path.
												JSONArray cardJsonArray = shopInfoJsonObj.getJSONArray("CardList");
												List<ShopCard> cardInfoList = new ArrayList<ShopCard>();
												if (cardJsonArray != null
														&& cardJsonArray.length() > 0) {
													for (int j = 0; j < cardJsonArray.length(); j++) {
														JSONObject cardInfoJsonObj = cardJsonArray
																.getJSONObject(j);
														ShopCard shopCard = new ShopCard();
														shopCard.setAbout(StringUtil.nullToString(cardInfoJsonObj.get("About")));
														Log.d("ShopListActivity",
																"shopCardId:"
																		+ shopInfo.getShopName()
																		+ ","
																		+ cardInfoJsonObj
																				.get("ShopCardID"));
														// Card pictures come from the owning shop's PicJson,
														// not from a field on the card.
														shopCard.setPic(JSONPicUtil
																.getPic(shopInfo
																		.getPicJson()));
														shopCard.setId(StringUtil.nullToNumber(cardInfoJsonObj.get("ShopCardID")));
														shopCard.setLimitCount(StringUtil.nullToNumber(cardInfoJsonObj.get("LimitCount")));
														shopCard.setMustPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("MustPayMoney")));
														shopCard.setName(StringUtil.nullToString(cardInfoJsonObj.get("ShopCardName")));
														shopCard.setSaleCount(StringUtil.nullToNumber(cardInfoJsonObj.get("SaleCount")));
														shopCard.setShopId(shopInfo.getShopId());
														shopCard.setHaveCard(true);
														shopCard.setCanInstalment(StringUtil.nullToBoolean(cardInfoJsonObj.get("CanInstalment")));
														shopCard.setPeriodPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("PeriodPayMoney")));
														shopCard.setFirstPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FirstPayMoney")));
														shopCard.setFrozenMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FrozenMoney")));
														shopCard.setOriginalPrice(StringUtil.nullToDouble(cardInfoJsonObj.get("OriginalPrice")));
														shopCard.setCommentNum(StringUtil.nullToNumber(cardInfoJsonObj.get("CommentNum")));
														if(cardInfoJsonObj.has("CommentLevel")){
															shopCard.setCommentLevel(StringUtil.nullToDouble(cardInfoJsonObj.get("CommentLevel")));
														}
														
														// Remaining count: sold out or oversold gives "0",
														// otherwise limit minus sold. Example: limit 10 and
														// sold 3 gives "7"; limit 5 and sold 8 gives "0".
														if(shopCard.getLimitCount() <= shopCard.getSaleCount()){
															shopCard.setRemained(String.valueOf(0));
														}else{
															shopCard.setRemained(String.valueOf(Math.abs(shopCard.getLimitCount()-shopCard.getSaleCount())));
														}
														
														// Label holds comma-separated label ids. Leading and
														// trailing commas are stripped, then the string is
														// split, and only numeric pieces found in labelMap
														// are kept. Example: ",3,,7," becomes "3,,7", then
														// ["3","","7"]; the empty piece is skipped, and ids
														// 3 and 7 are kept if both are in labelMap.
														String label = StringUtil.nullToString(cardInfoJsonObj.get("Label"));
														if(label != null  && !"".equals(label)){
															List<DicLabel> labelList = new ArrayList<DicLabel>();
															
															// 去掉首尾的逗号
															while(label.startsWith(",")){
																label = label.substring(1,label.length());
															}
															while(label.endsWith(",")){
																label = label.substring(0,label.length()-1);
															}
															String[] labelArray = label.split(",");
															for (int l = 0; l < labelArray.length; l++) {
																if(labelArray[l] != null  && !"".equals(labelArray[l]) && RegValidatorUtils.IsNumber(labelArray[l]) && RegValidatorUtils.IsNumber(labelArray[l])){
																	int id = Integer.parseInt(labelArray[l]);
																	DicLabel obj = labelMap.get(id);
																	if(obj != null){
																		labelList.add(obj);
																	}
																}
																	
															}
															shopCard.setLabelList(labelList);
														}
																											
														cardInfoList.add(shopCard);
													}
												} else {
													// A shop with no cards gets one placeholder card (id
													// -1, haveCard false, name from shop_card_no_count),
													// so the card list is never empty.
													ShopCard shopCard = new ShopCard();
													shopCard.setAbout("");
													shopCard.setId(-1);
													shopCard.setLimitCount(-1);
													shopCard.setMustPayMoney(-1);
													shopCard.setName(getResources().getString(R.string.shop_card_no_count));
													shopCard.setSaleCount(-1);
													shopCard.setShopId(shopInfo.getShopId());
													shopCard.setHaveCard(false);
													shopCard.setRemained("");
													shopCard.setPic(JSONPicUtil.getPic(shopInfo.getPicJson()));
													cardInfoList.add(shopCard);
												}
												if (cardInfoList != null
														&& cardInfoList.size() > 0) {
													// With two or more cards, the shop is flagged as
													// having more and lessCardInfoList holds only the
													// first card; with one card, no short list is set.
													if (cardInfoList.size() > 1) {
														shopInfo.setMore(true);
														List<ShopCard> lessCardInfoList = new ArrayList<ShopCard>();
														lessCardInfoList.add(cardInfoList.get(0));
														shopInfo.setLessCardInfoList(lessCardInfoList);
													} else {
														shopInfo.setMore(false);
														shopInfo.setLessCardInfoList(null);
													}
													shopInfo.setCardInfoList(cardInfoList);
													shopInfoList.add(shopInfo);
												}
											} else {
												hideBgView();
												DialogHelper
														.showDialog(
																SearchShopListActivity.this,
																getResources()
																		.getString(R.string.prompt),
																getResources()
																		.getString(R.string.load_no_data_text),
																getResources().getString(R.string.confirm),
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
										// Clears once more just before adding, so on a clearing
										// load this page replaces everything shown.
										if (isClear) {
											adapter.clear();
										}
										// Appends this page; on a pull-up (isClear false), rows
										// from earlier pages stay.
										adapter.addAll(shopInfoList);
										adapter.notifyDataSetChanged();
									}
									// Hides the loading view for every non-2 status, including
									// when the list is absent.
									hideBgView();
								}

							} else {
								// Status 2: the server's message is shown, and dismissing the
								// dialog leaves the screen open.
								hideBgView();
								DialogHelper
										.showDialog(
												SearchShopListActivity.this,
												getResources().getString(
														R.string.prompt),
												response.getString("result"),
												getResources().getString(
														R.string.confirm),
												null, null,
												new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(
															DialogInterface arg0) {
													}
												});

							}

						} catch (JSONException e) {
							// Malformed JSON shows an error, and dismissing the dialog closes the
							// screen; the page index may already have moved forward.
							hideBgView();
							/* JSON数据转换错误提示并关闭 */
							DialogHelper.showDialog(
									SearchShopListActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(
											R.string.json_error),
									getResources().getString(R.string.confirm),
									null, null, new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface arg0) {
											ScreenManager.getScreenManager()
													.popActivity(
															SearchShopListActivity.this);
										}
									});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server failure clears the pending flag, so onStart will not
						// reload, and dismissing the dialog closes the screen.
						hideBgView();
						pullrefreshview.onRefreshComplete();
						isRequestPending = false;
						/* 请求出错提示并关闭 */
						DialogHelper.showDialog(
								SearchShopListActivity.this,
								getResources().getString(R.string.prompt),
								getResources().getString(
										R.string.load_data_error_text),
								getResources().getString(R.string.confirm),
								null, null, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
										ScreenManager.getScreenManager()
												.popActivity(
														SearchShopListActivity.this);
									}
								});
						Log.e("TAG", error.getMessage(), error);
					}
				}, TAG, true);

	}

	public void getShopCardList(String province, String city,
			String shopTypeId, String keyworld, String areaTag, String sort,
			String typeName, boolean isClear, boolean isShowLoading) {
		if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			pullrefreshview.onRefreshComplete();
		}

		if (isShowLoading) {
			showBgView();
		}
		if (isClear) {
			currentPageIndex = 0;

		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("typeID", shopTypeId);
			map.put("areaProvince", URLEncoder.encode(URLEncoder.encode(province,"UTF-8"),"UTF-8"));
			map.put("areaCity", URLEncoder.encode(URLEncoder.encode(city,"UTF-8"),"UTF-8"));
			map.put("areaTag", URLEncoder.encode(URLEncoder.encode(areaTag,"UTF-8"),"UTF-8"));
			map.put("keyword", URLEncoder.encode(URLEncoder.encode(keyworld,"UTF-8"),"UTF-8"));
			map.put("sort", sort);
			map.put("pageIndex", currentPageIndex + "");
			map.put("typeName", URLEncoder.encode(URLEncoder.encode(typeName,"UTF-8"),"UTF-8"));
			map.put("longitude",String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
			map.put("latitude", String.valueOf(LocationTool.getInstance(mContext).getLatitude()));
		} catch (UnsupportedEncodingException e) {
			Log.d("ShopListActivity", "URLEncoder encode error");
		}
		RequestHelper.get(mContext, "/shop/getShopCardList", map,new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						pullrefreshview.onRefreshComplete();
						try {

							int status = response.getInt("status");

							if (status == 1) {
								pullrefreshview
										.setPullToRefreshEnabled(false);
								loadnodatalayout.setVisibility(View.VISIBLE);
							} else if (status == 0) {
								pullrefreshview.setPullToRefreshEnabled(true);
								loadnodatalayout.setVisibility(View.GONE);
							}

							if (status != 2) {
								currentPageIndex++;
								JSONArray cardJsonArray = response
										.getJSONArray("list");
								List<ShopCard> cardInfoList = new ArrayList<ShopCard>();
								if (cardJsonArray != null
										&& cardJsonArray.length() > 0) {
									for (int j = 0; j < cardJsonArray.length(); j++) {
										JSONObject cardInfoJsonObj = cardJsonArray
												.getJSONObject(j);
										ShopCard shopCard = new ShopCard();
										shopCard.setPic(JSONPicUtil
												.getPic(cardInfoJsonObj.getString("PicJson")));
										shopCard.setAbout(StringUtil
												.nullToString(cardInfoJsonObj.getString("About")));
										shopCard.setId(StringUtil
												.nullToNumber(cardInfoJsonObj
														.get("ShopCardID")));
										shopCard.setLimitCount(StringUtil
												.nullToNumber(cardInfoJsonObj
														.get("LimitCount")));
										shopCard.setMustPayMoney(StringUtil
												.nullToDouble(cardInfoJsonObj
														.get("MustPayMoney")));
										shopCard.setName(StringUtil
												.nullToString(cardInfoJsonObj
														.get("ShopCardName")));
										shopCard.setSaleCount(StringUtil
												.nullToNumber(cardInfoJsonObj
														.get("SaleCount")));
										shopCard.setHaveCard(true);
										shopCard.setDistance(StringUtil
												.nullToDouble(cardInfoJsonObj
														.get("Distance")));
										shopCard.setCanInstalment(StringUtil.nullToBoolean(cardInfoJsonObj.get("CanInstalment")));
										shopCard.setPeriodPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("PeriodPayMoney")));
										shopCard.setFirstPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FirstPayMoney")));
										shopCard.setFrozenMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FrozenMoney")));
										shopCard.setOriginalPrice(StringUtil.nullToDouble(cardInfoJsonObj.get("OriginalPrice")));
										shopCard.setCommentNum(StringUtil.nullToNumber(cardInfoJsonObj.get("CommentNum")));
										if(cardInfoJsonObj.has("CommentLevel")){
											shopCard.setCommentLevel(StringUtil.nullToDouble(cardInfoJsonObj.get("CommentLevel")));
										}
										if(shopCard.getLimitCount() <= shopCard.getSaleCount()){
											shopCard.setRemained(String.valueOf(0));
										}else{
											shopCard.setRemained(String.valueOf(Math.abs(shopCard.getLimitCount()-shopCard.getSaleCount())));
										}
										
										cardInfoList.add(shopCard);
									}
									if (isClear) {
										SearchShopListActivity.this.shopCardAdapter
												.clear();
									}
									SearchShopListActivity.this.shopCardAdapter
											.addAll(cardInfoList);
									SearchShopListActivity.this.shopCardAdapter
											.notifyDataSetChanged();
								}
								hideBgView();
							} else {
								hideBgView();
								DialogHelper
										.showDialog(
												SearchShopListActivity.this,
												getResources().getString(
														R.string.prompt),
												response.getString("result"),
												getResources().getString(
														R.string.confirm),
												null, null,
												new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(DialogInterface arg0) {
													}
												});

							}

						} catch (JSONException e) {
							hideBgView();
							DialogHelper.showDialog(
									SearchShopListActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(
											R.string.json_error),
									getResources().getString(R.string.confirm),
									null, null, new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface arg0) {
											ScreenManager.getScreenManager()
													.popActivity(
															SearchShopListActivity.this);
										}
									});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideBgView();
						pullrefreshview.onRefreshComplete();
						DialogHelper
								.showDialog(
										SearchShopListActivity.this,
										getResources().getString(
																R.string.prompt),
														getResources()
																.getString(
																		R.string.load_data_error_text),
														getResources()
																.getString(
																		R.string.confirm),
														null,
														null,
														new DialogInterface.OnDismissListener() {
															@Override
															public void onDismiss(
																	DialogInterface arg0) {
																ScreenManager
																		.getScreenManager()
																		.popActivity(
																				SearchShopListActivity.this);
															}
														});
						Log.e("TAG", error.getMessage(), error);
					}
				}, TAG, true);

	}

	/**
	 * Each dropdown reports its pick through its own handler; every handler closes the dropdown
	 * and reloads from page 0.
	 */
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

		viewSort.setOnSelectListener(new ViewSort.OnSelectListener() {

			@Override
			public void getValue(String sortType, String showText) {
				onRefreshSort(sortType, viewSort, showText);
			}
		});

	}

	/**
	 * showText has the form "parent,childId,value" and must split into at least three pieces.
	 * Child id "0" means all types: type id "0" and an empty type name. Example: "A,12,B" sets
	 * shopTypeId "12", typeName "B" and tab title "A". The sort is reset to "1".
	 */
	private void onRefreshType(View view, String showText) {
		
		this.sortType = "1";
		
		String arr[] = showText.split(",");
		String value = arr[2];
		String parent = arr[0];
		String childId = arr[1];
		
		if("0".equals(childId)){
			this.shopTypeId = "0";
			this.typeName = "";
		}else{
			this.shopTypeId = childId;
			this.typeName = value;
		}
		
		// Closes the open dropdown before the tab title is changed.
		expandTabView.onPressBack();
		int position = getPositon(view);
		// getPositon returns -1 for a view that is not one of the three tabs, and then no title is
		// touched.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(parent, position);
			// Outside a search launch, the title bar follows the chosen parent type.
			if (!from.equals("SearchActivity")) {
				title.setTitle(parent);
			}
		}
		// A filter change cancels the pending load, clears, shows the loading view and sends no
		// statistics entry.
		loadPullValue(currentCity, currentArea, shopTypeId, keyword,
				currentAreaTag, sortType, typeName, true, true, false);
		
	}

	/**
	 * childId "-1" means the whole city: area and tag are emptied and the tab shows value. "-2"
	 * means a whole area: the area becomes parent, the tag is emptied and the tab shows parent.
	 * Any other id sets area parent and tag value. Example: "A,5,B" gives area "A", tag "B" and
	 * tab "B".
	 */
	private void onRefreshCity(View view, String showText) {
		
		this.sortType = "1";

		String arr[] = showText.split(",");
		String parent = arr[0];
		String childId = arr[1];
		String value = arr[2];

		String showTitle = value;
		if ("-1".equals(childId)) {
			this.currentArea = "";
			this.currentAreaTag = "";
		} else if ("-2".equals(childId)) {
			this.currentArea = parent;
			this.currentAreaTag = "";
			showTitle = parent;
		}else{
			this.currentArea = parent;
			this.currentAreaTag = value;
		}
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showTitle, position);
		}
		loadPullValue(currentCity, currentArea, shopTypeId, keyword,
				currentAreaTag, sortType, typeName, true, true, false);
	}

	/**
	 * Only the sort changes; the type, area and landmark filters are kept.
	 */
	private void onRefreshSort(String sortType, View view, String showText) {
		this.sortType = sortType;
		String value = showText;

		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(value, position);
		}
		loadPullValue(currentCity, currentArea, shopTypeId, keyword,
				currentAreaTag, this.sortType, typeName, true, true, false);
	}

	/**
	 * 返回点击View的position
	 * 
	 * @param tView
	 * @return
	 */
	private int getPositon(View tView) {
		// Compares by identity, so only the exact dropdown instances in mViewArray match.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				mContext.getResources().getDisplayMetrics());
	}

	/**
	 * Sets up the pull list, the hidden no-data header and both adapters; only the shop adapter is
	 * attached here.
	 */
	private void initPullView() {
		pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
		pullrefreshview.setOnItemClickListener(this);
		pullrefreshview.setShowIndicator(false);
		pullrefreshview.setPullToRefreshOverScrollEnabled(false);
		// Set a listener to be invoked when the list should be refreshed.
		pullrefreshview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down reloads from page 0 with clearing, so any outstanding request
						// is cancelled, and uses no full-screen loading view.
						currentPageIndex = 0;
						loadPullValue(currentCity, currentArea, shopTypeId,
								keyword, currentAreaTag, sortType, typeName,
								true, false, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-up passes isClear false, so the page index is kept, the next page
						// is appended, and no outstanding request is cancelled.
						loadPullValue(currentCity, currentArea, shopTypeId,
								keyword, currentAreaTag, sortType, typeName,
								false, false, false);
					}
				});

		pullrefreshview
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		// Need to use the Actual ListView when registering for Context Menu
		actualListView = pullrefreshview.getRefreshableView();
		registerForContextMenu(actualListView);

		// The header is added before setAdapter, which older Android versions require. It is not
		// selectable, and its layout is shown or hidden by the response status.
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.load_no_data_list,null);
		loadnodatalayout = headerView.findViewById(R.id.loadnodatalayout);
		loadnodatalayout.setVisibility(View.GONE);
		actualListView.addHeaderView(headerView, null, false);

		// The shop adapter is the one attached at start; shopCardAdapter is created here but not
		// attached.
		adapter = new ShopInfoAdapter(mContext);
		actualListView.setAdapter(adapter);
		shopCardAdapter = new ShopCardAdapter(mContext);
	}

	/**
	 * Every load goes through here. If the card-only list is showing, it switches back to the shop
	 * adapter first. Clearing loads cancel outstanding tagged requests so a reply for an older
	 * query cannot mix into the new list.
	 */
	private void loadPullValue(String province, String city, String shopType,
			String keyword, String areaTag, String sort, String typeName,
			boolean isClear, boolean isShowLoading,boolean isStat) {
		if (isSingleList) {
			isSingleList = false;
			shopCardAdapter.clear();
			actualListView.setAdapter(adapter);
		}
		if (isClear) {
			RequestHelper.cancelRequest(mContext, TAG);
		}
		getShopList(province, city, shopType, keyword, areaTag, sort, typeName,
				isClear, isShowLoading,isStat);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// With a header added, getAdapter returns the wrapping adapter, whose getItem accounts for
		// the header position.
		Object obj = ((Adapter) arg0.getAdapter()).getItem(arg2);
		if (obj != null) {
			if (obj instanceof ShopCard) {
				ShopCard shopCard = (ShopCard) obj;
				if (shopCard != null) {
					// Only a ShopCard item in the card-only list opens ShopCardDetailActivity;
					// taps on shop rows do nothing here.
					if (isSingleList) {
						Intent intent = new Intent(mContext,ShopCardDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("shopcardid", "" + shopCard.getId());
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads from page 0 only if onStop cancelled a request that had not finished, and resets
		// the flag so this happens once.
		if (reloadOnStart) {
			reloadOnStart = false;
			loadPullValue(currentCity, currentArea, shopTypeId, keyword,
					currentAreaTag, sortType, typeName, true, true, false);
		}
	}

	@Override
	public void onClickEffective(View v) {
	}

	/**
	 * Closes this screen when the open-card result broadcast arrives.
	 */
	class OpenCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(SearchShopListActivity.this);
		}
	}
	
	
	/**
	 * Closes this screen when the go-to-function broadcast arrives.
	 */
	class GoToFunctionViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(SearchShopListActivity.this);
		}
	}
	
	/**
	 * Closes this screen when the go-to-card broadcast arrives.
	 */
	class GoToCardViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(SearchShopListActivity.this);
		}
	}

}
