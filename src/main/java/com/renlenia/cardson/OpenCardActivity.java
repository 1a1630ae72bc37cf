/*
 * Shows the purchase screen for a card: card details arrive in the launching intent's "bundle"
 * extra, and the pending order and available gift money are loaded from "/cards/getOrder". The
 * user can pick one general and one specific gift entry; each pick updates the title rows, and
 * calMoney reads those rows back to show the amount still to pay. The selection fields
 * giftMoneyId, specificGiftMoneyId, secureCheck and payOrderID are set by the load handler and the
 * click handlers, then read by buyNewCard when it posts "/cards/buyNewCard". On success,
 * buyNewCard opens OpenCardConfirmActivity. Tapping an entry with status 4 opens a cancel-bill
 * popup, and confirming it runs cancelBillMethod, which marks that entry usable and selects it.
 * Four broadcast receivers are registered in onCreate and unregistered in onDestroy; each one
 * closes this screen.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.CommonGiftListAdapter;
import com.renlenia.cardson.adapter.SpecificListAdapter;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.GiftMoney;
import com.renlenia.cardson.entity.ViewItem;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.GiftMoneyUtil;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;
import com.renlenia.cardson.view.UITableView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买卡券
 *
 */
public class OpenCardActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	/**
	 * Tapping this row shows popupWindow, which holds the card-security explanation layout.
	 */
	private View realizecardsecure;
	private View realizecloselayout;
	private CheckBox cardsecurecheck;
	private PopupWindow popupWindow;
	private View popCardSecureView;
	private Button opencardbtn;
	/**
	 * Holds a single row, whose finalmoneytext shows the result of calMoney.
	 */
	private UITableView finalpaylayout;
	private View nogiftlayout, recommendlayout,
			opencardbtnlayout, giftmoneylayout, cardsecurelayout,
			firstmoneylayout, cardmoneylayout;
	private TextView cardnameview, cardmoneyview, firstmoneyview;
	private TitleView title;
	private final String TAG = "OpenCardActivity";

	/**
	 * Read from the intent and passed on unchanged to the confirm screen.
	 */
	private int supervisionMode;
	private TextView specificgiftdashtext, specificgiftrmbstufix;

	/**
	 * Holds CARD_SECURE_NO or CARD_SECURE_YES. It starts from the server's IsCode and is sent as
	 * "isCode" when buying.
	 */
	private int secureCheck = 0;// 默认为不启用
	/**
	 * -1 means no general gift is selected. An id of 0 is not sent as an id; buyNewCard turns it
	 * into isCanKDisct = 1 instead.
	 */
	private int giftMoneyId = -1; // 普通礼金ID
	/**
	 * -1 means no specific gift is selected. An id of 0 is handled as in giftMoneyId: buyNewCard
	 * sets isCanKDisct = 1 instead of sending it.
	 */
	private int specificGiftMoneyId = -1; // 专用礼金ID

	/**
	 * Optional referrer phone number. If it is not blank, it must pass RegValidatorUtils.isMobile
	 * before a purchase is sent.
	 */
	private EditText recommendedit;// 推荐人

	private ListView specificgiftmomeylistlayout, commongiftmomeylistlayout;
	private SpecificListAdapter specificAdapter;
	private CommonGiftListAdapter commonAdapter;
	/**
	 * Full parsed specific list. The adapter may hold only one entry of it while the section is
	 * collapsed.
	 */
	List<GiftMoney> specificGiftsList;
	private View specificgiftlayout, commongiftlayout;
	private View specificgifttitlelayout, commongifttitlelayout;
	private ImageView specificupordownicon;
	private ImageView upordownicon;
	private ImageView specificgifmineyswitch;
	/**
	 * True while the general list is collapsed to one entry. The toggle handler flips it and swaps
	 * the adapter contents.
	 */
	private boolean isMoreView = true;// 是否是更多
	private boolean isSpecificMoreView = true;// 是否是更多

	// 需要从getGiftMoneyList中获取的数据：
	private String giftMoneyIDs;
	/**
	 * RecommendMobile from an existing order, copied into the referrer box after loading.
	 */
	private String recommendMobileDefault;
	private String discount;// 折扣

	// 下单请求参数对象
	private String cardName, shopCardId, cardTypeId, total;
	/**
	 * Parsed with Double.parseDouble in calMoney, so it must be a numeric string.
	 */
	private String mustPayMoney;// 需要支付的金额
	List<GiftMoney> giftsList;
	private View cancelBillView, confirmBillView;
	/**
	 * IsCode from an existing order. CARD_SECURE_YES pre-checks the security box.
	 */
	private int isCodeDefault;
	/**
	 * When true, the first-payment row is shown, and the buy button may offer instalment when
	 * security is off.
	 */
	private boolean canInstalment;
	private String periodPayMoney;
	private String firstPayMoney;
	private boolean canRecommend;
	private String frozenMoney;
	private String shopName;
	private String pic;
	/**
	 * Chooses the layout: true shows separate general and specific lists, false shows one merged
	 * list in the general section.
	 */
	private boolean canCumulative;
	/**
	 * Records which list the open cancel-bill popup came from, so confirmBillView knows which list
	 * to update afterwards.
	 */
	private boolean isUnlockCommon;
	private String shopId;

	private GiftMoney chooseGiftMoney;
	/**
	 * 支付订单id
	 */
	private int usedPayOrderID;
	private double generalGiftMoney;
	private PopupWindow cancelBillPop;
	private View cancelBilPopView;

	/**
	 * Position in giftsList of the general entry whose bill popup is open. cancelBillMethod
	 * updates this entry on success.
	 */
	private int unlockIndex;
	/**
	 * Position in specificGiftsList of the specific entry whose bill popup is open.
	 */
	private int unlockSpecificIndex;

	/**
	 * SpecificMoney from the load response, passed to GiftMoneyUtil.parserGifts when the lists are
	 * built.
	 */
	private double specificMoney = 0;
	/**
	 * Sent as "isCanKDisct". buyNewCard resets it to 0 and sets it to 1 when a selected id equals
	 * 0.
	 */
	private int isCanKDisct = 0; // 是否启动提成卡
	/**
	 * From the existing order's KDisctMoney and passed to the parser. A successful purchase with
	 * isCanKDisct 0 sets it to 0.
	 */
	private double KDisctMoney = 0;

	/**
	 * Server's isRead from the purchase response. "1" or "2" increments the bill badge count.
	 */
	private String isRead = "2";// 是否已读

	private TextView commontitle;

	private CancelBillConfirmReceiver cancelBillConfirmReceiver;
	private GoToFunctionViewReceiver goToFunctionViewReceiver;
	private GoToCardViewReceiver goToCardViewReceiver;
	private OpenCardReceiver openCardReceiver;
	/**
	 * 0 when no order exists yet. Otherwise it is the id loaded from payOrder or returned by the
	 * last successful purchase; buyNewCard sends it as "payOrderID".
	 */
	private int payOrderID = 0;
	private TextView useGift, giftdashtext, giftrmbstufix;
	private TextView useSpecificGift, finalmoneytext;
	/**
	 * Raw referrer text before URL encoding, handed to the confirm screen.
	 */
	private String referrerText;

	/**
	 * Values stored in secureCheck and sent to the server as "isCode".
	 */
	private final int CARD_SECURE_NO = 0;// 不启用安全设置
	private final int CARD_SECURE_YES = 1;// 启用安全设置

	@Override
	public void onStop() {
		super.onStop();
		// Each request in this activity is issued with TAG, so this drops any that are still
		// pending once the screen is no longer visible.
		RequestHelper.cancelRequest(mContext, TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the four registerReceiver calls in onCreate. Each receiver must be unregistered
		// exactly once here.
		unregisterReceiver(openCardReceiver);
		unregisterReceiver(cancelBillConfirmReceiver);
		unregisterReceiver(goToFunctionViewReceiver);
		unregisterReceiver(goToCardViewReceiver);
		ResultToast.cancelToast();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.open_card);

		commontitle = (TextView) findViewById(R.id.commontitle);

		nogiftlayout = findViewById(R.id.nogiftlayout);
		specificgifttitlelayout = findViewById(R.id.specificgifttitlelayout);
		commongifttitlelayout = findViewById(R.id.commongifttitlelayout);
		// Binds the title-row views (useGift, useSpecificGift, their dash and suffix) that
		// calMoney and the load handler rely on, so this must run before any of them.
		setCommonTitle();
		setSpecificTitle();
		specificgiftlayout = findViewById(R.id.specificgiftlayout);
		commongiftlayout = findViewById(R.id.commongiftlayout);

		specificgiftmomeylistlayout = (ListView) findViewById(R.id.specificgiftmomeylistlayout);
		specificgiftmomeylistlayout.setOnItemClickListener(this);
		specificAdapter = new SpecificListAdapter(mContext);
		specificgiftmomeylistlayout.setAdapter(specificAdapter);

		commongiftmomeylistlayout = (ListView) findViewById(R.id.commongiftmomeylistlayout);
		commongiftmomeylistlayout.setOnItemClickListener(this);
		commonAdapter = new CommonGiftListAdapter(mContext);
		commongiftmomeylistlayout.setAdapter(commonAdapter);

		finalpaylayout = (UITableView) findViewById(R.id.finalpaylayout);
		View finalPayView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.gift_final_pay_layout, null);
		finalmoneytext = (TextView) finalPayView
				.findViewById(R.id.finalmoneytext);
		// The row is added and then committed, which lets the table render it.
		finalpaylayout.addViewItem(new ViewItem(finalPayView,
				"finalPayView", false));
		finalpaylayout.commit();

		realizecardsecure = findViewById(R.id.realizecardsecure);
		realizecardsecure.setOnClickListener(this);
		popCardSecureView = getLayoutInflater().inflate(
				R.layout.realize_cardsecure_layout, null);
		popupWindow = new PopupWindow(popCardSecureView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Cancel-bill confirmation popup. cancelBillView only dismisses it; confirmBillView
		// dismisses it and sends the cancel request.
		cancelBilPopView = getLayoutInflater().inflate(
				R.layout.cancel_bill_layout, null);
		cancelBillPop = new PopupWindow(cancelBilPopView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cancelBillView = cancelBilPopView.findViewById(R.id.cancelBillView);
		confirmBillView = cancelBilPopView.findViewById(R.id.confirmBillView);
		cancelBillView.setOnClickListener(this);
		confirmBillView.setOnClickListener(this);

		// The explanation popup closes on a touch outside it or on a tap anywhere on its content
		// view.
		popupWindow.setOutsideTouchable(true);
		popCardSecureView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		realizecloselayout = popCardSecureView
				.findViewById(R.id.realizecloselayout);
		realizecloselayout.setOnClickListener(this);

		// The launching intent must carry a Bundle extra named "bundle". Every field below is read
		// from it.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		cardName = bundle.getString("cardname");
		mustPayMoney = bundle.getString("mustpaymoney");
		shopCardId = bundle.getString("shopcardid");
		supervisionMode = bundle.getInt("supervisionMode");
		canInstalment = bundle.getBoolean("caninstalment");
		canRecommend = bundle.getBoolean("canrecommend");
		canCumulative = bundle.getBoolean("CanCumulative");
		// Amounts stay as strings; they are formatted for display and passed through to the
		// confirm screen.
		periodPayMoney = bundle.getString("periodpaymoney");
		firstPayMoney = bundle.getString("firstpaymoney");
		frozenMoney = bundle.getString("frozenmoney");
		shopName = bundle.getString("shopname");
		discount = bundle.getString("discount");
		pic = bundle.getString("pic");
		cardTypeId = bundle.getString("cardtypeid");
		shopId = bundle.getString("shopid");
		total = bundle.getString("total");

		// Sets the loading image before getGiftMoneyList triggers showBgView.
		setLoading(R.drawable.normal_loading);
		recommendlayout = findViewById(R.id.recommendlayout);
		opencardbtnlayout = findViewById(R.id.opencardbtnlayout);
		giftmoneylayout = findViewById(R.id.giftmoneylayout);
		cardsecurelayout = findViewById(R.id.cardsecurelayout);
		cardsecurelayout.setOnClickListener(this);
		firstmoneylayout = findViewById(R.id.firstmoneylayout);
		firstmoneyview = (TextView) findViewById(R.id.firstmoneyview);
		cardmoneylayout = findViewById(R.id.cardmoneylayout);

		title = (TitleView) this.findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.open_card_title));
		title.setBackClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(
						OpenCardActivity.this);
			}
		});
		// The box starts unfocusable so the keyboard does not open on entry. The touch listener
		// makes it focusable, and it returns false so the EditText still handles the touch itself.
		recommendedit = (EditText) findViewById(R.id.recommendedit);
		recommendedit.setInputType(InputType.TYPE_CLASS_PHONE);
		recommendedit.setFocusable(false);
		recommendedit.setFocusableInTouchMode(false);
		recommendedit.clearFocus();
		recommendedit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				recommendedit.requestFocus();
				recommendedit.setFocusable(true);
				recommendedit.setFocusableInTouchMode(true);
				return false;
			}
		});
		recommendedit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checks only the newest last character. Deleting it fires afterTextChanged again,
				// so the new last character is checked in turn; for example, typing a Chinese
				// character after "138" leaves "138" and shows the toast once.
				if (s.length() > 0) {
					int pos = s.length() - 1;
					char c = (char) s.charAt(pos);
					if (RegValidatorUtils.IsChinese(String.valueOf(c))) {
						s.delete(pos, pos + 1);
						ResultToast.show(
								mContext,
								getResources()
										.getString(
												R.string.prompt_recommend_input_style_error),
								-1, 0);
					}
				}
			}
		});
		// The checkbox is display-only. Its state changes through the cardsecurelayout click
		// handler and the load response.
		cardsecurecheck = (CheckBox) findViewById(R.id.cardsecurecheck);
		cardsecurecheck.setFocusable(false);
		cardsecurecheck.setClickable(false);

		// With instalment, the card-amount row takes the middle rounded background and the
		// first-payment row becomes the bottom one. Otherwise the card-amount row is the bottom
		// row.
		if (canInstalment) {// 可以支持分期购买
			cardmoneylayout
					.setBackgroundResource(R.drawable.circle_corner_middle);
			firstmoneylayout.setBackgroundResource(R.drawable.circle_corner_bottom);
			firstmoneyview.setText(RegValidatorUtils.subPointTwo(firstPayMoney)
					+ getResources().getString(R.string.pay_by_money));
			firstmoneylayout.setVisibility(View.VISIBLE);
		} else { // 仅允许一次购买
			cardmoneylayout
					.setBackgroundResource(R.drawable.circle_corner_bottom);
		}
		// The visibility rules below run only when a card type id was supplied.
		if (cardTypeId != null) {

			// Experience cards (money or times) hide security, referrer, both gift lists and the
			// final-pay row. Other card types show the referrer section only when canRecommend is
			// true.
			if (Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_MONEY_EXPERIENCE
					|| Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_TIMES_EXPERIENCE) {
				cardsecurelayout.setVisibility(View.GONE);
				realizecardsecure.setVisibility(View.GONE);
				recommendlayout.setVisibility(View.GONE);
				commongiftmomeylistlayout.setVisibility(View.GONE);
				specificgiftmomeylistlayout.setVisibility(View.GONE);
				finalpaylayout.setVisibility(View.GONE);
			} else {
				if (canRecommend) {
					recommendlayout.setVisibility(View.VISIBLE);
				} else {
					recommendlayout.setVisibility(View.GONE);
				}
			}
			if (Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_MONEY_EXPERIENCE
					|| Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_TIMES_EXPERIENCE) {
				giftmoneylayout.setVisibility(View.GONE);
			} else {
				giftmoneylayout.setVisibility(View.VISIBLE);
			}

		}

		opencardbtn = (Button) findViewById(R.id.opencardbtn);
		opencardbtn.setOnClickListener(this);
		cardnameview = (TextView) findViewById(R.id.cardnameview);
		cardmoneyview = (TextView) findViewById(R.id.cardmoneyview);
		cardnameview.setText(cardName);
		cardmoneyview.setText(RegValidatorUtils.subPointTwo(mustPayMoney)
				+ getResources().getString(R.string.pay_by_money));

		// Each of the four actions closes this screen through ScreenManager when it is broadcast.
		openCardReceiver = new OpenCardReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, filter);

		cancelBillConfirmReceiver = new CancelBillConfirmReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.renlenia.cardson.cancel.bill.confim.result");
		registerReceiver(cancelBillConfirmReceiver, filter1);

		goToFunctionViewReceiver = new GoToFunctionViewReceiver();
		IntentFilter filterGo = new IntentFilter();
		filterGo.addAction("com.renlenia.cardson.go.to.function.result");
		registerReceiver(goToFunctionViewReceiver, filterGo);

		goToCardViewReceiver = new GoToCardViewReceiver();
		IntentFilter filterCard = new IntentFilter();
		filterCard.addAction("com.renlenia.cardson.go.to.card.result");
		registerReceiver(goToCardViewReceiver, filterCard);

		// Loads the order and gift lists last, after every view it populates has been bound.
		getGiftMoneyList(true);

	}

	// 动态设置ListView的高度
	public void setCommonListViewHeightBasedOnChildren() {
		if (commongiftmomeylistlayout == null || commonAdapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0; i < commonAdapter.getCount(); i++) {
			// 获取listview的每一个item
			View listItem = commonAdapter.getView(i, null,
					commongiftmomeylistlayout);
			// A spec of 0 is MeasureSpec UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = commongiftmomeylistlayout
				.getLayoutParams();
		// Dividers fall only between rows, hence count minus one.
		params.height = totalHeight
				+ (commongiftmomeylistlayout.getDividerHeight() * (commongiftmomeylistlayout
						.getCount() - 1));
		commongiftmomeylistlayout.setLayoutParams(params);
	}

	// 动态设置ListView的高度
	public void setSpecifalListViewHeightBasedOnChildren() {
		if (specificgiftmomeylistlayout == null || specificAdapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0; i < specificAdapter.getCount(); i++) {
			// 获取listview的每一个item
			View listItem = specificAdapter.getView(i, null,
					specificgiftmomeylistlayout);
			listItem.measure(0, 0); // 计算子项View 的宽高
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = specificgiftmomeylistlayout
				.getLayoutParams();
		params.height = totalHeight
				+ (specificgiftmomeylistlayout.getDividerHeight() * (specificgiftmomeylistlayout
						.getCount() - 1));
		specificgiftmomeylistlayout.setLayoutParams(params);
	}

	/**
	 * Both title layouts use the same child ids, so each lookup is scoped to its own title layout.
	 * The specific dash and suffix start visible here.
	 */
	private void setSpecificTitle() {
		specificupordownicon = (ImageView) specificgifttitlelayout
				.findViewById(R.id.upordownicon);
		specificupordownicon.setImageResource(R.drawable.click_more_gift);
		useSpecificGift = (TextView) specificgifttitlelayout
				.findViewById(R.id.descriptionofmygift);
		specificgiftdashtext = (TextView) specificgifttitlelayout
				.findViewById(R.id.giftdashtext);
		specificgiftrmbstufix = (TextView) specificgifttitlelayout
				.findViewById(R.id.giftrmbstufix);
		specificgiftdashtext.setVisibility(View.VISIBLE);
		specificgiftrmbstufix.setVisibility(View.VISIBLE);

		View upordowniconlayout = specificgifttitlelayout
				.findViewById(R.id.specificupordowniconlayout);
		upordowniconlayout.setOnClickListener(this);
	}

	/**
	 * Binds the general title row and its expand/collapse control. Unlike the specific row, its
	 * dash and suffix keep their layout visibility until a gift is chosen.
	 */
	private void setCommonTitle() {
		upordownicon = (ImageView) commongifttitlelayout
				.findViewById(R.id.upordownicon);
		upordownicon.setImageResource(R.drawable.click_more_gift);
		useGift = (TextView) commongifttitlelayout
				.findViewById(R.id.descriptionofmygift);
		giftdashtext = (TextView) commongifttitlelayout
				.findViewById(R.id.giftdashtext);
		giftrmbstufix = (TextView) commongifttitlelayout
				.findViewById(R.id.giftrmbstufix);
		View upordowniconlayout = commongifttitlelayout
				.findViewById(R.id.upordowniconlayout);
		upordowniconlayout.setOnClickListener(this);
	}

	/**
	 * Works from the amounts shown in the two title rows rather than from the selected GiftMoney
	 * objects; an empty row counts as 0. Example: mustPay 100, general "20", specific "5" gives
	 * 100 - 20 - 5 = 75. Experience cards show mustPay with no deduction.
	 */
	private void calMoney() {
		double mustPay = Double.parseDouble(mustPayMoney);
		double giftMoney = 0;
		double specificGiftMoney = 0;
		if (useSpecificGift.getText().toString() != null
				&& !"".equals(useSpecificGift.getText().toString()))
			specificGiftMoney = Double.parseDouble(useSpecificGift.getText()
					.toString());
		if (useGift.getText().toString() != null
				&& !"".equals(useGift.getText().toString()))
			giftMoney = Double.parseDouble(useGift.getText().toString());
		// cardTypeId is parsed here for every card, so it must be a numeric string when calMoney
		// runs.
		if (Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_MONEY_EXPERIENCE
				|| Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_TIMES_EXPERIENCE) {
			finalmoneytext.setText(RegValidatorUtils.subPointTwo(mustPay)
					+ getResources().getString(R.string.pay_by_money));
		} else {
			double smoney = mustPay - giftMoney - specificGiftMoney;
			finalmoneytext.setText(RegValidatorUtils.subPointTwo(smoney)
					+ getResources().getString(R.string.pay_by_money));
		}
	}

	/***
	 * 获取礼金列表
	 * 
	 * @param isShowLoading
	 *            是否显示loading
	 */
	public void getGiftMoneyList(boolean isShowLoading) {
		if (isShowLoading) {
			setBgText(mContext.getResources().getString(R.string.loading_text));
			showBgView();
		}
		Map<String, String> map = new HashMap<String, String>();

		// The order is looked up by shop and shop card. The response may carry an existing
		// payOrder to restore.
		map.put("shopID", shopId);
		map.put("shopCardID", shopCardId);

		RequestHelper.get(mContext, "/cards/getOrder", map,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						try {
							// The loading overlay is hidden before parsing, so a parse error still
							// leaves the screen usable for the error dialog.
							hideBgView();
							// Restores an existing order's chosen gift ids, order id, security
							// flag, referrer and KDisct amount. Without payOrder, these fields
							// keep their current values.
							if (response.has("payOrder")) {
								JSONObject jsonObject = response
										.getJSONObject("payOrder");

								giftMoneyIDs = StringUtil
										.nullToString(jsonObject
												.get("GiftMoneyIDs"));

								payOrderID = StringUtil
										.nullToNumber(jsonObject
												.get("PayOrderID"));

								isCodeDefault = StringUtil
										.nullToNumber(jsonObject.get("IsCode"));

								recommendMobileDefault = StringUtil
										.nullToString(jsonObject
												.get("RecommendMobile"));

								KDisctMoney = StringUtil
										.nullToDouble(jsonObject
												.get("KDisctMoney"));

							}

							// The security checkbox mirrors IsCode. Any value other than
							// CARD_SECURE_YES leaves security off.
							if (isCodeDefault == CARD_SECURE_YES) {
								cardsecurecheck.setChecked(true);
								secureCheck = CARD_SECURE_YES;// 默认启用
							} else {
								cardsecurecheck.setChecked(false);
								secureCheck = CARD_SECURE_NO;// 默认不启用
							}

							recommendedit.setText(recommendMobileDefault);

							boolean isHaveSpecificMoney = false;
							// The presence of SpecificMoney, not just its value, is passed to the
							// parser as a flag.
							if (response.has("SpecificMoney")) {
								isHaveSpecificMoney = true;
								specificMoney = StringUtil
										.nullToDouble(response
												.get("SpecificMoney"));
							}

							// Cumulative cards read two arrays, list_GeneralGift and
							// list_SpecificGift. Other cards read a single "list" into the general
							// section and hide the specific section.
							if (canCumulative) {

								/********* 普通礼金 ********/
								giftsList = GiftMoneyUtil.parserGifts(response,
										"list_GeneralGift",
										cardTypeId, false, specificMoney,
										KDisctMoney);
								/************* 专用礼金 *************/
								specificGiftsList = GiftMoneyUtil.parserGifts(
										response, "list_SpecificGift",
										cardTypeId, isHaveSpecificMoney,
										specificMoney, KDisctMoney);

								// Null and empty count alike here. When both lists are empty, the
								// whole gift section is hidden, and the "no gift" notice appears
								// for every type except experience cards.
								if ((specificGiftsList == null || (specificGiftsList != null && specificGiftsList
										.size() == 0))
										&& (giftsList == null || (giftsList != null && giftsList
												.size() == 0))) {
									giftmoneylayout.setVisibility(View.GONE);
									if (Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_MONEY_EXPERIENCE
											|| Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_TIMES_EXPERIENCE) {
										nogiftlayout.setVisibility(View.GONE);
									} else {
										nogiftlayout
												.setVisibility(View.VISIBLE);
									}
									calMoney();
								}

								if (specificGiftsList == null
										|| (specificGiftsList != null && specificGiftsList
												.size() == 0)) {
									specificgiftlayout.setVisibility(View.GONE);
								} else {

									// Collapsed view: the first entry marked as default selection
									// is shown alone and checked. For non-experience cards its id
									// and amount become the specific selection. The break keeps
									// later defaults out.
									List<GiftMoney> specificGiftMoneys = new ArrayList<GiftMoney>();
									for (int i = 0; i < specificGiftsList
											.size(); i++) {
										if (specificGiftsList.get(i)
												.isDefaultSelection()) {
											specificGiftMoneys
													.add(specificGiftsList
															.get(i));
											specificGiftMoneys.get(0)
													.setChecked(true);
											specificAdapter
													.addAll(specificGiftMoneys);
											specificgiftlayout
													.setVisibility(View.VISIBLE);
											specificAdapter
													.notifyDataSetChanged();
											setSpecifalListViewHeightBasedOnChildren();
											if (Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_MONEY_EXPERIENCE
													|| Integer
															.parseInt(cardTypeId) == CardType.CARD_TYPE_TIMES_EXPERIENCE) {
												specificgiftdashtext
														.setVisibility(View.GONE);
												specificgiftrmbstufix
														.setVisibility(View.GONE);
											} else {
												specificGiftMoneyId = specificGiftMoneys
														.get(0).getId();
												useSpecificGift
														.setText(RegValidatorUtils.subZeroAndDot(specificGiftMoneys
																.get(0)
																.getkMoney()));
												specificgiftdashtext
														.setVisibility(View.VISIBLE);
												specificgiftrmbstufix
														.setVisibility(View.VISIBLE);
											}
											break;
										}
									}
									// With no default, the first entry is shown. It is
									// auto-checked only if it is usable, its status is not 4, the
									// order has no GiftMoneyIDs yet, payOrderID is 0 and the card
									// is not an experience card; otherwise it is shown unchecked
									// with the amount hidden.
									if (specificGiftMoneys.size() == 0) {
										if (specificGiftsList != null
												&& specificGiftsList.size() > 0) {
											specificGiftMoneys
													.add(specificGiftsList
															.get(0));
											if (specificGiftMoneys.get(0)
													.getIsCanUse() == 0) {
												specificGiftMoneys.get(0)
														.setChecked(false);
												specificAdapter
														.addAll(specificGiftMoneys);
												specificgiftlayout
														.setVisibility(View.VISIBLE);
												specificAdapter
														.notifyDataSetChanged();
												setSpecifalListViewHeightBasedOnChildren();
												specificgiftdashtext
														.setVisibility(View.GONE);
												specificgiftrmbstufix
														.setVisibility(View.GONE);
											} else {
												// Status 4 entries open the cancel-bill popup when
												// tapped, so they start unchecked here.
												if (specificGiftsList.get(0)
														.getStatus() == 4) {
													specificGiftMoneys.get(0)
															.setChecked(false);
													specificgiftdashtext
															.setVisibility(View.GONE);
													specificgiftrmbstufix
															.setVisibility(View.GONE);
												} else {

													// An existing order that already lists gift ids
													// leaves this entry unchecked rather than overriding
													// that order's choice.
													if (giftMoneyIDs != null
															&& !""
																	.equals(giftMoneyIDs)) {
														specificGiftMoneys.get(
																0).setChecked(
																false);
														specificgiftdashtext
																.setVisibility(View.GONE);
														specificgiftrmbstufix
																.setVisibility(View.GONE);

													} else {
														// payOrderID 0 means no order exists yet, so the
														// first entry can be pre-selected. With an existing
														// order, nothing is pre-selected.
														if (payOrderID == 0) {
															if (Integer
																	.parseInt(cardTypeId) == CardType.CARD_TYPE_MONEY_EXPERIENCE
																	|| Integer
																			.parseInt(cardTypeId) == CardType.CARD_TYPE_TIMES_EXPERIENCE) {
																// 体验卡单独处理

															} else {
																specificGiftMoneys
																		.get(0)
																		.setChecked(
																				true);
																specificGiftMoneyId = specificGiftMoneys
																		.get(0)
																		.getId();
																useSpecificGift
																		.setText(RegValidatorUtils.subZeroAndDot(specificGiftMoneys
																				.get(0)
																				.getkMoney()));
																specificgiftdashtext
																		.setVisibility(View.VISIBLE);
																specificgiftrmbstufix
																		.setVisibility(View.VISIBLE);
															}
														} else {
															specificGiftMoneys
																	.get(0)
																	.setChecked(
																			false);
															specificgiftdashtext
																	.setVisibility(View.GONE);
															specificgiftrmbstufix
																	.setVisibility(View.GONE);
														}
													}

												}

												specificAdapter
														.addAll(specificGiftMoneys);
												specificgiftlayout
														.setVisibility(View.VISIBLE);
												specificAdapter
														.notifyDataSetChanged();
												setSpecifalListViewHeightBasedOnChildren();
											}

										}

									}
									// Recomputes the total after the specific amount may have been
									// filled in.
									calMoney();

								}

								if (giftsList == null
										|| (giftsList != null && giftsList
												.size() == 0)) {
									commongiftlayout.setVisibility(View.GONE);
								} else {
									// Same selection rules as the specific list, applied to the
									// general list and the useGift row.
									List<GiftMoney> commonGiftMoneys = new ArrayList<GiftMoney>();
									for (int i = 0; i < giftsList.size(); i++) {
										if (giftsList.get(i)
												.isDefaultSelection()) {
											commonGiftMoneys.add(giftsList
													.get(i));
											commonGiftMoneys.get(0)
													.setChecked(true);
											commongiftlayout
													.setVisibility(View.VISIBLE);
											commonAdapter
													.addAll(commonGiftMoneys);
											commonAdapter
													.notifyDataSetChanged();
											setCommonListViewHeightBasedOnChildren();
											if (Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_MONEY_EXPERIENCE
													|| Integer
															.parseInt(cardTypeId) == CardType.CARD_TYPE_TIMES_EXPERIENCE) {
												giftdashtext
														.setVisibility(View.GONE);
												giftrmbstufix
														.setVisibility(View.GONE);
											} else {
												giftMoneyId = commonGiftMoneys
														.get(0).getId();
												useGift.setText(RegValidatorUtils.subZeroAndDot(commonGiftMoneys
														.get(0)
														.getkMoney()));
												giftdashtext
														.setVisibility(View.VISIBLE);
												giftrmbstufix
														.setVisibility(View.VISIBLE);
											}
											break;
										}
									}
									if (commonGiftMoneys.size() == 0) {
										// giftsList is non-empty in this branch, so get(0) exists.
										// It is the same object later read for giftMoneyId.
										commonGiftMoneys.add(giftsList.get(0));
										if (giftsList.get(0).getIsCanUse() == 0) {
											commonGiftMoneys.get(0).setChecked(
													false);
											commonAdapter
													.addAll(commonGiftMoneys);
											commonAdapter
													.notifyDataSetChanged();
											setCommonListViewHeightBasedOnChildren();
											giftdashtext
													.setVisibility(View.GONE);
											giftrmbstufix
													.setVisibility(View.GONE);
										} else {
											if (commonGiftMoneys.get(0)
													.getStatus() == 4) {
												commonGiftMoneys.get(0)
														.setChecked(false);
												commonAdapter
														.addAll(commonGiftMoneys);
												commonAdapter
														.notifyDataSetChanged();
												setCommonListViewHeightBasedOnChildren();
												giftdashtext
														.setVisibility(View.GONE);
												giftrmbstufix
														.setVisibility(View.GONE);
											} else {

												if (giftMoneyIDs != null
														&& !""
																.equals(giftMoneyIDs)) {
													commonGiftMoneys.get(0)
															.setChecked(false);
													giftdashtext
															.setVisibility(View.GONE);
													giftrmbstufix
															.setVisibility(View.GONE);
												} else {
													if (payOrderID == 0) {
														if (Integer
																.parseInt(cardTypeId) == CardType.CARD_TYPE_MONEY_EXPERIENCE
																|| Integer
																		.parseInt(cardTypeId) == CardType.CARD_TYPE_TIMES_EXPERIENCE) {

															giftdashtext
																	.setVisibility(View.GONE);
															giftrmbstufix
																	.setVisibility(View.GONE);
														} else {
															commonGiftMoneys
																	.get(0)
																	.setChecked(
																			true);
															giftMoneyId = giftsList
																	.get(0)
																	.getId();
															useGift.setText(RegValidatorUtils.subZeroAndDot(commonGiftMoneys
																	.get(0)
																	.getkMoney()));
															giftdashtext
																	.setVisibility(View.VISIBLE);
															giftrmbstufix
																	.setVisibility(View.VISIBLE);
														}
													} else {
														commonGiftMoneys.get(0)
																.setChecked(
																		false);
														giftdashtext
																.setVisibility(View.GONE);
														giftrmbstufix
																.setVisibility(View.GONE);
													}
												}

												commongiftlayout
														.setVisibility(View.VISIBLE);
												commonAdapter
														.addAll(commonGiftMoneys);
												commonAdapter
														.notifyDataSetChanged();
												setCommonListViewHeightBasedOnChildren();
											}

										}

									}
									// Recomputes the total once the general amount is settled.
									calMoney();
								}

							} else {
								// Non-cumulative cards use one merged list shown under a generic
								// gift-money title.
								specificgiftlayout.setVisibility(View.GONE);
								commontitle.setText(getResources().getString(
										R.string.gift_money));
								if (isHaveSpecificMoney) {
									giftsList = GiftMoneyUtil.parserGifts(
											response, "list",
											cardTypeId, true, specificMoney,
											KDisctMoney);
								} else {
									giftsList = GiftMoneyUtil.parserGifts(
											response, "list",
											cardTypeId, false, specificMoney,
											KDisctMoney);
								}
								if (giftsList == null
										|| (giftsList != null && giftsList
												.size() == 0)) {
									giftmoneylayout.setVisibility(View.GONE);
									if (Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_MONEY_EXPERIENCE
											|| Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_TIMES_EXPERIENCE) {
										nogiftlayout.setVisibility(View.GONE);
									} else {
										nogiftlayout
												.setVisibility(View.VISIBLE);
									}
									calMoney();
								} else {

									List<GiftMoney> commonGiftMoneys = new ArrayList<GiftMoney>();
									for (int i = 0; i < giftsList.size(); i++) {
										if (giftsList.get(i)
												.isDefaultSelection()) {
											commonGiftMoneys.add(giftsList
													.get(i));
											commonGiftMoneys.get(0)
													.setChecked(true);
											commongiftlayout
													.setVisibility(View.VISIBLE);
											commonAdapter
													.addAll(commonGiftMoneys);
											commonAdapter
													.notifyDataSetChanged();
											setCommonListViewHeightBasedOnChildren();
											if (Integer.parseInt(cardTypeId) == CardType.CARD_TYPE_MONEY_EXPERIENCE
													|| Integer
															.parseInt(cardTypeId) == CardType.CARD_TYPE_TIMES_EXPERIENCE) {
												giftdashtext
														.setVisibility(View.GONE);
												giftrmbstufix
														.setVisibility(View.GONE);
											} else {
												giftMoneyId = commonGiftMoneys
														.get(0).getId();
												useGift.setText(RegValidatorUtils.subZeroAndDot(commonGiftMoneys
														.get(0)
														.getkMoney()));
												giftdashtext
														.setVisibility(View.VISIBLE);
												giftrmbstufix
														.setVisibility(View.VISIBLE);
											}
											break;
										}
									}
									if (commonGiftMoneys.size() == 0) {

										// Here the fallback entry is the one
										// GiftMoneyUtil.getMaxGiftMoney picks from the list, not
										// the first entry. It then goes through the same usable,
										// status 4 and payOrderID checks.
										GiftMoney maxGiftMoney = GiftMoneyUtil
												.getMaxGiftMoney(giftsList);
										commonGiftMoneys.add(maxGiftMoney);
										if (maxGiftMoney.getIsCanUse() == 0) {
											commonGiftMoneys.get(0).setChecked(
													false);
										} else {
											if (maxGiftMoney.getStatus() == 4) {
												commonGiftMoneys.get(0)
														.setChecked(false);
												giftdashtext
														.setVisibility(View.GONE);
												giftrmbstufix
														.setVisibility(View.GONE);
											} else {

												if (payOrderID == 0) {
													if (Integer
															.parseInt(cardTypeId) == CardType.CARD_TYPE_MONEY_EXPERIENCE
															|| Integer
																	.parseInt(cardTypeId) == CardType.CARD_TYPE_TIMES_EXPERIENCE) {
														giftdashtext
																.setVisibility(View.GONE);
														giftrmbstufix
																.setVisibility(View.GONE);
													} else {
														commonGiftMoneys.get(0)
																.setChecked(true);
														giftMoneyId = maxGiftMoney
																.getId();
														useGift.setText(RegValidatorUtils.subZeroAndDot(commonGiftMoneys
																.get(0)
																.getkMoney()));
														giftdashtext
																.setVisibility(View.VISIBLE);
														giftrmbstufix
																.setVisibility(View.VISIBLE);
													}
												} else {
													commonGiftMoneys.get(0)
															.setChecked(false);
													giftdashtext
															.setVisibility(View.GONE);
													giftrmbstufix
															.setVisibility(View.GONE);
												}
											}
										}
										commongiftlayout
												.setVisibility(View.VISIBLE);
										commonAdapter
												.addAll(commonGiftMoneys);
										commonAdapter.notifyDataSetChanged();
										setCommonListViewHeightBasedOnChildren();
									}
									calMoney();
								}

							}
						} catch (JSONException e) {
							hideBgView();
							DialogHelper.showDialog(
									OpenCardActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(
											R.string.json_error),
									getResources()
											.getString(R.string.confirm),
									null, null,
									new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											ScreenManager.getScreenManager()
													.popActivity(
															OpenCardActivity.this);
										}
									});
						}
					}
				}, new Response.ErrorListener() {
					// A network failure shows the load-error dialog and closes the screen on
					// dismiss, since nothing can be bought without the order data.
					@Override
					public void onErrorResponse(VolleyError error) {
						hideBgView();
						DialogHelper
								.showDialog(
										OpenCardActivity.this,
										getResources().getString(
												R.string.prompt),
										getResources()
												.getString(
														R.string.load_data_error_text),
										getResources()
												.getString(R.string.confirm),
										null,
										null,
										new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
												ScreenManager.getScreenManager()
														.popActivity(
																OpenCardActivity.this);
											}
										});
					}

				}, TAG, true);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onClickEffective(View view) {
		// Handles clicks by view id for every view that registered this activity as its click
		// listener.
		switch (view.getId()) {
		case R.id.cancelBillView:
			if (cancelBillPop != null)
				cancelBillPop.dismiss();
			break;
		// Cancels the bill behind the entry whose popup was opened. isUnlockCommon decides whether
		// the general or the specific list is updated on success.
		case R.id.confirmBillView:
			if (cancelBillPop != null)
				cancelBillPop.dismiss();

			if (isUnlockCommon) {
				cancelBillMethod(true, true);

			} else {
				cancelBillMethod(true, false);
			}
			break;

		// Expanding shows all of giftsList. Collapsing keeps the checked entry if it is usable,
		// otherwise the first entry. Checked flags live on the GiftMoney objects, so a selection
		// survives the toggle.
		case R.id.upordowniconlayout:
			if (isMoreView) {
				commonAdapter.clear();
				commongiftlayout.setVisibility(View.VISIBLE);

				commonAdapter.addAll(giftsList);

				commonAdapter.notifyDataSetChanged();
				setCommonListViewHeightBasedOnChildren();
				upordownicon.setImageResource(R.drawable.click_one_gift);
				isMoreView = false;
			} else {

				List<GiftMoney> commonGiftMoneys = new ArrayList<GiftMoney>();
				GiftMoney giftMoney = getSelectCommomItem();
				if (giftMoney != null
						&& giftMoney.getIsCanUse() != 0) {
					commonGiftMoneys.add(giftMoney);
				} else {
					if (giftsList != null && giftsList.size() > 0) {
						commonGiftMoneys.add(giftsList.get(0));
					}

				}
				commonAdapter.clear();
				commongiftlayout.setVisibility(View.VISIBLE);

				commonAdapter.addAll(commonGiftMoneys);
				commonAdapter.notifyDataSetChanged();
				setCommonListViewHeightBasedOnChildren();
				upordownicon.setImageResource(R.drawable.click_more_gift);
				isMoreView = true;
			}
			break;
		case R.id.opencardbtn:
			// The referrer is optional. A non-blank value that fails isMobile stops the purchase,
			// and the keyboard reopens on the box after the dialog closes.
			String phone = recommendedit.getText().toString();
			if (phone != null && !"".equals(phone.trim())) {
				if (!RegValidatorUtils.isMobile(phone)) {

					DialogHelper
							.showDialog(
									this,
									getResources().getString(R.string.prompt),
									getResources()
											.getString(
													R.string.phone_input_style_error),
									getResources().getString(R.string.confirm),
									null,
									null,
									new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											opencardbtn.setClickable(true);
											KeyBoardUtil
													.openKeyBoard(recommendedit);
										}
									});
					return;
				}
			}

			// Instalment is offered only when the card allows it and security is off. The first
			// button buys with isInstalment 1 and the second with 0; both send the full
			// mustPayMoney.
			if (canInstalment && secureCheck == CARD_SECURE_NO) {// 可以支持分期购买
																	// 弹框提示选择

				DialogHelper
						.showConfirmDialog(
								this,
								getResources().getString(
										R.string.split_date_title),
								getResources()
										.getString(R.string.split_date_content),
								getResources().getString(
										R.string.split_date_money_text),
								getResources().getString(
										R.string.split_date_total_money_text),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										buyNewCard(1, mustPayMoney);
										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										buyNewCard(0, mustPayMoney);
										dialog.dismiss();
									}
								}, null, null, false, true,
								0);
			} else {// 仅允许一次购买，直接请求
				buyNewCard(0, mustPayMoney);
			}
			break;
		// Turning security on requires confirming a dialog. Turning it off takes effect
		// immediately.
		case R.id.cardsecurelayout:
			if (secureCheck == CARD_SECURE_NO) {

				DialogHelper
						.showConfirmDialog(
								this,
								getResources().getString(
										R.string.opencard_prompt),
								getResources().getString(
										R.string.card_secret_open_card_prompt),
								getResources().getString(
										R.string.sure_open_card_text),
								getResources().getString(
										R.string.pay_pwd_cancen_set_prompt),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										cardsecurecheck.setChecked(true);
										secureCheck = CARD_SECURE_YES;
										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										cardsecurecheck.setChecked(false);
										secureCheck = CARD_SECURE_NO;
										dialog.dismiss();
									}
								}, null, null, false, false, 0);

			} else {
				cardsecurecheck.setChecked(false);
				secureCheck = CARD_SECURE_NO;
			}
			break;
		// Shows the security explanation centred over the container view.
		case R.id.realizecardsecure:
			popupWindow.setAnimationStyle(R.style.popupAnimationChange);
			popupWindow.showAtLocation((View) findViewById(R.id.container),
					Gravity.CENTER, 0, 0);
			popupWindow.update();
			break;
		case R.id.realizecloselayout:
			popupWindow.dismiss();
			break;

		// Same expand/collapse as the general list. Collapsing keeps the checked entry whether or
		// not it is usable, and falls back to the first entry when nothing is checked.
		case R.id.specificupordowniconlayout:
			if (isSpecificMoreView) {
				specificAdapter.clear();
				specificgiftlayout.setVisibility(View.VISIBLE);

				specificAdapter.addAll(specificGiftsList);

				specificAdapter.notifyDataSetChanged();
				setSpecifalListViewHeightBasedOnChildren();
				specificupordownicon.setImageResource(R.drawable.click_one_gift);
				isSpecificMoreView = false;
			} else {
				List<GiftMoney> specificGiftMoneys = new ArrayList<GiftMoney>();
				GiftMoney giftMoney = getSelectSpecificItem();
				if (giftMoney != null) {
					specificGiftMoneys.add(giftMoney);
				} else {
					if (specificGiftsList != null && specificGiftsList.size() > 0) {
						specificGiftMoneys.add(specificGiftsList.get(0));
					}
				}
				specificAdapter.clear();
				specificgiftlayout.setVisibility(View.VISIBLE);

				specificAdapter.addAll(specificGiftMoneys);

				specificAdapter.notifyDataSetChanged();
				setSpecifalListViewHeightBasedOnChildren();
				specificupordownicon.setImageResource(R.drawable.click_more_gift);
				isSpecificMoreView = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the first checked entry among the rows currently held by the adapter, or null if
	 * none is checked.
	 */
	private GiftMoney getSelectSpecificItem() {
		GiftMoney selectGiftMoney = null;
		for (int i = 0; i < specificAdapter.getCount(); i++) {
			GiftMoney giftMoney = (GiftMoney) specificAdapter.getItem(i);
			if (giftMoney.isChecked()) {
				selectGiftMoney = giftMoney;
				break;
			}
		}
		return selectGiftMoney;
	}

	/**
	 * Returns the first checked entry in the adapter. If none is checked, it returns the entry
	 * chosen by getMaxGiftMoney from giftsList, so the result may be unchecked.
	 */
	private GiftMoney getSelectCommomItem() {
		GiftMoney selectGiftMoney = null;
		for (int i = 0; i < commonAdapter.getCount(); i++) {
			GiftMoney giftMoney = (GiftMoney) commonAdapter.getItem(i);
			if (giftMoney.isChecked()) {
				selectGiftMoney = giftMoney;
				break;
			}
		}
		if (selectGiftMoney == null) {
			selectGiftMoney = GiftMoneyUtil.getMaxGiftMoney(giftsList);
		}
		return selectGiftMoney;
	}

	/**
	 * 借用其他卡礼金解锁账单作废
	 * 
	 * @param isShowLoading
	 * @param isCommon
	 *            是否是普通礼金
	 */
	private void cancelBillMethod(boolean isShowLoading, final boolean isCommon) {
		if (isShowLoading) {
			setBgText(mContext.getResources().getString(
					R.string.pay_order_canceling));
			showBgView();
		}
		Map map = new HashMap();
		// usedPayOrderID was copied from the tapped entry in onItemClick before the popup opened.
		map.put("poid", usedPayOrderID);

		RequestHelper.get(mContext, "/pay/cancelorderclient",
				map, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						hideBgView();
						try {
							int status = response.getInt("status");
							// On status 0, the unlocked entry is set to status 1, so a later tap
							// selects it instead of reopening the popup. The previous selection is
							// unchecked, this entry is checked and its id and amount are applied,
							// and then the total is recomputed.
							if (status == 0) {
								ResultToast.show(
										mContext,
										getResources().getString(
												R.string.pay_order_cancel_success),
										-1, 0);

								if (isCommon) {
									giftsList.get(unlockIndex).setStatus(1);
									// getSelectCommomItem may return the max entry even when
									// nothing was checked; clearing its flag is harmless because
									// the unlocked entry is checked next.
									GiftMoney giftMoney = getSelectCommomItem();
									if (giftMoney != null)
										giftMoney.setChecked(false); // 去掉原已选择礼金标识
									giftsList.get(unlockIndex).setChecked(true);
									commonAdapter.notifyDataSetChanged();
									setCommonListViewHeightBasedOnChildren();

									isUnlockCommon = false;
									giftMoneyId = giftsList.get(unlockIndex)
											.getId();
									useGift.setText(RegValidatorUtils.subZeroAndDot(giftsList
											.get(unlockIndex).getkMoney()));
									giftdashtext.setVisibility(View.VISIBLE);
									giftrmbstufix.setVisibility(View.VISIBLE);
									calMoney();
								} else {
									specificGiftsList.get(unlockSpecificIndex)
											.setStatus(1);
									GiftMoney giftMoney = getSelectSpecificItem();
									if (giftMoney != null)
										giftMoney.setChecked(false); // 去掉原已选择礼金标识
									specificGiftsList.get(unlockSpecificIndex)
											.setChecked(true);
									specificAdapter.notifyDataSetChanged();
									setSpecifalListViewHeightBasedOnChildren();

									specificGiftMoneyId = specificGiftsList
											.get(unlockSpecificIndex).getId();
									useSpecificGift
											.setText(RegValidatorUtils.subZeroAndDot(specificGiftsList
													.get(unlockSpecificIndex)
													.getkMoney()));
									specificgiftdashtext
											.setVisibility(View.VISIBLE);
									specificgiftrmbstufix
											.setVisibility(View.VISIBLE);
									calMoney();
								}

							} else {
								// On any other status, the server's "result" text is shown, and
								// the list is left as it was.
								DialogHelper
										.showDialog(
												OpenCardActivity.this,
												getResources().getString(
														R.string.prompt),
												response.getString("result"),
												getResources().getString(
														R.string.confirm),
												null,
												null,
												new DialogInterface.OnDismissListener() {

													@Override
													public void onDismiss(
															DialogInterface dialog) {
														// 弹窗消失后

													}
												});
							}

						} catch (JSONException e) {
							hideBgView();
						}

					}
				}, new Response.ErrorListener() {
					// A network failure only removes the loading overlay, with no message.
					@Override
					public void onErrorResponse(VolleyError error) {
						hideBgView();
					}

				}, TAG, true);
	}

	/***
	 * 购买卡券
	 * 
	 * @param isInstalment
	 *            是否分期 1.是，0，否
	 */
	public void buyNewCard(final int isInstalment, final String money) {
		setBgText(mContext.getResources().getString(R.string.submit_text));
		showBgView();
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopCardID", shopCardId);
		map.put("money", money);
		// secureCheck and isInstalment are sent as decimal strings, for example "1" and "0".
		map.put("isCode", secureCheck + "");
		map.put("isInstalment", isInstalment + "");
		// 0 asks for a new order. A non-zero id refers to the existing or previously created
		// order.
		map.put("payOrderID", payOrderID + "");

		// Builds giftMoneyIDs from the two selections. An id of 0 is not listed; it becomes
		// isCanKDisct 1. Examples: general 12 and specific 34 give "12,34"; general 12 and
		// specific 0 give "12" with isCanKDisct 1; both -1 give "".
		isCanKDisct = 0;// 默认没有使用提成卡
		if ((giftMoneyId != -1) && (specificGiftMoneyId != -1)) {
			if (specificGiftMoneyId != 0) {
				map.put("giftMoneyIDs", giftMoneyId + "," + specificGiftMoneyId);
			} else {
				map.put("giftMoneyIDs", giftMoneyId + "");
				isCanKDisct = 1;
			}
		} else if ((giftMoneyId != -1) && (specificGiftMoneyId == -1)) {
			if (giftMoneyId != 0) {
				map.put("giftMoneyIDs", giftMoneyId + "");

			} else {
				isCanKDisct = 1;
			}
		} else if (specificGiftMoneyId != -1) {
			if (specificGiftMoneyId != 0) {
				map.put("giftMoneyIDs", specificGiftMoneyId + "");

			} else {
				isCanKDisct = 1;
			}
		} else {
			map.put("giftMoneyIDs", "");
		}

		map.put("isCanKDisct", isCanKDisct + "");

		try {
			// The referrer is URL-encoded as UTF-8 for the request, while referrerText keeps the
			// raw text for the confirm screen.
			String recommendText = recommendedit.getText().toString();
			referrerText = recommendedit.getText().toString();
			if (recommendText != null && !"".equals(recommendText)) {
				map.put("referrer",
						URLEncoder.encode(recommendText, "UTF-8"));
			} else {
				map.put("referrer", "");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RequestHelper.post(OpenCardActivity.this, "/cards/buyNewCard", map,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", "response -> " + response.toString());
						try {
							ResultToast.cancelToast();
							int status = response.getInt("status");

							if (status == 0) {
								// Total gift deduction passed to the confirm screen. It is the sum
								// of the two title-row amounts, each passed through subPointTwo
								// and then parsed as a double.
								double giftmoney = Double
										.parseDouble(RegValidatorUtils
												.subPointTwo(useGift.getText()
														.toString()))
										+ Double.parseDouble(RegValidatorUtils
												.subPointTwo(useSpecificGift
														.getText().toString()));
								isRead = StringUtil.nullToString(response
										.get("isRead"));
								// On "2" or "1", the stored bill count is increased by one and a
								// badge broadcast is sent so listeners refresh.
								if ("2".equals(isRead) || "1".equals(isRead)) {
									int billtotal = PushMessageProxy
											.getInstance().getMessageBillCount();
									billtotal++;
									PushMessageProxy.getInstance()
											.setMessageBillCount(billtotal);
									Intent broadIntent = new Intent(
											StaticNotification.BADGE_RECEIVER);
									mContext.sendBroadcast(broadIntent);
								}

								// 礼金变更
								if (response.has("GiftMoney")) {
									Intent broadIntent = new Intent(
											StaticNotification.GIFT_MONEY_CHANGE);
									Bundle bundle = new Bundle();
									bundle.putDouble(
											"money",
											StringUtil.nullToDouble(response
													.get("GiftMoney")));
									broadIntent.putExtra("bundle", bundle);
									mContext.sendBroadcast(broadIntent);
								}
								hideBgView();

								// Without a KDisct selection, the stored KDisct amount is cleared
								// after a successful purchase.
								if (isCanKDisct == 0) {
									// 没有使用提成卡
									KDisctMoney = 0;
								}
								// The returned order id replaces the stored one, so a later
								// submission from this screen sends it as payOrderID.
								payOrderID = StringUtil.nullToNumber(response
										.get("payOrderID"));
								String createTime = DateUtil
										.removeExtraChar(StringUtil
												.nullToString(response
														.get("createTime")));
								String payOrderNum = StringUtil.nullToString(response
										.get("payOrderNum"));
								Intent intent = new Intent(
										OpenCardActivity.this,
										OpenCardConfirmActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("referrerText", referrerText);
								bundle.putString("payorderid",
										payOrderID + "");
								bundle.putString("cardname", cardName);
								bundle.putString("mustpaymoney", mustPayMoney);
								bundle.putString("shopcardid", shopCardId);
								bundle.putInt("supervisionMode", supervisionMode);
								bundle.putString("cardTypeId", cardTypeId);
								// This key carries the chosen instalment flag as the string "1" or
								// "0", not the card's canInstalment boolean received at launch.
								bundle.putString("caninstalment", isInstalment
										+ "");
								bundle.putString("periodpaymoney",
										periodPayMoney);
								bundle.putString("firstpaymoney", firstPayMoney);
								bundle.putString("frozenmoney", frozenMoney);
								bundle.putString("shopname", shopName);
								bundle.putString("createtime", createTime);
								bundle.putString("discount", discount);
								bundle.putString("payordernum", payOrderNum);
								bundle.putString("pic", pic);
								bundle.putString("total", total);
								bundle.putDouble("giftmoney", giftmoney);
								bundle.putInt("isCode", secureCheck);
								intent.putExtra("bundle", bundle);
								startActivity(intent);

							} else {
								hideBgView();
								DialogHelper
										.showDialog(
												OpenCardActivity.this,
												getResources().getString(
														R.string.prompt),
												response.getString("result"),
												getResources().getString(
														R.string.confirm),
												null,
												null,
												new DialogInterface.OnDismissListener() {

													@Override
													public void onDismiss(
															DialogInterface dialog) {
														// 弹窗消失后,退到当前界面

													}
												});
							}
						} catch (JSONException e) {
							hideBgView();
							DialogHelper
									.showDialog(
											OpenCardActivity.this,
											getResources().getString(
													R.string.prompt),
											getResources().getString(
													R.string.json_error),
											getResources().getString(
													R.string.confirm),
											null,
											null,
											new DialogInterface.OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface dialog) {
													// 弹窗消失后,退到当前界面

												}
											});
						}
					}
				}, new Response.ErrorListener() {
					// A request failure shows the generic action-error dialog and keeps the screen
					// open.
					@Override
					public void onErrorResponse(VolleyError error) {
						hideBgView();
						DialogHelper
								.showDialog(
										OpenCardActivity.this,
										getResources().getString(
												R.string.prompt),
										getResources()
												.getString(
														R.string.action_error),
										getResources()
												.getString(R.string.confirm),
										null,
										null,
										new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
												// 弹窗消失后,退到当前界面

											}
										});
					}
				}, TAG, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Runs for touches that no view consumed. If a view has focus, the soft keyboard is hidden and
	 * the result of hideSoftInputFromWindow is returned instead of the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			return imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GiftMoney giftMoney;

		// Both lists share this listener, and the parent view tells them apart.
		if (parent.equals(commongiftmomeylistlayout)) {
			giftMoney = (GiftMoney) commonAdapter.getItem(position);

			// A general entry with status 4 that is usable and not a default selection opens the
			// cancel-bill popup, filled from its pay fields. The method returns without changing
			// the selection.
			if (giftMoney.getStatus() == 4
					&& !giftMoney.isDefaultSelection()
					&& giftMoney.getIsCanUse() != 0) {// 没有偿还的礼金可以点击
				// The position is stored so cancelBillMethod can update this entry after the
				// cancel succeeds.
				unlockIndex = giftsList.indexOf(giftMoney);
				isUnlockCommon = true;
				TextView cardnameview = (TextView) cancelBilPopView
						.findViewById(R.id.cardnameview);
				TextView paycountview = (TextView) cancelBilPopView
						.findViewById(R.id.paycountview);
				TextView totalbillview = (TextView) cancelBilPopView
						.findViewById(R.id.totalbillview);
				TextView givecardshopview = (TextView) cancelBilPopView
						.findViewById(R.id.givecardshopview);
				TextView createtimeview = (TextView) cancelBilPopView
						.findViewById(R.id.createtimeview);

				cardnameview.setText(giftMoney.getPayCardName());
				paycountview.setText(RegValidatorUtils.subZeroAndDot(giftMoney
						.getPayPayMoney())
						+ getResources().getString(R.string.pay_by_money));
				totalbillview.setText(RegValidatorUtils.subZeroAndDot(giftMoney
						.getPayMoney())
						+ getResources().getString(R.string.pay_by_money));
				givecardshopview.setText(giftMoney.getPayShopName());
				createtimeview.setText(giftMoney.getPayCreateTime());
				usedPayOrderID = giftMoney.getUsedPayOrderID();
				cancelBillPop.setAnimationStyle(R.style.popupAnimationChange);
				cancelBillPop.showAtLocation((View) findViewById(R.id.container),
						Gravity.CENTER, 0, 0);
				cancelBillPop.update();
				return;
			} else if(giftMoney.getIsCanUse() == 0) {

			}else {
				// Single selection: checking this entry unchecks every other usable row. Unusable
				// rows are skipped and keep their icon.
				if (!giftMoney.isChecked()) {

					giftMoney.setChecked(true);
					ImageView imageview = (ImageView) view
							.findViewById(R.id.gifmineyswitch);
					imageview
							.setImageResource(R.drawable.check_box_gift_check);
					// parent.getChildAt(i) is matched to adapter position i. The list height set
					// by setCommonListViewHeightBasedOnChildren lays out every row, which keeps
					// the two indexes aligned.
					for (int i = 0; i < parent.getCount(); i++) {
						GiftMoney gifMoney = (GiftMoney) commonAdapter
								.getItem(i);
						if (parent.getChildAt(i) == view
								|| gifMoney.getIsCanUse() == 0) {
							continue;
						}
						ImageView imageview1 = (ImageView) parent.getChildAt(i)
								.findViewById(R.id.gifmineyswitch);
						imageview1
								.setImageResource(R.drawable.check_box_gift_uncheck);
						((GiftMoney) commonAdapter.getItem(i)).setChecked(false);
					}

					useGift.setText(RegValidatorUtils.subZeroAndDot(giftMoney
							.getkMoney()));
					giftdashtext.setVisibility(View.VISIBLE);
					giftrmbstufix.setVisibility(View.VISIBLE);
					calMoney();
					// calMoney reads the title text, not this id, so setting the id after the
					// recompute does not change the total shown.
					giftMoneyId = giftMoney.getId();

				} else {

					giftMoney.setChecked(false);
					ImageView imageview = (ImageView) view
							.findViewById(R.id.gifmineyswitch);
					imageview
							.setImageResource(R.drawable.check_box_gift_uncheck);
					// Clearing the text makes calMoney count this gift as 0, and -1 marks no
					// general selection for buyNewCard.
					useGift.setText("");
					giftdashtext.setVisibility(View.GONE);
					giftrmbstufix.setVisibility(View.GONE);
					calMoney();
					giftMoneyId = -1;
				}
			}
		} else {
			giftMoney = (GiftMoney) specificAdapter.getItem(position);

			// Entries flagged isSpecific toggle directly and set isCanKDisct to 1 when checked and
			// 0 when unchecked. buyNewCard later recomputes isCanKDisct from the selected ids.
			if (giftMoney.isSpecific()) {
				if (!giftMoney.isChecked()) {

					giftMoney.setChecked(true);
					ImageView imageview = (ImageView) view
							.findViewById(R.id.gifmineyswitch);
					imageview
							.setImageResource(R.drawable.check_box_gift_check);
					for (int i = 0; i < parent.getCount(); i++) {
						GiftMoney gifMoney = (GiftMoney) specificAdapter
								.getItem(i);
						if (parent.getChildAt(i) == view
								|| gifMoney.getIsCanUse() == 0) {
							continue;
						}
						ImageView imageview1 = (ImageView) parent.getChildAt(i)
								.findViewById(R.id.gifmineyswitch);
						imageview1
								.setImageResource(R.drawable.check_box_gift_uncheck);
						((GiftMoney) specificAdapter.getItem(i))
								.setChecked(false);
					}

					useSpecificGift.setText(RegValidatorUtils
							.subZeroAndDot(giftMoney.getkMoney()));
					specificgiftdashtext.setVisibility(View.VISIBLE);
					specificgiftrmbstufix.setVisibility(View.VISIBLE);
					calMoney();
					specificGiftMoneyId = giftMoney.getId();
					isCanKDisct = 1;

				} else {
					specificGiftMoneyId = -1;
					giftMoney.setChecked(false);
					ImageView imageview = (ImageView) view
							.findViewById(R.id.gifmineyswitch);
					imageview
							.setImageResource(R.drawable.check_box_gift_uncheck);
					useSpecificGift.setText("");
					specificgiftdashtext.setVisibility(View.GONE);
					specificgiftrmbstufix.setVisibility(View.GONE);
					calMoney();
					isCanKDisct = 0;
				}

			} else {
				// A non-specific entry with status 4 that is not a default selection opens the
				// cancel-bill popup and marks the pending unlock as belonging to the specific
				// list.
				if (giftMoney.getStatus() == 4
						&& !giftMoney.isDefaultSelection()) {
					unlockSpecificIndex = specificGiftsList.indexOf(giftMoney);
					isUnlockCommon = false;
					TextView cardnameview = (TextView) cancelBilPopView
							.findViewById(R.id.cardnameview);
					TextView paycountview = (TextView) cancelBilPopView
							.findViewById(R.id.paycountview);
					TextView totalbillview = (TextView) cancelBilPopView
							.findViewById(R.id.totalbillview);
					TextView givecardshopview = (TextView) cancelBilPopView
							.findViewById(R.id.givecardshopview);
					TextView createtimeview = (TextView) cancelBilPopView
							.findViewById(R.id.createtimeview);

					cardnameview.setText(giftMoney.getPayCardName());
					paycountview.setText(RegValidatorUtils
							.subZeroAndDot(giftMoney.getPayPayMoney())
							+ getResources()
									.getString(R.string.pay_by_money));
					totalbillview.setText(RegValidatorUtils
							.subZeroAndDot(giftMoney.getPayMoney())
							+ getResources()
									.getString(R.string.pay_by_money));
					givecardshopview.setText(giftMoney.getPayShopName());
					createtimeview.setText(giftMoney.getPayCreateTime());
					usedPayOrderID = giftMoney.getUsedPayOrderID();
					cancelBillPop
							.setAnimationStyle(R.style.popupAnimationChange);
					cancelBillPop.showAtLocation(
							(View) findViewById(R.id.container), Gravity.CENTER, 0, 0);
					cancelBillPop.update();

				} else {
					// Unusable entries ignore the tap.
					if(giftMoney.getIsCanUse() == 0) {

					}else {
						if (!giftMoney.isChecked()) {

							giftMoney.setChecked(true);
							ImageView imageview = (ImageView) view
									.findViewById(R.id.gifmineyswitch);
							imageview
									.setImageResource(R.drawable.check_box_gift_check);
							for (int i = 0; i < parent.getCount(); i++) {
								GiftMoney gifMoney = (GiftMoney) specificAdapter
										.getItem(i);
								// Here, other rows are skipped only when they are both unusable
								// and not isSpecific, so an isSpecific row is unchecked even if it
								// is unusable.
								if (parent.getChildAt(i) == view
										|| (gifMoney.getIsCanUse() == 0 && !gifMoney
												.isSpecific())) {
									continue;
								}
								ImageView imageview1 = (ImageView) parent
										.getChildAt(i).findViewById(
												R.id.gifmineyswitch);
								imageview1
										.setImageResource(R.drawable.check_box_gift_uncheck);
								((GiftMoney) specificAdapter.getItem(i))
										.setChecked(false);
							}

							useSpecificGift.setText(RegValidatorUtils
									.subZeroAndDot(giftMoney.getkMoney()));
							specificgiftdashtext.setVisibility(View.VISIBLE);
							specificgiftrmbstufix.setVisibility(View.VISIBLE);
							calMoney();
							isCanKDisct = 0;
							specificGiftMoneyId = giftMoney.getId();

						} else {
							giftMoney.setChecked(false);
							ImageView imageview = (ImageView) view
									.findViewById(R.id.gifmineyswitch);
							imageview
									.setImageResource(R.drawable.check_box_gift_uncheck);
							useSpecificGift.setText("");
							specificgiftdashtext.setVisibility(View.GONE);
							specificgiftrmbstufix.setVisibility(View.GONE);
							calMoney();
							specificGiftMoneyId = -1;
						}

					}

				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives "com.renlenia.cardson.cancel.bill.confim.result" and closes this screen.
	 */
	class CancelBillConfirmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(OpenCardActivity.this);
		}

	}

	/**
	 * Receives "com.renlenia.cardson.go.to.function.result" and closes this screen.
	 */
	class GoToFunctionViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(OpenCardActivity.this);
		}

	}

	/**
	 * Receives "com.renlenia.cardson.go.to.card.result" and closes this screen.
	 */
	class GoToCardViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(OpenCardActivity.this);
		}

	}

	/**
	 * Receives "com.renlenia.cardson.open.card.result" and closes this screen.
	 */
	class OpenCardReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(OpenCardActivity.this);
		}

	}

}
