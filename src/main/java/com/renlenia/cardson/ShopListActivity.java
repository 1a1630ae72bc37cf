/*
 * Shows a pull-to-refresh list of shops filtered by shop type, area, secondary location and
 * keyword, where each shop row carries its membership cards. onCreate reads the filters from the
 * starting intent, settles the area (possibly from the located district), builds the list and
 * loads the first page, then builds three filter tabs whose selections rewrite the shared filter
 * fields and reload from page 0. getShopList sends a paged GET, parses the JSON into ShopInfo and
 * ShopCard objects and fills the adapter, advancing the shared currentPageIndex per answered page.
 * Three broadcast receivers close the screen; they are registered at the end of onCreate and
 * unregistered in onDestroy, so the two must stay paired.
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
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.entity.ShopInfo;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LocationTool;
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
 * Gets item clicks from the list through onItemClick; the ScreenManager pop used throughout
 * removes this screen from the app's activity stack.
 */
public class ShopListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * The receiver instances are kept in fields so onDestroy can unregister the very objects
	 * onCreate registered.
	 */
	private OpenCardReceiver openCardReceiver;
	private GoToFunctionViewReceiver goToFunctionViewReceiver;
	private GoToCardViewReceiver goToCardViewReceiver;
	/**
	 * Closes this screen when the "open card result" action is broadcast, so the list does not
	 * stay under the screen that opened a card.
	 */
	class OpenCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(
					ShopListActivity.this);
		}
	};
	
	/**
	 * Closes this screen when the "go to function" action is broadcast.
	 */
	class GoToFunctionViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(ShopListActivity.this);
		}
	};
	
	/**
	 * Closes this screen when the "go to card" action is broadcast.
	 */
	class GoToCardViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(ShopListActivity.this);
		}
	};

	/**
	 * Wrapper around actualListView; onRefreshComplete is called on no network, on every response
	 * and on error so the refresh indicator never stays spinning.
	 */
	private PullToRefreshListView pullrefreshview;
	
	private ListView actualListView;
	
	private TitleView title;
	
	private ExpandTabView expandTabView;
	private ViewShop viewShop;
	private ViewArea viewArea;
	private ViewSort viewSort;
	/**
	 * Tab views in index order shop, area, sort; this order must match the text and drawable lists
	 * in initExpandVaule, and getPositon maps a view back to its tab index through it.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	
	private ShopInfoAdapter adapter;
	
	private ShopCardAdapter shopCardAdapter;
	
	/**
	 * Header row shown when the server answers status 1 and hidden on status 0.
	 */
	private View loadnodatalayout;
	
	/**
	 * The located district is used for the area only when this is true and no area was already
	 * selected.
	 */
	private boolean useLocation;// true使用位置，false不使用位置，用于需要位置服务的展示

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
		// Each list request is sent with TAG, so cancelling by TAG here drops this screen's
		// pending loads when it stops.
		RequestHelper.cancelRequest(mContext, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.shop_list);
		baseSetTitleView(R.layout.title_normal);
		
		setLoading(R.drawable.pet_anim);
		
		// Sort type "1" is the starting sort; type and area changes reset it to this value too.
		sortType = "1";
		
		// The starting intent must carry a "bundle" extra; getString gives null for any key the
		// sender left out.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		shopTypeId = bundle.getString("shoptypeid");// 商铺类型
		keyword = bundle.getString("keyword");// 关键字
		typeName = bundle.getString("typename");// 商铺类型
		titleName = bundle.getString("titlename");// 标题名字
		useLocation = bundle.getBoolean("uselocation");
				
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(titleName);
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(ShopListActivity.this);
			}
		});
		
		// 获取参数
		currentCity = Constant.member.getCurrentCity(mContext);
		currentArea = Constant.member.getUserSelectedArea();
		
		// 判断是否用定位二级地址初始化地址栏，没有用默认Constant.member.getUserSelectedArea()
		try {
			// Only if no area is set, location use is on and a district is known: the city is
			// looked up by name, its first match's id is used to find the district under that
			// city, and the district replaces currentArea only when it exists there; a
			// SQLException just leaves currentArea unchanged.
			if ((currentArea == null || "".equals(currentArea)) && useLocation && LocationTool.getInstance(mContext).getLocation() != null
					&& LocationTool.getInstance(mContext).getLocation().getDistrict() != null) {
				String locationArea = LocationTool.getInstance(mContext).getLocation().getDistrict();
				if (currentCity != null && !"".equals(currentCity)) {
					List<Area> currentCityList = DBTool.getInstance().getAreaListByAreaName(mContext, currentCity);
					if(currentCityList != null && currentCityList.size() > 0) {
						Area currentCity = currentCityList.get(0);
						List<Area> list = DBTool.getInstance().getAreaListByAreaName(mContext, locationArea, currentCity.getAreaId());
						if (list != null && list.size() > 0) {
							currentArea = locationArea;
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// An empty tag means no secondary-location filter.
		currentAreaTag = "";
		
		// initPullView must run before loadPullValue, which uses actualListView and both adapters;
		// the tab setup after it only needs currentArea and typeName as settled above.
		initPullView();
		loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, true);

		initExpandView();
		initExpandVaule();
		initExpandListener();

		// 注册开卡成功receiver
		openCardReceiver = new OpenCardReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, filter);
		
		goToFunctionViewReceiver = new GoToFunctionViewReceiver();
		IntentFilter filterGo = new IntentFilter();
		filterGo.addAction("com.renlenia.cardson.go.to.function.result");
		registerReceiver(goToFunctionViewReceiver, filterGo);
		
		goToCardViewReceiver = new GoToCardViewReceiver();
		IntentFilter filterGo1 = new IntentFilter();
		filterGo1.addAction("com.renlenia.cardson.go.to.card.result");
		registerReceiver(goToCardViewReceiver, filterGo1);
	}

	private String keyword;// 关键字
	private String typeName;// 商铺类型名字
	private String titleName;// 标题名字
	/**
	 * Creates the three dropdown panels; initExpandVaule adds them to the tab bar and
	 * initExpandListener wires them.
	 */
	private void initExpandView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtabview);
		viewShop = new ViewShop(this);
		viewArea = new ViewArea(this);
		viewSort = new ViewSort(this);
	}

	/**
	 * Tab labels fall back to default strings: an empty typeName gives the generic type label, an
	 * empty currentArea gives the city label, and the third tab always shows the distance label.
	 */
	private void initExpandVaule() {
		mViewArray.add(viewShop);
		mViewArray.add(viewArea);
		mViewArray.add(viewSort);
		ArrayList<String> mTextArray = new ArrayList<String>();
		if ("".equals(typeName)) {
			mTextArray.add(getResources().getString(R.string.title_type_text));
		} else {
			mTextArray.add(typeName);
		}
		if (!"".equals(currentArea)) {
			mTextArray.add(currentArea);
		} else {
			mTextArray.add(getResources().getString(R.string.title_city_text));
		}
		mTextArray.add(getResources().getString(R.string.title_distance_text));
		ArrayList<Drawable> mDrawableArray = new ArrayList<Drawable>();
		mDrawableArray.add(getResources().getDrawable(R.drawable.expand_tab_selector1));
		mDrawableArray.add(getResources().getDrawable(R.drawable.expand_tab_selector2));
		mDrawableArray.add(getResources().getDrawable(R.drawable.expand_tab_selector3));
		expandTabView.setValue(mTextArray, mViewArray, mDrawableArray, R.layout.toggle_button);
		expandTabView.setTitle(mTextArray.get(0), 0);
		expandTabView.setTitle(mTextArray.get(1), 1);
		expandTabView.setTitle(mTextArray.get(2), 2);
		// Preselects the current type and area inside the dropdown panels so they match the tab
		// labels.
		viewShop.updateShowText(shopTypeId, mContext.getResources().getString(R.string.total_shop_type_child_text));
		viewArea.updateShowText(currentArea, mContext.getResources().getString(R.string.total_area_child_text));
	}

	private String shopTypeId;
	private String currentCity;
	private String currentArea;
	private String currentAreaTag;
	private String sortType;
	/**
	 * Page sent as pageIndex; reset to 0 on every clearing load and pull-down, and incremented on
	 * each response whose status is not 2, so a pull-up asks for the next page.
	 */
	private int currentPageIndex = 0;
	/**
	 * Also used as the request tag that onStop cancels by.
	 */
	private final String TAG = "ShopListActivity";

	/**
	 * 获取商铺列表
	 * 
	 * @param province
	 *            城市
	 * @param city
	 *            区域
	 * @param shopTypeId
	 *            分类ID
	 * @param keyworld
	 * @param areaTag
	 *            二级位置
	 * @param sort
	 *            排序方式
	 * @param typeName
	 * @param isClear
	 * @param isShowLoading
	 */
	public void getShopList(String province, String city,
			String shopTypeId, String keyworld, String areaTag, String sort, String typeName, 
			final boolean isClear, boolean isShowLoading) {
		// With no network the indicator is stopped at once, but the request is still issued and
		// its error listener handles the failure.
		if(!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			pullrefreshview.onRefreshComplete();
		}
		if(isShowLoading){
			showBgView();
		}
		// A clearing load starts again from page 0, and its results replace rather than append to
		// the adapter.
		if(isClear){
			currentPageIndex = 0;
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("typeID", shopTypeId);
			// Text values are URL-encoded twice, so the server must decode twice; for example a
			// space becomes "+" after the first pass and "%2B" after the second, and "%" ends up
			// as "%25".
			map.put("areaProvince", URLEncoder.encode(URLEncoder.encode(province, "UTF-8"), "UTF-8"));
			map.put("areaCity", URLEncoder.encode(URLEncoder.encode(city, "UTF-8"), "UTF-8"));
			map.put("areaTag", URLEncoder.encode(URLEncoder.encode(areaTag, "UTF-8"), "UTF-8"));
			map.put("longitude", String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
			map.put("latitude", String.valueOf(LocationTool.getInstance(mContext).getLatitude()));
			map.put("pageIndex", currentPageIndex + "");
			map.put("typeName", URLEncoder.encode(URLEncoder.encode(typeName, "UTF-8"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// On failure the map keeps only the entries put before the exception, and the request
			// is still sent.
			Log.d(TAG, "URLEncoder encode error");
		}
		RequestHelper.get(mContext, "/shop/getSearchList", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Log.d("TAG", jsonObj.toString());
				pullrefreshview.onRefreshComplete();
				try {
					// Status 1 shows the no-data header and disables pull; status 0 hides it and
					// enables pull; status 2 means an error and its "result" text is shown in a
					// dialog.
					int status = jsonObj.getInt("status");
					if (status == 1) {
						pullrefreshview.setPullToRefreshEnabled(false);
						loadnodatalayout.setVisibility(View.VISIBLE);
					} else if (status == 0) {
						pullrefreshview.setPullToRefreshEnabled(true);
						loadnodatalayout.setVisibility(View.GONE);
					}
					// The page counter advances for every status other than 2, before the list is
					// parsed, even if the page holds no shops.
					if (status != 2) {
						currentPageIndex++;
						if (jsonObj.has("list")) {
							JSONArray shopJsonArray = jsonObj.getJSONArray("list");
							if (shopJsonArray != null && shopJsonArray.length() > 0) {
								List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();
								for (int i = 0; i < shopJsonArray.length(); i++) {
									JSONObject shopInfoJsonObj = shopJsonArray.getJSONObject(i);
									ShopInfo shopInfo = new ShopInfo();
									// Only shops with a PicJson key become rows; a shop without
									// one hides the loader and shows the no-data dialog, and the
									// loop goes on to the next shop.
									if(shopInfoJsonObj.has("PicJson")) {
										shopInfo.setPicJson(JSONPicUtil.getPic(shopInfoJsonObj.getString("PicJson")));
										shopInfo.setDescription(StringUtil.nullToString(shopInfoJsonObj.get("BriefDesc")));
										shopInfo.setDistance(StringUtil.nullToDouble(shopInfoJsonObj.get("Distance")));
										shopInfo.setLatitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Latitude")));
										shopInfo.setLongitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Longitude")));
										// This stores the raw PicJson string, replacing the value
										// set above; each card later derives its picture from this
										// raw string.
										shopInfo.setPicJson(StringUtil.nullToString(shopInfoJsonObj.get("PicJson")));
										shopInfo.setShopId(StringUtil.nullToNumber(shopInfoJsonObj.get("ID")));
										shopInfo.setShopName(StringUtil.nullToString(shopInfoJsonObj.get("Name")));
										// getJSONArray throws JSONException if CardList is absent,
										// which ends the whole parse in the catch below and closes
										// the screen after its dialog.
										JSONArray cardJsonArray = shopInfoJsonObj.getJSONArray("CardList");
										List<ShopCard> cardInfoList = new ArrayList<ShopCard>();
										if (cardJsonArray != null && cardJsonArray.length() > 0) {
											for (int j = 0; j < cardJsonArray.length(); j++) {
												JSONObject cardInfoJsonObj = cardJsonArray.getJSONObject(j);
												ShopCard shopCard = new ShopCard();
												shopCard.setAbout(StringUtil.nullToString(cardInfoJsonObj.get("About")));
												Log.d(TAG, "shopCardId:" + shopInfo.getShopName()  + "," + cardInfoJsonObj.get("ShopCardID") );
												
												shopCard.setPic(JSONPicUtil.getPic(shopInfo.getPicJson()));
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
												
												if(cardInfoJsonObj.has("CommentLevel")) {
													shopCard.setCommentLevel(StringUtil.nullToDouble(cardInfoJsonObj.get("CommentLevel")));
												}
												
												// Remaining count is the unsold part of the limit:
												// limit 10 and sold 3 gives "7", while limit 5 and
												// sold 8 gives "0".
												if (shopCard.getLimitCount() <= shopCard.getSaleCount()) {
													shopCard.setRemained(String.valueOf(0));
												} else {
													shopCard.setRemained(
															String.valueOf(Math.abs(shopCard.getLimitCount()
															- shopCard.getSaleCount())));
												}
												
												cardInfoList.add(shopCard);
											}
										} else {
											// 没有卡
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
										
										if (cardInfoList != null && cardInfoList.size() > 0) {
											// 判断是否有更多的卡,超过2张卡出展开视图
											if (cardInfoList.size() > 2) {
												shopInfo.setMore(true);
												List<ShopCard> lessCardInfoList = new ArrayList<ShopCard>();
												lessCardInfoList.add(cardInfoList.get(0));
												lessCardInfoList.add(cardInfoList.get(1));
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
										DialogHelper.showDialog(ShopListActivity.this, 
												getResources().getString(R.string.prompt),
												getResources().getString(R.string.load_no_data_text),
												getResources().getString(R.string.confirm), 
												null, null,
												new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(DialogInterface dialog) {
														
													}
											
								        });
									}
								}
								// Clearing loads replace the rows and paging loads append; an
								// empty or missing list leaves the adapter untouched.
								if (isClear) {
									adapter.clear();
								}
								adapter.addAll(shopInfoList);
								adapter.notifyDataSetChanged();
							}
							hideBgView();
						}
					} else {
						hideBgView();
						DialogHelper.showDialog(ShopListActivity.this, 
								getResources().getString(R.string.prompt),
								jsonObj.getString("result"),
								getResources().getString(R.string.confirm), 
								null, null,
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										
									}
							
				        });
					}
				} catch (JSONException e) {
					hideBgView();
					DialogHelper.showDialog(ShopListActivity.this, 
							getResources().getString(R.string.prompt),
							getResources().getString(R.string.json_error),
							getResources().getString(R.string.confirm), 
							null, null,
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									ScreenManager.getScreenManager().popActivity(
											ShopListActivity.this);
								}
			        });
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request stops the loader and indicator and closes the screen once the
				// error dialog is dismissed.
				hideBgView();
				pullrefreshview.onRefreshComplete();
				DialogHelper.showDialog(ShopListActivity.this, 
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.load_data_error_text),
						getResources().getString(R.string.confirm), 
						null, null,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								ScreenManager.getScreenManager().popActivity(
										ShopListActivity.this);
							}
		        });
				Log.e("TAG", error.getMessage(), error);
			}
		}, TAG, true);
	}
	
	/**
	 * 获取商铺卡列表
	 * 
	 * @param province
	 *            城市
	 * @param city
	 *            区域
	 * @param shopTypeId
	 *            分类ID
	 * @param keyworld
	 * @param areaTag
	 *            二级位置
	 * @param sort
	 *            排序方式
	 * @param typeName
	 * @param isClear
	 * @param isShowLoading
	 */
	public void getShopCardList(String province, String city,
			String shopTypeId, String keyworld, String areaTag, String sort, String typeName, 
			final boolean isClear, boolean isShowLoading) {
		// Loads a flat page of cards from the card list endpoint, adding keyword and sort to the
		// same filters and paging that getShopList uses, and fills shopCardAdapter instead of the
		// shop adapter.
		if(!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			pullrefreshview.onRefreshComplete();
		}
		if(isShowLoading){
			showBgView();
		}
		if(isClear){
			currentPageIndex = 0;
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("typeID", shopTypeId);
			map.put("areaProvince", URLEncoder.encode(URLEncoder.encode(province, "UTF-8"), "UTF-8"));
			map.put("areaCity", URLEncoder.encode(URLEncoder.encode(city, "UTF-8"), "UTF-8"));
			map.put("areaTag", URLEncoder.encode(URLEncoder.encode(areaTag, "UTF-8"), "UTF-8"));
			map.put("keyword", URLEncoder.encode(URLEncoder.encode(keyworld, "UTF-8"), "UTF-8"));
			map.put("sort", sort);
			map.put("pageIndex", currentPageIndex + "");
			map.put("typeName", URLEncoder.encode(URLEncoder.encode(typeName, "UTF-8"), "UTF-8"));
			map.put("longitude", String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
			map.put("latitude", String.valueOf(LocationTool.getInstance(mContext).getLatitude()));
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "URLEncoder encode error");
		}
		RequestHelper.get(mContext, "/shop/getShopCardList", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Log.d("TAG", jsonObj.toString());
				pullrefreshview.onRefreshComplete();
				try {
					int status = jsonObj.getInt("status");
					if (status == 1) {
						pullrefreshview.setPullToRefreshEnabled(false);
						loadnodatalayout.setVisibility(View.VISIBLE);
					} else if (status == 0) {
						pullrefreshview.setPullToRefreshEnabled(true);
						loadnodatalayout.setVisibility(View.GONE);
					}
					if (status != 2) {
						currentPageIndex++;
						// Here "list" is required; if it is missing, getJSONArray throws into the
						// catch below.
						JSONArray cardJsonArray = jsonObj.getJSONArray("list");
						List<ShopCard> cardInfoList = new ArrayList<ShopCard>();
						if (cardJsonArray != null && cardJsonArray.length() > 0) {
							for (int j = 0; j < cardJsonArray.length(); j++) {
								JSONObject cardInfoJsonObj = cardJsonArray.getJSONObject(j);
								ShopCard shopCard = new ShopCard();
								// Unlike the shop list, each card carries its own PicJson,
								// distance, original price and comment count.
								shopCard.setPic(JSONPicUtil.getPic(cardInfoJsonObj.getString("PicJson")));
								shopCard.setAbout(StringUtil.nullToString(cardInfoJsonObj.getString("About")));
								shopCard.setId(StringUtil.nullToNumber(cardInfoJsonObj.get("ShopCardID")));
								shopCard.setLimitCount(StringUtil.nullToNumber(cardInfoJsonObj.get("LimitCount")));
								shopCard.setMustPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("MustPayMoney")));
								shopCard.setName(StringUtil.nullToString(cardInfoJsonObj.get("ShopCardName")));
								shopCard.setSaleCount(StringUtil.nullToNumber(cardInfoJsonObj.get("SaleCount")));
								shopCard.setHaveCard(true);
								shopCard.setDistance(StringUtil.nullToDouble(cardInfoJsonObj.get("Distance")));
								
								shopCard.setCanInstalment(StringUtil.nullToBoolean(cardInfoJsonObj.get("CanInstalment")));
								shopCard.setPeriodPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("PeriodPayMoney")));
								shopCard.setFirstPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FirstPayMoney")));
								shopCard.setFrozenMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FrozenMoney")));
								shopCard.setOriginalPrice(StringUtil.nullToDouble(cardInfoJsonObj.get("OriginalPrice")));
								shopCard.setCommentNum(StringUtil.nullToNumber(cardInfoJsonObj.get("CommentNum")));
								if(cardInfoJsonObj.has("CommentLevel")) {
									shopCard.setCommentLevel(StringUtil.nullToDouble(cardInfoJsonObj.get("CommentLevel")));
								}
								
								if (shopCard.getLimitCount() <= shopCard.getSaleCount()) {
									shopCard.setRemained(String.valueOf(0));
								} else {
									shopCard.setRemained(
											String.valueOf(Math.abs(shopCard.getLimitCount()
											- shopCard.getSaleCount())));
								}
	
								cardInfoList.add(shopCard);
							}
							
							// As in getShopList, clearing loads replace and paging loads append,
							// and an empty page leaves the adapter as it was.
							if (isClear) {
								shopCardAdapter.clear();
							}
							
							shopCardAdapter.addAll(cardInfoList);
							shopCardAdapter.notifyDataSetChanged();
						}
	
						hideBgView();
					} else {
						hideBgView();
						DialogHelper.showDialog(ShopListActivity.this, 
								getResources().getString(R.string.prompt),
								jsonObj.getString("result"),
								getResources().getString(R.string.confirm), 
								null, null,
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										
									}
							
				        });
					}
				} catch (JSONException e) {
					hideBgView();
					DialogHelper.showDialog(ShopListActivity.this, 
							getResources().getString(R.string.prompt),
							getResources().getString(R.string.json_error),
							getResources().getString(R.string.confirm), 
							null, null,
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									ScreenManager.getScreenManager().popActivity(
											ShopListActivity.this);
								}
			        });
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideBgView();
				pullrefreshview.onRefreshComplete();
				DialogHelper.showDialog(ShopListActivity.this, 
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.load_data_error_text),
						getResources().getString(R.string.confirm), 
						null, null,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								ScreenManager.getScreenManager().popActivity(
										ShopListActivity.this);
							}
		        });
				Log.e("TAG", error.getMessage(), error);
			}
		}, TAG, true);
	}
	
	/**
	 * Each panel passes its own view, so getPositon can find which tab title to update.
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
	 * showText must split into at least three comma parts, read as parent, child id and title;
	 * child id "0" means all types, so the type id becomes "0" and typeName empty.
	 */
	private void onRefreshType(View view, String showText) {
		sortType = "1";
		String[] array = showText.split(",");
		String title = array[2];
		String parent = array[0];
		String childId = array[1];
		if ("0".equals(childId)) {
			shopTypeId = "0";
			typeName = "";
		} else {
			shopTypeId = childId;
			typeName = title;
		}
		expandTabView.onPressBack();
		int position = getPositon(view);
		// The tab and the screen title take the parent part; the check compares the tab's title
		// with the whole unsplit showText.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(parent, position);
			this.title.setTitle(parent);
		}
		// The keyword is sent empty for this reload only; the keyword field is kept, so later
		// pulls send it again.
		loadPullValue(currentCity, currentArea, shopTypeId, "", currentAreaTag, sortType, typeName, true, true);
	}

	/**
	 * showText splits into area title, child id and child title: "-1" clears area and tag, "-2"
	 * keeps the area with no tag and labels the tab with the area, and any other id sets both; for
	 * example "A,-2,B" gives area "A", tag "" and tab label "A".
	 */
	private void onRefreshCity(View view, String showText) {
		sortType = "1";
		String[] array = showText.split(",");
		String title = array[0];
		String childId = array[1];
		String childTitle = array[2];
		String titleName = childTitle;
		if ("-1".equals(childId)) {
			currentArea = "";
			currentAreaTag = "";
		} else if ("-2".equals(childId)) {
			currentArea = title;
			currentAreaTag = "";
			titleName = title;
		} else {
			currentArea = title;
			currentAreaTag = childTitle;
		}
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(titleName, position);
		}
		loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, true);
	}

	/**
	 * Only the sort changes; the type and area filters are kept and the list reloads from page 0.
	 */
	private void onRefreshSort(String sortType, View view, String showText) {
		this.sortType = sortType;
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, true);
	}

	/**
	 * Compares by identity against the tab views; -1 means the view is not a tab, and callers then
	 * skip retitling.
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
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClickEffective(View v) {
		v.getId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


	/**
	 * Converts dp to pixels with the screen density and truncates; at density 2.0, 10 dp gives 20
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				mContext.getResources().getDisplayMetrics());
	}

	private void initPullView() {
		pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
		pullrefreshview.setOnItemClickListener(this);
		pullrefreshview.setShowIndicator(false);
		pullrefreshview.setPullToRefreshOverScrollEnabled(false);
		// Both pull directions only relabel the last-update time and reload; they differ in
		// clearing and paging.
		pullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down restarts at page 0 and replaces the rows without the full-screen
				// loader.
				currentPageIndex = 0;
				loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, true, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-up keeps the page index that the last response advanced, so it appends the
				// next page.
				loadPullValue(currentCity, currentArea, shopTypeId, keyword, currentAreaTag, sortType, typeName, false, false);
			}
		});
		// Add an end-of-list listener
		pullrefreshview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		// The header is added before setAdapter and marked not selectable, so it sits above the
		// rows and cannot be clicked as an item.
		actualListView = pullrefreshview.getRefreshableView();
		registerForContextMenu(actualListView);

		View headerView = LayoutInflater.from(mContext).inflate(R.layout.load_no_data_list, null);
		loadnodatalayout = headerView.findViewById(R.id.loadnodatalayout);
		loadnodatalayout.setVisibility(View.GONE);
		actualListView.addHeaderView(headerView, null, false);

		adapter = new ShopInfoAdapter(mContext);
		actualListView.setAdapter(adapter);

		// Created here but not attached; the list shows the shop adapter.
		shopCardAdapter = new ShopCardAdapter(mContext);
	}

	/**
	 * Every reload passes through here: if the list was showing cards, it clears them and restores
	 * the shop adapter before fetching shops. The shopTypeTag argument is sent as the area tag.
	 */
	private void loadPullValue(String city, String area, String shopTypeId, String keyword, String shopTypeTag, String sortType, String typeName, boolean isClear, boolean isShowLoading) {
		if(isSingleList) {
			isSingleList = false;
			shopCardAdapter.clear();
			actualListView.setAdapter(adapter);
		}
		getShopList(city, area, shopTypeId, keyword, shopTypeTag, sortType, typeName, isClear, isShowLoading);
	}

	/**
	 * True while the list shows single cards; item clicks open a card only then.
	 */
	private boolean isSingleList = false;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Because of the header row, the parent's adapter resolves the position past the header,
		// so getItem returns the clicked row's data.
		Object obj = ((Adapter)parent.getAdapter()).getItem(position);
		if(obj != null && obj instanceof ShopCard) {
			ShopCard shopCard = (ShopCard)obj;
			if(shopCard != null && isSingleList) {
				// The detail screen receives the card id as a string under "shopcardid" inside a
				// "bundle" extra, the same extra layout this screen reads in onCreate.
				Intent intent = new Intent(mContext, ShopCardDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("shopcardid", shopCard.getId() + "");
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		}
	}
	
}
