/*
 * Shows the confirmation screen for a pending card-opening payment order, built from values passed
 * in the launching intent's "bundle" extra, and lets the user pick a payment method before handing
 * off to PayOrderMoneyActivity. onCreate reads the bundle, shows or hides rows by guarantee mode,
 * card type, referrer, gift amount and instalment flag, scales the two tooth-line images,
 * registers a result receiver and requests the payment methods. onResume requests them again, so
 * on first launch getPaySelectList runs twice and each response replaces the adapter. That
 * response sets payMoney, goldsBalance and a default selectPayMode. Row taps change selectPayMode
 * through isGoOnPay, and the pay button reads it. The back area and the back key show a popup that
 * can cancel the order through cancelBillMethod.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.NewCardPaySelectAdapter;
import com.renlenia.cardson.adapter.PaySelectAdapter;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.entity.PayMode;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.util.AppUtil;
import com.renlenia.cardson.util.Arith;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.NoScrollListView;
import com.renlenia.cardson.view.ResultToast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenCardConfirmActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Passed as the request tag to every RequestHelper call in this class.
	 */
	private final String TAG = "OpenCardConfirmActivity";

	private View backlayout;
	private TextView mytext;
	private ImageView billlistview;
	private ImageView backmainpageview;

	private View paybtn;
	private TextView paymoneyview;
	private TextView paytimeview;
	private TextView paynumberview;
	private TextView shopnameview;
	private String cardName;
	private TextView shopcardnameview;
	/**
	 * Kept as a string and parsed with Double.parseDouble in onCreate, getPaySelectList and the
	 * pay button, so a null or non-numeric value throws at each of those points.
	 */
	private String mustPayMoney;

	private String createTime;
	private String shopName;
	private String payOrderId;
	private String payOrderNum;
	private TextView payhelpview;
	private RelativeLayout guaranteelayout;
	private ImageView guaranteeline;
	private TextView guaranteeview;
	/**
	 * 0 and 1 pick the guarantor label, 2 hides the guarantee row, and any other value leaves the
	 * layout's own text.
	 */
	private int supervisionMode;
	private String referrerText;
	private View paynumberline;
	private View promoterlayout;
	private TextView promoterview;
	private String shopCardId;
	private View firstpaymoneylayout;
	private View firstpaymoneyline;
	private TextView firstpaymoneyview;
	/**
	 * Read with Bundle.getDouble, so a missing key gives 0.0. It is subtracted from the amount due
	 * in every payment formula.
	 */
	private double giftmoney;
	private TextView giftmoneyview;
	/**
	 * The method the pay button submits. It is null when the list is empty, when no valid default
	 * exists, or after the user taps the selected row again.
	 */
	private PayMode selectPayMode;
	private View giftmoneylayout;
	private View giftmoneyline8;// giftmoneylayout下面的线
	private TextView actualpaymentview;
	private TextView cannotusemoneyview;
	private View canusemoneyline;
	private View cannotusemoneylayout;
	/**
	 * "0" means no instalments. Any other value, null included, takes the instalment branches.
	 */
	private String canInstalment;
	private String periodPayMoney;
	/**
	 * Basis for payMoney when instalments are allowed; parsed only in the instalment branches.
	 */
	private String firstPayMoney;
	private View actualpaymentlayout;
	private View actualpaymentline;
	private String frozenMoney;
	/**
	 * Rebuilt on each successful getPaySelectList response. Alipay rows are left out when that app
	 * is not installed.
	 */
	private List<PayMode> payModeList;

	private View cancelConfirmBillView;
	private String discount;
	private int giftUse;
	private String pic;

	private ScrollStatus scrollStatus;

	private PaySelectAdapter adapter;
	private OpenCardReceiver openCardReceiver;

	private ImageView toothlinetop, toothlinebottom;
	private PopupWindow popupWindow;
	private NoScrollListView mListView;

	/**
	 * Package checked with AppUtil.isAppInstalled both when the list is built and when an Alipay
	 * row is tapped.
	 */
	private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
	/**
	 * Payment-method ID that onItemClick treats as Alipay. getPaySelectList tests the same value
	 * as the literal 2.
	 */
	private static final int ALIPAY_DB_PRIMARY_VALUE = 2;// 数据库中的主键值
	/**
	 * Amount the user must cover, set in getPaySelectList. It is compared with goldsBalance to
	 * decide the default selection and whether the first row can be picked.
	 */
	private double payMoney;
	/**
	 * Balance read from the "GoldsBalance" field of the payment-list response.
	 */
	private double goldsBalance;
	private int payTypeID;
	/**
	 * Subtracted in the actual-payment formulas. Nothing in this class assigns it, so it stays
	 * 0.0.
	 */
	private double specificMoney;
	/**
	 * Copied from the incoming bundle and passed unchanged to PayOrderMoneyActivity.
	 */
	private int isCode;
	private String total;
	/**
	 * Compared with "12" and "13" in onCreate without a null check, so the bundle must carry it.
	 */
	private String cardTypeId;

	@Override
	protected void onResume() {
		super.onResume();
		try {
			getPaySelectList();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	};

	@Override
	public void onDestroy() {
		// Clears the scaled bitmaps from both tooth-line views. It also unregisters the receiver,
		// which pairs with the registerReceiver call in onCreate.
		super.onDestroy();
		ResultToast.cancelToast();

		if (toothlinetop != null) {
			toothlinetop.destroyDrawingCache();
			toothlinetop.setImageBitmap(null);
		}

		if (toothlinebottom != null) {
			toothlinebottom.destroyDrawingCache();
			toothlinebottom.setImageBitmap(null);
		}

		unregisterReceiver(openCardReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.open_card_confirm);
		baseSetTitleView(R.layout.title_open_card_confirm);

		backlayout = findViewById(R.id.backlayout);
		mytext = (TextView) findViewById(R.id.mytext);
		mytext.setText(getResources().getString(R.string.pay_confirm_title));

		billlistview = (ImageView) findViewById(R.id.billlistview);
		backmainpageview = (ImageView) findViewById(R.id.backmainpageview);

		billlistview.setOnClickListener(this);
		backmainpageview.setOnClickListener(this);

		// The launching intent must carry a Bundle under "bundle"; every read below dereferences
		// it.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		cardName = bundle.getString("cardname");
		supervisionMode = bundle.getInt("supervisionMode");
		referrerText = bundle.getString("referrerText");

		mustPayMoney = bundle.getString("mustpaymoney");
		shopCardId = bundle.getString("shopcardid");
		canInstalment = bundle.getString("caninstalment");
		periodPayMoney = bundle.getString("periodpaymoney");
		firstPayMoney = bundle.getString("firstpaymoney");
		frozenMoney = bundle.getString("frozenmoney");
		createTime = bundle.getString("createtime");
		payOrderId = bundle.getString("payorderid");
		shopName = bundle.getString("shopname");

		discount = bundle.getString("discount");
		pic = bundle.getString("pic");
		payOrderNum = bundle.getString("payordernum");
		giftmoney = bundle.getDouble("giftmoney");
		isCode = bundle.getInt("isCode");
		total = bundle.getString("total");
		cardTypeId = bundle.getString("cardTypeId");

		setLoading(R.drawable.normal_loading);

		promoterlayout = findViewById(R.id.promoterlayout);
		promoterview = (TextView) findViewById(R.id.promoterview);
		paynumberline = findViewById(R.id.paynumberline);
		shopcardnameview = (TextView) findViewById(R.id.shopcardnameview);
		shopcardnameview.setText(cardName);
		guaranteeview = (TextView) findViewById(R.id.guaranteeview);
		guaranteelayout = (RelativeLayout) findViewById(R.id.guaranteelayout);
		guaranteeline = (ImageView) findViewById(R.id.guaranteeline);

		// Only these three values are handled. The card-type check below can still hide the row
		// after modes 0 and 1 have set a label.
		if (supervisionMode == 0) {
			guaranteeview.setText("平安银行");
		} else if (supervisionMode == 1) {
			guaranteeview.setText("卡保");
		} else if (supervisionMode == 2) {
			guaranteelayout.setVisibility(View.GONE);
			guaranteeline.setVisibility(View.GONE);
		}

		// Card types "12" and "13" always hide the guarantee row, whatever supervisionMode is.
		if (cardTypeId.equals("12") || cardTypeId.equals("13")) {
			guaranteelayout.setVisibility(View.GONE);
			guaranteeline.setVisibility(View.GONE);
		}

		paymoneyview = (TextView) findViewById(R.id.paymoneyview);
		paytimeview = (TextView) findViewById(R.id.paytimeview);
		paynumberview = (TextView) findViewById(R.id.paynumberview);
		shopnameview = (TextView) findViewById(R.id.shopnameview);

		paymoneyview.setText(RegValidatorUtils.subPointTwo(mustPayMoney)
				+ getResources().getString(R.string.pay_by_money));
		paytimeview.setText(createTime);
		paynumberview.setText(payOrderNum);
		shopnameview.setText(shopName);

		payhelpview = (TextView) findViewById(R.id.payhelpview);
		payhelpview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		payhelpview.setOnClickListener(this);

		// The cancel-confirmation view is inflated once. The back area and the back key both show
		// this same popup.
		cancelConfirmBillView = getLayoutInflater().inflate(
				R.layout.cancel_bill_confirm_layout, null);
		View backChangeLayout = (View) cancelConfirmBillView
				.findViewById(R.id.backChangeLayout);
		backChangeLayout.setOnClickListener(this);
		View confirmCancelBillViewLayout = (View) cancelConfirmBillView
				.findViewById(R.id.confirmCancelBillViewLayout);
		confirmCancelBillViewLayout.setOnClickListener(this);

		popupWindow = new PopupWindow(cancelConfirmBillView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Tapping the back area does not close the screen. It asks whether to cancel the order
		// first.
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.setAnimationStyle(R.style.popupAnimationChange);
				popupWindow.showAtLocation(
						(View) findViewById(R.id.container),
						Gravity.CENTER, 0, 0);
				popupWindow.update();
			}
		});
		popupWindow.setOutsideTouchable(true);
		// A tap on the popup's background only dismisses it. Its two buttons are routed to
		// onClickEffective.
		cancelConfirmBillView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		paybtn = findViewById(R.id.paybtn);
		paybtn.setOnClickListener(this);

		giftmoneylayout = findViewById(R.id.giftmoneylayout);
		giftmoneyline8 = findViewById(R.id.giftmoneyline);
		giftmoneyview = (TextView) findViewById(R.id.giftmoneyview);
		actualpaymentlayout = findViewById(R.id.finalpaymoneylayout);
		actualpaymentline = findViewById(R.id.finalpaymoneyline);
		actualpaymentview = (TextView) findViewById(R.id.finalpaymoneyview);
		// 推荐人
		if ("".equals(referrerText)) {
			// Only an exact empty string hides the referrer row. A null referrerText goes to the
			// else branch.
			promoterlayout.setVisibility(View.GONE);
			paynumberline.setVisibility(View.GONE);
		} else {
			promoterlayout.setVisibility(View.VISIBLE);
			paynumberline.setVisibility(View.VISIBLE);
			promoterview.setText(referrerText);
		}
		// 礼金券使用
		if (giftmoney == 0) {
			// Because getDouble defaults to 0.0, a missing gift amount also hides this row.
			giftmoneylayout.setVisibility(View.GONE);
			giftmoneyline8.setVisibility(View.GONE);
		} else {
			giftmoneylayout.setVisibility(View.VISIBLE);
			giftmoneyline8.setVisibility(View.VISIBLE);

			giftmoneyview.setText("-" + RegValidatorUtils.subPointTwo(giftmoney)
					+ getResources().getString(R.string.pay_by_money));
		}

		actualpaymentlayout.setVisibility(View.VISIBLE);
		actualpaymentline.setVisibility(View.VISIBLE);
		firstpaymoneylayout = findViewById(R.id.firstpaymoneylayout);
		firstpaymoneyline = findViewById(R.id.firstpaymoneyline);
		firstpaymoneyview = (TextView) findViewById(R.id.firstpaymoneyview);
		cannotusemoneylayout = findViewById(R.id.canusemoneylayout);
		canusemoneyline = findViewById(R.id.canusemoneyline);
		cannotusemoneyview = (TextView) findViewById(R.id.canusemoneyview);

		if ("0".equals(canInstalment)) {// 不可以分期
			firstpaymoneylayout.setVisibility(View.GONE);
			firstpaymoneyline.setVisibility(View.GONE);
			cannotusemoneylayout.setVisibility(View.GONE);
			canusemoneyline.setVisibility(View.GONE);
			// Example: mustPayMoney "100", giftmoney 10 and specificMoney 0 give an actual payment
			// of 90 plus the currency suffix.
			actualpaymentline.setVisibility(View.VISIBLE);

			// 实际支付=应付金额-礼金券抵扣-满减
			actualpaymentview.setText(RegValidatorUtils.subPointTwo(Double
					.parseDouble(mustPayMoney) - giftmoney - specificMoney)
					+ getResources().getString(R.string.pay_by_money));

		} else {// 可以分期
			firstpaymoneylayout.setVisibility(View.VISIBLE);
			firstpaymoneyline.setVisibility(View.VISIBLE);
			cannotusemoneylayout.setVisibility(View.VISIBLE);
			canusemoneyline.setVisibility(View.VISIBLE);
			// The row below shows firstPayMoney minus frozenMoney, for example 30 and 5 give 25.
			// The actual-payment row still uses the full mustPayMoney, while getPaySelectList
			// bases payMoney on firstPayMoney.
			actualpaymentline.setVisibility(View.VISIBLE);

			firstpaymoneyview.setText(RegValidatorUtils
					.subPointTwo(firstPayMoney)
					+ getResources().getString(R.string.pay_by_money));

			cannotusemoneyview.setText(RegValidatorUtils.subPointTwo(Arith.sub(
					Double.parseDouble(firstPayMoney),
					Double.parseDouble(frozenMoney)))
					+ getResources().getString(R.string.pay_by_money));

			// 实际支付=应付金额-礼金券抵扣-满减
			actualpaymentview
					.setText(RegValidatorUtils.subPointTwo(Double.parseDouble(mustPayMoney)
							- giftmoney - specificMoney)
							+ getResources().getString(R.string.pay_by_money));
		}
		toothlinebottom = (ImageView) findViewById(R.id.toothlinebottom);
		Drawable d = (Drawable)mContext.getResources().getDrawable(R.drawable.tooth_line_bottom);
		BitmapDrawable bd = (BitmapDrawable) d;
		// Copies the resource bitmap into a mutable ARGB_8888 bitmap before scaling.
		Bitmap toothBitmap = ((Bitmap)bd.getBitmap()).copy(Bitmap.Config.ARGB_8888, true);
		
		// The target width is the screen width minus both tooth margins. The height keeps the
		// aspect ratio with integer division: screen 1080, margins 30 and 30, and a 200x20 image
		// give w 1020 and h 20*1020/200 = 102.
		int w = SystemConfig.getScreenWidth(mContext)-mContext.getResources().getDimensionPixelSize(R.dimen.tooth_margin_left)-mContext.getResources().getDimensionPixelSize(R.dimen.tooth_margin_right);
		int h =toothBitmap.getHeight()*w/toothBitmap.getWidth();

		// Scaling is skipped when the margins leave no width or the height truncates to 0. The
		// view then keeps its layout image.
		if (w > 0 && h > 0) {
		Bitmap bottomBitmap = BitmapUtil.zoomBitmap(toothBitmap, w, h,false);
		toothlinebottom.setImageBitmap(bottomBitmap);
		}

		toothlinetop = (ImageView) findViewById(R.id.toothlinetop);
		d = (Drawable)mContext.getResources().getDrawable(R.drawable.tooth_line_top);
		bd = (BitmapDrawable) d;
		// The top line is copied as ARGB_4444, unlike the bottom line, and then scaled the same
		// way.
		toothBitmap = ((Bitmap)bd.getBitmap()).copy(Bitmap.Config.ARGB_4444, true);
		
		w = SystemConfig.getScreenWidth(mContext)-mContext.getResources().getDimensionPixelSize(R.dimen.tooth_margin_left)-mContext.getResources().getDimensionPixelSize(R.dimen.tooth_margin_right);
		h =toothBitmap.getHeight()*w/toothBitmap.getWidth();

		if (w > 0 && h > 0) {
		Bitmap topBitmap = BitmapUtil.zoomBitmap(toothBitmap, w, h,false);
		toothlinetop.setImageBitmap(topBitmap);
		}

		// Any broadcast with the open-card result action closes this screen. onDestroy must
		// unregister this receiver.
		openCardReceiver = new OpenCardReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, filter);
		// mListView must be assigned before the payment-list response arrives, because that
		// response calls setAdapter on it.
		initPullView();

		// A failure here shows an error dialog and closes the screen when the dialog is dismissed.
		try {
			getPaySelectList();
		} catch (SQLException e) {
			hideBgView();
			DialogHelper.showDialog(OpenCardConfirmActivity.this,
					getResources().getString(R.string.prompt),
					getResources().getString(R.string.load_data_error_text),
					getResources().getString(R.string.confirm), null, null,
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							ScreenManager.getScreenManager().popActivity(
									OpenCardConfirmActivity.this);
						}
					});
		}
	}

	private void initPullView() {
		mListView = (NoScrollListView) findViewById(R.id.slidlistview);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 根据item的高度重新计算出listView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListViewCompat listView) {
		// Adds up each row's height and the dividers between rows. Every row is built through the
		// adapter and measured with unspecified size. Example: 3 rows of 60px and 2px dividers
		// give 3*60 + 2*2 = 184. The adapter must be a NewCardPaySelectAdapter or the cast throws.
		if (listView == null)
			return;

		NewCardPaySelectAdapter listAdapter = (NewCardPaySelectAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);

	}

	private void cancelBillMethod(boolean isShowLoading) {
		// Only the popup's confirm button calls this, and always with true, so the loading view is
		// shown.
		if (isShowLoading) {
			showBgView();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("poid", payOrderId);

		// Sends a GET to cancel the order by its poid.
		RequestHelper.get(mContext, "/pay/cancelorderclient", map,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						hideBgView();
						try {
							int status = response.getInt("status");
							// On status 0 it broadcasts the cancel result, dismisses the popup and
							// closes the screen. Any other status shows the server's "result" text
							// and keeps the screen open.
							if (status == 0) {
								Intent intent = new Intent(
										"com.renlenia.cardson.cancel.bill.confim.result");
								mContext.sendBroadcast(intent);
								popupWindow.dismiss();
								ScreenManager.getScreenManager().popActivity(
										OpenCardConfirmActivity.this);
							} else {
								DialogHelper.showDialog(
										OpenCardConfirmActivity.this,
										getResources().getString(
												R.string.prompt), response
												.getString("result"),
										getResources().getString(
												R.string.confirm), null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface arg0) {

											}
										});
							}
						} catch (JSONException e) {
							// JSON and network failures only hide the loading view. The user stays
							// on the screen with no message.
							hideBgView();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideBgView();
					}
				}, TAG, true);
	}

	public void getPaySelectList() throws SQLException {
		// The loading view stays up until one of the branches below hides it.
		showBgView();
		Map<String, String> map = new HashMap<String, String>();
		map.put("payorderid", payOrderId);

		RequestHelper.post(mContext, "/pay/getPayTypeLists", map,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						try {
							JSONArray payModeJsonArray = response
									.getJSONArray("list");
							// getDouble throws JSONException when "GoldsBalance" is missing. That
							// leads to the JSON-error dialog, which closes the screen.
							goldsBalance = response.getDouble("GoldsBalance");
							if (null != payModeJsonArray
									&& payModeJsonArray.length() > 0) {
								payModeList = new ArrayList<PayMode>();
								for (int i = 0; i < payModeJsonArray.length(); i++) {
									JSONObject payModeJsonObj = (JSONObject) payModeJsonArray
											.getJSONObject(i);
									// ID 2 is Alipay. Its row is added only when the Alipay app is
									// installed, so payModeList can end up empty even when the
									// server sent rows.
									if (StringUtil.nullToNumber(payModeJsonObj.get("ID")) == 2) {
										// 支付宝只对安装了支付宝钱包的用户显示
										if (AppUtil.isAppInstalled(mContext,
												ALIPAY_PACKAGE_NAME)) {
											PayMode payMode = new PayMode();
											payMode.setId(StringUtil.nullToNumber(payModeJsonObj.get("ID")));
											payMode.setApiUrl(StringUtil.nullToString(payModeJsonObj.get("ApiUrl")));
											payMode.setDesc(StringUtil.nullToString(payModeJsonObj.get("Desc")));
											payMode.setIsWap(StringUtil.nullToBoolean(payModeJsonObj.get("IsWap")));
											payMode.setLogoUrl(StringUtil.nullToString(payModeJsonObj.get("Logo")));
											payMode.setMaxAmount(StringUtil.nullToDouble(payModeJsonObj.get("MaxAmount")));
											payMode.setName(StringUtil.nullToString(payModeJsonObj.get("Name")));
											// "PopDesc" is optional. Every other field is read
											// with get, which throws JSONException if the key is
											// absent.
											if (payModeJsonObj.has("PopDesc")) {
												payMode.setPopDesc(StringUtil.nullToString((payModeJsonObj.get("PopDesc"))));
											}
											payMode.setGoOn(StringUtil.nullToBoolean(payModeJsonObj.get("IsGoOn")));
											// Every row gets the full mustPayMoney, even when
											// instalments are allowed.
											payMode.setMustPayMoney(Double.parseDouble(mustPayMoney));
											
											payModeList.add(payMode);
										}
									} else {
										PayMode payMode = new PayMode();
										payMode.setId(StringUtil.nullToNumber(payModeJsonObj.get("ID")));
										payMode.setApiUrl(StringUtil.nullToString(payModeJsonObj.get("ApiUrl")));
										payMode.setDesc(StringUtil.nullToString(payModeJsonObj.get("Desc")));
										payMode.setIsWap(StringUtil.nullToBoolean(payModeJsonObj.get("IsWap")));
										payMode.setLogoUrl(StringUtil.nullToString(payModeJsonObj.get("Logo")));
										payMode.setMaxAmount(StringUtil.nullToDouble(payModeJsonObj.get("MaxAmount")));
										payMode.setName(StringUtil.nullToString(payModeJsonObj.get("Name")));
										if (payModeJsonObj.has("PopDesc")) {
											payMode.setPopDesc(StringUtil.nullToString((payModeJsonObj.get("PopDesc"))));
										}
										payMode.setGoOn(StringUtil.nullToBoolean(payModeJsonObj.get("IsGoOn")));
										payMode.setMustPayMoney(Double.parseDouble(mustPayMoney));

										payModeList.add(payMode);
									}
								}
								hideBgView();

								// Without instalments payMoney is mustPayMoney - giftmoney -
								// specificMoney. With instalments it is firstPayMoney - giftmoney,
								// for example 30 - 10 = 20. The adapter gets the same amount
								// together with goldsBalance.
								if ("0".equals(canInstalment)) {
									payMoney = Double.parseDouble(mustPayMoney)
											- giftmoney - specificMoney;
									adapter = new PaySelectAdapter(
											mContext,
											Double.valueOf(mustPayMoney)
													- giftmoney
													- specificMoney,
											goldsBalance);
								} else {
									payMoney = Double.parseDouble(firstPayMoney)
											- giftmoney;
									adapter = new PaySelectAdapter(
											mContext,
											Double.valueOf(firstPayMoney)
													- giftmoney,
											goldsBalance);
								}
								mListView.setAdapter(adapter);

								/*
								 * 如果可用礼金额不足以支付
								 * 且第一个支付方式的ID为9，默认选中第二个支付方式
								 */
								if (payModeList.isEmpty()) {
									// Example of the rule below: goldsBalance 15, payMoney 20 and
									// a first row with ID 9 select the second row. That becomes
									// null when the list has only one row.
									selectPayMode = null;
								} else if (goldsBalance < payMoney
										&& payModeList.get(0).getId() == 9) {
									selectPayMode = payModeList.size() > 1 ? payModeList.get(1) : null;
								} else {
									selectPayMode = payModeList.get(0);
								}
								// Rows are added only after the default selection is chosen. The
								// selected row's icon is not set here.
								adapter.addAll(payModeList);
								adapter.notifyDataSetChanged();
							} else {
								// An empty "list" array shows a no-data dialog. Unlike the error
								// paths, dismissing it leaves the screen open.
								hideBgView();
								DialogHelper.showDialog(
										OpenCardConfirmActivity.this,
										getResources().getString(
												R.string.prompt),
										getResources().getString(
												R.string.load_no_data_text),
										getResources().getString(
												R.string.confirm), null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface arg0) {
											}
										});
							}
						} catch (JSONException e) {
							// A malformed or incomplete response shows a JSON-error dialog and
							// closes the screen when it is dismissed.
							hideBgView();
							DialogHelper
									.showDialog(
											OpenCardConfirmActivity.this,
											getResources().getString(R.string.prompt),
											getResources().getString(R.string.json_error),
											getResources().getString(R.string.confirm),
											null,
											null,
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface arg0) {
													ScreenManager.getScreenManager().popActivity(
																	OpenCardConfirmActivity.this);
												}
											});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server failures also close the screen after the dialog is
						// dismissed.
						hideBgView();
						DialogHelper.showDialog(OpenCardConfirmActivity.this,
								getResources().getString(R.string.prompt),
								getResources().getString(R.string.load_data_error_text),
								getResources().getString(R.string.confirm),
								null, null, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
										ScreenManager.getScreenManager().popActivity(
												OpenCardConfirmActivity.this);
									}
								});
						Log.e("TAG", error.getMessage(), error);
					}
				}, TAG, true);
	}

	@Override
	public void onClickEffective(View v) {
		// Handles the popup's two buttons, the pay button, the help link and the two title-bar
		// icons.
		switch (v.getId()) {
		// Dismisses the popup and closes the screen without cancelling the order.
		// confirmCancelBillViewLayout below dismisses the popup and then requests the cancel.
		case R.id.backChangeLayout:
			if (null != popupWindow) {
				popupWindow.dismiss();
			}
			ScreenManager.getScreenManager().popActivity(this);
			break;
		case R.id.confirmCancelBillViewLayout:
			if (null != popupWindow) {
				popupWindow.dismiss();
			}
			cancelBillMethod(true);
			break;
		case R.id.paybtn:
			// Nothing can be submitted without a selection, even when the order total is zero.
			if (selectPayMode == null) {
				ResultToast.show(getApplicationContext(),
						getResources().getString(R.string.not_select_pay_way),
						-1, Toast.LENGTH_SHORT);
				return;
			}

			// A positive total sends the selected method's ID. A zero or negative total sends
			// "-1", and the selection is ignored.
			if (Double.parseDouble(mustPayMoney) > 0) {
				Intent intent = new Intent(this, PayOrderMoneyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("payorderid", payOrderId);
				bundle.putString("paytypeid", selectPayMode.getId() + "");
				bundle.putInt("isCode", isCode);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, PayOrderMoneyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("payorderid", payOrderId);
				bundle.putString("paytypeid", "-1");
				bundle.putInt("isCode", isCode);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}

			break;
		case R.id.payhelpview:
			// Opens a fixed help page in WebCommonActivity, titled with the pay-help string.
			Intent intent1 = new Intent(this, WebCommonActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("weburl",
					"http://help.example/assets/payhelp.html");
			bundle1.putString("title", mContext.getResources().getString(R.string.pay_help_text));
			intent1.putExtra("bundle", bundle1);
			startActivity(intent1);
			break;
		case R.id.billlistview:
			// Broadcasts the go-to-function action before opening the bill list. It then closes
			// this screen.
			Intent intentSend = new Intent("com.renlenia.cardson.go.to.function.result");
			mContext.sendBroadcast(intentSend);
			Intent intentBill = new Intent(this, MineBillActivity.class);
			startActivity(intentBill);
			ScreenManager.getScreenManager().popActivity(this);
			break;
		case R.id.backmainpageview:
			// Broadcasts the go-to-card action and closes this screen without cancelling the
			// order.
			Intent intentCard = new Intent("com.renlenia.cardson.go.to.card.result");
			mContext.sendBroadcast(intentCard);
			ScreenManager.getScreenManager().popActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Records the tapped method's ID in payTypeID before any check.
		PayMode payMode = (PayMode) adapter.getItem(position);
		payTypeID = payMode.getId();
		if (payMode != null) {
			if (payMode.getId() == ALIPAY_DB_PRIMARY_VALUE) {// 支付宝支付
				// Alipay is checked again at tap time. If the app is missing, a toast is shown and
				// the selection stays as it was.
				if (AppUtil.isAppInstalled(mContext, ALIPAY_PACKAGE_NAME)) {
					isGoOnPay(parent, view, position, payMode);
				} else {
					ResultToast.show(getApplicationContext(), getResources().getString(R.string.alipy_not_installed), -1,
							Toast.LENGTH_SHORT);
				}
			} else {
				isGoOnPay(parent, view, position, payMode);

			}
		}
	}

	/**
	 * 是否可以继续支付
	 * 
	 * @param adpterView
	 * @param view
	 * @param position
	 * @param payMode
	 */
	private void isGoOnPay(AdapterView<?> adpterView, View view, int position,
			PayMode payMode) {
		// 礼金额度不足以支付时，第一个支付方式不可选
		if (goldsBalance < payMoney && payMode.isGoOn()) {
			// While the balance is short and the method is marked go-on, the loop starts at 1, so
			// row 0's icon is never changed and row 0 can't be selected. Tapping row 0 only resets
			// the icons of the other rows. Child index i is treated as the adapter position, which
			// holds while the first laid-out row is position 0.
			for (int i = 1; i < adpterView.getChildCount(); i++) {

				if (position == i) {
					// Tapping the already selected method again clears the selection.
					if ((this.selectPayMode != null)
							&& (this.selectPayMode.getId() == payMode.getId())) {
						((ImageView) adpterView.getChildAt(i).findViewById(R.id.payarrow)).setImageResource(R.drawable.not_select_bank_icon);
						selectPayMode = null;
					} else {
						selectPayMode = payMode;
						((ImageView) adpterView.getChildAt(i).findViewById(R.id.payarrow)).setImageResource(R.drawable.select_bank_icon);
					}
				} else {
					((ImageView) adpterView.getChildAt(i).findViewById(R.id.payarrow)).setImageResource(R.drawable.not_select_bank_icon);
				}
			}
			return;
		}

		// Normal case: the tapped go-on row toggles its selection, and every other row shows the
		// not-selected icon.
		if (payMode.isGoOn()) {
			for (int i = 0; i < adpterView.getChildCount(); i++) {

				if (position == i) {
					if ((this.selectPayMode != null)
							&& (this.selectPayMode.getId() == payMode.getId())) {
						((ImageView) adpterView.getChildAt(i).findViewById(R.id.payarrow)).setImageResource(R.drawable.not_select_bank_icon);
						selectPayMode = null;
					} else {
						selectPayMode = payMode;
						((ImageView) adpterView.getChildAt(i).findViewById(R.id.payarrow)).setImageResource(R.drawable.select_bank_icon);
					}
				} else {
					((ImageView) adpterView.getChildAt(i).findViewById(R.id.payarrow)).setImageResource(R.drawable.not_select_bank_icon);
				}
			}
		} else {
			((ImageView) view.findViewById(R.id.payarrow)).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int keyCode_local = event.getKeyCode();
		// The back key is always consumed and shows the cancel popup instead of finishing. Any
		// exception while showing the popup is only logged.
		if (keyCode_local == KeyEvent.KEYCODE_BACK) {
			try {
				if (popupWindow != null) {
					popupWindow.setAnimationStyle(R.style.popupAnimationChange);
					popupWindow.showAtLocation(
							(View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
					popupWindow.update();
				}
			} catch (Exception e) {
				Log.e("OpenCardConfigActivity", "onKeyDown error");
			}
			return true;
		} else {
			// Other keys return false without calling super, so they are reported as not handled.
			return false;
		}

	}

	/**
	 * Ignores the intent's contents. Any matching broadcast closes this screen.
	 */
	class OpenCardReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(
					OpenCardConfirmActivity.this);
		}

	}

}
