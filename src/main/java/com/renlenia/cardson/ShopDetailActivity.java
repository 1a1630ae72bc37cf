/*
 * Shows one shop's details, loaded from the server by shop ID. onCreate builds the views and
 * registers three close-screen receivers, then posts a delayed call to getShopCardList. Its
 * response handler fills labelMap, shopInfo, cardInfoList, lessCardInfoList and urlList, rebuilds
 * the card, info and comment tables, appends up to two nearby shops and creates the share popup.
 * The favourite icon follows favouriteId and isFavourite, which isFavourite(), saveFavourite() and
 * deleteFavourite() update; runFavourite() chooses between save and delete. onStop cancels every
 * request tagged with TAG, and onResume reloads if that cancel hit an unfinished detail load.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.ShopImageAdapter;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.DicLabel;
import com.renlenia.cardson.entity.FavouriteShop;
import com.renlenia.cardson.entity.PublishedComment;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.entity.ShopInfo;
import com.renlenia.cardson.entity.ViewItem;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.thread.LoadDiskShopImageTask;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.CommentUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.util.SupervisionMode;
import com.renlenia.cardson.view.CustomPopWindow;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.RoundedImageView;
import com.renlenia.cardson.view.UITableView;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店详情 */
public class ShopDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Favourite type codes. Only FAVOURITE_TYPE_SHOP is sent, both as "type" in the isCollection
	 * query and as "favoviteType" in the delete request.
	 */
	private final String FAVOURITE_TYPE_SHOP = "1";
	private final String FAVOURITE_TYPE_SHOP_CARD = "2";
	private final String FAVOURITE_TYPE_SECOND_CARD = "3";

	private View backlayout;
	private TextView mytext;
	private String shopId;
	private ShopInfo shopInfo;
	/**
	 * Every card parsed from the last detail response, or a single placeholder card when the shop
	 * has none; the expanded card table is built from this list.
	 */
	private List<ShopCard> cardInfoList;
	/**
	 * Holds the first two cards when the shop has more than two, otherwise null; a non-null value
	 * is what makes the card table start collapsed with a "more" row.
	 */
	private List<ShopCard> lessCardInfoList;
	private LinearLayout nearshopslayout;
	private ImageView favouriteview;
	private UITableView shopcardslayout;
	private View shopcardmorelayout;
	private TextView shopcardothertext;
	private UITableView shopallcardscommentlayout;
	private View shopPageslayout;
	/**
	 * Decides whether runFavourite saves or deletes. It is changed only by handlerFavourited and
	 * handlerNotFavourited.
	 */
	private boolean isFavourite;
	private UITableView shopinfolayout;
	private View shareview;
	private ImageView imageView;
	private ImageView shopimage;
	private ViewPager viewPager;
	private List<ImageView> dotsList;
	private ShopImageAdapter shopImageAdapter;
	private RelativeLayout layout_supervision;
	private ImageView iv_supervision_logo;
	private TextView tv_supervision_intro;
	private LinearLayout dotslayout;
	/**
	 * Gallery image URLs appended by initDots; the header image click copies them into
	 * shopImageAdapter.
	 */
	private List<String> urlList;
	/**
	 * Server ID of this shop's favourite record, with 0 meaning none known. It is set from the
	 * "id" of an isCollection status 21 or a successful addCollection, reset to 0 after a delete,
	 * and while it is 0 every detail response triggers a new isCollection query.
	 */
	private long favouriteId;
	private View recommendlayout;

	private OpenCardReceiver openCardReceiver;
	private GoToFunctionViewReceiver goToFunctionViewReceiver;
	private GoToCardViewReceiver goToCardViewReceiver;

	private String sharePic;
	private String shareName;
	private String shareUrl;
	/**
	 * Created only by setPopupwindowData after a successful load, so the share button does nothing
	 * before that.
	 */
	private CustomPopWindow popupWindow;
	
	/**
	 * Passed as "shoporcard" to CommentListActivity so the list shows shop comments; COMMENT_CARD
	 * is not sent anywhere in this class.
	 */
	private final int COMMENT_SHOP = 0;
	private final int COMMENT_CARD = 1;
	
	/**
	 * Label dictionary keyed by label ID, filled by parserLabel from the response's "DicLabel"
	 * array; card "Label" strings are resolved against it, and unknown IDs are dropped.
	 */
	private Map<Integer, DicLabel> labelMap = new HashMap<Integer, DicLabel>();
	
	/**
	 * Also the tag on every request this screen sends, so RequestHelper.cancelRequest(mContext,
	 * TAG) cancels the detail, isCollection and favourite requests together.
	 */
	private final String TAG = "ShopDetailActivity";
	
	@Override
	public void onStop() {
		super.onStop();
		// A cancelled Volley request delivers no callback, so if the detail request was in flight,
		// loading stays true and is copied into stoppedBeforeLoad for onResume.
		RequestHelper.cancelRequest(mContext, TAG);
		stoppedBeforeLoad = loading;
	}
	
	/**
	 * True only when onStop ran while the detail request was still outstanding; onResume clears
	 * it.
	 */
	private boolean stoppedBeforeLoad = false;
	/**
	 * Set true when getShopCardList sends its request and back to false in both its success and
	 * error listeners.
	 */
	private boolean loading = false;
	
	@Override
	public void onResume() {
		super.onResume();
		// Example: the user leaves while the detail loads, onStop cancels it and records true; on
		// return the flag is cleared and, since shopInfo is still null, the load is sent again.
		if (stoppedBeforeLoad) {
			stoppedBeforeLoad = false;
			if (shopInfo == null) {
				getShopCardList(shopId);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetContentView(R.layout.shop_detail);
		baseSetTitleView(R.layout.title_shop_detail);
		baseSetTotalScreenView(R.layout.shop_environment_brower);
		
		Intent intent = getIntent();
		// The shop ID arrives as a string under "shopid" inside the "bundle" extra. The response
		// handler later calls Integer.parseInt on it, so it must be numeric.
		shopId = intent.getBundleExtra("bundle").getString("shopid");
		
		setLoading(R.drawable.pet_anim);
		nearshopslayout = (LinearLayout) findViewById(R.id.nearshopslayout);
		recommendlayout = findViewById(R.id.recommendlayout);
		layout_supervision = (RelativeLayout) findViewById(R.id.layout_supervision);
		iv_supervision_logo = (ImageView) findViewById(R.id.iv_supervision_logo);
		tv_supervision_intro = (TextView) findViewById(R.id.tv_supervision_intro);
		
		shopcardslayout = (UITableView) findViewById(R.id.shopcardslayout);
		// Header row shown before data arrives; addItemView clears the table and re-adds this same
		// header on every rebuild.
		shopcardslayout.addBasicItem(R.drawable.shop_card_title_icon, getResources().getString(R.string.shop_card_info_text), "", R.color.dark_color, "shoptitle", false);
		
		shopinfolayout = (UITableView) findViewById(R.id.shopinfolayout);
		shopinfolayout.setClickListener(new CustomClickListener());
		shopinfolayout.addBasicItem(R.drawable.shop_icon_s, getResources().getString(R.string.shop_info_text), "", R.color.dark_color, "shoptitle", false);
		
		shopallcardscommentlayout = (UITableView) findViewById(R.id.shopallcardscommentlayout);
		shopallcardscommentlayout.setClickListener(new CustomClickListener());
		// Placeholder comment header committed now; the detail response clears this table and
		// replaces it with a title row and comment views.
		shopallcardscommentlayout.addBasicItem(R.drawable.user_comment_icon, getResources().getString(R.string.user_comment), "", R.color.dark_color, "usercommentall", true);
		shopallcardscommentlayout.commit();
		
		shareview = findViewById(R.id.shareview);
		shareview.setOnClickListener(this);
		mytext = (TextView) findViewById(R.id.mytext);
		backlayout = findViewById(R.id.backlayout);
		mytext.setText(getResources().getString(R.string.shop_detail_title));
		backlayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(ShopDetailActivity.this);
			}
		});
		
		favouriteview = (ImageView) findViewById(R.id.favouriteview);
		favouriteview.setOnClickListener(this);

		shopPageslayout = findViewById(R.id.shopPageslayout);
		shopPageslayout.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.shopPages);
		
		shopimage = (ImageView) findViewById(R.id.shopimage);
		shopimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// urlList and shopInfo are only filled by a successful load, so the gallery cannot
				// be opened before then.
				if (shopInfo == null) {
					return;
				}
				// The gallery always opens at the first picture. The adapter's contents are
				// replaced with urlList, and the overlay becomes visible only when there is at
				// least one URL.
				viewPager.setCurrentItem(0);
				shopImageAdapter.respondClick(shopInfo.getShopName());
				if(urlList != null && urlList.size() > 0) {
					shopImageAdapter.clear();
					shopImageAdapter.addAll(urlList);
					shopImageAdapter.notifyDataSetChanged();
					shopPageslayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		dotsList = new ArrayList<ImageView>();

		urlList = new ArrayList<String>();

		shopImageAdapter = new ShopImageAdapter(mContext, shopPageslayout);
		viewPager.setAdapter(shopImageAdapter);	// 设置 adapter
		// onPageSelected reads shopInfo.getShopName(); this works because the pager is only
		// visible after shopInfo has been set.
		viewPager.setOnPageChangeListener(new ShopPageChangeListener()); // 滑动监听器
		
		// Each of the three receivers just closes this screen when its action is broadcast.
		// onDestroy unregisters all three, so a registration here and an unregister there must
		// stay paired.
		openCardReceiver = new OpenCardReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlenia.cardson.open.card.result");
        registerReceiver(openCardReceiver, filter);
        
        goToFunctionViewReceiver = new GoToFunctionViewReceiver();
        IntentFilter filterGo = new IntentFilter();
        filterGo.addAction("com.renlenia.cardson.go.to.function.result");
        registerReceiver(goToFunctionViewReceiver, filterGo);
        
        goToCardViewReceiver = new GoToCardViewReceiver();
        IntentFilter filterCard = new IntentFilter();
        filterCard.addAction("com.renlenia.cardson.go.to.card.result");
        registerReceiver(goToCardViewReceiver, filterCard);
        
        // Covers the content until one of the response paths calls hideBgView.
        showBgView();
        
        // The first load is sent 800 ms after creation. The shopInfo check stops a second request
        // if data is already present when the runnable fires.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(shopInfo == null){
					getShopCardList(shopId);
				}
			}
		}, 800);
        
        
	}

	public boolean isShowingShopPages() {
		// True while the full-screen picture pager overlay is shown; onKeyDown uses this to let
		// back close the overlay first.
		return shopPageslayout != null && shopPageslayout.getVisibility() == View.VISIBLE;
	}
	
	public void hideShopPages() {
		shopPageslayout.setVisibility(View.GONE);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the gallery open only hides the overlay and consumes the key. Otherwise back
		// pops this activity through ScreenManager.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(isShowingShopPages()){
				hideShopPages();
				return true;
            } else {
            	ScreenManager.getScreenManager().popActivity(this);
            }
		}
		// Reached for back after popping and for every other key. super.onKeyDown is never called,
		// so no other key gets default handling here.
		return false;
	}

	private void initDots() {
		// Each element of the shop's PicJson array contributes its "Pic" string, in array order.
		// Entries are appended to urlList without clearing it, and entries read before a malformed
		// element stay in the list.
		String picJson = shopInfo.getPicJson();
		try {
			JSONArray jsonArray = new JSONArray(picJson);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String pic = jsonObj.getString("Pic");
				urlList.add(pic);
			}
		} catch (JSONException e) {
			Log.d(TAG, "picjson error.");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(openCardReceiver);
		unregisterReceiver(goToFunctionViewReceiver);
		unregisterReceiver(goToCardViewReceiver);
	}

	/**
	 * 获取门店信息
	 * 
	 * @param shopId
	 */
	public void getShopCardList(String shopId) {
        
		// Marks the load as in flight so onStop can detect an interrupted request.
		loading = true;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopID", shopId);
		// The device position is sent with the shop ID; the server's "Distance" values for this
		// shop and the nearby shops come back in the response.
		map.put("longitude", LocationTool.getInstance(mContext).getLongitude());
		map.put("latitude", LocationTool.getInstance(mContext).getLatitude());
		
		RequestHelper.get(mContext, "/shop/getDetail", map,
		new Response.Listener<JSONObject>() {


				@Override
				public void onResponse(JSONObject response) {
					loading = false;
					Log.d("TAG", response.toString());
					try {
						// The favourite state is queried only while favouriteId is still 0; once
						// an ID is known, later reloads skip the query.
						if(favouriteId == 0)
							isFavourite();
						
						int status = response.getInt("status");
						// The share fields are read before the status check. getString throws when
						// a key is absent, which sends the flow to the JSON-error dialog below.
						shareUrl = StringUtil.nullToString(response.getString("url"));
						shareName = StringUtil.nullToString(response.getString("Name"));
						sharePic = StringUtil.nullToString(response.getString("urlPic"));
						
						// Status 0 is success; any other status shows the server's "result" text
						// and closes the screen once the dialog is dismissed.
						if (status == 0) {
							JSONArray labelArray = response.getJSONArray("DicLabel");
							// Labels must be parsed before the cards, because each card's Label
							// IDs are looked up in labelMap while the cards are built.
							parserLabel(labelArray);
							
							JSONObject shopJsonObj = response.getJSONObject("shop");
							shopInfo = new ShopInfo();
							
							shopInfo.setSupervisionMode(StringUtil.nullToNumber(shopJsonObj.get("SupervisionMode")));
							int supervision = shopInfo.getSupervisionMode();
							
							// Two supervision modes set the logo and description. NO_SUPERVISION
							// hides the block, and any other value leaves the layout as inflated.
							if(supervision == SupervisionMode.PING_AN_BANK_SUPERVISION){
								iv_supervision_logo.setImageResource(R.drawable.supervision_ping_an_bank);
								tv_supervision_intro.setText(R.string.supervisionmode_ping_an_bank_des);
							} else if(supervision == SupervisionMode.CARDS_ON_SUPERVISION){
								iv_supervision_logo.setImageResource(R.drawable.supervision_cardson);
								tv_supervision_intro.setText(R.string.supervisionmode_cardson_des);
							} else if(supervision == SupervisionMode.NO_SUPERVISION) {
								layout_supervision.setVisibility(View.GONE);
							}
							
							shopInfo.setPicJson(StringUtil.nullToString(shopJsonObj.get("PicJson")));
							// The single picture used for the header image is derived from the
							// PicJson string stored on the line above.
							shopInfo.setPic(JSONPicUtil.getSourcePic(shopInfo.getPicJson()));
							shopInfo.setDescription(StringUtil.nullToString(shopJsonObj.get("Description")));
							shopInfo.setLatitude(StringUtil.nullToDouble(shopJsonObj.get("Latitude")));
							shopInfo.setLongitude(StringUtil.nullToDouble(shopJsonObj.get("Longitude")));
							shopInfo.setOpenTime(StringUtil.nullToString(shopJsonObj.get("OpenTime")));
							shopInfo.setShopName(StringUtil.nullToString(shopJsonObj.get("shopName")));
							shopInfo.setAddress(StringUtil.nullToString(shopJsonObj.get("Address")));
							shopInfo.setPhone(StringUtil.nullToString(shopJsonObj.get("Tel")));
							// Integer.parseInt throws NumberFormatException, not JSONException, so
							// a non-numeric shopId is not caught by the catch below.
							shopInfo.setShopId(Integer.parseInt(shopId));
							shopInfo.setDistance(StringUtil.nullToDouble(shopJsonObj.get("Distance")));
							shopInfo.setBriefDesc(StringUtil.nullToString(shopJsonObj.get("BriefDesc")));
							shopInfo.setCommentLevel(StringUtil.nullToDouble(shopJsonObj.get("CommentLevel")));
							shopInfo.setCommentsNum(StringUtil.nullToNumber(shopJsonObj.get("CommentsNum")));
							
							JSONArray cardJsonArray = shopJsonObj.getJSONArray("cardList");
							cardInfoList = new ArrayList<ShopCard>();
							
							ShopCard shopCard;
							// A missing "cardList" makes getJSONArray throw, so the else branch
							// runs only for an empty array.
							if(cardJsonArray != null && cardJsonArray.length() > 0){
								for(int j = 0; j < cardJsonArray.length(); j++){
									JSONObject cardInfoJsonObj = cardJsonArray.getJSONObject(j);
									
									shopCard = new ShopCard();
									shopCard.setPic(JSONPicUtil.getSourcePic(StringUtil.nullToString(cardInfoJsonObj.get("Picture"))));
									shopCard.setAbout(StringUtil.nullToString(cardInfoJsonObj.get("BriefDesc")));
									shopCard.setBriefDesc(StringUtil.nullToString(cardInfoJsonObj.get("BriefDesc")));
									shopCard.setId(StringUtil.nullToNumber(cardInfoJsonObj.get("ID")));
									shopCard.setMustPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("MustPayMoney")));
									shopCard.setOriginalPrice(StringUtil.nullToDouble(cardInfoJsonObj.get("OriginalPrice")));
									shopCard.setCommentNum(StringUtil.nullToNumber(cardInfoJsonObj.get("CommentNum")));
									shopCard.setName(StringUtil.nullToString(cardInfoJsonObj.get("Name")));
									// Discount is optional and becomes an empty string when
									// absent; the other card fields are read with get, which
									// throws if the key is missing.
									if(cardInfoJsonObj.has("Discount")){
										shopCard.setDiscount(StringUtil.nullToString(cardInfoJsonObj.get("Discount")));
									} else {
										shopCard.setDiscount("");
									}
									shopCard.setShopId(Integer.parseInt(shopId));
									shopCard.setCardTime(StringUtil.nullToNumber(cardInfoJsonObj.get("CardTime")));
									shopCard.setCardMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("CardMoney")));
									shopCard.setbMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("BMoney")));
									shopCard.setkMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("KMoney")));
									shopCard.setbTime(StringUtil.nullToNumber(cardInfoJsonObj.get("BTimes")));
									shopCard.setkTime(StringUtil.nullToNumber(cardInfoJsonObj.get("KTimes")));
									shopCard.setCardTypeID(StringUtil.nullToNumber(cardInfoJsonObj.get("CardTypeID")));
									shopCard.setCanInstalment(StringUtil.nullToBoolean(cardInfoJsonObj.get("CanInstalment")));
									shopCard.setPeriodPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("PeriodPayMoney")));
									shopCard.setFirstPayMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FirstPayMoney")));
									shopCard.setFrozenMoney(StringUtil.nullToDouble(cardInfoJsonObj.get("FrozenMoney")));
									shopCard.setLimitCount(StringUtil.nullToNumber(cardInfoJsonObj.get("LimitCount")));
									shopCard.setSaleCount(StringUtil.nullToNumber(cardInfoJsonObj.get("SaleCount")));
									
									shopCard.setHaveCard(true);
									// Remaining stock as text. Limit 10 and sale 3 give "7"; limit
									// 5 with sale 5 or 8 gives "0", so the value is never
									// negative.
									if(shopCard.getLimitCount() <= shopCard.getSaleCount()){
										shopCard.setRemained(String.valueOf(0));
									} else {
										shopCard.setRemained(String.valueOf(Math.abs(shopCard.getLimitCount() - shopCard.getSaleCount())));
									}
									
									shopCard.setCommentLevel(StringUtil.nullToDouble(cardInfoJsonObj.get("CommentLevel")));
									
									// Label holds comma-separated label IDs. Example: ",,3,x,7,"
									// is trimmed to "3,x,7" and split; "x" fails the number check,
									// so IDs 3 and 7 are looked up and only those found in
									// labelMap are kept.
									String label = StringUtil.nullToString(cardInfoJsonObj.get("Label"));
									if(label != null && !"".equals(label)){
										List<DicLabel> labelList = new ArrayList<DicLabel>();
										// [01] 去除开头的 ","
										do{
											// The do-while strips one leading comma per pass until
											// none remain; a label of only commas ends up empty
											// and yields no IDs after the split.
											if(label.startsWith(",")){
												label = label.substring(1, label.length());
											}
										} while(label.startsWith(","));
										// [02] 去除结尾的 ","
										do{
											if(label.endsWith(",")){
												label = label.substring(0, label.length() - 1);
											}
										}while(label.endsWith(","));
										// [03] 分割labelid
										String[] labelIdArray = label.split(",");
										// [04] 获取label对象
										for(int l = 0; l < labelIdArray.length; l++){
											if(labelIdArray[l] != null && !"".equals(labelIdArray[l]) && RegValidatorUtils.IsNumber(labelIdArray[l])){
												if(RegValidatorUtils.IsNumber(labelIdArray[l])){
													int id = Integer.parseInt(labelIdArray[l]);
													
													DicLabel obj = labelMap.get(new Integer(id));
													if(obj != null){
														labelList.add(obj);
													}
												}
											}
										}
										shopCard.setLabelList(labelList);
									}
									
									cardInfoList.add(shopCard);
								}
							} else {
								// A shop without cards gets one placeholder card: ID -1, no price
								// or stock, the "no card" string as name and haveCard false.
								// addItemView hides its price fields and the click handler skips
								// it.
								shopCard = new ShopCard();
								shopCard.setAbout("");
								shopCard.setId(-1);
								shopCard.setLimitCount(-1);
								shopCard.setMustPayMoney(-1);
								shopCard.setName(getResources().getString(R.string.shop_card_no_count));
								shopCard.setSaleCount(-1);
								shopCard.setShopId(Integer.parseInt(shopId));
								shopCard.setHaveCard(false);
								shopCard.setRemained("");
								cardInfoList.add(shopCard);
							}
							
							// The list is collapsed only above two cards. Example: five cards show
							// the first two plus a "more" row for the other three, while two cards
							// show both with the "more" row hidden.
							if(cardInfoList != null && cardInfoList.size() > 0) {
								if(cardInfoList.size() > 2){
									lessCardInfoList = new ArrayList<ShopCard>();
									lessCardInfoList.add(cardInfoList.get(0));
									lessCardInfoList.add(cardInfoList.get(1));
								} else {
									lessCardInfoList = null;
								}
							}
							
							// 添加门店卡片列表view
							if(lessCardInfoList != null) {
								addItemView(shopInfo, lessCardInfoList, true);
							} else {
								addItemView(shopInfo, cardInfoList, false);
							}
		
							// 添加附近门店列表view
							if(response.has("nearshop")){
								JSONArray nearShopArray = response.getJSONArray("nearshop");
								if(nearShopArray != null && nearShopArray.length() > 0){
									recommendlayout.setVisibility(View.VISIBLE);
									addNearShopsView(parserNearShops(nearShopArray));
								} else {
									recommendlayout.setVisibility(View.GONE);
								}
							} else {
								recommendlayout.setVisibility(View.GONE);
							}
							
							// The info table is rebuilt from scratch: header, address view, phone,
							// brief description and shop action rows. Their tags are the strings
							// CustomClickListener matches.
							View shopinfoView = LayoutInflater.from(mContext).inflate(R.layout.ui_shop_info_item, null);
							TextView shopnameview = (TextView)shopinfoView.findViewById(R.id.shopnameview);
							shopnameview.setText(shopInfo.getShopName());
							TextView shopaddressview = (TextView)shopinfoView.findViewById(R.id.shopaddressview);
							shopaddressview.setText(shopInfo.getAddress());
							TextView distanceview = (TextView)shopinfoView.findViewById(R.id.distanceview);
							distanceview.setText(DistanceUtil.calculate(mContext, shopInfo.getDistance()));
							
							shopinfolayout.clear();
							shopinfolayout.addBasicItem(R.drawable.shop_icon_s, getResources().getString(R.string.shop_info_text), "", R.color.dark_color, "shoptitle", false);
							shopinfolayout.addViewItem(new ViewItem(shopinfoView, "shopaddress"));
							// The phone row shows the prefix string followed by the raw number;
							// the call dialog only opens when the number is non-empty.
							shopinfolayout.addBasicItem(getResources().getString(R.string.shop_phone_text) + shopInfo.getPhone(), "", R.color.border_textview_color, R.drawable.ring_up_icon, "shopphone");
							shopinfolayout.addBasicItem(getResources().getString(R.string.shop_brief_desc), shopInfo.getBriefDesc(), R.color.border_textview_color, R.drawable.arrow_mine, "shopbrief");
							shopinfolayout.addBasicItem(getResources().getString(R.string.shop_action), "", R.color.border_textview_color, R.drawable.arrow_mine, "shopaction");
							shopinfolayout.commit();
							
							shopallcardscommentlayout.clear();
							// CommentUtil turns the shop's "commentsList" into one view per
							// comment. When there are any, a title row with the count and average
							// rating precedes them.
							List<PublishedComment> commentsList = CommentUtil.parserComments(shopJsonObj, "commentsList");
							List<View> viewList = CommentUtil.createCommentLayout(mContext, commentsList, R.layout.comment_uiitem);
							if(viewList != null && viewList.size() > 0) {
								View titleView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.comment_top_layout, null);
								titleView.findViewById(R.id.commenttitlearrow).setVisibility(View.VISIBLE);
								((TextView)titleView.findViewById(R.id.createtimeofmycomment)).setText(getResources().getString(R.string.comment_no_title_pre) + shopInfo.getCommentsNum() + getResources().getString(R.string.comment_no_title_suf));
								((RatingBar)titleView.findViewById(R.id.ratingbarofmycomment)).setRating((float)shopInfo.getCommentLevel());
								((TextView)titleView.findViewById(R.id.commentnoscoretitle)).setVisibility(View.VISIBLE);
								((TextView)titleView.findViewById(R.id.commentnoscoretitle)).setTextColor(getResources().getColor(R.color.search_text_color));
								((TextView)titleView.findViewById(R.id.commentnoscoretitle)).setText(shopInfo.getCommentLevel() + "");
								
								// The title row is added under the "usercomment" tag, which
								// CustomClickListener uses to open the full comment list, with
								// true as its third argument.
								shopallcardscommentlayout.addViewItem(new ViewItem(titleView, "usercomment", true));
								for(int i = 0 ; i < viewList.size(); i++){
									// Each comment view gets a unique tag "viewOfComment" plus its
									// index and is added with false.
									shopallcardscommentlayout.addViewItem(new ViewItem(viewList.get(i), "viewOfComment" + i, false));
								}
							} else {
								// With no comments only a title row is shown, and it is added with
								// false as its third argument.
								View titleView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.comment_top_layout, null);
								((TextView)titleView.findViewById(R.id.commentnoscoretitle)).setTextColor(getResources().getColor(R.color.gift_money_unclcik_color));
								titleView.findViewById(R.id.commentnoscoretitle).setVisibility(View.VISIBLE);
								shopallcardscommentlayout.addViewItem(new ViewItem(titleView, "usercomment", false));
							}
							shopallcardscommentlayout.commit();
							
							if(shopInfo.getPic() != null){
								// The header image falls back to the same default drawable for
								// both placeholder arguments.
								RequestHelper.getImage(mContext, shopimage, shopInfo.getPic(), R.drawable.shop_environment_image, R.drawable.shop_environment_image);
							}
							
							// Must run after shopInfo is set, since initDots reads its PicJson.
							initDots();
							
							hideBgView();
							
							// The popup is built here because it needs the share fields read from
							// this same response.
							setPopupwindowData();
						} else {
							hideBgView();
							// Dismissing the server-message dialog closes the screen, so the user
							// never stays on an empty detail view.
							DialogHelper.showDialog(ShopDetailActivity.this, getResources().getString(R.string.prompt), response.getString("result"), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
			            		@Override
			            		public void onDismiss(DialogInterface dialog) {
			            			ScreenManager.getScreenManager().popActivity(ShopDetailActivity.this);
			            		}
			            	});
						}
					} catch (JSONException e) {
						hideBgView();
						// A malformed or incomplete response ends the same way: hide the cover,
						// show a JSON error, and close on dismiss.
						DialogHelper.showDialog(ShopDetailActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.json_error), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
		            		@Override
		            		public void onDismiss(DialogInterface dialog) {
		            			ScreenManager.getScreenManager().popActivity(ShopDetailActivity.this);
		            		}
		            	});
					}
				}
			}, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					// Clearing loading here means an error is not retried by onResume; the user
					// gets a dialog and the screen closes on dismiss.
					loading = false;
					hideBgView();
					DialogHelper.showDialog(ShopDetailActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.load_data_error_text), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
	            		@Override
	            		public void onDismiss(DialogInterface dialog) {
	            			ScreenManager.getScreenManager().popActivity(ShopDetailActivity.this);
	            		}
	            	});
					Log.e("TAG", error.getMessage(), error);
				}
			}, TAG, true);
	}
	
	/* 解析附近门店列表 */
	private List<ShopInfo> parserNearShops(JSONArray shopJsonArray) throws JSONException {
		
		// Returns one ShopInfo per element that has "PicJson", in array order. Elements without it
		// are skipped and each one raises its own dialog, so an empty or null array yields an
		// empty list.
		List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();
		
		if(shopJsonArray != null && shopJsonArray.length() > 0){
			for(int i = 0 ; i < shopJsonArray.length(); i++){
				JSONObject shopInfoJsonObj = shopJsonArray.getJSONObject(i);
				ShopInfo shopInfo = new ShopInfo();
				
				if(shopInfoJsonObj.has("PicJson")){
					shopInfo.setPicJson(JSONPicUtil.getPic(shopInfoJsonObj.getString("PicJson")));
					shopInfo.setDescription(StringUtil.nullToString(shopInfoJsonObj.get("BriefDesc")));
					shopInfo.setDistance(StringUtil.nullToDouble(shopInfoJsonObj.get("Distance")));
					shopInfo.setLatitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Latitude")));
					shopInfo.setLongitude(StringUtil.nullToDouble(shopInfoJsonObj.get("Longitude")));
					// This overwrites the value set two lines up with the raw PicJson string, and
					// the card pictures below are derived from that raw string through
					// JSONPicUtil.getPic.
					shopInfo.setPicJson(StringUtil.nullToString(shopInfoJsonObj.get("PicJson")));
					shopInfo.setShopId(StringUtil.nullToNumber(shopInfoJsonObj.get("ID")));
					shopInfo.setShopName(StringUtil.nullToString(shopInfoJsonObj.get("Name")));
					shopInfo.setCommentLevel(StringUtil.nullToDouble(shopInfoJsonObj.get("ShopCardCommentLevel")));
					
					JSONArray cardJsonArray = shopInfoJsonObj.getJSONArray("CardList");
					List<ShopCard> cardInfoList = new ArrayList<ShopCard>();
					
					ShopCard shopCard;
					if(cardJsonArray != null && cardJsonArray.length() > 0){
						for(int j = 0; j < cardJsonArray.length(); j++){
							JSONObject cardInfoJsonObj = cardJsonArray.getJSONObject(j);
							shopCard = new ShopCard();
							shopCard.setAbout(StringUtil.nullToString(cardInfoJsonObj.get("About")));
							shopCard.setPic(JSONPicUtil.getPic(shopInfo.getPicJson()));
							// Nearby-shop cards use different keys from the main card list:
							// "ShopCardID", "ShopCardName" and "About" instead of "ID", "Name" and
							// "BriefDesc".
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
							
							// OriginalPrice and CommentLevel are optional here; when absent they
							// keep whatever default ShopCard starts with.
							if(cardInfoJsonObj.has("OriginalPrice")){
								shopCard.setOriginalPrice(StringUtil.nullToDouble(cardInfoJsonObj.get("OriginalPrice")));
							}
							shopCard.setCommentNum(StringUtil.nullToNumber(cardInfoJsonObj.get("CommentNum")));
							if(cardInfoJsonObj.has("CommentLevel")){
								shopCard.setCommentLevel(StringUtil.nullToDouble(cardInfoJsonObj.get("CommentLevel")));
							}
							
							// Same remaining-stock rule as the main list: at or over the limit
							// gives "0", otherwise the difference.
							if(shopCard.getLimitCount() <= shopCard.getSaleCount()){
								shopCard.setRemained(String.valueOf(0));
							} else {
								shopCard.setRemained(String.valueOf(Math.abs(shopCard.getLimitCount() - shopCard.getSaleCount())));
							}
							
							String label = StringUtil.nullToString(cardInfoJsonObj.get("Label"));
							if(label != null && !"".equals(label)){
								List<DicLabel> labelList = new ArrayList<DicLabel>();
								// [01] 去除开头的 ","
								do{
									if(label.startsWith(",")){
										label = label.substring(1, label.length());
									}
								} while(label.startsWith(","));
								// [02] 去除结尾的 ","
								do{
									if(label.endsWith(",")){
										label = label.substring(0, label.length() - 1);
									}
								}while(label.endsWith(","));
								// [03] 分割labelid
								String[] labelArray = label.split(",");
								// [04] 获取label对象
								for(int l = 0; l < labelArray.length; l++){
									if(labelArray[l] != null && !"".equals(labelArray[l]) && RegValidatorUtils.IsNumber(labelArray[l])){
										if(RegValidatorUtils.IsNumber(labelArray[l])){
											int id = Integer.parseInt(labelArray[l]);
											
											DicLabel obj = labelMap.get(new Integer(id));
											if(obj != null){
												labelList.add(obj);
											}
										}
									}
								}
								shopCard.setLabelList(labelList);
							}
								
							cardInfoList.add(shopCard);
						}
					} else {
						// Placeholder card for a nearby shop with no cards; it still gets the
						// shop's picture so the row is not empty.
						shopCard = new ShopCard();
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
					
					// The card list is attached after the shop is added to the result list; both
					// refer to the same object, so the order has no effect.
					shopInfo.setMore(true);
					// 卡列表
					shopInfoList.add(shopInfo);
					shopInfo.setCardInfoList(cardInfoList);
				} else {
					// The dialog has an empty dismiss listener, so the screen stays open and
					// parsing goes on with the next element.
					DialogHelper.showDialog(this, getResources().getString(R.string.prompt), getResources().getString(R.string.load_no_data_text), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
	            		@Override
	            		public void onDismiss(DialogInterface dialog) {
	            		}
	            	});
				}
			}
			
			return shopInfoList;
		} else {
			return shopInfoList;
		}
	}
	
	private void parserLabel(JSONArray labelJsonArray) throws JSONException{
		// Each label is stored under its ID, so a repeated ID replaces the earlier entry. Entries
		// accumulate across reloads because the map is never cleared, and a null array leaves the
		// map unchanged.
		if(labelJsonArray != null){
			for(int i = 0; i < labelJsonArray.length(); i++){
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
	 * 增加门店卡片list view
	 * 
	 * @param item
	 * @param showList
	 * @param showMore
	 */
	private void addItemView(final ShopInfo item, final List<ShopCard> showList, boolean showMore) {

		// Rebuilds the card table from scratch: header, one row per card in showList, then a
		// "more" row that is either visible with a count or hidden. The click listener is replaced
		// each time so it refers to this call's showList.
		shopcardslayout.clear();
		shopcardslayout.addBasicItem(R.drawable.shop_card_title_icon, getResources().getString(R.string.shop_card_info_text), "", R.color.dark_color, "shoptitle", false);
		
		for (int i = 0; i < showList.size(); i++) {

			final ShopCard shopCard = showList.get(i);

			View linearItemView = LayoutInflater.from(mContext).inflate(
									R.layout.shop_detail_card_list_item_new, null);
			
			ImageView shopImage = (ImageView) linearItemView.findViewById(R.id.shopimage);
			TextView title = (TextView) linearItemView.findViewById(R.id.title);
			TextView desc = (TextView) linearItemView.findViewById(R.id.desc);
			TextView price = (TextView) linearItemView.findViewById(R.id.price);
			RelativeLayout old_price = (RelativeLayout) linearItemView.findViewById(R.id.old_price);
			linearItemView.findViewById(R.id.view_l);
			TextView original_price = (TextView) linearItemView.findViewById(R.id.original_price);
			TextView totaltext = (TextView) linearItemView.findViewById(R.id.totaltext);
			TextView totalsuffix = (TextView) linearItemView.findViewById(R.id.totalsuffix);
			
			TextView inventory = (TextView) linearItemView.findViewById(R.id.inventory);
			ImageView cardbrage = (ImageView) linearItemView.findViewById(R.id.cardbrage);
			TextView divide = (TextView) linearItemView.findViewById(R.id.divide);
			TextView score = (TextView) linearItemView.findViewById(R.id.score);
			TextView comments = (TextView) linearItemView.findViewById(R.id.comments);
			
			View priceprefix = linearItemView.findViewById(R.id.priceprefix);
			View salefinish = linearItemView.findViewById(R.id.salefinish);
			RatingBar ratingbar = (RatingBar) linearItemView.findViewById(R.id.ratingbar);
			LinearLayout labelbottom = (LinearLayout) linearItemView.findViewById(R.id.labelbottom);
			
			// Both branches show the rating bar; a level of 0.0 just leaves the bar at its
			// inflated rating.
			if(shopCard.getCommentLevel() == 0.0){
				ratingbar.setVisibility(View.VISIBLE);
			} else {
				ratingbar.setVisibility(View.VISIBLE);
				ratingbar.setRating((float)shopCard.getCommentLevel());
			}

			title.setText(shopCard.getName());
			
			if(shopCard.getLabelList() != null && shopCard.getLabelList().size() > 0){
				// At most four label icons are added (j from 0 to 3); extra labels are ignored and
				// each icon loads its picture only when the URL is non-empty.
				labelbottom.removeAllViews();
				labelbottom.setVisibility(View.VISIBLE);
				for(int j = 0; j < shopCard.getLabelList().size() ; j++){
					if(j <= 3){
						DicLabel label = shopCard.getLabelList().get(j);
						ImageView imageView = new ImageView(mContext);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.card_label_width), mContext.getResources().getDimensionPixelSize(R.dimen.card_label_height));
						imageView.setLayoutParams(params);
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imageView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), 
												mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), 
												mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), 
												mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding));
						labelbottom.addView(imageView);
						
						if(label.getPicUrl() != null && !"".equals(label.getPicUrl())){
							RequestHelper.getImage(mContext, imageView, label.getPicUrl(), -1, -1);
						}
					}
				}
			} else {
				labelbottom.setVisibility(View.GONE);
			}
			
			// Real cards show description, price and stock; the no-card placeholder hides them and
			// the totals (see the else branch).
			if(shopCard.isHaveCard()){
				desc.setVisibility(View.VISIBLE);
				price.setVisibility(View.VISIBLE);
				inventory.setVisibility(View.VISIBLE);
			
				// Instalment cards show the badge and a first-payment line built from the prefix
				// string, the amount without trailing zeros and the suffix string.
				if(shopCard.getCanInstalment()){
					divide.setVisibility(View.VISIBLE);
					cardbrage.setVisibility(View.VISIBLE);
					divide.setText(getResources().getString(R.string.devide_prefix) + RegValidatorUtils.subZeroAndDot(shopCard.getFirstPayMoney()) + getResources().getString(R.string.devide_suffix));
				} else {
					divide.setVisibility(View.GONE);
					cardbrage.setVisibility(View.GONE);
				}
				
				// The sold-out marker appears once sales reach the limit, matching the "0"
				// remaining computed during parsing.
				if(shopCard.getLimitCount() <= shopCard.getSaleCount()){
					salefinish.setVisibility(View.VISIBLE);
				} else {
					salefinish.setVisibility(View.GONE);
				}
				
				desc.setText(shopCard.getAbout());
				
				price.setText(mContext.getResources().getString(R.string.rmb_flag) + RegValidatorUtils.subZeroAndDot(shopCard.getMustPayMoney()));
				original_price.setText(RegValidatorUtils.subZeroAndDot(shopCard.getOriginalPrice()));
				original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				          |Paint.ANTI_ALIAS_FLAG); //中间加删除线
				score.setText(shopCard.getCommentLevel() + "");
				comments.setText("(" + RegValidatorUtils.subZeroAndDot(String.valueOf(shopCard.getCommentNum())) + "条评价)");
				
				// An original price of exactly 0 hides the struck-through old price block.
				if(shopCard.getOriginalPrice() == 0){
					old_price.setVisibility(View.GONE);
				} else {
					old_price.setVisibility(View.VISIBLE);
				}
				
				inventory.setText(mContext.getResources().getString(R.string.inventory_text) + ":" + shopCard.getRemained());
			} else {
				desc.setVisibility(View.INVISIBLE);
				price.setVisibility(View.INVISIBLE);
				inventory.setVisibility(View.INVISIBLE);
				if(priceprefix != null){
					priceprefix.setVisibility(View.GONE);
				}
				totaltext.setVisibility(View.GONE);
				totalsuffix.setVisibility(View.GONE);
				
			}
			
			// The font is created from the asset for every row the loop builds.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BRLNSB.TTF");
			totaltext.setTypeface(tf);
			
			// The seven money-based card types show total money with the money suffix; every other
			// type, including the placeholder's unset type, shows total times with the times
			// suffix.
			if(shopCard.getCardTypeID() == CardType.CARD_TYPE_ONLY_MONEY 
					|| shopCard.getCardTypeID() == CardType.CARD_TYPE_MONEY_AND_TIMES_B
					|| shopCard.getCardTypeID() == CardType.CARD_TYPE_MONEY_AND_TIMES_K
					|| shopCard.getCardTypeID() == CardType.CARD_TYPE_MONEY_AND_TIMES_K_B
					|| shopCard.getCardTypeID() == CardType.CARD_TYPE_MONEY_AND_CRASH_B
					|| shopCard.getCardTypeID() == CardType.CARD_TYPE_MONEY_AND_CRASH_K
					|| shopCard.getCardTypeID() == CardType.CARD_TYPE_MONEY_AND_CRASH_K_B){
				totaltext.setText(RegValidatorUtils.subZeroAndDot(shopCard.getTotalMoney()));
				totalsuffix.setText(R.string.pay_by_money);
			} else {
				totaltext.setText(RegValidatorUtils.subZeroAndDot(shopCard.getTotalTimes()));
				totalsuffix.setText(R.string.pay_by_times);
			}
			
			shopImage.setImageResource(R.drawable.shop_card_default_s);
			
			if (shopCard.getPic() != null) {
				
				// Builds the thumbnail URL by dropping the last path segment before the final "-".
				// Example: "a/b/c-d.jpg" splits into "a/b/c" and "d.jpg", giving "a/b/d.jpg".
				// Without a "-", or without a "/" before it, the default image set above stays.
				int index = shopCard.getPic().lastIndexOf("-");
				if(index != -1) {
					String prifix = shopCard.getPic().substring(0, index);
					String suffix = shopCard.getPic().substring(index + 1, shopCard.getPic().length());
					if(prifix.lastIndexOf("/") != -1){
						String pic = prifix.substring(0, prifix.lastIndexOf("/")) + "/" + suffix;
						shopImage.setTag(item);
						RequestHelper.getImage(mContext, shopImage, pic, R.drawable.shop_card_default_s, R.drawable.shop_card_default_s);
					}
				}
			}

			// The row tag is the card ID as text; the click handler finds the card by comparing
			// this tag with each card's ID, and the placeholder is tagged "-1".
			shopcardslayout.addViewItem(new ViewItem(linearItemView, String.valueOf(shopCard.getId())));
		} 
		
		if(showMore){
			shopcardmorelayout = LayoutInflater.from(mContext).inflate(R.layout.shop_cards_more, null);
			shopcardothertext = (TextView) shopcardmorelayout.findViewById(R.id.shopcardothertext);
			// Example: seven cards with two shown give the prefix, 5 and the suffix string.
			shopcardothertext.setText(getResources().getString(R.string.shop_other_card_prefix) + (cardInfoList.size() - lessCardInfoList.size()) + mContext.getResources().getString(R.string.shop_other_card_fuffix));
			shopcardslayout.addViewItem(new ViewItem(shopcardmorelayout, "cardmore"));
		} else {
			// When the list is not collapsed a hidden "more" row is still added under the
			// "cardmore" tag.
			View shopcardmorelayout = LayoutInflater.from(mContext).inflate(R.layout.shop_cards_more, null);
			shopcardmorelayout.setVisibility(View.GONE);
			shopcardslayout.addViewItem(new ViewItem(shopcardmorelayout, "cardmore"));
		}
		
		shopcardslayout.setClickListener(new UITableView.ClickListener(){

			@Override
			public void onClick(String tag) {
				
				// Any tag other than "cardmore" is treated as a card ID and searched in this
				// call's showList; only cards with haveCard true open ShopCardDetailActivity with
				// the ID under "shopcardid".
				if(!"cardmore".equals(tag)){
					
					ShopCard selectCard = null;
					for(int i = 0; i < showList.size(); i++){
						ShopCard shopCard = showList.get(i);
						if(String.valueOf(shopCard.getId()).equals(tag)){
							selectCard = shopCard;
							break;
						}
					}
					
					if(selectCard.isHaveCard()){
						Intent intent = new Intent(mContext, ShopCardDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("shopcardid", selectCard.getId() + "");
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else {
					// Tapping "more" rebuilds the table with the full list and showMore false, so
					// the row is hidden afterwards.
					addItemView(shopInfo, cardInfoList, false);
				}
				
			}
			
		});
		
		shopcardslayout.myCommit();
	}

	/**
	 * 增加附近门店list view
	 */
	private void addNearShopsView(final List<ShopInfo> itemList) {

		// Adds at most two nearby shops and shows only the first card of each. Views are appended
		// to nearshopslayout without removing earlier ones.
		if(itemList != null && itemList.size() > 0){
			
			int count = 0;
			
			if(itemList.size() > 1){
				count = 2;
			} else {
				count = itemList.size();
			}
			
			for (int i = 0; i < count; i++) {
				
				final ShopInfo item = itemList.get(i);
				final List<ShopCard> showList = item.getCardInfoList();
				
				LinearLayout uitableView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.near_shops_item, null);
				
				View itemView = LayoutInflater.from(mContext).inflate(R.layout.near_ui_layout, null);
				LinearLayout shopcardlayout = (LinearLayout) itemView.findViewById(R.id.shopcardlayout);
				
				TextView shopname = (TextView)itemView.findViewById(R.id.shopname);
				shopname.setText(item.getShopName());
				shopname.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Both the shop name and the "more" area open another instance of this
						// activity for the nearby shop, using the same "bundle"/"shopid" extras
						// onCreate reads.
						Intent intent = new Intent(mContext, ShopDetailActivity.class);
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    
	                    Bundle bundle = new Bundle();
		                bundle.putString("shopid", item.getShopId() + "");
						intent.putExtra("bundle", bundle);
	                    
	                    startActivity(intent);
					}
				});
				
				TextView distance = (TextView)itemView.findViewById(R.id.distance);
				distance.setText(DistanceUtil.calculate(mContext, item.getDistance()));
				
				View shopcardmorelayout = itemView.findViewById(R.id.shopcardmorelayout);
				shopcardmorelayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ShopDetailActivity.class);
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    
	                    Bundle bundle = new Bundle();
		                bundle.putString("shopid", item.getShopId() + "");
						intent.putExtra("bundle", bundle);
	                    
	                    startActivity(intent);
					}
				});
				
				shopcardlayout.removeAllViews();
				
				if(showList != null && showList.size() > 0){
					final ShopCard shopCard = showList.get(0);
					View linearItemView = LayoutInflater.from(mContext).inflate(R.layout.near_shop_card, null);
					
					RoundedImageView shopImage = (RoundedImageView) linearItemView.findViewById(R.id.shopimage);
					TextView title = (TextView) linearItemView.findViewById(R.id.title);
					TextView desc = (TextView) linearItemView.findViewById(R.id.desc);
					TextView price = (TextView) linearItemView.findViewById(R.id.price);
					TextView inventory = (TextView) linearItemView.findViewById(R.id.inventory);
					ImageView cardbrage = (ImageView) linearItemView.findViewById(R.id.cardbrage);
					TextView divide = (TextView) linearItemView.findViewById(R.id.divide);
					
					RelativeLayout old_price = (RelativeLayout) linearItemView.findViewById(R.id.old_price);
					View view_l = linearItemView.findViewById(R.id.view_l);
					TextView original_price = (TextView) linearItemView.findViewById(R.id.original_price);
					TextView comments = (TextView) linearItemView.findViewById(R.id.comments);
					TextView score = (TextView) linearItemView.findViewById(R.id.score);
					View salefinish = linearItemView.findViewById(R.id.salefinish);
					RatingBar ratingBar = (RatingBar) linearItemView.findViewById(R.id.ratingbar);
					
					LinearLayout labelbottom = (LinearLayout) linearItemView.findViewById(R.id.labelbottom);
					
					if(shopCard.isHaveCard()){
						
						desc.setVisibility(View.VISIBLE);
						price.setVisibility(View.VISIBLE);
						inventory.setVisibility(View.VISIBLE);
					
						if(shopCard.getCanInstalment()){
							divide.setVisibility(View.VISIBLE);
							cardbrage.setVisibility(View.VISIBLE);
							divide.setText(mContext.getResources().getString(R.string.devide_prefix) + RegValidatorUtils.subZeroAndDot(shopCard.getFirstPayMoney()) + mContext.getResources().getString(R.string.devide_suffix));
						} else {
							// The instalment line is made INVISIBLE here, not GONE, so it keeps
							// its space in the nearby-shop row.
							divide.setVisibility(View.INVISIBLE);
							cardbrage.setVisibility(View.GONE);
						}
						
						desc.setText(shopCard.getAbout());
						price.setText(mContext.getResources().getString(R.string.rmb_flag) + RegValidatorUtils.subZeroAndDot(shopCard.getMustPayMoney()));
						
						original_price.setText(RegValidatorUtils.subZeroAndDot(String.valueOf(shopCard.getOriginalPrice())));
						original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
						          |Paint.ANTI_ALIAS_FLAG); //中间加删除线
						
						if(shopCard.getOriginalPrice() == 0){
							old_price.setVisibility(View.GONE);
						} else {
							old_price.setVisibility(View.VISIBLE);
							// When an original price is shown, view_l is hidden; with a zero
							// original price, view_l keeps its inflated visibility.
							view_l.setVisibility(View.GONE);
						}
						
						score.setText(shopCard.getCommentLevel() + "");
						comments.setText("(" + RegValidatorUtils.subZeroAndDot(String.valueOf(shopCard.getCommentNum())) + "条评价)");
						
						inventory.setText(mContext.getResources().getString(R.string.inventory_text) + ":" + shopCard.getRemained());
						
						if(shopCard.getCommentLevel() == 0.0){
							ratingBar.setVisibility(View.VISIBLE);
						} else {
							ratingBar.setVisibility(View.VISIBLE);
							ratingBar.setRating((float)shopCard.getCommentLevel());
						}
						
						if(shopCard.getLimitCount() <= shopCard.getSaleCount()){
							salefinish.setVisibility(View.VISIBLE);
						} else {
							salefinish.setVisibility(View.GONE);
						}
						
						// At most four label icons, as in addItemView, each loading its picture
						// only when the URL is non-empty.
						labelbottom.removeAllViews();
						if(shopCard.getLabelList() != null && shopCard.getLabelList().size() > 0) {
							labelbottom.setVisibility(View.VISIBLE);
							for(int j = 0; j < shopCard.getLabelList().size(); j++){
								if(j <=3 ){
									DicLabel label = shopCard.getLabelList().get(j);
									ImageView imageView = new ImageView(mContext);
									ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.card_label_width), mContext.getResources().getDimensionPixelSize(R.dimen.card_label_height));
									imageView.setLayoutParams(params);
									imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									imageView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), 
											mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), 
											mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding), 
											mContext.getResources().getDimensionPixelSize(R.dimen.card_item_padding));
									labelbottom.addView(imageView);
									if(label.getPicUrl() != null && !"".equals(label.getPicUrl())){
										RequestHelper.getImage(mContext, imageView, label.getPicUrl(), -1, -1);
									}
								}
							}
						} else {
							labelbottom.setVisibility(View.GONE);
						}
						
					} else {
						desc.setVisibility(View.INVISIBLE);
						price.setVisibility(View.INVISIBLE);
						inventory.setVisibility(View.INVISIBLE);
						// A placeholder card in this layout also hides the rating bar, unlike the
						// main card list.
						ratingBar.setVisibility(View.GONE);
					}
					
					title.setText(shopCard.getName());

					if(shopCard.getPic() != null){
						// The memory cache is looked up with the measured size prefix plus the
						// picture key. On a miss, LoadDiskShopImageTask runs on the serial
						// executor with the shop default drawable as fallback.
						int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.SHOP_ENVIRONMENT_WIDTH, BitmapMeasurement.SHOP_ENVIRONMENT_HEIGHT);
						Bitmap bitmap = VolleyTool.getInstance(mContext).getBitmapCache().getMemBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + shopCard.getPic());
						
						if (bitmap != null) {
							shopImage.setImageBitmap(bitmap);
						} else {
							LoadDiskShopImageTask asyncTask = new LoadDiskShopImageTask(mContext);
							asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, shopImage, shopCard.getPic(), R.drawable.shop_default);
						}
					} else {
						shopImage.setImageResource(R.drawable.shop_default);
					}
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					linearItemView.setLayoutParams(params);
					
					linearItemView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The -1 check keeps the no-card placeholder from opening a detail
							// screen.
							if(shopCard != null && shopCard.getId() != -1){
								Intent intent = new Intent(mContext, ShopCardDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("shopcardid", shopCard.getId() + "");
								intent.putExtra("bundle", bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}
						}
					});
					
					shopcardlayout.addView(linearItemView);
				}
				
				uitableView.addView(itemView);
				
				nearshopslayout.addView(uitableView);
				
			}
		}
	}

	private void handlerFavourited() {
		// Updates the flag and icon, then broadcasts the collection-result action with result "1";
		// handlerNotFavourited sends the identical broadcast.
		isFavourite = true;
		favouriteview.setImageResource(R.drawable.favourite_icon);
		Intent intent = new Intent("com.renlenia.cardson.cancel.collection.result");
		intent.putExtra("result", "1");
		mContext.sendBroadcast(intent);
	}

	private void handlerNotFavourited() {
		isFavourite = false;
		favouriteview.setImageResource(R.drawable.unfavourite_icon);
		Intent intent = new Intent("com.renlenia.cardson.cancel.collection.result");
		intent.putExtra("result", "1");
		mContext.sendBroadcast(intent);
	}

	private void isFavourite() {
		// Asks the server whether this shop is a favourite. Status 21 means yes and supplies the
		// record ID, 31 means no, and any other status shows the server's "result" text. Network
		// and JSON errors are only logged, leaving the icon unchanged.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", shopId);
			map.put("type", FAVOURITE_TYPE_SHOP);

			RequestHelper.get(mContext, "/shop/isCollection", map,
			new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						try {
							int status = response.getInt("status");
							if (status == 21) {
								favouriteId = response.getInt("id");
								handlerFavourited();
							} else if (status == 31) {
								handlerNotFavourited();
							} else {
								DialogHelper.showDialog(ShopDetailActivity.this, getResources().getString(R.string.prompt), response.getString("result"), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
				            		@Override
				            		public void onDismiss(DialogInterface dialog) {
				            		}
				            	});
							}
						} catch (JSONException e) {
							Log.e(TAG, "json error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				}, TAG, true);

		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}

	}
	
	private void saveFavourite(){
		// Cancels every request tagged TAG before posting the add, so rapid taps do not leave
		// several favourite requests running.
		RequestHelper.cancelRequest(mContext, TAG);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopID", shopId);
		map.put("message", "");
		
		RequestHelper.post(this, "/shop/addCollection", map,
		new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", "response -> " + response.toString());
						try {
							int status = response.getInt("status");
							// On status 0 the record ID is stored and the icon switched; a
							// non-zero status only shows the failure toast and leaves the state as
							// it was.
							if (status == 0) {
								favouriteId = response.getInt("id");
								handlerFavourited();
								if (shopInfo != null) {
									FavouriteShop favouriteShop = new FavouriteShop();
									favouriteShop.setId(favouriteId);
									favouriteShop.setShopId(Integer.parseInt(shopId));
									favouriteShop.setMemberId(Constant.member.getMemberId());
									favouriteShop.setBriefDesc(shopInfo.getBriefDesc());
									favouriteShop.setPic(shopInfo.getPic());
									favouriteShop.setShopName(shopInfo.getShopName());
									favouriteShop.setStoreType("1");
								}
								ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_favourite_success), -1, 0);
							} else {
								ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_favourite_failure), -1, 0);
							}
						} catch (JSONException e) {
							Log.d("TAG", "response -> save favourite shop error");
						} catch (Exception e) {
							Log.d("TAG", "response -> save favourite shop error");
						}
					}
					
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				}, TAG, true);
	}

	private void deleteFavourite() {
		// Deletion is keyed by shop ID and favourite type, not by favouriteId. On success the UI
		// and favouriteId are reset only if an ID was known.
		RequestHelper.cancelRequest(mContext, TAG);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", shopId);
		map.put("favoviteType", FAVOURITE_TYPE_SHOP);
		
		RequestHelper.get(mContext, "/memberinfo/deleteFavovite", map,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						try {
							int status = response.getInt("status");
							if (status == 0) {
								if (favouriteId != 0) {
									handlerNotFavourited();
									ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_favourite_remove_success), -1, 0);
									favouriteId = 0;
								}
							} else {
								ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_favourite_remove_failure), -1, 0);
							}
						} catch (JSONException e) {
							Log.e("ShopCardDetailActivity", "json error");
						} catch (NumberFormatException e) {
							Log.e("ShopCardDetailActivity", "NumberFormatException error");
						}
					}
					
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				}, TAG, true);

	}

	/**
	 * 监听listview的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClickEffective(View v) {
		switch(v.getId()){
		// The favourite toggle runs only when LoginHelper.isGuest returns false for this screen's
		// "favouriteshop" key.
		case R.id.favouriteview:
			if (!LoginHelper.isGuest(this, "favouriteshop", true))
				runFavourite();
			break;
		case R.id.shareview:
			// Sharing needs both the popup and loaded shop data; before the first successful load
			// the tap is ignored.
			if(popupWindow != null && shopInfo != null)
				popupWindow.showPopupwindow(findViewById(R.id.rootlayout));
			break;
		}
		
	}
	
	private void runFavourite() {
		// Does nothing until the detail has loaded; then isFavourite picks the add or the delete
		// request.
		if (shopInfo != null) {
			if (!isFavourite) {
				saveFavourite();
			} else {
				deleteFavourite();
			}
		}
	}

	/**
	 * Handles taps on the info and comment tables by row tag: the address opens the map screen,
	 * the phone asks before placing a call, and the brief description, actions and comment header
	 * open their own screens.
	 */
	private class CustomClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(String tag) {
			
			if("shopaddress".equals(tag)){
				
				if(shopInfo != null){
					Intent intent = new Intent(ShopDetailActivity.this, GeocoderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putDouble("latitude", shopInfo.getLatitude());
					bundle.putDouble("longitude", shopInfo.getLongitude());
					bundle.putString("shopname", shopInfo.getShopName());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
				
				
			} else if("shopphone".equals(tag)){
				
				// A dialog appears only for a non-empty phone number; confirming starts an
				// ACTION_CALL intent with a "tel:" URI.
				if(shopInfo != null && shopInfo.getPhone() != null && !"".equals(shopInfo.getPhone())){
					DialogHelper.showConfirmDialog(ShopDetailActivity.this, 
							getResources().getString(R.string.ring_up_title), 
							shopInfo.getPhone(), 
							getResources().getString(R.string.ring_up_btn_text), 
							getResources().getString(R.string.cancel), 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopInfo.getPhone()));
									startActivity(intent);
									dialog.dismiss();
								}
							}, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, 
							null, null, false, true, 0);
				}
				
			} else if("shopaction".equals(tag)){
				if(shopInfo != null){
					Intent intent = new Intent(ShopDetailActivity.this, ShopActionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("shopid", shopId);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			} else if("shopbrief".equals(tag)){
				if(shopInfo != null){
					Intent intent = new Intent(ShopDetailActivity.this, ShopDescActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("desc", shopInfo.getDescription());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			} else if("usercomment".equals(tag)){
				
				// Unlike the other branches there is no shopInfo check; the "usercomment" row
				// exists only after a successful load has replaced the initial header.
				Intent intent = new Intent(mContext, CommentListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("commentid", shopInfo.getShopId());
				bundle.putInt("shoporcard", COMMENT_SHOP);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			} 
		}
		
	}
	
	class ShopPageChangeListener implements ViewPager.OnPageChangeListener {
		// 当滑动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int position) {
		}
		
		// 当前页面被滑动时调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int position) {
			// Each page change passes the shop name to the adapter's respondClick, as the header
			// image click does.
			shopImageAdapter.respondClick(shopInfo.getShopName());
		}
	}

	/**
	 * Each of the three receivers closes this screen when its broadcast arrives while the activity
	 * is registered.
	 */
	class GoToCardViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(ShopDetailActivity.this);
		}
	}
	
	class GoToFunctionViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(ShopDetailActivity.this);
		}
	}
	
	class OpenCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(ShopDetailActivity.this);
		}
	}

	private void setPopupwindowData() {
		// A new popup is built for every successful load. shareUrl is passed in both the first and
		// third positions, and sharePic is wrapped in a UMImage.
		popupWindow = new CustomPopWindow(this);
		popupWindow.setShareContent(shareUrl, shareName, shareUrl, new UMImage(this, sharePic));
	}

	@Override
	protected void onLoginSuccess(Context context, Intent intent) {
		
	}
}
