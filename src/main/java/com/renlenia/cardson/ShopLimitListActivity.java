/*
 * Shows the experience-zone shop cards in a pull-to-refresh list, fetched page by page from
 * "/index/experienceZone". The first load comes from onResume while the adapter is empty.
 * Pull-down resets to page 0 and replaces the rows, and pull-up appends the next page. Each
 * response refreshes the shared label dictionary, turns each card's Label ID string into label
 * objects through it, and rebuilds the share popup. Three broadcasts close the screen; requests
 * are cancelled on stop and the receivers are unregistered on destroy.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.adapter.ShopLimitAdapter;
import com.renlenia.cardson.entity.DicLabel;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.CustomPopWindow;
import com.umeng.socialize.media.UMImage;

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
 * 体验专区商家卡列表
 * 
 */
public class ShopLimitListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView pullrefreshview;
	private ShopLimitAdapter adapter;
	/**
	 * Page number sent as pageIndex. resetPullValue sets it to 0, and each response whose status
	 * parses raises it by one, so pull-up asks for the following page.
	 */
	private int currentPageIndex = 0;
	private ImageView shoplimitimage;
	private CustomPopWindow popupWindow;
	private View backlayout;
	private View nextlayout;
	private TextView mytext;
	/**
	 * Label dictionary keyed by label ID, filled from each response's DicLabel array and never
	 * cleared. Entries from earlier pages stay, and a repeated ID replaces the older entry.
	 */
	private Map<Integer, DicLabel> labelMap = new HashMap<Integer, DicLabel>();
	private ImageView img_experience_expect;// 暂无体验商家

	private OpenCardReceiver openCardReceiver;
	private GoToFunctionViewReceiver goToFunctionViewReceiver;
	private GoToCardViewReceiver goToCardViewReceiver;

	private String shareName;
	private String shareUrl;
	private String sharePic;
	private final String TAG = "ShopLimitListActivity";
	/**
	 * Status of the latest response; only the value 2 is checked, to show the empty-zone image
	 * when no cards come back.
	 */
	private int status;

	@Override
	public void onStop() {
		super.onStop();
		// Requests sent under TAG are cancelled through RequestHelper when the screen stops;
		// onResume reloads later if the list is still empty.
		RequestHelper.cancelRequest(mContext, TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver was registered once in onCreate, so each is unregistered once here.
		unregisterReceiver(openCardReceiver);
		unregisterReceiver(goToFunctionViewReceiver);
		unregisterReceiver(goToCardViewReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 列表为空时重新加载数据
		if (adapter != null && adapter.getCount() == 0) {
			resetPullValue(true, true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.shop_limited);
		baseSetTitleView(R.layout.title_shop_limit);
		setLoading(R.drawable.pet_anim);
		mytext = (TextView) findViewById(R.id.mytext);
		mytext.setText(getResources().getString(R.string.experience_shop_card_title));
		backlayout = findViewById(R.id.backlayout);
		img_experience_expect = (ImageView) findViewById(R.id.img_experience_expect);
		nextlayout = findViewById(R.id.nextlayout);
		backlayout.setOnClickListener(this);
		nextlayout.setOnClickListener(this);
		nextlayout.setVisibility(View.VISIBLE);
		shoplimitimage = (ImageView) findViewById(R.id.shoplimitimage);
		initPullView();
		// 注册开卡结果广播接收器
		openCardReceiver = new OpenCardReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, filter);

		// 注册跳转到功能页广播接收器
		goToFunctionViewReceiver = new GoToFunctionViewReceiver();
		IntentFilter filterGo = new IntentFilter();
		filterGo.addAction("com.renlenia.cardson.go.to.function.result");
		registerReceiver(goToFunctionViewReceiver, filterGo);

		// 注册跳转到卡券页广播接收器
		goToCardViewReceiver = new GoToCardViewReceiver();
		IntentFilter filterGo1 = new IntentFilter();
		filterGo1.addAction("com.renlenia.cardson.go.to.card.result");
		registerReceiver(goToCardViewReceiver, filterGo1);
	}

	/**
	 * 获取体验专区商家卡列表
	 */
	public void getShopCardList(final boolean isClear, final boolean isShowLoading) {
		// isClear replaces the rows instead of appending them, and isShowLoading shows the
		// background loading view; both pull handlers pass false for it.
		if (isShowLoading) {
			showBgView();
		}
		Map<String, String> map = new HashMap<String, String>();
		// 通过设置参数来调用webApi，由于传递的参数中有汉字，那么要对传递的参数的汉字进行编码
		try {
			// The current city is URL-encoded twice with UTF-8. If encoding throws, the longitude
			// and latitude puts after it are skipped, so the request carries only pageIndex.
			map.put("areaProvince", URLEncoder.encode(URLEncoder.encode(Constant.member.getCurrentCity(mContext), "UTF-8"), "UTF-8"));
			map.put("longitude", String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
			map.put("latitude", String.valueOf(LocationTool.getInstance(mContext).getLatitude()));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		map.put("pageIndex", currentPageIndex + "");
		RequestHelper.get(mContext, "/index/experienceZone", map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", response.toString());
				pullrefreshview.onRefreshComplete();
				try {
					// A missing status, DicLabel or list key raises JSONException and ends in the
					// error dialog. The page counter advances as soon as status is read, even if
					// the list then turns out empty.
					status = response.getInt("status");
					currentPageIndex++;
					parserLabel(response.getJSONArray("DicLabel"));
					JSONArray buyLimitJsonArray = response.getJSONArray("list");

					if (buyLimitJsonArray != null && buyLimitJsonArray.length() > 0) {
						List<ShopCard> shopCardList = new ArrayList<ShopCard>();
						for (int i = 0; i < buyLimitJsonArray.length(); i++) {
							JSONObject shopCardJsonObj = buyLimitJsonArray.getJSONObject(i);
							ShopCard shopCard = new ShopCard();
							// PicJson, About and CommentLevel are optional. Every other field is
							// read with get and must be present, or the whole page fails.
							if (shopCardJsonObj.has("PicJson")) {
								shopCard.setPic(JSONPicUtil.getPic(StringUtil.nullToString(shopCardJsonObj.get("PicJson"))));
							}
							if (shopCardJsonObj.has("About")) {
								shopCard.setAbout(StringUtil.nullToString(shopCardJsonObj.get("About")));
							}
							shopCard.setId(StringUtil.nullToNumber(shopCardJsonObj.get("ShopCardID")));
							shopCard.setLimitCount(StringUtil.nullToNumber(shopCardJsonObj.get("LimitCount")));
							shopCard.setMustPayMoney(StringUtil.nullToDouble(shopCardJsonObj.get("MustPayMoney")));
							shopCard.setName(StringUtil.nullToString(shopCardJsonObj.get("ShopCardName")));
							shopCard.setDistance(StringUtil.nullToDouble(shopCardJsonObj.get("Distance")));
							shopCard.setSaleCount(StringUtil.nullToNumber(shopCardJsonObj.get("SaleCount")));
							if (shopCardJsonObj.has("CommentLevel")) {
								shopCard.setCommentLevel(StringUtil.nullToDouble(shopCardJsonObj.get("CommentLevel")));
							}

							// Remaining stock example: a limit of 50 with 12 sold gives "38". Sold
							// equal to or above the limit gives "0", so the value is never
							// negative.
							if (shopCard.getLimitCount() <= shopCard.getSaleCount()) {
								shopCard.setRemained(String.valueOf(0));
							} else {
								shopCard.setRemained(String.valueOf(Math.abs(shopCard.getLimitCount() - shopCard.getSaleCount())));
							}
							shopCard.setHaveCard(true);
							shopCard.setCanInstalment(StringUtil.nullToBoolean(shopCardJsonObj.get("CanInstalment")));
							shopCard.setPeriodPayMoney(StringUtil.nullToDouble(shopCardJsonObj.get("PeriodPayMoney")));
							shopCard.setFirstPayMoney(StringUtil.nullToDouble(shopCardJsonObj.get("FirstPayMoney")));
							shopCard.setFrozenMoney(StringUtil.nullToDouble(shopCardJsonObj.get("FrozenMoney")));
							shopCard.setOriginalPrice(StringUtil.nullToDouble(shopCardJsonObj.get("OriginalPrice")));
							shopCard.setCommentNum(StringUtil.nullToNumber(shopCardJsonObj.get("CommentNum")));

							String label = StringUtil.nullToString(shopCardJsonObj.get("Label"));
							// Label is a comma-separated list of label IDs. For example, ",3,,7,"
							// is trimmed to "3,,7" and split into "3", "" and "7". The empty part
							// is skipped, and 3 and 7 are kept only if labelMap holds them;
							// non-numeric parts are dropped.
							if (label != null && !"".equals(label)) {
								List<DicLabel> labelList = new ArrayList<DicLabel>();
								do {
									if (label.startsWith(",")) {
										label = label.substring(1, label.length());
									}
								} while (label.startsWith(","));
								do {
									if (label.endsWith(",")) {
										label = label.substring(0, label.length() - 1);
									}
								} while (label.endsWith(","));
								String[] labelArray = label.split(",");
								for (int l = 0; l < labelArray.length; l++) {
									if (labelArray[l] == null || "".equals(labelArray[l])) {
										continue;
									}
									// 先判断是否为数字
									if (RegValidatorUtils.IsNumber(labelArray[l])) {
										if (!RegValidatorUtils.IsNumber(labelArray[l])) {
											continue;
										}
										int id = Integer.parseInt(labelArray[l]);

										DicLabel obj = labelMap.get(new Integer(id));
										if (obj != null) {
											labelList.add(obj);
										}
									}
								}
								// A card whose Label is empty gets no label list set.
								shopCard.setLabelList(labelList);
							}
							shopCardList.add(shopCard);
						}
						// Clearing happens only after the new page is parsed, so the old rows stay
						// visible until replacement data arrives.
						if (isClear) {
							adapter.clear();
						}
						hideBgView();
						adapter.addAll(shopCardList);
						adapter.notifyDataSetChanged();
						// Share url, Name and urlPic are read with getString, so a page without
						// them fails into the JSON error dialog after its rows were already added.
						// Each non-empty page rebuilds the share popup.
						shareUrl = StringUtil.nullToString(response.getString("url"));
						shareName = StringUtil.nullToString(response.getString("Name"));
						sharePic = StringUtil.nullToString(response.getString("urlPic"));
						setPopupwindowData();
					} else {
						hideBgView();
						if (status == 2) {
							img_experience_expect.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					// A malformed response shows a JSON error dialog whose dismissal closes the
					// screen; the error listener below does the same for network failures.
					hideBgView();
					DialogHelper.showDialog(ShopLimitListActivity.this, getResources().getString(R.string.prompt),
							getResources().getString(R.string.json_error), getResources().getString(R.string.confirm), null, null,
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									ScreenManager.getScreenManager().popActivity(ShopLimitListActivity.this);
								}
							});
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideBgView();
				pullrefreshview.onRefreshComplete();
				DialogHelper.showDialog(ShopLimitListActivity.this, getResources().getString(R.string.prompt),
						getResources().getString(R.string.load_data_error_text), getResources().getString(R.string.confirm), null, null,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								ScreenManager.getScreenManager().popActivity(ShopLimitListActivity.this);
							}
						});
			}
		}, TAG, true);
	}

	/**
	 * Copies each DicLabel entry into labelMap under its ID; a null array adds nothing.
	 */
	private void parserLabel(JSONArray labelJsonArray) throws JSONException {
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

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			ScreenManager.getScreenManager().popActivity(this);
			break;

		case R.id.nextlayout:
			// The share popup exists only after a non-empty page has loaded, so tapping the share
			// button before then does nothing.
			if (popupWindow != null) {
				popupWindow.showPopupwindow(findViewById(R.id.rootlayout));
			}
			break;
		}
	}

	private void setPopupwindowData() {
		popupWindow = new CustomPopWindow(ShopLimitListActivity.this);
		// The share URL is passed as both the first and the third argument, with the picture URL
		// wrapped in a UMImage.
		popupWindow.setShareContent(shareUrl, shareName, shareUrl, new UMImage(this, sharePic));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void initPullView() {
		pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
		pullrefreshview.setOnItemClickListener(this);
		pullrefreshview.setShowIndicator(false);
		pullrefreshview.setPullToRefreshOverScrollEnabled(false);
		// Pull-down restarts from page 0 and replaces the rows without the loading view, while
		// pull-up appends the page held in currentPageIndex. Both stamp the indicator with the
		// current abbreviated date and time.
		pullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				resetPullValue(true, false);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getShopCardList(false, false);
			}
		});
		ListView actualListView = pullrefreshview.getRefreshableView();
		registerForContextMenu(actualListView);
		adapter = new ShopLimitAdapter(mContext);
		actualListView.setAdapter(adapter);
	}

	private void resetPullValue(boolean isClear, boolean isShowLoading) {
		currentPageIndex = 0;
		getShopCardList(isClear, isShowLoading);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The item comes from the AdapterView's own adapter, so position is matched to that
		// adapter rather than directly to ShopLimitAdapter. Cards with ID -1 do not open; others
		// start ShopCardDetailActivity with the ID as a string under "shopcardid" in a "bundle"
		// extra.
		ShopCard shopCard = (ShopCard) ((Adapter) arg0.getAdapter()).getItem(position);
		if (shopCard != null && shopCard.getId() != -1) {
			Intent intent = new Intent(mContext, ShopCardDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("shopcardid", shopCard.getId() + "");
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	/**
	 * All three receivers close this screen when their broadcast arrives, whichever action it was.
	 */
	class OpenCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(ShopLimitListActivity.this);
		}
	}

	class GoToFunctionViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(ShopLimitListActivity.this);
		}
	}

	class GoToCardViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(ShopLimitListActivity.this);
		}
	}
}
