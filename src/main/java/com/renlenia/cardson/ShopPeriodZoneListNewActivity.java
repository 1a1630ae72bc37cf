/*
 * Shows the installment zone's shop list as a pull-to-refresh list filled by one GET to
 * /index/periodZone, keyed by the current city and the device location. onCreate builds the views
 * and sends the first load. Pull gestures and onRestart send it again through loadPullValue, which
 * restores the shop adapter before calling getShopList. The response handler fills labelMap from
 * the dictionary array, turns each shop and its cards into ShopInfo and ShopCard objects, and then
 * replaces or extends the adapter's rows. requestPending links the cancel in onStop with the
 * reload in onRestart.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.adapter.ShopCardAdapter;
import com.renlenia.cardson.adapter.ShopInfoAdapter;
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
import com.renlenia.cardson.view.TitleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 - 分期专区 - 显示出商店列表
 */
public class ShopPeriodZoneListNewActivity extends BaseActivity implements
AdapterView.OnItemClickListener, View.OnClickListener {
	private TitleView title;
	private PullToRefreshListView pullrefreshview;
	private ListView actualListView;

	/**
	 * Reset to 0 on a clearing load and raised by one for each response whose status is not 2.
	 */
	private int currentPageIndex = 0;
	private ShopInfoAdapter adapter;
	private String currentCity;
	private String titleName;
	private ShopCardAdapter shopCardAdapter;//用于显示更多的卡
	
	/**
	 * While true, item clicks open card details, and loadPullValue swaps the shop adapter back in
	 * before loading.
	 */
	private boolean isSingleList = false;
	/**
	 * Label dictionary keyed by ID, filled by parserLabel from each response and read when a
	 * card's Label string is resolved; entries are added or replaced but never removed.
	 */
	private Map<Integer,DicLabel> labelMap = new HashMap<Integer,DicLabel>();
	/**
	 * Tags this screen's requests so onStop can cancel them together.
	 */
	private final String TAG = "ShopPeriodZoneListNewActivity";
	/**
	 * True from the moment a request is sent until its success or error callback runs, so it stays
	 * true if onStop cancels the request first.
	 */
	private boolean requestPending = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		
		if(shopCardAdapter != null){
			shopCardAdapter.clear();
			shopCardAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// This cancels every request tagged with TAG, so no response touches the views after the
		// screen stops. onRestart sends the load again if it was still pending.
		RequestHelper.cancelRequest(mContext, TAG);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// A load cancelled in onStop never reached its callbacks, so it is sent again as a fresh
		// first page with the loading view.
		if (requestPending) {
			loadPullValue(currentCity, true, true, true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.shop_limited);
		baseSetTitleView(R.layout.title_normal);
		this.setLoading(R.drawable.pet_anim);
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
        title.setTitle(getResources().getString(R.string.installment_shop_card_title));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(ShopPeriodZoneListNewActivity.this);
			}
		});
        // Read once here; every later load, including pulls and onRestart, reuses this city.
        currentCity = Constant.member.getCurrentCity(mContext);
		initPullView();
	
		// Clears the list, shows the loading view and sends the first request.
		loadPullValue(currentCity, true, true, true);
		
	}
	/**
	 * 解析字典对应表的信息
	 * @param labelJsonArray
	 * @throws JSONException 
	 */
	private void parserLabel(JSONArray labelJsonArray) throws JSONException{
		// Each entry's ID becomes its map key, so a later entry with the same ID replaces the
		// earlier one; a null array leaves the map unchanged, and a missing key makes
		// JSONObject.get throw into getShopList's catch.
		if(labelJsonArray != null){
			for(int i = 0; i < labelJsonArray.length(); i++){
				JSONObject jsonObj = (JSONObject)labelJsonArray.getJSONObject(i);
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
	 * 获取商家列表
	 */
	public void getShopList(String province, final boolean isClear,
			final boolean isShowLoading, final boolean isStat) {
		// When offline this only ends a running pull animation; the request below is still sent.
		if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			pullrefreshview.onRefreshComplete();
		}

		if (isShowLoading) {
			showBgView();
		}
		// A clearing load restarts the page count, but the adapter itself is cleared only once a
		// non-empty list arrives.
		if (isClear) {
			currentPageIndex = 0;
		}
		Map<String, String> params = new HashMap<String, String>();
		try {
			// The province is URL-encoded twice, so a space becomes "+" on the first pass and
			// "%2B" on the second.
			params.put("areaProvince", URLEncoder.encode(URLEncoder.encode(province, "UTF-8"), "UTF-8"));
			params.put("longitude", String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
			params.put("latitude", String.valueOf(LocationTool.getInstance(mContext).getLatitude()));
		} catch (UnsupportedEncodingException e) {
			Log.d("ShopListActivity", "URLEncoder encode error");
		}

		/** 获取分期专区商家列表接口 */
		String urlStr = "/index/periodZone";

		// Set before sending so that a cancel in onStop leaves it true for onRestart.
		requestPending = true;
		RequestHelper.get(mContext, urlStr, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				requestPending = false;
				Log.d("TAG", response.toString());
				pullrefreshview.onRefreshComplete();
				try {
					// DicLabel is parsed before the status is checked, so a response without that
					// array, even one with status 2, ends in the JSON error dialog that closes the
					// screen.
					int status = response.getInt("status");
					//得到字典表内容
					parserLabel(response.getJSONArray("DicLabel"));
					
					// Status 1 turns pulling off and 0 turns it back on; any other value leaves
					// the pull state as it was.
					if(status == 1){
						//表示到底了 
						pullrefreshview.setPullToRefreshEnabled(false);
					}else if(status == 0){
						pullrefreshview.setPullToRefreshEnabled(true);
					}
					// Status 2 is the error case: its result text is shown in a dialog and the
					// list is left untouched.
					if(status != 2){
						currentPageIndex ++;
						if(response.has("list")){
							JSONArray shopJsonArray = response.getJSONArray("list");
							// An empty or missing list leaves the adapter as it was, even on a
							// clearing load.
							if (shopJsonArray != null && shopJsonArray.length() > 0) {
								List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();
								for (int i = 0; i < shopJsonArray.length(); i++) {
									JSONObject shopInfoJsonObj = shopJsonArray.getJSONObject(i);
									ShopInfo shopInfo = new ShopInfo();
									// Shops without PicJson are not added; each one shows the
									// no-data dialog instead, while the other shops in the page
									// are still parsed.
									if(shopInfoJsonObj.has("PicJson")){
										shopInfo.setPicJson(JSONPicUtil.getPic(shopInfoJsonObj.getString("PicJson")));
										shopInfo.setDescription(StringUtil.nullToString(shopInfoJsonObj.get("BriefDesc")));
										shopInfo.setDistance(StringUtil.nullToDouble(shopInfoJsonObj.get("Distance")));
										shopInfo.setLatitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Latitude")));
										shopInfo.setLongitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Longitude")));
										shopInfo.setPicJson(StringUtil.nullToString(shopInfoJsonObj.get("PicJson")));
										shopInfo.setShopId(StringUtil.nullToNumber(shopInfoJsonObj.get("ID")));
										shopInfo.setShopName(StringUtil.nullToString(shopInfoJsonObj.get("Name")));
										// getJSONArray throws when CardList is absent, which
										// abandons the whole page and ends in the closing JSON
										// error dialog.
										JSONArray cardJsonArray = shopInfoJsonObj.getJSONArray("CardList");
										List<ShopCard> cardInfoList = new ArrayList<ShopCard>();
										if (cardJsonArray != null && cardJsonArray.length() > 0) {
											for (int j = 0; j < cardJsonArray.length(); j++) {
												JSONObject cardInfoJsonObj = cardJsonArray.getJSONObject(j);
												ShopCard shopCard = new ShopCard();
												shopCard.setAbout(StringUtil.nullToString(cardInfoJsonObj.get("About")));
												// Every card takes its picture from the shop's
												// PicJson, not from the card entry.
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
												shopCard.setOriginalPrice(StringUtil.nullToDouble(cardInfoJsonObj.get("OriginalPrice")));
												shopCard.setCommentNum(StringUtil.nullToNumber(cardInfoJsonObj.get("CommentNum")));
												if(cardInfoJsonObj.has("CommentLevel")){
													shopCard.setCommentLevel(StringUtil.nullToDouble(cardInfoJsonObj.get("CommentLevel")));
												}
												// Remaining stock is the limit minus the sold count,
												// floored at zero: a limit of 10 with 3 sold gives
												// "7", while a limit of 5 with 5 or more sold gives
												// "0".
												if (shopCard.getLimitCount() <= shopCard.getSaleCount()) {
													shopCard.setRemained(String.valueOf(0));
												} else {
													shopCard.setRemained(String.valueOf(Math.abs(shopCard.getLimitCount() - shopCard.getSaleCount())));
												}
												String label = StringUtil.nullToString(cardInfoJsonObj.get("Label"));
												// Label holds comma-separated dictionary IDs, which
												// are turned into DicLabel objects through labelMap.
												if(label != null && !"".equals(label)){
													List<DicLabel> labelList = new ArrayList<DicLabel>();
													//去掉开头和结尾的逗号
														do{
															if(label.startsWith(",")){
																label = label.substring(1,label.length());
															}
														}while(label.startsWith(","));
														
														do{
															if(label.endsWith(",")){
																label = label.substring(0,label.length()-1);
															}
														}while(label.endsWith(","));
														
														
													// Splitting "3,,7" gives "3", "" and "7"; empty and
													// non-numeric pieces are skipped, and IDs not found
													// in labelMap are dropped without error.
													String[] labelArray = label.split(",");
													for (int l = 0; l < labelArray.length; l++) {
														if(labelArray[l] == null || "".equals(labelArray[l])){
															continue;
														}
														if(!RegValidatorUtils.IsNumber(labelArray[l])){
															continue;
														}
														if(!RegValidatorUtils.IsNumber(labelArray[l])){
															continue;
														}
														int id = Integer.parseInt(labelArray[l]);
														DicLabel obj = labelMap.get(new Integer(id));
														if(obj != null){
															labelList.add(obj);
														}
													}
													shopCard.setLabelList(labelList);
												}
												cardInfoList.add(shopCard);
											}
										}else {
											// A shop without cards still gets one placeholder row
											// named by shop_card_no_count, with -1 numbers, empty
											// remaining text and haveCard false.
											ShopCard shopCard = new ShopCard();
											shopCard.setAbout("");
											shopCard.setId(-1);
											shopCard.setLimitCount(-1);
											shopCard.setMustPayMoney(-1.0);
											shopCard.setName(getResources().getString(R.string.shop_card_no_count));
											shopCard.setSaleCount(-1);
											shopCard.setShopId(shopInfo.getShopId());
											shopCard.setHaveCard(false);
											shopCard.setRemained("");
											shopCard.setPic(JSONPicUtil.getPic(shopInfo.getPicJson()));
											cardInfoList.add(shopCard);
										}
										// With more than one card, lessCardInfoList holds only the
										// first card and the more flag is set; a single card
										// leaves that list null, and the full list is kept in
										// cardInfoList in both cases.
										if(cardInfoList != null && cardInfoList.size() > 0){
											if(cardInfoList.size() > 1){
												shopInfo.setMore(true);
												List<ShopCard> lessCardInfoList = new ArrayList<ShopCard>();
												lessCardInfoList.add(cardInfoList.get(0));
												shopInfo.setLessCardInfoList(lessCardInfoList);
											}else {
												shopInfo.setMore(false);
												shopInfo.setLessCardInfoList(null);
											}
											shopInfo.setCardInfoList(cardInfoList);
											shopInfoList.add(shopInfo);
										}
									}else {
										//后台没有返回图片，后台有问题
										 hideBgView();
										 DialogHelper.showDialog(
												 ShopPeriodZoneListNewActivity.this,
												 getResources().getString(R.string.prompt), 
												 getResources().getString(R.string.load_no_data_text),
												 getResources().getString(R.string.confirm), 
												 null, null, new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(DialogInterface dialog) {
														
													}
												});
									}
								}
								// Clearing happens only after the new page has been parsed, so a
								// malformed or empty response keeps the old rows on screen.
								if (isClear) {
									adapter.clear();
								}
								adapter.addAll(shopInfoList);
								adapter.notifyDataSetChanged();
							}
							
							hideBgView();
						}
					}else {
						hideBgView();
						DialogHelper.showDialog(ShopPeriodZoneListNewActivity.this,
								getResources().getString(R.string.prompt),
								response.getString("result"),
								getResources().getString(R.string.confirm), 
								null, null, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										
									}
								});
					}
				} catch (JSONException e) {
					hideBgView();
					DialogHelper.showDialog(ShopPeriodZoneListNewActivity.this,
							getResources().getString(R.string.prompt),
							getResources().getString(R.string.json_error),
							getResources().getString(R.string.confirm), 
							null, null, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// A malformed response closes the screen once the dialog is
									// dismissed.
									ScreenManager.getScreenManager().popActivity(ShopPeriodZoneListNewActivity.this);
								}
							});
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or server errors also close the screen after the dialog is dismissed.
				requestPending = false;
				hideBgView();
				pullrefreshview.onRefreshComplete();
				DialogHelper.showDialog(ShopPeriodZoneListNewActivity.this,
					getResources().getString(R.string.prompt),
					getResources().getString(R.string.load_data_error_text),
					getResources().getString(R.string.confirm), 
					null, null, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							ScreenManager.getScreenManager().popActivity(ShopPeriodZoneListNewActivity.this);
						}
					});
				Log.e("TAG", error.getMessage(), error);
			}

		}, TAG, true);
	}

	private void initPullView() {
		pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
		pullrefreshview.setOnItemClickListener(this);
		pullrefreshview.setShowIndicator(false);
		pullrefreshview.setPullToRefreshOverScrollEnabled(false);
		// Both pull directions reload without the loading view.
		pullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// getShopList resets this again because isClear is true.
				currentPageIndex = 0;
				loadPullValue(currentCity,
						true, false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// This also passes isClear true, so pulling up replaces the rows with a fresh load
				// instead of appending to them.
				loadPullValue(currentCity, true,
						false, false);
			}
		});
		pullrefreshview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 列表向下滑到底部的回调
			}
		});

		actualListView = pullrefreshview.getRefreshableView();
		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);
		adapter = new ShopInfoAdapter(mContext);
		ListView actualListView = pullrefreshview.getRefreshableView();
		// The header takes list position 0, so positions passed to onItemClick include it.
		LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hearder_zone, null);
		actualListView.addHeaderView(v); 
		actualListView.setAdapter(adapter);
		
		// Kept apart from the list's adapter; loadPullValue empties it when leaving single-list
		// mode.
		shopCardAdapter = new ShopCardAdapter(mContext);
	}

	/**
	 * Leaves single-list mode first, if it is active, so the response lands in the shop adapter
	 * shown on screen, then passes the same arguments to getShopList.
	 */
	private void loadPullValue(String province, boolean isClear, boolean isShowLoading, boolean isStat) {
		if(isSingleList){
			isSingleList = false;
			shopCardAdapter.clear();
			actualListView.setAdapter(adapter);
		}
		getShopList(province, isClear, isShowLoading, isStat);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the list's own adapter, which accounts for the header; the header row yields null
		// and is ignored.
		Object obj = parent.getAdapter().getItem(position);
		if(obj != null){
			// Only card items react, and only in single-list mode, where the card ID is passed as
			// a string under "shopcardid" inside a Bundle stored as the "bundle" extra.
			if(obj instanceof ShopCard){
				ShopCard shopCard = (ShopCard)obj;
				if(shopCard != null){
					if(isSingleList){//为单个列表
						Intent intent = new Intent(mContext,ShopCardDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("shopcardid", new StringBuilder(String.valueOf(shopCard.getId())).toString());
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}
			
		}
	}

	@Override
	public void onClickEffective(View v) {
	}
}
