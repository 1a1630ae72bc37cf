/*
 * Shows a pull-to-refresh list of shops and their cards, fetched from "/index/experienceZone" for
 * the member's current city and location. onCreate builds the views with initPullView and then
 * calls loadPullValue, which switches back to the shop adapter if needed and hands off to
 * getShopList. The Volley success callback fills labelMap from the response's DicLabel array,
 * builds ShopInfo and ShopCard objects, and loads them into the ShopInfoAdapter. requestPending is
 * set when a request is sent and cleared in both callbacks, so onRestart can resend a request that
 * onStop cancelled by TAG.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

public class ShopLimitListNewActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private TitleView title;
	private String titleName;
	private PullToRefreshListView pullrefreshview;
	private ListView actualListView;
	private ShopInfoAdapter adapter;
	private String currentCity;
	
	/**
	 * Page counter: reset to 0 on clearing loads and on pull-down, and incremented after each
	 * response whose status is not 2.
	 */
	private int currentPageIndex = 0;
	private ShopCardAdapter shopCardAdapter;

	/**
	 * While true, the list shows shopCardAdapter instead of adapter; loadPullValue switches back
	 * before each request, and onItemClick only opens card details while this is true.
	 */
	private boolean isSingleList = false;
	
	/**
	 * Label dictionary keyed by label ID, filled from each response's DicLabel array; a repeated
	 * ID replaces the earlier entry and entries are never removed, and card Label strings are
	 * resolved against it.
	 */
	private Map<Integer,DicLabel> labelMap = new HashMap<Integer,DicLabel>();
	
	/**
	 * Volley request tag, shared by the request in getShopList and the cancel in onStop.
	 */
	private final String TAG = "ShopLimitListNewActivity";
	private boolean requestPending = false;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Emptying both adapters on destroy drops the shop and card objects they hold and
		// refreshes any list still bound to them.
		if(adapter!=null){
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		if(shopCardAdapter!=null){
			shopCardAdapter.clear();
			shopCardAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Volley delivers no callback for a cancelled request, so requestPending stays true and
		// tells onRestart the load never finished.
		RequestHelper.cancelRequest(mContext, TAG);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Resends the interrupted load as a full clearing reload with the loading view shown.
		if(requestPending){
			loadPullValue(currentCity, true, true, true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.shop_limited);
		baseSetTitleView(R.layout.title_normal);
		setLoading(R.drawable.pet_anim);
		title = (TitleView)findViewById(R.id.title);
		title.showBack();
		title.setTitle(this.getResources().getString(R.string.experience_shop_card_title));
		title.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
	            ScreenManager.getScreenManager().popActivity(ShopLimitListNewActivity.this);				
			}
		});
		// Captured once and passed along as the province argument, but getShopList reads the city
		// again from Constant.member when it builds the request.
		currentCity = Constant.member.getCurrentCity(mContext);
		initPullView();
		loadPullValue(currentCity, true, true, true);
	}
		
	/**
	 * Each array element must have Desc, ID, IsUse, Name and PicUrl keys, because JSONObject.get
	 * throws JSONException for a missing key; that exception reaches the JSON-error dialog in
	 * getShopList. A null array adds nothing.
	 */
	private void parserLabel(JSONArray labelJsonArray) throws JSONException{
		if(labelJsonArray!=null){
			for(int i = 0;i<labelJsonArray.length();i++){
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
	
	public void getShopList(String province,final boolean isClear,final boolean isShowLoading,boolean isStat){
		// Without a network only the refresh indicator is stopped; the request is still sent and
		// its error callback handles the failure.
		if(!TANetworkStateReceiver.isNetworkAvailable(mContext)){
			pullrefreshview.onRefreshComplete();
		}
		if(isShowLoading){
			showBgView();
		}
		if(isClear){
			currentPageIndex = 0;
		}
		Map map = new HashMap();
		try {
			// The city is URL-encoded twice with UTF-8, so a space becomes "+" on the first pass
			// and "%2B" on the second.
			map.put("areaProvince", URLEncoder.encode(URLEncoder.encode(Constant.member.getCurrentCity(mContext),"UTF-8"),"UTF-8"));
			map.put("longitude", LocationTool.getInstance(mContext).getLongitude());
			map.put("latitude", LocationTool.getInstance(mContext).getLatitude());
		} catch (UnsupportedEncodingException e) {
			Log.d("ShopListActivity", "URLEncoder encode error");
		}
		requestPending = true;
		RequestHelper.get(mContext, "/index/experienceZone", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				requestPending = false;
				Log.d("TAG", response.toString());
				//通知下拉显示完成
				pullrefreshview.onRefreshComplete();
				try {					
					// Status 1 turns pull-to-refresh off, 0 turns it on, 2 shows the server's
					// "result" text in a dialog and stops, and any other value is parsed like 0 or
					// 1 without changing the pull setting. DicLabel is read before the status
					// check, so a response without it ends in the JSON-error dialog, even for
					// status 2.
					int status = response.getInt("status");
					parserLabel((JSONArray)response.getJSONArray("DicLabel"));
					if(status==1){
						pullrefreshview.setPullToRefreshEnabled(false);
					}else if(status==0){
						pullrefreshview.setPullToRefreshEnabled(true);						
					}
					if(status==2){
						hideBgView();
						DialogHelper.showDialog(ShopLimitListNewActivity.this, getResources().getString(
								R.string.prompt), response.getString("result"), getResources().getString(R.string.confirm),
								null, null, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {								
									}
								});
					}else{
						// Counted even when the response has no "list" key and nothing is added.
						currentPageIndex++;
						
						if(!response.has("list")){
							hideBgView();
							return;
						}
						JSONArray shopJsonArray = response.getJSONArray("list");
						// An empty list leaves the adapter untouched, even when isClear is set, so
						// the rows already shown stay.
						if (shopJsonArray != null && shopJsonArray.length() > 0) {
							List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();
							for (int i = 0; i < shopJsonArray.length(); i++) {
								JSONObject shopInfoJsonObj = (JSONObject) shopJsonArray.getJSONObject(i);
								ShopInfo shopInfo = new ShopInfo();
								// A shop without PicJson is skipped and shows the no-data dialog,
								// once per such shop; the other shops in the list are still added.
								if(shopInfoJsonObj.has("PicJson")){
									shopInfo.setPicJson(JSONPicUtil.getPic(shopInfoJsonObj.getString("PicJson")));
									shopInfo.setDescription(StringUtil.nullToString(shopInfoJsonObj.get("BriefDesc")));
									shopInfo.setDistance(StringUtil.nullToDouble(shopInfoJsonObj.get("Distance")));
									shopInfo.setLatitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Latitude")));
									shopInfo.setLongitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Longitude")));
									// This raw string replaces the parsed picture set above, and
									// every card picture below is derived from it through
									// JSONPicUtil.getPic.
									shopInfo.setPicJson(StringUtil.nullToString(shopInfoJsonObj.get("PicJson")));
									shopInfo.setShopId(StringUtil.nullToNumber(shopInfoJsonObj.get("ID")));
									shopInfo.setShopName(StringUtil.nullToString(shopInfoJsonObj.get("Name")));
									
									// getJSONArray throws when CardList is absent, which sends the
									// whole response to the JSON-error dialog.
									JSONArray cardJsonArray = shopInfoJsonObj.getJSONArray("CardList");
									List<ShopCard> cardInfoList = new ArrayList<ShopCard>();
									if(cardJsonArray!=null&&cardJsonArray.length()>0){
										for (int j = 0; j < cardJsonArray.length(); j++) {
											JSONObject cardInfoJsonObj = (JSONObject) cardJsonArray.getJSONObject(j);
											ShopCard shopCard = new ShopCard();
											shopCard.setAbout(StringUtil.nullToString(cardInfoJsonObj.get("About")));
											shopCard.setPic(JSONPicUtil.getPic(shopInfo.getPicJson()));
											shopCard.setId(StringUtil.nullToNumber(cardInfoJsonObj.get("ShopCardID")));
											shopCard.setLimitCount(StringUtil.nullToNumber(cardInfoJsonObj.get("LimitCount")));
											shopCard.setMustPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("MustPayMoney")));
											shopCard.setName(StringUtil.nullToString(cardInfoJsonObj.get("ShopCardName")));
											shopCard.setSaleCount(StringUtil.nullToNumber(cardInfoJsonObj.get("SaleCount")));
											shopCard.setShopId(shopInfo.getShopId());
											shopCard.setHaveCard(true);
											//分期支付
											shopCard.setCanInstalment(StringUtil.nullToBoolean(cardInfoJsonObj.get("CanInstalment")));
											shopCard.setPeriodPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("PeriodPayMoney")));
											shopCard.setFirstPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FirstPayMoney")));
											shopCard.setFrozenMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FrozenMoney")));
											shopCard.setOriginalPrice(StringUtil.nullToDouble(cardInfoJsonObj.get("OriginalPrice")));	
											shopCard.setCommentNum(StringUtil.nullToNumber(cardInfoJsonObj.get("CommentNum")));
											// CommentLevel is the only optional card key; every
											// other key read here must be present.
											if(cardInfoJsonObj.has("CommentLevel")){
												shopCard.setCommentLevel(StringUtil.nullToDouble(cardInfoJsonObj.get("CommentLevel")));
											}
											// Remaining count is the limit minus the sales,
											// floored at zero: limit 10 and sale 3 gives "7",
											// while limit 5 and sale 8 gives "0".
											if(shopCard.getLimitCount()<=shopCard.getSaleCount()){
												shopCard.setRemained(String.valueOf(0));
											} else {
												shopCard.setRemained(String.valueOf(Math.abs(shopCard.getLimitCount() - shopCard.getSaleCount())));
											}
											// Label holds comma-separated label IDs. Leading and
											// trailing commas are stripped, so ",3,,7," becomes
											// "3,,7" and splits into "3", "", "7". Empty and
											// non-numeric parts are skipped, and IDs not in
											// labelMap, which is filled earlier from the same
											// response, are dropped.
											String label = StringUtil.nullToString(cardInfoJsonObj.get("Label"));
											if(label!=null&&!"".equals(label)){
												List<DicLabel> labelList = new ArrayList<DicLabel>();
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
												String[] labelArray = label.split(",");
												for(int l = 0;l<labelArray.length;l++){
													if(labelArray[l]!=null&&!"".equals(labelArray[l])&&RegValidatorUtils.IsNumber(labelArray[l])){
														if(RegValidatorUtils.IsNumber(labelArray[l])){
															int id = Integer.parseInt(labelArray[l]);
															DicLabel obj = labelMap.get(new Integer(id));
															if(obj!=null){
																labelList.add(obj);
															}
														}
													}
												}
												shopCard.setLabelList(labelList);
											}
											cardInfoList.add(shopCard);					
										}
									}else{
										// A shop with no cards still gets one placeholder row: -1
										// numbers, haveCard false and a name from the
										// shop_card_no_count string.
										ShopCard shopCard  = new ShopCard();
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
									// Both branches above add at least one card, so every shop
									// that reaches this point is added.
									if(cardInfoList!=null&&cardInfoList.size()>0){
										// With more than one card, the shop also carries a
										// one-card list holding only the first card, plus the full
										// list and the more flag.
										if(cardInfoList.size()>1){
											shopInfo.setMore(true);
											List<ShopCard> lessCardInfoList = new ArrayList<ShopCard>();
											lessCardInfoList.add(cardInfoList.get(0));
											shopInfo.setLessCardInfoList(lessCardInfoList);
										}else{
											shopInfo.setMore(false);	
											shopInfo.setLessCardInfoList(null);
										}
										shopInfo.setCardInfoList(cardInfoList);
										shopInfoList.add(shopInfo);
									}
								} else {
									hideBgView();
									DialogHelper.showDialog(ShopLimitListNewActivity.this, getResources().getString(
											R.string.prompt), getResources().getString(R.string.load_no_data_text), getResources().getString(R.string.confirm), null, null,
				                            new DialogInterface.OnDismissListener() {
				                                @Override
				                                public void onDismiss(DialogInterface arg0) {
				                                }
				                            });
								}

							}
							// Old rows are cleared only after the whole list has parsed, so a JSON
							// error keeps the previous content on screen.
							if (isClear) {
								adapter.clear();
							}
							adapter.addAll(shopInfoList);
							adapter.notifyDataSetChanged();
						}
						hideBgView();
					}					
				} catch (JSONException e) {
					hideBgView();
					DialogHelper.showDialog(ShopLimitListNewActivity.this, getResources().getString(
							R.string.prompt), getResources().getString(R.string.json_error), getResources().getString(R.string.confirm),
							null, null, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {	
									ScreenManager.getScreenManager().popActivity(ShopLimitListNewActivity.this);				
								}
							});
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network or server error also closes the activity once its dialog is
				// dismissed.
				requestPending = false;
				hideBgView();
				pullrefreshview.onRefreshComplete();
				DialogHelper.showDialog(ShopLimitListNewActivity.this, getResources().getString(
						R.string.prompt), getResources().getString(R.string.load_data_error_text), getResources().getString(R.string.confirm),
						null, null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {	
								ScreenManager.getScreenManager().popActivity(ShopLimitListNewActivity.this);				
							}
						});
				Log.e("TAG", error.getMessage(), error);
			}
		},TAG,true);
	}
	//初始化下拉刷新控件
	private void initPullView(){
		// Must run before any load, because the response callbacks use pullrefreshview and
		// adapter.
		pullrefreshview=(PullToRefreshListView)findViewById(R.id.pullrefreshview);
		//添加点击监听
		pullrefreshview.setOnItemClickListener(this);
		pullrefreshview.setShowIndicator(false);
		pullrefreshview.setPullToRefreshOverScrollEnabled(false);
		pullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down restarts at page zero and swaps the list back to the shop adapter
				// through loadPullValue, without the full loading view.
				currentPageIndex = 0;
				loadPullValue(currentCity, true, false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
				// Pull-up also passes isClear true, so it reloads from page zero and replaces the
				// rows instead of appending to them.
				loadPullValue(currentCity, true, false, false);
			}
		});
		
		pullrefreshview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
			}
		});

		actualListView = pullrefreshview.getRefreshableView();
		registerForContextMenu(actualListView);
	
		// The shop adapter is bound now; shopCardAdapter is only created here, and loadPullValue
		// clears it when it switches back from the single list.
		adapter = new ShopInfoAdapter(mContext);
		actualListView.setAdapter(adapter);
		shopCardAdapter = new ShopCardAdapter(mContext);
	}
	
	/**
	 * Restores the shop adapter and empties the card adapter when the single list is showing, then
	 * starts the request; the loading flags go through to getShopList unchanged.
	 */
	private void loadPullValue(String province,boolean isClear,boolean isShowLoading,boolean isStat){
		if(isSingleList){
			isSingleList = false;
			shopCardAdapter.clear();
			actualListView.setAdapter(adapter);
		}
		getShopList(province,isClear,isShowLoading,isStat);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only ShopCard items are handled; any other item, or null, is ignored.
		Object obj = arg0.getAdapter().getItem(arg2);
		if(obj == null || !(obj instanceof ShopCard)){
			return;
		}
		ShopCard shopCard = (ShopCard)obj;
		if(shopCard!=null&&isSingleList){
			// The card ID goes to ShopCardDetailActivity as a string under "shopcardid", inside a
			// nested Bundle stored under the key "bundle".
			Intent intent = new Intent(mContext,ShopCardDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("shopcardid", shopCard.getId()+"");
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onClickEffective(View view) {
	}
	
}
