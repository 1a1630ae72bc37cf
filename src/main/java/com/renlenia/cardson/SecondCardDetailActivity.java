package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.FavouriteCard;
import com.renlenia.cardson.entity.SecondCard;
import com.renlenia.cardson.entity.SecondCardType;
import com.renlenia.cardson.entity.ShareEntity;
import com.renlenia.cardson.entity.ShopInfo;
import com.renlenia.cardson.entity.ViewItem;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.UITableView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondCardDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private OpenCardReceiver openCardReceiver;
	private BadgeReceiver badgeReceiver;
	private GoToFunctionViewReceiver goToFunctionViewReceiver;
	private GoToCardViewReceiver goToCardViewReceiver;
	private int tradeId;
	private int type;
	private int memberCardId;
	private SecondCard secondCard;
	private ShopInfo shopInfo;
	private ImageView opencardbtn;
	private TextView opencardbtntext;
	private View opencardbtnlayout;
	private View rejectbtnlayout;
	private View salefinishbtnlayout;
	private long favouriteId;
	private boolean isFavourite;
	private View priceprefix;

	private TextView mytext;
	private View backlayout;
	// favourite
	private final String SAVE_FAVOURITE_TYPE_SHOP_CARD = "1";
	/**
	 * Saving uses a different type code than the check and delete calls for the same kind of card.
	 * A second card is "2" when saved and "3" when checked or deleted.
	 */
	private final String SAVE_FAVOURITE_TYPE_SECOND_CARD = "2";
	private final String IS_OR_DELETE_FAVOURITE_TYPE_SHOP = "1";
	private final String IS_OR_DELETE_FAVOURITE_TYPE_SHOP_CARD = "2";
	private final String IS_OR_DELETE_FAVOURITE_TYPE_SECOND_CARD = "3";

	/**
	 * These are the flagStatus values returned by buyNowEvent.
	 */
	private final int FLAG_STATUS_UNSCALE = 1;
	private final int FLAG_STATUS_CONFIRM = 2;
	private final int FLAG_STATUS_PAY_SELECT = 3;
	private final int FLAG_STATUS_WAP = 4;
	/**
	 * These are compared with the pay status read from the detail response.
	 */
	private final int PAY_STATUS_PAY_NORMAL = 0;
	private final int PAY_STATUS_PAY_SELF = 1;
	private final int PAY_STATUS_PAY_OTHER = 2;
	private final int PAY_STATUS_BUY = 3;
	private final int COMMENT_SHOP = 0;
	private final int COMMENT_CARD = 1;
	/**
	 * This string is the request tag for every RequestHelper call here and for the cancel in
	 * onStop. Changing it changes which requests those cancels drop.
	 */
	private final String TAG = "ShopCardDetailActivity";
	private int payOrderId;
	private UITableView shopinfouilayout;
	private ImageView shopimage;
	private UITableView membercardlayout;
	private UITableView salememberlayout;
	private TextView opencardmoney;
	private ImageView favouriteview;
	private int tradestatus;
	private int orderstatus;
	private boolean detailPending;
	private boolean detailStopped;

	@Override
	public void onDestroy() {
		super.onDestroy();
		ResultToast.cancelToast();
		// The card bitmap is released from the view because a late image response cannot set it
		// again once secondCard is null.
		if (shopimage != null) {
			shopimage.destroyDrawingCache();
			shopimage.setImageBitmap(null);
		}
		favouriteview = null;
		secondCard = null;
		shopInfo = null;
		// All four receivers are registered in onCreate. Unregistering one that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(openCardReceiver);
		unregisterReceiver(badgeReceiver);
		unregisterReceiver(goToFunctionViewReceiver);
		unregisterReceiver(goToCardViewReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending requests under TAG are dropped when the screen leaves the foreground, so their
		// listeners do not run against a hidden screen.
		RequestHelper.cancelRequest(mContext, TAG);
		detailStopped = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.second_card_detail);
		baseSetTitleView(R.layout.title_second_card_detail);
		// After recreation the ids come back from the state bundle instead of the intent.
		// onSaveInstanceState also writes paystatus and orderstatus, so the statuses the screen
		// was opened with are kept.
		if (savedInstanceState != null) {
			Serializable obj = savedInstanceState.getSerializable("secondcard");
			if (obj != null) {
				secondCard = (SecondCard) obj;
			}
			tradeId = savedInstanceState.getInt("tradeid");
			type = savedInstanceState.getInt("type");
			memberCardId = savedInstanceState.getInt("membercardid");
			tradestatus = savedInstanceState.getInt("paystatus");
			orderstatus = savedInstanceState.getInt("orderstatus");
		} else {
			// Callers must pass a Bundle under the "bundle" extra. Without it the next line throws
			// a NullPointerException. Absent int keys read as 0.
			Bundle bundle = getIntent().getBundleExtra("bundle");
			tradeId = bundle.getInt("tradeid");
			type = bundle.getInt("type");
			memberCardId = bundle.getInt("membercardid");
			tradestatus = bundle.getInt("tradestatus");
			orderstatus = bundle.getInt("orderstatus");
		}
		setLoading(R.drawable.normal_loading);
		opencardbtntext = (TextView) this.findViewById(R.id.opencardbtntext);
		opencardbtnlayout = this.findViewById(R.id.opencardbtnlayout);
		salefinishbtnlayout = this.findViewById(R.id.salefinishbtnlayout);
		rejectbtnlayout = this.findViewById(R.id.rejectbtnlayout);
		rejectbtnlayout.setOnClickListener(this);

		shopinfouilayout = (UITableView) this
				.findViewById(R.id.shopinfouilayout);
		// The seller section gets no listener. Its phone row handles taps through
		// sellermobilelayout instead.
		shopinfouilayout.setClickListener(new CustomClickListener());
		shopinfouilayout.addBasicItem(R.drawable.shop_icon_s, this
				.getResources().getString(R.string.shop_info_text), "",
				R.color.high_light_text_color, "shoptitle", true);
		shopinfouilayout.commit();
		salememberlayout = (UITableView) this
				.findViewById(R.id.salememberlayout);
		salememberlayout.addBasicItem(R.drawable.seller_icon, this
				.getResources().getString(R.string.market_sale_member_title),
				"", R.color.dark_color, "needknow", false);
		salememberlayout.commit();
		membercardlayout = (UITableView) this
				.findViewById(R.id.membercardlayout);
		membercardlayout.setClickListener(new CustomClickListener());
		membercardlayout.addBasicItem(R.drawable.card_title_icon, this
				.getResources().getString(R.string.member_card_info_text), "",
				R.color.dark_color, "cardtitle", false);
		priceprefix = this.findViewById(R.id.priceprefix);

		mytext = (TextView) this.findViewById(R.id.mytext);
		backlayout = this.findViewById(R.id.backlayout);
		mytext.setText(this.getResources().getString(
				R.string.market_card_detail_title));
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(
						SecondCardDetailActivity.this);
			}
		});
		opencardbtn = (ImageView) findViewById(R.id.opencardbtn);
		opencardbtn.setOnClickListener(this);
		favouriteview = (ImageView) findViewById(R.id.favouriteview);
		favouriteview.setOnClickListener(this);

		opencardmoney = (TextView) this.findViewById(R.id.opencardmoney);
		shopimage = (ImageView) this.findViewById(R.id.shopimage);
		// A placeholder card with empty texts is drawn so the image area is filled until the
		// detail loads.
		Bitmap cardbitmap = BitmapUtil.getCardBitmap(
				mContext,
				null,
				BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.card_default), null, null, "", "", "", "",
				"", "", getResources().getDimensionPixelSize(
						R.dimen.half_card_status_size), getResources()
						.getDimensionPixelSize(R.dimen.title_text_size),
				getResources().getDimensionPixelSize(
						R.dimen.card_number_text_size), getResources()
						.getDimensionPixelSize(R.dimen.shop_name_text_size),
				getResources().getDimensionPixelSize(R.dimen.price_text_size),
				getResources().getDimensionPixelSize(
						R.dimen.half_card_date_limit_size));
		shopimage.setImageBitmap(cardbitmap);
		// The detail load and the favourite check run in parallel. Both are tagged TAG.
		getShopCardList(String.valueOf(tradeId));
		isFavourite();
		openCardReceiver = new OpenCardReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, intentFilter);

		badgeReceiver = new BadgeReceiver();
		IntentFilter badgeIntentFilter = new IntentFilter();
		badgeIntentFilter.addAction(StaticNotification.BADGE_RECEIVER);
		registerReceiver(badgeReceiver, badgeIntentFilter);

		goToFunctionViewReceiver = new GoToFunctionViewReceiver();
		IntentFilter goIntentFilter = new IntentFilter();
		goIntentFilter.addAction("com.renlenia.cardson.go.to.function.result");
		registerReceiver(goToFunctionViewReceiver, goIntentFilter);

		goToCardViewReceiver = new GoToCardViewReceiver();
		IntentFilter goToCardViewReceiverFilter = new IntentFilter();
		goToCardViewReceiverFilter
				.addAction("com.renlenia.cardson.go.to.card.result");
		registerReceiver(goToCardViewReceiver, goToCardViewReceiverFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (detailStopped) {
			detailStopped = false;
			if (detailPending)
				getShopCardList(String.valueOf(tradeId));
		}
	}

	private void handlerFavourited() {
		// favouriteview is nulled in onDestroy. A favourite response that arrives later must not
		// touch it.
		if (favouriteview != null) {
			isFavourite = true;
			favouriteview.setImageResource(R.drawable.favourite_icon);
			Intent cancelIntent = new Intent(
					"com.renlenia.cardson.cancel.collection.result");
			// Both states send the same broadcast with result "3". Listeners are told to refresh,
			// not which state was reached.
			cancelIntent.putExtra("result", "3");
			mContext.sendBroadcast(cancelIntent);
		}
	}

	private void handlerNotFavourited() {
		if (favouriteview != null) {
			isFavourite = false;
			favouriteview.setImageResource(R.drawable.unfavourite_icon);
			Intent cancelIntent = new Intent(
					"com.renlenia.cardson.cancel.collection.result");
			cancelIntent.putExtra("result", "3");
			mContext.sendBroadcast(cancelIntent);
		}
	}

	/**
	 * Asks the server whether this trade is in the member's collection, using type "3".
	 */
	private void isFavourite() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(tradeId));
			map.put("type", IS_OR_DELETE_FAVOURITE_TYPE_SECOND_CARD);
			RequestHelper.get(mContext, "/shop/isCollection", map,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("TAG", response.toString());
							try {
								int status = response.getInt("status");
								// Status 21 is handled as "already collected" and records the
								// returned id. Status 31 is handled as "not collected". Anything
								// else shows the server's message.
								if (status == 21) {
									favouriteId = response.getInt("id");
									handlerFavourited();
								} else if (status == 31) {
									handlerNotFavourited();
								} else {
									DialogHelper
											.showDialog(
													SecondCardDetailActivity.this,
													SecondCardDetailActivity.this
															.getResources()
															.getString(
																	R.string.prompt),
													response.getString("result"),
													SecondCardDetailActivity.this
															.getResources()
															.getString(
																	R.string.confirm),
													null,
													null,
													new DialogInterface.OnDismissListener() {

														@Override
														public void onDismiss(
																DialogInterface arg0) {
														}
													});
								}
							} catch (JSONException e) {
								Log.e("ShopDetailActivity", "json error");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
						}
					}, TAG, true);
		} catch (NumberFormatException e) {
			// This path closes the screen after the dialog, unlike the response errors above,
			// which only log.
			DialogHelper.showDialog(this, this.getResources().getString(
					R.string.prompt), this.getResources().getString(
					R.string.load_data_error_text), this.getResources()
					.getString(R.string.confirm), null, null,
					new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							ScreenManager.getScreenManager().popActivity(
									SecondCardDetailActivity.this);
						}
					});
		}
	}

	private void loadPic(final String pic, final String showText,
			final Bitmap divideBitmap) {
		// A null picture URL goes straight to the default card drawable.
		if (pic != null) {
			int[] measureSize = BitmapUtil.measureBitmap(
					BitmapMeasurement.CARD_WIDTH, BitmapMeasurement.CARD_HEIGHT);
			// The cache key is the measured size prefix plus the picture URL. It must stay
			// identical to the key written in addImageRequest, or cached images are never found.
			if (VolleyTool
					.getInstance(mContext)
					.getBitmapCache()
					.containsKey(
							BitmapUtil.getMeasurePrifix(measureSize[0],
									measureSize[1])
									+ pic)) {
				Bitmap bitmap = VolleyTool
						.getInstance(mContext)
						.getBitmapCache()
						.getBitmap(
								BitmapUtil.getMeasurePrifix(measureSize[0],
										measureSize[1])
										+ pic);
				setImageBitmap(bitmap, showText, divideBitmap);
			} else {
				// On wifi the image always downloads. On other networks it downloads only when the
				// wifi-only image setting is off; otherwise the default card drawable is shown.
				if (TANetWorkUtil.netType.wifi
						.equals(TANetworkStateReceiver.getAPNType())) {
					// wifi network
					addImageRequest(pic, showText, divideBitmap,
							measureSize[0], measureSize[1]);
				} else {
					boolean flag = SoftSettingHelper
							.getWifiShowImageFlag(mContext);
					if (flag) {
						// default
						setImageBitmap(
								BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.card_default), showText,
								divideBitmap);
					} else {
						// normal load
						addImageRequest(pic, showText, divideBitmap,
								measureSize[0], measureSize[1]);
					}
				}
			}
		} else {
			setImageBitmap(
					BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.card_default), showText, divideBitmap);
		}
	}

	private Bitmap getDateLimitBitmap() {
		// 小于等于30天提示
		Bitmap rBitmap = null;
		// The expiry badge shows only while the day interval from today to the date limit lies in
		// [-30, 0]. getDateLimitStr uses the same range, so badge and text appear together.
		if (DateUtil.getIntervalDays(DateUtil.getDate(new Date()),
				DateUtil.getDate(secondCard.getDateLimit())) >= -30
				&& DateUtil.getIntervalDays(DateUtil.getDate(new Date()),
						DateUtil.getDate(secondCard.getDateLimit())) <= 0) {
			rBitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.expirehintbg);
		}
		return rBitmap;
	}

	private String getDateLimitStr() {
		int sum = DateUtil.getIntervalDays(DateUtil.getDate(new Date()),
				DateUtil.getDate(secondCard.getDateLimit()));
		String dateLimitStr = null;
		// For example, a sum of -12 gives 12 followed by the "other" prompt text. A sum of 0 gives
		// the "today" text. Outside [-30, 0] this returns null.
		if (sum >= -30
				&& DateUtil.getIntervalDays(DateUtil.getDate(new Date()),
						DateUtil.getDate(secondCard.getDateLimit())) <= 0) {
			if (sum == 0) {
				dateLimitStr = this
						.getResources()
						.getString(
								R.string.member_card_date_limit_today_prompt);
			} else {
				dateLimitStr = Math.abs(sum)
						+ this.getResources().getString(
								R.string.member_card_date_limit_other_prompt);
			}
		}
		return dateLimitStr;
	}

	private void setImageBitmap(Bitmap bitmap, final String showText,
			Bitmap divideBitmap) {
		try {
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.card_default);
			}
			// onDestroy nulls secondCard and shopInfo. An image response arriving after that
			// returns here without touching the view.
			if (secondCard == null || shopInfo == null)
				return;
			Bitmap cardBitmap = BitmapUtil.getCardBitmap(mContext, divideBitmap,
					bitmap, null, getDateLimitBitmap(), "",
					secondCard.getCardName(), showText,
					shopInfo.getShopName(), secondCard.getCardDiscount(),
					getDateLimitStr(), getResources().getDimensionPixelSize(
							R.dimen.half_card_status_size), getResources()
							.getDimensionPixelSize(R.dimen.title_text_size),
					getResources().getDimensionPixelSize(
							R.dimen.card_number_text_size), getResources()
							.getDimensionPixelSize(
									R.dimen.shop_name_text_size), getResources()
							.getDimensionPixelSize(R.dimen.price_text_size),
					getResources().getDimensionPixelSize(
							R.dimen.half_card_date_limit_size));
			if (cardBitmap != null && shopimage != null) {
				shopimage.setImageBitmap(cardBitmap);
			}
		} catch (NullPointerException e) {
			// Any failure while composing the card bitmap is logged and swallowed. The image shown
			// before stays in place.
			Log.e("ShopCardDetailActivity",
					"shopCard or shopInfo is null,because activity has been destroyed");
		} catch (Exception e) {
			Log.e("ShopCardDetailActivity",
					"shopCard or shopInfo is null,because activity has been destroyed");
		}
	}

	@SuppressWarnings("deprecation")
	private void addImageRequest(final String pic, final String showText,
			final Bitmap divideBitmap, int width, int height) {
		// The request is bounded to the measured card size. RGB_565 uses 2 bytes per pixel and no
		// alpha. On error the card is drawn on the default drawable.
		ImageRequest imgRequest = new ImageRequest(pic,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						// Only non-null bitmaps are cached. A null still reaches setImageBitmap,
						// which swaps in the default drawable.
						if (bitmap != null) {
							int[] measureSize = BitmapUtil.measureBitmap(
									BitmapMeasurement.CARD_WIDTH,
									BitmapMeasurement.CARD_HEIGHT);
							VolleyTool
									.getInstance(mContext)
									.getBitmapCache()
									.putDiskBitmap(
											BitmapUtil.getMeasurePrifix(
													measureSize[0],
													measureSize[1])
													+ pic, bitmap);
						}
						setImageBitmap(bitmap, showText, divideBitmap);
					}
				}, width, height, Bitmap.Config.RGB_565,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						setImageBitmap(null, showText, divideBitmap);
					}
				});
		imgRequest.setShouldCache(true);
		// This request carries its own tag, "cardimage", rather than TAG. It goes onto the shared
		// queue directly, not through RequestHelper.
		imgRequest.setTag("cardimage");
		VolleyTool.getInstance(mContext).getmRequestQueue().add(imgRequest);
	}

	/**
	 * Loads the trade detail and rebuilds every section from it. The argument is sent as "tradeID"
	 * together with the current location. Any status other than 0 shows the server's "result"
	 * message and closes the screen on dismiss. BadgeReceiver calls this again, so every section
	 * is cleared before it is refilled.
	 */
	public void getShopCardList(final String shopCardId) {
		showBgView();
		detailPending = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeID", shopCardId);
		map.put("longitude", String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
		map.put("latitude", String.valueOf(LocationTool.getInstance(mContext).getLatitude()));
		RequestHelper.get(mContext, "/trade/tradeCardDetail", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						detailPending = false;
						try {
							int status = response.getInt("status");
							if (status == 0) {
								// JSONObject.get throws JSONException for a missing key, so every
								// key read without a has() guard is required. A missing one lands
								// in the json_error dialog, which closes the screen.
								JSONObject shopJsonObj = response
										.getJSONObject("mctl");
								shopInfo = new ShopInfo();
								shopInfo.setAddress(StringUtil.nullToString(
										shopJsonObj.get("ShopAddress")));
								shopInfo.setShopName(StringUtil.nullToString(
										shopJsonObj.get("ShopName")));
								shopInfo.setDistance(StringUtil.nullToDouble(
										shopJsonObj.get("Distance")));
								shopInfo.setOpenTime(StringUtil.nullToString(
										shopJsonObj.get("OpenTime")));
								shopInfo.setLatitude(StringUtil.nullToDouble(
										shopJsonObj.get("ShopLatitude")));
								shopInfo.setLongitude(StringUtil.nullToDouble(
										shopJsonObj.get("ShopLongitude")));
								shopInfo.setPhone(StringUtil.nullToString(
										shopJsonObj.get("ShopMobile")));
								shopInfo.setShopId(StringUtil.nullToNumber(
										shopJsonObj.get("ShopID")));

								secondCard = new SecondCard();
								secondCard.setCardName(StringUtil.nullToString(
										shopJsonObj.get("CardName")));
								secondCard.setCardTypeId(StringUtil.nullToNumber(
										shopJsonObj.get("CardTypeID")));
								secondCard.setDistance(StringUtil.nullToDouble(
										shopJsonObj.get("Distance")));
								secondCard.setMoney(StringUtil.nullToDouble(
										shopJsonObj.get("CardMoney")));
								secondCard.setbMoney(StringUtil.nullToDouble(
										shopJsonObj.get("CardBMoney")));
								secondCard.setkMoney(StringUtil.nullToDouble(
										shopJsonObj.get("CardKMoney")));
								secondCard.setTimes(StringUtil
										.nullToNumber(shopJsonObj
												.get("CardTime")));
								secondCard.setbTime(StringUtil
										.nullToNumber(shopJsonObj
												.get("CardBTimes")));
								secondCard.setkTime(StringUtil
										.nullToNumber(shopJsonObj
												.get("CardKTimes")));
								secondCard.setPic(JSONPicUtil
										.getSourcePic(StringUtil
												.nullToString(shopJsonObj
														.get("CardPicture"))));
								secondCard.setTradeID(StringUtil
										.nullToNumber(shopJsonObj
												.get("TradeID")));
								secondCard.setTradePrice(StringUtil
										.nullToDouble(shopJsonObj
												.get("TradePrice")));
								secondCard.setCardDiscount(StringUtil
										.nullToString(shopJsonObj
												.get("CardDiscount")));
								secondCard.setSaleMemberHeadPic(JSONPicUtil
										.getHeadPic(StringUtil
												.nullToString(shopJsonObj
														.get("HeadPic"))));
								secondCard.setSaleMemberMobile(StringUtil
										.nullToString(shopJsonObj.get("Mobile")));
								secondCard.setSaleMemberName(StringUtil
										.nullToString(shopJsonObj
												.get("MemberName")));
								secondCard.setCardNum(StringUtil
										.nullToString(shopJsonObj.get("CardNum")));
								secondCard.setGetCardTime(StringUtil
										.nullToString(shopJsonObj
												.get("GetCardTime")));
								secondCard.setLimitMonth(StringUtil
										.nullToNumber(shopJsonObj
												.get("LimitMonth")));
								secondCard.setMemberCardID(StringUtil
										.nullToNumber(shopJsonObj
												.get("memberCardID")));
								secondCard.setShowMemberMobile(StringUtil
										.nullToBoolean(shopJsonObj
												.get("ShowMemberMobile")));
								secondCard.setShops(StringUtil
										.nullToString(shopJsonObj.get("Shops")));
								secondCard.setTradeStatus(StringUtil
										.nullToNumber(shopJsonObj
												.get("TradeStatus")));
								secondCard.setShopCardDescript(StringUtil
										.nullToString(shopJsonObj
												.get("ShopCardDescript")));
								secondCard.setShopName(shopInfo.getShopName());
								// "payStatus" and "DateLimit" are read from the top-level
								// response, not from mctl like the other fields.
								secondCard.setPayStatus(StringUtil
										.nullToNumber(response.get("payStatus")));
								// ShopCardID, PayOrderID, LockTime and PayOrderNum are optional.
								// When they are absent, the matching SecondCard field keeps its
								// default.
								if (shopJsonObj.has("ShopCardID"))
									secondCard.setShopCardId(StringUtil
											.nullToNumber(shopJsonObj
													.get("ShopCardID")));
								secondCard.setMemberId(StringUtil
										.nullToNumber(shopJsonObj
												.get("MemberID")));
								secondCard.setDateLimit(StringUtil
										.nullToString(response
												.get("DateLimit")));
								// The order status comes from mctl's "PayStatus". The pay status
								// two lines up comes from the top-level "payStatus". The two are
								// separate fields and drive different things: the buy button and
								// the change broadcast.
								secondCard.setOrderStatus(StringUtil
										.nullToNumber(shopJsonObj
												.get("PayStatus")));
								secondCard.setSaleMessage(StringUtil.nullToString(shopJsonObj.get("SaleMessage")));
								secondCard.setType(type);
								// For the normal type the reject button is always hidden. For
								// other types it is made visible only when trade status is 0;
								// otherwise its visibility is left as it was.
								if (SecondCardType.SECOND_CARD_TYPE_NORMAL == type) {
									rejectbtnlayout.setVisibility(View.GONE);
								} else {
									if (secondCard.getTradeStatus() == 0)
										rejectbtnlayout
												.setVisibility(View.VISIBLE);
								}
								// When the seller views their own listing, the buy button is
								// hidden. This needs Constant.member to be set.
								if (secondCard.getMemberId() == Constant.member
										.getMemberId()) {
									opencardbtn.setClickable(false);
									opencardbtnlayout.setVisibility(View.GONE);
								} else {
									opencardbtnlayout
											.setVisibility(View.VISIBLE);
									// The button text, image and clickability follow the
									// PAY_STATUS_* values. An unknown value leaves the button
									// clickable with its current text.
									if (secondCard.getPayStatus() == PAY_STATUS_PAY_NORMAL) {
										opencardbtn.setClickable(true);
										opencardbtntext
												.setText(SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.market_card_buy_text));
									} else if (secondCard.getPayStatus() == PAY_STATUS_PAY_SELF) {
										opencardbtn.setClickable(true);
										opencardbtn
												.setImageResource(R.drawable.goto_pay);
										opencardbtntext
												.setText(SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.market_card_goto_pay_text));
									} else if (secondCard.getPayStatus() == PAY_STATUS_PAY_OTHER) {
										opencardbtn.setClickable(false);
										opencardbtn
												.setImageResource(R.drawable.card_scaled);
										opencardbtntext
												.setText(SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.market_card_saled_text));
									} else if (secondCard.getPayStatus() == PAY_STATUS_BUY) {
										opencardbtn.setClickable(true);
										opencardbtntext
												.setText(SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.market_card_buy_text));
									} else {
										opencardbtn.setClickable(true);
									}
								}
								if (shopJsonObj.has("PayOrderID"))
									secondCard
											.setPayOrderID(StringUtil
													.nullToNumber(shopJsonObj
															.get("PayOrderID")));
								if (shopJsonObj.has("LockTime"))
									secondCard
											.setCreateOrderTime(DateUtil
													.removeExtraChar(StringUtil
															.nullToString(shopJsonObj
																	.get("LockTime"))));
								if (shopJsonObj.has("PayOrderNum"))
									secondCard
											.setOrderNum(StringUtil
													.nullToString(shopJsonObj
															.get("PayOrderNum")));
								// deal with status change
								cardStatusChangeNotifacation(tradestatus,
										secondCard.getTradeStatus(),
										orderstatus,
										secondCard.getOrderStatus());

								// The section is cleared and its title row re-added so a reload
								// does not duplicate rows.
								membercardlayout.clear();
								membercardlayout
										.addBasicItem(
												R.drawable.card_title_icon,
												SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.member_card_info_text),
												"", R.color.dark_color,
												"cardtitle", true);

								// Money-only cards get the money section. The listed times-based
								// types get the times section. Any other type gets both. Each
								// section is skipped when its total is not above 0.
								if (CardType.CARD_TYPE_ONLY_MONEY == secondCard
										.getCardTypeId()) {
									createMoneyLayout();
								} else if (CardType.CARD_TYPE_ONLY_TIMES == secondCard
										.getCardTypeId()
										|| CardType.CARD_TYPE_MONEY_EXPERIENCE == secondCard
												.getCardTypeId()
										|| CardType.CARD_TYPE_TIMES_EXPERIENCE == secondCard
												.getCardTypeId()
										|| CardType.CARD_TYPE_FACE == secondCard
												.getCardTypeId()
										|| CardType.CARD_TYPE_TIMES_AND_TIMES_B == secondCard
												.getCardTypeId()
										|| CardType.CARD_TYPE_TIMES_AND_TIMES_K == secondCard
												.getCardTypeId()
										|| CardType.CARD_TYPE_TIMES_AND_TIMES_K_B == secondCard
												.getCardTypeId()) {
									createTimesLayout();
								} else {
									createMoneyLayout();
									createTimesLayout();
								}
								membercardlayout.addBasicItem(
										SecondCardDetailActivity.this
												.getResources()
												.getString(
														R.string.member_card_date_limit_text),
										"",
										R.color.border_textview_color,
										-1,
										"datelimit",
										false,
										DateUtil.removeExtraChar(secondCard
												.getDateLimit()));
								membercardlayout.addBasicItem(
										SecondCardDetailActivity.this
												.getResources()
												.getString(
														R.string.member_card_introduct_text),
										"", R.color.border_textview_color,
										R.drawable.arrow_mine, "carddesc");

								// The "all shops" row is added only when the Shops string is
								// non-empty.
								if (secondCard.getShops() != null
										&& !"".equals(secondCard.getShops())) {
									membercardlayout
											.addBasicItem(
													SecondCardDetailActivity.this
															.getResources()
															.getString(
																	R.string.card_shops_all_text),
													"",
													R.color.border_textview_color,
													R.drawable.arrow_mine,
													"cardshops", true);
								}
								membercardlayout.commit();

								LayoutInflater inflater = LayoutInflater
										.from(mContext);
								View view = inflater.inflate(
										R.layout.ui_shop_info_item, null);
								TextView shopnameview = (TextView) view
										.findViewById(R.id.shopnameview);
								shopnameview.setText(shopInfo.getShopName());
								TextView shopaddressview = (TextView) view
										.findViewById(R.id.shopaddressview);
								shopaddressview.setText(shopInfo.getAddress());
								TextView distanceview = (TextView) view
										.findViewById(R.id.distanceview);
								distanceview
										.setText(DistanceUtil.calculate(
												mContext,
												shopInfo.getDistance()));

								shopinfouilayout.clear();
								shopinfouilayout.addBasicItem(
										R.drawable.shop_icon_s,
										SecondCardDetailActivity.this
												.getResources()
												.getString(
														R.string.shop_info_text),
										"", R.color.high_light_text_color,
										"shoptitle", true);
								shopinfouilayout.addViewItem(new ViewItem(view,
										"shopaddress"));
								shopinfouilayout.addBasicItem(
										SecondCardDetailActivity.this
												.getResources().getString(
														R.string.shop_phone)
												+ shopInfo.getPhone(), "",
										R.color.border_textview_color,
										R.drawable.ring_up_icon, "shopphone");
								shopinfouilayout.commit();

								salememberlayout.clear();
								salememberlayout
										.addBasicItem(
												R.drawable.seller_icon,
												SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.market_sale_member_title),
												"", R.color.dark_color,
												"needknow", false);

								// 卖卡人信息
								inflater = LayoutInflater
										.from(getApplicationContext());
								view = inflater.inflate(R.layout.scale_member_info,
										null);
								View sellermobilelayout=view.findViewById(R.id.sellermobilelayout);
								sellermobilelayout.setOnClickListener(SecondCardDetailActivity.this);
								ImageView imageView = (ImageView) view
										.findViewById(R.id.headview);
								if (secondCard.getSaleMemberHeadPic() != null
										&& !"".equals(secondCard
												.getSaleMemberHeadPic())) {
									RequestHelper.getImage(
											mContext,
											imageView,
											JSONPicUtil.getUrlSmall(secondCard
													.getSaleMemberHeadPic()),
											R.drawable.comment_pic_default,
											R.drawable.comment_pic_default);
								}
								TextView salemembernameview = (TextView) view
										.findViewById(R.id.salemembernameview);
								TextView salememberphoneview = (TextView) view
										.findViewById(R.id.salememberphoneview);
								View salememberphonelayout = view
										.findViewById(R.id.salememberphonelayout);
								// The name and mobile display have four cases. With a name, the
								// mobile is shown masked by subPhone only when ShowMemberMobile is
								// set. Without a name, the mobile is shown in full when allowed,
								// and masked in the name slot when not.
								if (secondCard.getSaleMemberName() != null
										&& !"".equals(secondCard
												.getSaleMemberName())) {
									salemembernameview.setVisibility(View.VISIBLE);
									salemembernameview.setText(secondCard
											.getSaleMemberName());
									if (secondCard.isShowMemberMobile()) {
										salememberphonelayout
												.setVisibility(View.VISIBLE);
										sellermobilelayout.setVisibility(View.VISIBLE);
										salememberphoneview
										.setText(RegValidatorUtils
												.subPhone(secondCard
														.getSaleMemberMobile()));
									} else {
										salememberphonelayout
												.setVisibility(View.GONE);
										sellermobilelayout.setVisibility(View.GONE);
									}
								} else {
									if (secondCard.isShowMemberMobile()) {
										salemembernameview.setVisibility(View.GONE);
										salememberphonelayout
												.setVisibility(View.VISIBLE);
										sellermobilelayout.setVisibility(View.VISIBLE);
										salememberphoneview
												.setText(secondCard
														.getSaleMemberMobile());
									} else {
										salemembernameview.setVisibility(View.VISIBLE);
										salememberphonelayout
												.setVisibility(View.GONE);
										sellermobilelayout.setVisibility(View.GONE);
										salemembernameview
												.setText(RegValidatorUtils
														.subPhone(secondCard
																.getSaleMemberMobile()));
									}

								}

								if ((secondCard.getSaleMemberName() == null || "".equals(secondCard
										.getSaleMemberName())) && secondCard.isShowMemberMobile())
									((TextView) view
											.findViewById(R.id.salememberphoneview))
											.setText(secondCard
													.getSaleMemberMobile());
								salememberlayout.addViewItem(new ViewItem(view,
										"scalemember", false));
								if (secondCard.getSaleMessage() != null && !"".equals(secondCard.getSaleMessage())) {
									View scaleMessageView = LayoutInflater.from(getApplicationContext()).inflate(
											R.layout.scale_member_message, null);
									((TextView) scaleMessageView.findViewById(R.id.salemessageview)).setText(secondCard
											.getSaleMessage());
									salememberlayout.addViewItem(new ViewItem(scaleMessageView, "scalemessage", false));
								}
								salememberlayout.commit();

								// The price prefix stays hidden until a detail has loaded, so it
								// never appears next to an empty price.
								priceprefix.setVisibility(View.VISIBLE);
								// The card number is drawn as the overlay text. No divide bitmap
								// is used on this screen.
								loadPic(secondCard.getPic(),
										secondCard.getCardNum(), null);
								opencardmoney.setText(RegValidatorUtils
										.subZeroAndDot(secondCard
												.getTradePrice()));
								hideBgView();
							} else {
								hideBgView();
								DialogHelper
										.showDialog(
												SecondCardDetailActivity.this,
												SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.prompt),
												response.getString("result"),
												SecondCardDetailActivity.this
														.getResources()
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
																		SecondCardDetailActivity.this);
													}
												});
							}
						} catch (JSONException e) {
							hideBgView();
							DialogHelper
									.showDialog(
											SecondCardDetailActivity.this,
											SecondCardDetailActivity.this
													.getResources().getString(
															R.string.prompt),
											SecondCardDetailActivity.this
													.getResources().getString(
															R.string.json_error),
											SecondCardDetailActivity.this
													.getResources().getString(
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
																	SecondCardDetailActivity.this);
												}
											});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						detailPending = false;
						hideBgView();
						DialogHelper
								.showDialog(
										SecondCardDetailActivity.this,
										SecondCardDetailActivity.this
												.getResources().getString(
														R.string.prompt),
										SecondCardDetailActivity.this
												.getResources().getString(
														R.string.load_data_error_text),
										SecondCardDetailActivity.this
												.getResources().getString(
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
																SecondCardDetailActivity.this);
											}
										});
						Log.e("TAG", error.getMessage(), error);
					}
				}, TAG, true);
	}

	/**
	 * Shown only when the total money is above 0. Each amount is formatted with subPointTwo and
	 * followed by the money unit text.
	 */
	private void createMoneyLayout() {
		// 创建余额信息
		if (secondCard.getTotalMoney() > 0) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.remaining_money, null);
			TextView remainmoneyview = (TextView) view
					.findViewById(R.id.remainmoneyview);
			remainmoneyview.setText(RegValidatorUtils.subPointTwo(secondCard
					.getTotalMoney())
					+ mContext.getResources().getString(R.string.pay_by_money));

			TextView buymoneyview = (TextView) view
					.findViewById(R.id.buymoneyview);
			buymoneyview.setText(RegValidatorUtils.subPointTwo(secondCard
					.getMoney())
					+ mContext.getResources().getString(R.string.pay_by_money));

			TextView givemoneyview = (TextView) view
					.findViewById(R.id.givemoneyview);
			givemoneyview.setText(RegValidatorUtils.subPointTwo(secondCard
					.getGiveMoney())
					+ mContext.getResources()
							.getString(R.string.pay_by_money));
			membercardlayout.addViewItem(new ViewItem(view, "cardmoney", false));
		}
	}

	/**
	 * Shown only when the total times is above 0. The total, bought and given counts are each
	 * followed by the times unit text.
	 */
	private void createTimesLayout() {
		// 创建次数信息
		if (secondCard.getTotalTimes() > 0) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.remaining_times, null);
			TextView remaintimesview = (TextView) view
					.findViewById(R.id.remaintimesview);
			remaintimesview.setText(secondCard.getTotalTimes()
					+ this.getResources().getString(R.string.pay_by_times));
			TextView buytimesview = (TextView) view
					.findViewById(R.id.buytimesview);
			buytimesview.setText(secondCard.getTimes()
					+ this.getResources().getString(R.string.pay_by_times));
			TextView givetimesview = (TextView) view
					.findViewById(R.id.givetimesview);
			givetimesview.setText(secondCard.getGiveTimes()
					+ this.getResources().getString(R.string.pay_by_times));
			membercardlayout
					.addViewItem(new ViewItem(view, "cardtimes", false));
		}
	}

	/**
	 * Tells other screens the status moved since this screen was opened. For example, opened with
	 * trade status 0 and the server now reports 1: this sends tradestatus 1 with operate
	 * "entercarddetail".
	 */
	private void cardStatusChangeNotifacation(int oldTradeStatus,
			int newTradeStatus, int oldOrderStatus, int newOrderStatus) {
		if ((oldTradeStatus != newTradeStatus || oldOrderStatus != newOrderStatus)
				&& secondCard != null) {
			Intent intent = new Intent(
					"com.renlenia.cardson.second.card.status.change");
			Bundle bundle = new Bundle();
			bundle.putString("operate", "entercarddetail");
			bundle.putInt("tradeid", secondCard.getTradeID());
			bundle.putInt("tradestatus", newTradeStatus);
			bundle.putInt("orderstatus", newOrderStatus);
			intent.putExtra("bundle", bundle);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.opencardbtn:
			// Each action runs only when isGuest returns false. The string names the action for
			// the guest check.
			if (!LoginHelper.isGuest(this, "opensecondcard", true))
				buyNowEvent();
			break;
		case R.id.sellermobilelayout:
			// 拨打卖卡人电话
			DialogHelper.showConfirmDialog(
					this,
					getResources().getString(R.string.seller_ring_up_title),
					secondCard.getSaleMemberMobile(),
					getResources().getString(R.string.ring_up_btn_text),
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// ACTION_CALL dials directly and needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:"
											+ secondCard.getSaleMemberMobile()));
							startActivity(intent);
							arg0.dismiss();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}, null, null, false, true, 0);
			break;
		case R.id.rejectbtnlayout:
			if (!LoginHelper.isGuest(this, "reject", true))
				runReject();
			break;
		case R.id.favouriteview:
			if (!LoginHelper.isGuest(this, "favouritesecondcard", true))
				runFavourite();
			break;
		default:
			break;
		}
	}

	private void runReject() {
		DialogHelper
				.showConfirmDialog(
						this,
						getResources().getString(R.string.prompt),
						getResources().getString(
								R.string.market_reject_confirm_text),
						getResources().getString(R.string.confirm),
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								reject();
								arg0.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}, null, null, false, true, 0);
	}

	/**
	 * isFavourite reflects the last server answer or toggle. It starts false until the check
	 * returns.
	 */
	private void runFavourite() {
		if (!isFavourite) {
			// save
			saveFavourite();
		} else {
			// delete
			deleteFavourite();
		}
	}

	/**
	 * Does nothing until a detail has loaded. The server's flagStatus picks the next step: close
	 * with "unscale", confirm, pay select, or a WAP payment page.
	 */
	public void buyNowEvent() {
		// open card
		if (secondCard != null) {
			showBgView();
			Map<String, String> map = new HashMap<String, String>();
			map.put("tradeID", new StringBuilder(String.valueOf(secondCard
					.getTradeID())).toString());
			RequestHelper.post(this, "/trade/buyNowEvent", map,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("TAG", "response -> " + response.toString());
							hideBgView();
							try {
								int status = response.getInt("status");
								if (status == 0) {
									// flagStatus is read only after status 0. A missing key raises
									// JSONException, which shows json_error and keeps the screen
									// open.
									int flagStatus = StringUtil
											.nullToNumber(response
													.get("flagStatus"));
									// Both this branch and a non-zero status broadcast cardstatus
									// 2 with operate "trybuycancel" before closing, so list
									// screens can update the trade.
									if (flagStatus == FLAG_STATUS_UNSCALE) {
										Intent intent = new Intent(
												"com.renlenia.cardson.second.card.status.change");
										Bundle bundle = new Bundle();
										bundle.putInt("tradeid",
												secondCard.getTradeID());
										bundle.putInt(
												"cardstatus",
												2);
										bundle.putString("operate",
												"trybuycancel");
										intent.putExtra("bundle", bundle);
										sendBroadcast(intent);
										DialogHelper
												.showDialog(
														SecondCardDetailActivity.this,
														SecondCardDetailActivity.this
																.getResources()
																.getString(
																		R.string.prompt),
														SecondCardDetailActivity.this
																.getResources()
																.getString(
																		R.string.market_card_unscale),
														SecondCardDetailActivity.this
																.getResources()
																.getString(
																		R.string.confirm),
														null,
														null,
														new DialogInterface.OnDismissListener() {
															@Override
															public void onDismiss(
																	DialogInterface arg0) {
																SecondCardDetailActivity.this
																		.finish();
															}
														});
									} else if (flagStatus == FLAG_STATUS_CONFIRM) {
										gotoPayConfirm();
									} else if (flagStatus == FLAG_STATUS_PAY_SELECT) {
										// The order id is broadcast as "PAYORDER_ID" before
										// PaySelectActivity starts.
										payOrderId = StringUtil
												.nullToNumber(response
														.get("PayOrderID"));
										Intent intent = new Intent(
												"PAYORDER_ID");
										intent.putExtra("payorderid",
												payOrderId);
										sendBroadcast(intent);
										gotoPaySelect(payOrderId);
									} else if (flagStatus == FLAG_STATUS_WAP) {
										gotoPayWap(
												StringUtil
														.nullToNumber(response
																.get("PayOrderID")),
												StringUtil
														.nullToNumber(response
																.get("PayType")));
									} else {
										ResultToast
												.show(getApplicationContext(),
														getResources()
																.getString(
																		R.string.market_card_scale_error),
														-1, 0);
									}
								} else {
									Intent intent = new Intent(
											"com.renlenia.cardson.second.card.status.change");
									Bundle bundle = new Bundle();
									bundle.putInt("tradeid",
											secondCard.getTradeID());
									bundle.putInt("cardstatus",
											2);
									bundle.putString("operate", "trybuycancel");
									intent.putExtra("bundle", bundle);
									sendBroadcast(intent);
									DialogHelper
											.showDialog(
													SecondCardDetailActivity.this,
													SecondCardDetailActivity.this
															.getResources()
															.getString(
																	R.string.prompt),
													response.getString("result"),
													SecondCardDetailActivity.this
															.getResources()
															.getString(
																	R.string.confirm),
													null,
													null,
													new DialogInterface.OnDismissListener() {

														@Override
														public void onDismiss(
																DialogInterface arg0) {
															SecondCardDetailActivity.this
																	.finish();
														}
													});
								}
							} catch (JSONException e) {
								DialogHelper
										.showDialog(
												SecondCardDetailActivity.this,
												SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.prompt),
												SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.json_error),
												SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.confirm),
												null,
												null,
												new DialogInterface.OnDismissListener() {

													@Override
													public void onDismiss(
															DialogInterface arg0) {
														arg0.dismiss();
													}
												});
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideBgView();
							DialogHelper
									.showDialog(
											SecondCardDetailActivity.this,
											SecondCardDetailActivity.this
													.getResources()
													.getString(R.string.prompt),
											SecondCardDetailActivity.this
													.getResources()
													.getString(
															R.string.action_error),
											SecondCardDetailActivity.this
													.getResources()
													.getString(
															R.string.confirm),
											null,
											null,
											new DialogInterface.OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface arg0) {
													arg0.dismiss();
												}
											});
						}
					}, TAG, true);
		}
	}

	/**
	 * Relies on secondCard being loaded. The reject button only becomes visible after a successful
	 * detail load.
	 */
	public void reject() {
		showBgView();
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeID",
				new StringBuilder(String.valueOf(secondCard.getTradeID()))
						.toString());
		RequestHelper.post(this, "/trade/declined", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", "response -> " + response.toString());
						hideBgView();
						try {
							int status = response.getInt("status");
							if (status == 0) {
								// The buttons are disabled during the 1000 ms before the screen
								// closes so the trade cannot be rejected or bought twice.
								opencardbtn.setClickable(false);
								rejectbtnlayout.setClickable(false);
								favouriteview.setClickable(false);
								ResultToast.show(getApplicationContext(),
										getResources().getString(
												R.string.market_reject_success),
										-1, 0);
								Intent intent = new Intent(
										"com.renlenia.cardson.second.card.status.change");
								Bundle bundle = new Bundle();
								bundle.putInt("tradeid",
										secondCard.getTradeID());
								bundle.putInt("cardstatus",
										3);
								bundle.putString("operate", "reject");
								intent.putExtra("bundle", bundle);
								sendBroadcast(intent);
								// Volley delivers responses on the main thread, so this Handler
								// posts the delayed close to the UI thread. The delay leaves the
								// success toast visible.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										ScreenManager.getScreenManager()
												.popActivity(
														SecondCardDetailActivity.this);
									}
								}, 1000);
							} else {
								DialogHelper
										.showDialog(
												SecondCardDetailActivity.this,
												SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.prompt),
												response.getString("result"),
												SecondCardDetailActivity.this
														.getResources()
														.getString(
																R.string.confirm),
												null,
												null,
												new DialogInterface.OnDismissListener() {

													@Override
													public void onDismiss(
															DialogInterface arg0) {
														arg0.dismiss();
													}
												});
							}
						} catch (JSONException e) {
							DialogHelper
									.showDialog(
											SecondCardDetailActivity.this,
											SecondCardDetailActivity.this
													.getResources()
													.getString(R.string.prompt),
											SecondCardDetailActivity.this
													.getResources()
													.getString(
															R.string.json_error),
											SecondCardDetailActivity.this
													.getResources()
													.getString(
															R.string.confirm),
											null,
											null,
											new DialogInterface.OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface arg0) {
													arg0.dismiss();
												}
											});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideBgView();
						DialogHelper
								.showDialog(
										SecondCardDetailActivity.this,
										SecondCardDetailActivity.this
												.getResources().getString(
														R.string.prompt),
										SecondCardDetailActivity.this
												.getResources()
												.getString(
														R.string.action_error),
										SecondCardDetailActivity.this
												.getResources().getString(
														R.string.confirm),
										null,
										null,
										new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface arg0) {
												arg0.dismiss();
											}
										});
					}
				}, TAG, true);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/**
	 * Hands the loaded card to the confirm screen, both as a Serializable and as separate fields.
	 * validitytime is built from GetCardTime and LimitMonth.
	 */
	private void gotoPayConfirm() {
		Intent intent = new Intent(this, OpenSecondCardConfirmActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("secondcard", secondCard);
		bundle.putInt("payorderid", secondCard.getPayOrderID());
		bundle.putInt("tradeid", secondCard.getTradeID());
		bundle.putDouble("tradeprice", secondCard.getTradePrice());
		bundle.putDouble("totalmoney", secondCard.getTotalMoney());
		bundle.putDouble("buymoney", secondCard.getMoney());
		bundle.putDouble("givemoney", secondCard.getGiveMoney());
		bundle.putInt("totaltimes", secondCard.getTotalTimes());
		bundle.putInt("buytimes", secondCard.getTimes());
		bundle.putInt("givetimes", secondCard.getGiveTimes());
		bundle.putString(
				"validitytime",
				DateUtil.addDay(secondCard.getGetCardTime(),
						secondCard.getLimitMonth()));
		bundle.putString("pic", secondCard.getPic());
		bundle.putString("cardname", secondCard.getCardName());
		bundle.putString("cardnum", secondCard.getCardNum());
		bundle.putString("shopname", secondCard.getShopName());
		bundle.putString("discount", secondCard.getCardDiscount());
		bundle.putInt("cardtypeid", secondCard.getCardTypeId());
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	private void gotoPaySelect(int payOrderId) {
		Intent intent = new Intent(this, PaySelectActivity.class);
		Bundle bundle = new Bundle();
		// The order id travels as a String here, but as an int in gotoPayConfirm. Each receiving
		// screen reads the type it was given.
		bundle.putString("payorderid",
				new StringBuilder(String.valueOf(payOrderId)).toString());
		bundle.putDouble("mustpaymoney", secondCard.getTradePrice());
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	/**
	 * Both the order id and the pay type are passed as Strings.
	 */
	private void gotoPayWap(int payOrderId, int payTypeId) {
		Intent intent = new Intent(this, PayOrderMoneyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("payorderid", new StringBuilder(
				String.valueOf(payOrderId)).toString());
		bundle.putString("paytypeid", new StringBuilder(
				String.valueOf(payTypeId)).toString());
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results for social sign-in requests to the SSO handler that owns that request
		// code. Other request codes yield no handler and are ignored.
		UMSsoHandler ssoHandler = ShareEntity.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void saveFavourite() {
		// Every request made through RequestHelper on this screen uses TAG. Cancelling here drops
		// a detail or favourite-status request that is still pending.
		RequestHelper.cancelRequest(mContext, TAG);
		if (detailPending)
			getShopCardList(String.valueOf(tradeId));
		Map<String, String> map = new HashMap<String, String>();
		map.put("cardID", String.valueOf(tradeId));
		// tradeId is sent as "cardID". The collection is keyed by trade, not by member card.
		map.put("type", SAVE_FAVOURITE_TYPE_SECOND_CARD);
		RequestHelper.post(this, "/cards/addCollection", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", "response -> " + response.toString());
						try {
							int status = response.getInt("status");
							if (status == 0) {
								favouriteId = response.getInt("id");
								handlerFavourited();
								if (secondCard != null) {
									FavouriteCard favouriteShopCard = new FavouriteCard();
									favouriteShopCard.setId(favouriteId);
									favouriteShopCard.setMemberId(Constant.member
											.getMemberId());
									favouriteShopCard
											.setPic(secondCard.getPic());
									favouriteShopCard.setCardName(secondCard
											.getCardName());
									favouriteShopCard.setShops(secondCard
											.getShops());
									favouriteShopCard.setShopCardId(tradeId);
								}
								ResultToast
										.show(getApplicationContext(),
												getResources()
														.getString(
																R.string.prompt_favourite_success),
												-1, 0);
							} else {
								ResultToast.show(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.prompt_favourite_failure),
										-1, 0);
							}
						} catch (JSONException e) {
							Log.d("TAG",
									"response -> save favourite card error");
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
		RequestHelper.cancelRequest(mContext, TAG);
		if (detailPending)
			getShopCardList(String.valueOf(tradeId));
		Map<String, String> map = new HashMap<String, String>();
		// The delete call identifies the entry by tradeId, not by favouriteId.
		map.put("id", String.valueOf(tradeId));
		map.put("favoviteType", IS_OR_DELETE_FAVOURITE_TYPE_SECOND_CARD);
		RequestHelper.get(mContext, "/memberinfo/deleteFavovite", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						try {
							int status = response.getInt("status");
							if (status == 0) {
								// The UI flips to "not favourited" only if an id was recorded,
								// either from isFavourite (status 21) or from saveFavourite. A
								// success with favouriteId 0 changes nothing on screen.
								if (favouriteId != 0) {
									favouriteId = 0;
									handlerNotFavourited();
									ResultToast
											.show(getApplicationContext(),
													getResources()
															.getString(
																	R.string.prompt_favourite_remove_success),
													-1, 0);
								}
							} else {
								ResultToast.show(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.prompt_favourite_remove_failure),
										-1, 0);
							}
						} catch (JSONException e) {
							Log.e("ShopDetailActivity", "json error");
						} catch (NumberFormatException e) {
							Log.e("ShopDetailActivity",
									"NumberFormatException error");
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
	 * secondCard is stored only once it has loaded. Before that, onCreate finds no "secondcard"
	 * entry.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (secondCard != null) {
			savedInstanceState.putSerializable("secondcard", secondCard);
		}
		savedInstanceState.putInt("tradeid", tradeId);
		savedInstanceState.putInt("type", type);
		savedInstanceState.putInt("membercardid", memberCardId);
		savedInstanceState.putInt("paystatus", tradestatus);
		savedInstanceState.putInt("orderstatus", orderstatus);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The id is restored again even though onCreate already read it. The load started in
		// onCreate uses the values read there.
		Serializable obj = savedInstanceState.getSerializable("secondcard");
		if (obj != null) {
			secondCard = (SecondCard) obj;
		}
		tradeId = savedInstanceState.getInt("tradeid");
		type = savedInstanceState.getInt("type");
		memberCardId = savedInstanceState.getInt("membercardid");
	}

	/**
	 * Routes row taps by the tags given in addBasicItem and ViewItem. The shop and card title rows
	 * exist before the data arrives, so each branch checks for null first.
	 */
	private class CustomClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(String tag) {
			if ("shoptitle".equals(tag)) {
				if (shopInfo != null) {
					Intent intent = new Intent(SecondCardDetailActivity.this,
							ShopDetailActivity.class);
					// CLEAR_TOP reuses a ShopDetailActivity already in the back stack and removes
					// the screens above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle mbundle = new Bundle();
					mbundle.putString("shopid", String.valueOf(shopInfo
							.getShopId()));
					intent.putExtra("bundle", mbundle);
					startActivity(intent);
				}
			} else if ("shopaddress".equals(tag)) {
				if (shopInfo != null) {
					Intent intent = new Intent(SecondCardDetailActivity.this,
							GeocoderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putDouble("latitude", shopInfo.getLatitude());
					bundle.putDouble("longitude", shopInfo.getLongitude());
					bundle.putString("shopname", shopInfo.getShopName());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			} else if ("shopphone".equals(tag)) {
				if (shopInfo != null && shopInfo.getPhone() != null
						&& !"".equals(shopInfo.getPhone())) {
					DialogHelper
							.showConfirmDialog(
									SecondCardDetailActivity.this,
									SecondCardDetailActivity.this
											.getResources().getString(
													R.string.ring_up_title),
									shopInfo.getPhone(),
									SecondCardDetailActivity.this
											.getResources().getString(
													R.string.ring_up_btn_text),
									SecondCardDetailActivity.this
											.getResources().getString(
													R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											Intent intent = new Intent(
													Intent.ACTION_CALL,
													Uri.parse("tel:"
															+ shopInfo
																	.getPhone()));
											startActivity(intent);
											arg0.dismiss();
										}
									},
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											arg0.dismiss();
										}
									}, null, null, false, true, 0);
				}
			} else if ("carddesc".equals(tag)) {
				if (secondCard != null) {
					Intent intent = new Intent(SecondCardDetailActivity.this,
							ShopCardDescActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("desc",
							secondCard.getShopCardDescript());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			} else if ("cardshops".equals(tag)) {
				if (secondCard != null) {
					Intent intent = new Intent(mContext,
							CardShopsListActivity.class);
					Bundle bundle = new Bundle();
					// getShopCardId is filled only when the response had ShopCardID. Otherwise the
					// SecondCard default is sent.
					bundle.putString("shopcardid", String.valueOf(secondCard
							.getShopCardId()));
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			} else if ("cardtitle".equals(tag)) {
				if (secondCard != null) {
					Intent intent = new Intent(SecondCardDetailActivity.this,
							ShopCardDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("shopcardid", String.valueOf(secondCard
							.getShopCardId()));
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Resets the buttons to the go-to-pay state, then reloads the detail. The reload sets the
	 * final button state from the server's pay status.
	 */
	class BadgeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			rejectbtnlayout.setVisibility(View.GONE);
			opencardbtnlayout.setVisibility(View.VISIBLE);
			opencardbtn.setClickable(true);
			opencardbtn.setImageResource(R.drawable.goto_pay);
			// The reload shows the loading view and clears every section again.
			getShopCardList(String.valueOf(tradeId));
		}

	}

	/**
	 * This receiver and the two below it close this screen when their broadcasts arrive.
	 */
	class OpenCardReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(
					SecondCardDetailActivity.this);
		}

	}

	class GoToFunctionViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(
					SecondCardDetailActivity.this);
		}

	}

	class GoToCardViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(
					SecondCardDetailActivity.this);
		}

	}

	@Override
	protected void onLoginSuccess(Context context, Intent intent) {
	}

}
