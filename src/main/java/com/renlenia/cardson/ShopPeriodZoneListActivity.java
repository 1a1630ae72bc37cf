/*
 * Shows a paged list of installment shop cards that the "/index/periodZone" endpoint returns for
 * the member's current city and location. On resume, an empty adapter triggers a reload from page
 * 0. Pull-down also reloads page 0, and pull-up appends the page at currentPageIndex. Each
 * response first fills labelMap from its label dictionary, then builds ShopCard objects whose
 * comma-separated label IDs are resolved through that map. The response also supplies the share
 * link, title and image for the popup behind the title bar's right button. Three broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, close the screen when their
 * actions arrive.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.adapter.ShopPeriodZoneAdapter;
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
 * 分期会场界面
 */
public class ShopPeriodZoneListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private View backlayout, nextlayout;
	private TextView mytext;

	/**
	 * Index sent as "pageIndex" on the next request. resetPullValue sets it back to 0, and every
	 * response whose status parses moves it up by one, even when the page holds no cards.
	 */
	private int currentPageIndex = 0;

	private ShopPeriodZoneAdapter adapter;

	private PullToRefreshListView pullrefreshview;
	private ImageView shoplimitimage, img_experience_expect;

	/**
	 * Label dictionary keyed by label ID. It is filled from every response and never cleared, so
	 * it keeps entries from earlier pages, and a repeated ID keeps the latest definition.
	 */
	private Map<Integer, DicLabel> labelMap = new HashMap<Integer, DicLabel>();
	/**
	 * Stays null until a response with at least one card arrives, so the right title button does
	 * nothing before then.
	 */
	private CustomPopWindow popupWindow;
	private String shareUrl, sharePic, shareName;

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the pending list requests issued under this TAG, so their callbacks do not touch
		// views after the screen stops.
		RequestHelper.cancelRequest(mContext, TAG);
	}

	private OpenCardReceiver openCardReceiver;
	private GoToFunctionViewReceiver goToFunctionViewReceiver;
	private GoToCardViewReceiver goToCardViewReceiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver registered in onCreate is unregistered here, matching one registration per
		// instance.
		unregisterReceiver(openCardReceiver);
		unregisterReceiver(goToFunctionViewReceiver);
		unregisterReceiver(goToCardViewReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// This check also performs the first load: onResume follows onCreate while the adapter is
		// still empty, so page 0 is fetched with the loading background shown.
		if (adapter != null && adapter.getCount() == 0) {
			resetPullValue(true, true);
		}
	}

	private final String TAG = ShopPeriodZoneListActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.shop_period_zone);
		baseSetTitleView(R.layout.title_shop_period_zone);
		setLoading(R.drawable.pet_anim);
		mytext = (TextView) findViewById(R.id.mytext);
		mytext.setText(getResources().getString(
				R.string.installment_shop_card_title));

		backlayout = findViewById(R.id.backlayout);
		nextlayout = findViewById(R.id.nextlayout);
		backlayout.setOnClickListener(this);
		nextlayout.setOnClickListener(this);
		img_experience_expect = (ImageView) findViewById(R.id.img_experience_expect);
		nextlayout.setVisibility(View.VISIBLE);
		shoplimitimage = (ImageView) findViewById(R.id.shoplimitimage);
		// The adapter must exist before onResume runs, because onResume reads adapter.getCount().
		initPullView();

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

	/**
	 * Requests the page at currentPageIndex. isClear empties the adapter before a non-empty page
	 * is added, and isShowLoading shows the background view while the request runs. A missing
	 * "DicLabel", "list", "url", "Name" or "urlPic" key makes the JSONObject getters throw, which
	 * leads to the JSON error dialog.
	 */
	public void getShopCardList(final boolean isClear,
			final boolean isShowLoading) {

		if (isShowLoading) {
			showBgView();
		}

		Map<String, String> map = new HashMap<String, String>();

		try {
			// The city name is URL-encoded twice. For example, a space becomes "+" after the first
			// pass and "%2B" after the second.
			map.put("areaProvince",
					URLEncoder.encode(
							URLEncoder.encode(
									Constant.member
											.getCurrentCity(mContext), "UTF-8"),
							"UTF-8"));
			map.put("longitude", String.valueOf(LocationTool.getInstance(mContext)
					.getLongitude()));
			map.put("latitude", String.valueOf(LocationTool.getInstance(mContext).getLatitude()));

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		map.put("pageIndex", currentPageIndex + "");

		RequestHelper.get(mContext, "/index/periodZone", map,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						// Ends the pull indicator on every response, before any parsing that might
						// throw.
						pullrefreshview.onRefreshComplete();
						int status = 0;
						try {
							status = response.getInt("status");
							// Moved forward before the list is inspected, so a later pull-up asks
							// for the next page even after an empty one.
							currentPageIndex++;

							JSONArray labelJsonArray = response
									.getJSONArray("DicLabel");

							// Labels are parsed before the cards, because each card's label IDs
							// are looked up in labelMap below.
							parserLabel(labelJsonArray);

							JSONArray buyLimitJsonArray = response
									.getJSONArray("list");

							if (buyLimitJsonArray != null
									&& buyLimitJsonArray.length() > 0) {
								List<ShopCard> shopCardList = new ArrayList<ShopCard>();
								for (int i = 0; i < buyLimitJsonArray.length(); i++) {
									JSONObject shopCardJsonObj = buyLimitJsonArray
											.getJSONObject(i);

									ShopCard shopCard = new ShopCard();

									if (shopCardJsonObj.has("PicJson")) {
										shopCard.setPic(JSONPicUtil
												.getPic(StringUtil
														.nullToString(shopCardJsonObj
																.get("PicJson"))));
									}
									if (shopCardJsonObj.has("About")) {
										shopCard.setAbout(StringUtil
												.nullToString(shopCardJsonObj
														.get("About")));
									}
									shopCard.setId(StringUtil
											.nullToNumber(shopCardJsonObj
													.get("ShopCardID")));
									shopCard.setLimitCount(StringUtil
											.nullToNumber(shopCardJsonObj
													.get("LimitCount")));
									shopCard.setMustPayMoney(StringUtil
											.nullToDouble(shopCardJsonObj
													.get("MustPayMoney")));
									shopCard.setName(StringUtil
											.nullToString(shopCardJsonObj
													.get("ShopCardName")));
									shopCard.setDistance(StringUtil
											.nullToDouble(shopCardJsonObj
													.get("Distance")));
									shopCard.setSaleCount(StringUtil
											.nullToNumber(shopCardJsonObj
													.get("SaleCount")));
									shopCard.setOriginalPrice(StringUtil
											.nullToDouble(shopCardJsonObj
													.get("OriginalPrice")));
									shopCard.setCommentNum(StringUtil
											.nullToNumber(shopCardJsonObj
													.get("CommentNum")));

									if (shopCardJsonObj.has("CommentLevel")) {
										shopCard.setCommentLevel(StringUtil
												.nullToDouble(shopCardJsonObj
														.get("CommentLevel")));
									}

									// Remaining stock is limit minus sold, floored at zero. For
									// example, limit 10 and sold 4 give "6", while limit 5 and
									// sold 8 give "0".
									if (shopCard.getLimitCount() <= shopCard
											.getSaleCount()) {
										shopCard.setRemained(String.valueOf(0));
									} else {
										shopCard.setRemained(String.valueOf(Math
												.abs(shopCard.getLimitCount()
														- shopCard
																.getSaleCount())));
									}
									shopCard.setHaveCard(true);
									shopCard.setCanInstalment(StringUtil
											.nullToBoolean(shopCardJsonObj
													.get("CanInstalment")));
									shopCard.setPeriodPayMoney(StringUtil
											.nullToDouble(shopCardJsonObj
													.get("PeriodPayMoney")));
									shopCard.setFirstPayMoney(StringUtil
											.nullToDouble(shopCardJsonObj
													.get("FirstPayMoney")));
									shopCard.setFrozenMoney(StringUtil
											.nullToDouble(shopCardJsonObj
													.get("FrozenMoney")));

									String label = StringUtil
											.nullToString(shopCardJsonObj
													.get("Label"));
									// Strips all leading and trailing commas, splits on commas,
									// and keeps only numeric parts whose ID is in labelMap. For
									// example, ",3,,7," becomes "3,,7", then ["3","","7"], which
									// yields labels 3 and 7 if both are known.
									if (label != null && !"".equals(label)) {
										List<DicLabel> labelList = new ArrayList<DicLabel>();
										do {
											if (label.startsWith(",")) {
												label = label.substring(1,
														label.length());
											}
										} while (label.startsWith(","));

										do {
											if (label.endsWith(",")) {
												label = label.substring(0,
														label.length() - 1);
											}
										} while (label.endsWith(","));
										String[] labelArray = label.split(",");
										for (int l = 0; l < labelArray.length; l++) {
											if (labelArray[l] != null
													&& !"".equals(labelArray[l])
													&& RegValidatorUtils
															.IsNumber(labelArray[l])
													&& RegValidatorUtils
															.IsNumber(labelArray[l])) {
												int id = Integer
														.parseInt(labelArray[l]);
												DicLabel obj = labelMap
														.get(new Integer(id));
												if (obj != null) {
													labelList.add(obj);
												}
											}
										}

										shopCard.setLabelList(labelList);
									}

									shopCardList.add(shopCard);
								}

								// The clear happens only once a non-empty page has arrived, so a
								// refresh that returns no cards leaves the old rows on screen.
								if (isClear) {
									adapter.clear();
								}

								hideBgView();
								adapter.addAll(shopCardList);
								adapter.notifyDataSetChanged();
								// Share data is taken from the latest non-empty page, and a fresh
								// popup is built from it each time.
								shareUrl = StringUtil.nullToString(response.getString("url"));
								shareName = StringUtil.nullToString(response.getString("Name"));
								sharePic = StringUtil.nullToString(response.getString("urlPic"));
								setPopupwindowData();
							} else {
								hideBgView();
								// A status of 2 with no cards reveals img_experience_expect. Any
								// other empty result only hides the loading background.
								if (status == 2) {
									img_experience_expect
											.setVisibility(View.VISIBLE);
								}

							}
						} catch (JSONException e) {
							// A malformed response shows an error dialog, and dismissing that
							// dialog closes this screen.
							hideBgView();
							DialogHelper
									.showDialog(
											ShopPeriodZoneListActivity.this,
											getResources().getString(
													R.string.prompt),
											getResources().getString(
													R.string.json_error),
											getResources()
													.getString(R.string.confirm),
											null,
											null,
											new DialogInterface.OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface dialog) {
													ScreenManager
															.getScreenManager()
															.popActivity(
																	ShopPeriodZoneListActivity.this);
												}
											});
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// On a network or server error, the pull indicator is stopped and a dialog
						// is shown. Dismissing the dialog closes the screen.
						hideBgView();
						pullrefreshview.onRefreshComplete();
						DialogHelper
								.showDialog(
										ShopPeriodZoneListActivity.this,
										getResources().getString(
												R.string.prompt),
										getResources().getString(
												R.string.load_data_error_text),
										getResources()
												.getString(R.string.confirm),
										null, null, new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {
												ScreenManager
														.getScreenManager()
														.popActivity(
																ShopPeriodZoneListActivity.this);
											}
										});
					}
				}, TAG, true);
	}

	/**
	 * Each label object becomes a DicLabel stored under its numeric ID. A null array leaves
	 * labelMap unchanged.
	 */
	private void parserLabel(JSONArray labelJsonArray) throws JSONException {
		if (labelJsonArray != null) {
			for (int i = 0; i < labelJsonArray.length(); i++) {
				JSONObject jsonObj = labelJsonArray.getJSONObject(i);
				DicLabel dictLabel = new DicLabel();
				dictLabel.setDesc(StringUtil
						.nullToString(jsonObj.get("Desc")));
				dictLabel.setId(StringUtil.nullToNumber(jsonObj.get("ID")));
				dictLabel
						.setIsUse(StringUtil.nullToNumber(jsonObj.get("IsUse")));
				dictLabel.setName(StringUtil
						.nullToString(jsonObj.get("Name")));
				dictLabel.setPicUrl(StringUtil.nullToString(jsonObj
						.get("PicUrl")));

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
		// Opens the share popup anchored to the root layout once a page has supplied share data.
		case R.id.nextlayout:
			if (popupWindow != null) {
				popupWindow.showPopupwindow(findViewById(R.id.rootlayout));
			}
			break;
		}
	}

	private void setPopupwindowData() {
		popupWindow = new CustomPopWindow(this);
		// The share URL is passed both as the first and the third argument.
		popupWindow.setShareContent(shareUrl, shareName, shareUrl, new UMImage(
				this, sharePic));
	}

	private void initPullView() {
		pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
		pullrefreshview.setOnItemClickListener(ShopPeriodZoneListActivity.this);
		pullrefreshview.setShowIndicator(false);
		pullrefreshview.setPullToRefreshOverScrollEnabled(false);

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

						// Pull-down reloads from page 0 and replaces the list once the page
						// arrives. It does not show the loading background, because the pull
						// indicator is already visible.
						resetPullValue(true, false);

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
						// Pull-up asks for the page at the current index and appends it to the
						// list, also without the loading background.
						getShopCardList(false, false);
					}
				});

		pullrefreshview
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		ListView actualListView = pullrefreshview.getRefreshableView();

		LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.hearder_zone, null);

		// The header takes list position 0. Positions passed to onItemClick therefore count the
		// header, and the list wraps the adapter to account for it.
		actualListView.addHeaderView(v);

		registerForContextMenu(actualListView);
		adapter = new ShopPeriodZoneAdapter(mContext);

		actualListView.setAdapter(adapter);

	}

	/**
	 * Both entry points that restart the list, onResume and pull-down, go through here so the page
	 * index is reset before the request.
	 */
	private void resetPullValue(boolean isClear, boolean isShowLoading) {
		currentPageIndex = 0;
		getShopCardList(isClear, isShowLoading);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The item comes from the adapter the list holds, which includes the header. The header
		// row yields null, so the check below also ignores taps on it. Cards whose ID is -1 open
		// nothing.
		ShopCard shopCard = (ShopCard) ((Adapter) arg0.getAdapter())
				.getItem(arg2);
		if (shopCard != null && shopCard.getId() != -1) {
			Intent intent = new Intent(mContext, ShopCardDetailActivity.class);
			Bundle bundle = new Bundle();
			// The detail screen receives the card ID as a string under "shopcardid", inside a
			// nested bundle stored as the "bundle" extra.
			bundle.putString("shopcardid", String.valueOf(shopCard.getId()));
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	/**
	 * Registered for the open-card result action. When that broadcast arrives, this screen is
	 * popped.
	 */
	class OpenCardReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(
					ShopPeriodZoneListActivity.this);
		}

	}

	/**
	 * Registered for the go-to-function action. It pops this screen in the same way as the
	 * open-card receiver.
	 */
	class GoToFunctionViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(
					ShopPeriodZoneListActivity.this);
		}

	}

	/**
	 * Registered for the go-to-card action. It also pops this screen when the broadcast arrives.
	 */
	class GoToCardViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(
					ShopPeriodZoneListActivity.this);
		}

	}

}
