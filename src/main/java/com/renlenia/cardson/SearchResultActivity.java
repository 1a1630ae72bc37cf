/*
 * Shows shop cards that match a search keyword and start type, then lets the user narrow them by
 * shop type, area and sort order and page through them. onCreate reads the keyword and type from
 * the intent's "bundle", builds the pull-to-refresh list and the three filter tabs, and starts the
 * first load. Each filter choice updates the shared filter fields and reloads from page 0.
 * Pull-down also reloads from page 0, while pull-up appends the next page. getShopCardList sends
 * the request and turns the reply into ShopCard rows, with currentPageIndex tracking the page
 * across calls. onStop cancels pending requests and onStart reloads if one was cut off, and an
 * open-card broadcast closes the screen.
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
import com.renlenia.cardson.adapter.ShopCardAdapter;
import com.renlenia.cardson.entity.ShopCard;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it is live for the whole life of
	 * the activity.
	 */
	private OpenCardReceiver openCardReceiver;
	private PullToRefreshListView pullrefreshview;//刷新的view
	private ListView actualListView;
	private TextView prompt2;
	private View loadnodatalayout;
	private TitleView title;
	private String shopTypeId;
	private String keyword;
	private ShopCardAdapter shopCardAdapter;
	/**
	 * Sort value sent to the server. It starts as "1" in onCreate and changes only through the
	 * sort tab.
	 */
	private String sortType;
	
	private String typeName;
	private String currentCity;
	/**
	 * Sent as areaCity, where empty means all areas. currentAreaTag is sent as areaTag and holds a
	 * district name only when a district was picked.
	 */
	private String currentArea;
	private String currentAreaTag;
	/**
	 * 菜单选项
	 */
	private ExpandTabView expandTabView;
	private ViewShop viewShop;
	private ViewArea viewArea;
	private ViewSort viewSort;
	/**
	 * The order fixes tab positions: shop type 0, area 1, sort 2. getPositon searches this list by
	 * identity.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();//存储菜单的选项
	/**
	 * Zero-based page sent as pageIndex. It is reset to 0 on each clearing load and raised by one
	 * after every reply whose status is not 2, so after the first page arrives a pull-up asks for
	 * page 1.
	 */
	private int currentPageIndex = 0;
	/**
	 * Tag put on every request from this screen, so onStop can cancel them as a group.
	 */
	private final String TAG = "SearchResultActivity";
	/**
	 * True from the moment a request is sent until either of its callbacks runs.
	 */
	private boolean requestPending = false;
	private boolean reloadOnStart = false;
	
	@Override
	public void onStop() {
		// Cancels every request tagged with TAG, so no callback touches views after the screen
		// stops. onStart reloads from the first page when a request was cancelled here.
		super.onStop();
		reloadOnStart = requestPending;
		//取消网络请求	 
		RequestHelper.cancelRequest(mContext,TAG);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(shopCardAdapter != null){
			shopCardAdapter.clear();
			shopCardAdapter.notifyDataSetChanged();
		}
		unregisterReceiver(openCardReceiver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.search_result);
		baseSetTitleView(R.layout.title_normal);
		setLoading(R.drawable.pet_anim);
		sortType = "1";
		// Expects the launching intent to carry a "bundle" extra holding "shoptypeid" and
		// "keyword".
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		shopTypeId = bundle.getString("shoptypeid");
		keyword = bundle.getString("keyword");
		String showKeyword = keyword;
		// Only the title is shortened: a 25-character keyword shows as its first 20 characters
		// plus "...", while the request still sends the full keyword.
		if(keyword != null && keyword.length()>20){
			showKeyword =keyword.substring(0, 20) + "...";
		}
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.search_result_title_prefix) + "\"" + showKeyword + "\"" + getResources().getString(R.string.search_result_title_suffix));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(SearchResultActivity.this);
			}
		});
		typeName = "";
		currentCity = Constant.member.getCurrentCity(mContext);
		//当前地区标签
		currentArea = "";
		currentAreaTag = "";
		// initPullView must run before the first load, because the reply handler uses the pull
		// view, the no-data header and the adapter that it creates.
		initPullView();
		// Arguments follow the method's parameter order, so currentCity fills the province slot
		// and currentArea the city slot. Every other call to loadPullValue does the same.
		loadPullValue(currentCity,currentArea, shopTypeId, keyword, currentAreaTag, sortType,typeName,true,true);
		initExpandView();
		initExpandVaule();
		initExpandListener();
		openCardReceiver = new OpenCardReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.renlenia.cardson.open.card.result");
	    registerReceiver(openCardReceiver, filter);
	}
	
	private void initExpandView(){
		
		expandTabView = (ExpandTabView) findViewById(R.id.expandtabview);
		viewShop = new ViewShop(this);
		viewArea = new ViewArea(this);
		viewSort = new ViewSort(this);
	}
	
	private void initExpandVaule(){
		
		mViewArray.add(viewShop);
		mViewArray.add(viewArea);
		mViewArray.add(viewSort);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(getResources().getString(R.string.title_type_text));
		mTextArray.add(getResources().getString(R.string.title_city_text));
		mTextArray.add(getResources().getString(R.string.title_distance_text));
		
		ArrayList<Drawable> mDrawableArray = new ArrayList<Drawable>();
		mDrawableArray.add(getResources().getDrawable(R.drawable.expand_tab_selector1));
		mDrawableArray.add(getResources().getDrawable(R.drawable.expand_tab_selector2));
		mDrawableArray.add(getResources().getDrawable(R.drawable.expand_tab_selector3));
		
		expandTabView.setValue(mTextArray, mViewArray, mDrawableArray,R.layout.toggle_button);
		expandTabView.setTitle(mTextArray.get(0), 0);
		expandTabView.setTitle(mTextArray.get(1), 1);
		expandTabView.setTitle(mTextArray.get(2), 2);
		
		// Marks the starting type and area in the menus with the values the first load used.
		viewShop.updateShowText(shopTypeId,mContext.getResources().getString(R.string.total_shop_type_child_text));
		viewArea.updateShowText(currentArea,mContext.getResources().getString(R.string.total_area_child_text));
	}
	
	
	/**
	 * Builds the query from the filters, sends one GET to /shop/getShopCardList tagged with TAG,
	 * and handles the reply asynchronously. isClear restarts at page 0 and replaces the list on
	 * success; without it, the page at currentPageIndex is appended. isShowLoading only decides
	 * whether the background loading view is shown first.
	 */
	public void getShopCardList(String province,String city,String shopTypeId, String keyworld,String areaTag,String sort,
			String typeName,boolean  isClear,boolean isShowLoading) {
		//显示进度
		if(isShowLoading){
			showBgView();
		}
		if(isClear){
			currentPageIndex = 0;
		}
		Map map = new HashMap();
		try {
			map.put("typeID", shopTypeId);
			// Text values are URL-encoded twice, so a percent sign from the first pass becomes
			// %25, and a space becomes + and then %2B.
			map.put("areaProvince", URLEncoder.encode(URLEncoder.encode(province,"UTF-8")));
			map.put("areaCity", URLEncoder.encode(URLEncoder.encode(city,"UTF-8")));
			map.put("areaTag", URLEncoder.encode(URLEncoder.encode(areaTag,"UTF-8")));
			// keyworld is the field as set in onCreate, the full keyword as received.
			map.put("keyword", URLEncoder.encode(URLEncoder.encode(keyworld,"UTF-8")));
			map.put("sort", sort);
			map.put("pageIndex", String.valueOf(currentPageIndex));
			map.put("longitude", LocationTool.getInstance(mContext).getLongitude());
			map.put("latitude", LocationTool.getInstance(mContext).getLatitude());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				requestPending = false;
        	   Log.d("TAG", response.toString());
        	   //收起刷新界面
        	   pullrefreshview.onRefreshComplete();
        	   try {
					int status = response.getInt("status");
					//搜索为空显示提示2，不允许下拉和上拉
					if (status == 1) {
						pullrefreshview.setPullToRefreshEnabled(false);
						loadnodatalayout.setVisibility(View.VISIBLE);
					} else if (status == 0){
						pullrefreshview.setPullToRefreshEnabled(true);
						loadnodatalayout.setVisibility(View.GONE);
					}
					// Status 2 carries an error text in result, which is shown in a dialog without
					// touching the page counter or the list. Any other status is parsed as a page.
					if (status != 2) {
						// The counter moves before parsing, so a reply whose list fails to parse
						// has still advanced it. A status 1 reply without a list array also lands
						// in the catch below.
						currentPageIndex++;
						JSONArray cardJsonArray = response.getJSONArray("list");
						List<ShopCard> cardInfoList=new ArrayList<ShopCard>();
						if (cardJsonArray != null && cardJsonArray.length() >0) {
							for (int j = 0; j < cardJsonArray.length(); j++) {
								// get and getString throw JSONException when a key is missing,
								// which drops the whole page in the catch below. CommentLevel is
								// the only optional key.
								JSONObject cardInfoJsonObj = cardJsonArray.getJSONObject(j);
								ShopCard shopCard = new ShopCard();
								shopCard.setPic(JSONPicUtil.getPic(cardInfoJsonObj.getString("PicJson")));
								shopCard.setAbout(StringUtil.nullToString(cardInfoJsonObj.get("About")));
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
								if(cardInfoJsonObj.has("CommentLevel")){
									shopCard.setCommentLevel(StringUtil.nullToDouble(cardInfoJsonObj.get("CommentLevel")));
								}
								
								// Remaining stock: a limit of 50 with 12 sold gives "38", and a
								// limit of 10 with 15 sold gives "0".
								if(shopCard.getLimitCount() <= shopCard.getSaleCount()){
									shopCard.setRemained(String.valueOf(0));
								}else{
									shopCard.setRemained(String.valueOf(Math.abs(shopCard.getLimitCount() - shopCard.getSaleCount())));
								}
								cardInfoList.add(shopCard);
							}
						}
						// Clearing happens only when a reply arrives, so the old list stays
						// visible while a new search loads.
						if(isClear){
							shopCardAdapter.clear();
						}
						shopCardAdapter.addAll(cardInfoList);
						shopCardAdapter.notifyDataSetChanged();
						//任何情况都隐藏显示
						hideBgView();
					}else{
						hideBgView();
						DialogHelper.showDialog(SearchResultActivity.this, getResources().getString(R.string.prompt), response.getString("result"),
								getResources().getString(R.string.confirm), null, null,new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {}
						});
                   }
        	   } catch (JSONException e) {
        		   // A parse failure only hides the loading view, since the refresh was already
        		   // completed above.
        		   hideBgView();
        	   }
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network or server error ends the refresh and shows a dialog, and dismissing
				// that dialog closes this screen.
				requestPending = false;
				pullrefreshview.onRefreshComplete();
				hideBgView();
				DialogHelper.showDialog(SearchResultActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.load_data_error_text),
						getResources().getString(R.string.confirm), null, null,new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						ScreenManager.getScreenManager().popActivity(SearchResultActivity.this);
					}
				});
				Log.e("TAG", error.getMessage(), error);
			}
		};		
		// Set just before sending, so onStop can tell whether a request is still in flight.
		requestPending = true;
		RequestHelper.get(mContext, "/shop/getShopCardList", map, listener, errorListener,TAG,true);
	}
	
	//菜单监听器
	private void initExpandListener(){
		//商家种类
		viewShop.setOnSelectListener(new ViewShop.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				//TYPEPARENTVALUE,TYPECHILDVALUE,SHOWTEXT
				onRefreshType(viewShop, showText);
			}
		});
		//商区
		viewArea.setOnSelectListener(new ViewArea.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				//TYPEPARENTVALUE,TYPECHILDVALUE,SHOWTEXT
				onRefreshCity(viewArea, showText);
				
			}
		});
		//距离
		viewSort.setOnSelectListener(new ViewSort.OnSelectListener() {
			@Override
			public void getValue(String sortType, String showText) {
				//SELCTVALUE,SHOWTEXT
				onRefreshSort(sortType, viewSort, showText);
			}
		});
	}
	
	/**
	 * showText holds the parent value, child value and display text separated by commas, so it
	 * needs at least three parts. For "Food,12,Hotpot" the type becomes 12 with name Hotpot and
	 * the tab shows Food. A child of -1 selects all types as id 0. The list then reloads from page
	 * 0.
	 */
	private void onRefreshType(View view, String showText) {
		//TYPEPARENTVALUE,TYPECHILDVALUE,SHOWTEXT
		String[] shopTypeInfo=showText.split(",");
		String showTitleText=shopTypeInfo[2];
		String typeParentValue=shopTypeInfo[0];
		String typeChildvalue=shopTypeInfo[1];
		//选择全部
		if("-1".equals(typeChildvalue)){
			shopTypeId = "0";
			typeName = "";
		}else{
			shopTypeId=typeChildvalue;
			typeName=showTitleText;
		}
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(typeParentValue, position);
		}
		//加载数据
		loadPullValue(currentCity,currentArea, shopTypeId, keyword, currentAreaTag, sortType,typeName,true,true);
	}
	
	/**
	 * Child -1 clears both area values. Child -2 selects a whole city: it sends the parent as the
	 * area with no tag and shows the city name. Any other child selects a district, sending the
	 * parent as the area and the display text as areaTag.
	 */
	private void onRefreshCity(View view, String showText) {
		//TYPEPARENTVALUE,TYPECHILDVALUE,SHOWTEXT
		String[] shopTypeInfo=showText.split(",");
		String showTitleText=shopTypeInfo[2];
		String typeParentValue=shopTypeInfo[0];
		String typeChildvalue=shopTypeInfo[1];
		
		//选择全部
		if("-1".equals(typeChildvalue)){
			//传空到服务器
			currentArea = "";
			currentAreaTag = "";
		}else if("-2".equals(typeChildvalue)){//选择某个城市传市
			currentArea = typeParentValue;
			currentAreaTag = "";
			//传给服务器typeParentValue,显示市
			showTitleText=currentArea;
		}else{//选择某个区
			//传给服务器typeParentValue和showTitleText
			currentArea = typeParentValue;
			currentAreaTag = showTitleText;
			//showTitleText不变
		}
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showTitleText, position);
		}
		//加载数据
		loadPullValue(currentCity,currentArea, shopTypeId, keyword, currentAreaTag, sortType,typeName,true,true);
	}
	
	/**
	 * Stores the chosen sort value, closes the menu and reloads from page 0 with the loading view.
	 */
	private void onRefreshSort(String selectValue, View view, String showText) {
		this.sortType = selectValue;
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		loadPullValue(currentCity,currentArea, shopTypeId, keyword, currentAreaTag, sortType,typeName,true,true);
	}
	
	/**
	 * Compares by identity, so only the three views added in initExpandVaule match. The -1 result
	 * makes callers skip the title update.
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
		// Reloads from page 0 only when onStop cancelled a request that was still in flight. The
		// flag is cleared first so a later start does not repeat the reload.
		if(reloadOnStart){
			reloadOnStart = false;
			loadPullValue(currentCity,currentArea, shopTypeId, keyword, currentAreaTag, sortType,typeName,true,true);
		}
	}
	
	@Override
	public void onClickEffective(View v) {
		// No view ids are handled, so clicks routed here do nothing.
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	/**
	 * 初始化下拉刷新相关控件
	 */
	private void initPullView() {
		pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
		pullrefreshview.setOnItemClickListener(this);
		pullrefreshview.setShowIndicator(false);
		//取消边界滚动
		pullrefreshview.setPullToRefreshOverScrollEnabled(false);
		//上拉下拉刷新监听器 
		pullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down stamps the header with the current date and time and reloads page 0
				// without the background loading view.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				//刷新
				currentPageIndex = 0;
				loadPullValue(currentCity,currentArea, shopTypeId, keyword, currentAreaTag, sortType,typeName,true,false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Load the next page
				loadPullValue(currentCity,currentArea, shopTypeId, keyword, currentAreaTag, sortType,typeName,false,false);
			}
		});

		//下拉到最下的ITEM显示
		pullrefreshview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});

		actualListView = pullrefreshview.getRefreshableView();
		this.registerForContextMenu(actualListView);

		// The no-data view becomes a non-selectable list header with no data object, hidden until
		// a status 1 reply. Its prompt text is built once from the keyword.
		View loadNoDataList = LayoutInflater.from(mContext).inflate(R.layout.load_no_data_list, null);
		loadnodatalayout = loadNoDataList.findViewById(R.id.loadnodatalayout);
		loadnodatalayout.setVisibility(View.GONE);
		actualListView.addHeaderView(loadNoDataList, null, false);

		// 提示2绑定数据
		prompt2 = (TextView) loadnodatalayout.findViewById(R.id.prompt2);
		prompt2.setText(getResources().getString(R.string.load_no_data_prompt2) + keyword + getResources().getString(R.string.load_no_data_prompt3));
		
		shopCardAdapter = new ShopCardAdapter(mContext);
		actualListView.setAdapter(shopCardAdapter);
	}
	
	/**
	 * 下拉刷新方法,获取列表数据并绑定
	 */
	private void loadPullValue(String province,String city,String shopType,String keyword,String areaTag,String sort,String typeName,
			boolean isClear,boolean isShowLoading) {
		getShopCardList(province,city,shopType, keyword,areaTag,sort,typeName,isClear,isShowLoading);
	}

	/**
	 * item 点击的监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// parent.getAdapter() returns the adapter the list actually uses, which includes the
		// header rows, so position maps to the right item. Header rows yield no ShopCard and are
		// ignored. A card with id -1 opens nothing; any other opens ShopCardDetailActivity with
		// its id as a string under "shopcardid".
		Adapter la = ((Adapter) parent.getAdapter());
		Object obj = la.getItem(position);
		if (obj != null && obj instanceof ShopCard) {
			ShopCard shopCard = (ShopCard) obj;
			if (shopCard != null) {
				 if(shopCard.getId() != -1){
					 Intent intent = new Intent(mContext, ShopCardDetailActivity.class);
					 Bundle bundle = new Bundle();
					 bundle.putString("shopcardid", shopCard.getId() + "");
					 intent.putExtra("bundle", bundle);
					 startActivity(intent);
				 }
			}
		}
	}
	
	/**
	 * Closes this screen through ScreenManager whenever the open-card result broadcast arrives,
	 * without reading the intent's contents.
	 */
	class OpenCardReceiver extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	ScreenManager.getScreenManager().popActivity(SearchResultActivity.this);
	    }
	}

}
