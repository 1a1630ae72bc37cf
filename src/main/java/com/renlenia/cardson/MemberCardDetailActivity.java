/*
 * Shows one member card's detail screen. onCreate reads the card id, number, status, time limit,
 * system time, picture and bind flag from the intent bundle, draws a placeholder card image, and
 * calls getMemberCardList; its reply rebuilds the card and shop tables. memberCard, shopInfo,
 * cardstatus and systemTime are shared state read by the status helpers, judgeBtnClick, loadPic
 * and the click handlers. Broadcast receivers registered in onCreate either re-run the fetch or
 * close the screen, and onDestroy unregisters them. Deleting, cancelling a sale and setting a pay
 * password run through dialogs, further requests and fragments placed in R.id.content.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.entity.ShopInfo;
import com.renlenia.cardson.entity.ViewItem;
import com.renlenia.cardson.fragment.PayPasswordCheckCodeFragment;
import com.renlenia.cardson.fragment.PayPasswordFragment;
import com.renlenia.cardson.fragment.PayPasswordRepeatFragment;
import com.renlenia.cardson.interfaces.OnPayPasswordInterface;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.Arith;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.util.SupervisionMode;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.renlenia.cardson.view.CustomConfirmDialog;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.UITableView;
import com.renlenia.cardson.view.UITableView.ClickListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardDetailActivity extends BaseActivity implements OnItemClickListener, OnClickListener, OnPayPasswordInterface {
	// 会员卡详情页面布局
	private UITableView membercardlayout;
	// 商家详情页面布局
	private UITableView shopinfouilayout;
	// 删除会员卡
	private View deleteview;
	/**
	 * Title text of the screen; onCreate sets it to the card_title string and nothing changes it
	 * afterwards.
	 */
	private TextView mytext;
	// 返回
	private View backlayout;
	// 弹出提示信息
	private View claimspromptview;
	/**
	 * Full-screen popup that holds claimspromptview. The cardcompensate row opens it. The close
	 * area, the submit button, or a tap on its background outside the inner panel closes it.
	 */
	private PopupWindow popupWindow;
	// 关闭提示界面
	private View claimscloselayout;
	// 确定提交
	private View claimsbtntext;
	// 会员卡详情的会员卡
	private MemberCard memberCard;
	// 会员卡Id
	private String memberCardId;
	// 会员卡号码
	private String memberCardNum;
	// 商家信息
	private ShopInfo shopInfo;
	// 会员卡图片
	private ImageView shopimage;
	// 会员卡状态
	private int cardstatus;
	// 是否可以返现
	private boolean isCan;
	// 是否显示返现
	private int isDisplay;
	// 会员卡图片地址
	private String pic;
	// 取消出售
	private View stickyhavesalelayout;
	/**
	 * judgeBtnClick shows this layout for a card whose status is 2 and whose limit check has not
	 * passed. The cancel button inside it starts the pay-password and cancel-sale flow.
	 */
	private View stickycancelsalelayout;
	/**
	 * Its click first checks whether the member has a pay password: with none it offers to set
	 * one, otherwise it calls checkPayPassword.
	 */
	private View cancelbtnlayout;
	// 体验卡布局
	private View experiencelayout;
	// 体验卡开卡
	private View experienceopencardbtn;
	/**
	 * Pay button for experience cards. It shares the paybtn case in onClickEffective, and only the
	 * experience branch of the detail reply makes it clickable.
	 */
	private View experiencepaybtn;
	/**
	 * Both price labels receive the same trade price, formatted to two decimals, each time a
	 * detail reply succeeds.
	 */
	private TextView tvTransferSalePrice;
	private TextView tvHaveTransferSalePrice;
	/**
	 * Kept in a field so the confirm listener created inside checkPayPassword can read and clear
	 * the password typed into that dialog. Each call to checkPayPassword replaces it.
	 */
	private CustomConfirmDialog.Builder builder;
	// 支付按钮
	private View paybtn;
	// 会员卡有效时间
	private String cardtimelimit;
	// 开卡时间
	private String getCardTime;
	/**
	 * Bind flag from the intent. The value 1 selects the first branch of the status helpers and
	 * makes the transfer row always enabled in judgeBtnClick. Any other value uses the unbound
	 * rules.
	 */
	private int isBind;
	// 会员卡缓存的系统时间
	private String systemTime;
	// 转让金额
	private String transferSalePrice;
	// 返现提示
	private View backmoneypromptview;
	// 关闭界面
	private View backmoneycloselayout;
	// 确定提交
	private View backmoneybtntext;
	/**
	 * Popup opened by the cardbackmoney row. Its submit button sends the user to one of the two
	 * back-money screens in onClickEffective.
	 */
	private PopupWindow backMoneyPopupWindow;
	// 收藏类型
	private final String SAVE_FAVOURITE_TYPE_SHOP_CARD = "1";
	/**
	 * Fixed type codes kept as string constants alongside the other card settings of this screen.
	 */
	private final String SAVE_FAVOURITE_TYPE_SECOND_CARD = "2";
	// 收藏类型
	private final String IS_OR_DELETE_FAVOURITE_TYPE_SHOP = "1";
	private final String IS_OR_DELETE_FAVOURITE_TYPE_SHOP_CARD = "2";
	private final String IS_OR_DELETE_FAVOURITE_TYPE_SECOND_CARD = "3";
	private final String TAG = "MemberCardDetailActivity";
	// 手续费
	private double factorage;
	// 距离到期的天数
	private int sum;
	// 返现金额
	private double backMoney;
	/**
	 * Server flag read with factorage in the detail reply. Both back-money destinations receive it
	 * unchanged.
	 */
	private int isFactorage;
	// 支付密码框
	private PayPasswordFragment payPasswordFragment;
	// 密码重复
	private PayPasswordRepeatFragment payPasswordRepeatFragment;
	// 短信码
	private PayPasswordCheckCodeFragment checkCodeFragment;
	/**
	 * Each receiver is kept in a field so the instance registered in onCreate is the same one
	 * passed to unregisterReceiver in onDestroy.
	 */
	private ReplyCommentBroadcastReciver myBroadcastReciver;
	private CardClaimsSuccessReceiver cardClaimsSuccessReceiver;
	private PaySuccessReceiver paySuccessReceiver;
	private MessagePayStatus messagePayFinish;
	private OpenCardReceiver openCardReceiver;
	private ReloadCommentReceiver reloadCommentReceiver;
	private CardsTransferSuccessReceiver cardsTransferSuccessReceiver;
	private GoToFunctionViewReceiver goToFunctionViewReceiver;
	private GoToCardViewReceiver goToCardViewReceiver;
	// 详情请求是否尚未返回
	private boolean detailPending;
	
	/**
	 * Cancels the requests tagged for the detail fetch, the delete call and the cancel-sale call,
	 * then hides the loading overlay. If the cancellation stops the detail fetch's callbacks,
	 * detailPending stays true. That flag is what lets onRestart reissue the fetch.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "MessagePayStatus5");
		RequestHelper.cancelRequest(mContext, "MemberCardDetailActivity");
		RequestHelper.cancelRequest(mContext, "cancelsale");
		hideBgView();
	}

	/**
	 * Refetches only when the last detail request never reported back, so returning to the screen
	 * does not repeat a fetch that already completed.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (detailPending) {
			getMemberCardList();
		}
	}

	/**
	 * Releases the card image and nulls memberCard and shopInfo. An image callback arriving after
	 * this then fails the null check in setImageBitmap and draws nothing. All nine receivers
	 * registered in onCreate are unregistered here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 删除缓存中的图片
		if(shopimage!=null){
			shopimage.destroyDrawingCache();
			shopimage.setImageBitmap(null);
		}
		memberCard = null;
		shopInfo = null;
		unregisterReceiver(cardClaimsSuccessReceiver);
		unregisterReceiver(paySuccessReceiver);
		unregisterReceiver(messagePayFinish);
		unregisterReceiver(openCardReceiver);
		unregisterReceiver(reloadCommentReceiver);
		unregisterReceiver(myBroadcastReciver);
		unregisterReceiver(cardsTransferSuccessReceiver);
		unregisterReceiver(goToFunctionViewReceiver);
		unregisterReceiver(goToCardViewReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content, title and full-screen layers come from BaseActivity helpers. The
		// full-screen layer provides R.id.content, where the pay-password fragments are placed.
		baseSetContentView(R.layout.member_card_detail);
		baseSetTitleView(R.layout.title_member_card_detail);
		baseSetTotalScreenView(R.layout.add_fragment_layout);
		// The comment-reply receiver is registered first. The other receivers are registered near
		// the end of onCreate, before the first fetch.
		myBroadcastReciver = new ReplyCommentBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renlenia.cardson.comment.reply");
		registerReceiver(myBroadcastReciver, intentFilter);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		// The launching intent must carry a "bundle" extra. Its values drive the placeholder image
		// and the status helpers until the detail reply replaces cardstatus and systemTime.
		memberCardId = bundle.getString("membercardid");
		memberCardNum = bundle.getString("membercardnum");
		cardstatus = bundle.getInt("membercardstatus");
		cardtimelimit = bundle.getString("membercardtimeout");
		systemTime = bundle.getString("systemtime");
		pic = bundle.getString("pic");
		getCardTime = bundle.getString("getcardtime");
		isBind = bundle.getInt("isBind");
		// sum is computed once, from the intent's system time and time limit. It is not recomputed
		// when the reply changes systemTime. The helpers treat sum from -30 to 0 as the
		// near-expiry window and 0 as due today.
		sum = DateUtil.getIntervalDays(DateUtil.getDate(systemTime),DateUtil.getDate(cardtimelimit));
		setLoading(R.drawable.normal_loading);
		deleteview = findViewById(R.id.deleteview);
		deleteview.setOnClickListener(this);
		membercardlayout = (UITableView) findViewById(R.id.membercardlayout);
		// Both tables send row clicks to CustomClickListener, which dispatches on the row tag
		// string.
		membercardlayout.setClickListener(new CustomClickListener());
		// The title row is added now so the table is not empty before data arrives. The reply
		// clears the table and adds the title again.
		membercardlayout.addBasicItem(R.drawable.card_title_icon, getResources().getString(R.string.member_card_info_text),"",R.color.dark_color,"cardtitle",false);
		shopinfouilayout = (UITableView) findViewById(R.id.shopinfouilayout);
		shopinfouilayout.setClickListener(new CustomClickListener());
		shopinfouilayout.addBasicItem(R.drawable.shop_icon_s,getResources().getString(R.string.shop_info_text),"",R.color.high_light_text_color,"shoptitle",true);
		claimspromptview = getLayoutInflater().inflate(R.layout.claims_prompt, null);
		claimscloselayout = claimspromptview.findViewById(R.id.claimscloselayout);
		claimscloselayout.setOnClickListener(this);
		claimsbtntext = claimspromptview.findViewById(R.id.claimsbtntext);
		claimsbtntext.setOnClickListener(this);
		View claimslayout = claimspromptview.findViewById(R.id.claimslayout);
		// Consuming every touch on the inner panel keeps taps on it from reaching
		// claimspromptview's own click listener, which would dismiss the popup.
		claimslayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// The popup fills the screen so its translucent background can catch outside taps.
		// setOutsideTouchable lets touches beyond the window be reported to it.
		popupWindow = new PopupWindow(claimspromptview,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		claimspromptview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		// 返现框
		backmoneypromptview = getLayoutInflater().inflate(R.layout.back_money_prompt, null);
		// The back-money prompt repeats the claims prompt setup: close and submit buttons route to
		// onClickEffective, and the background click dismisses it.
		backmoneycloselayout = backmoneypromptview.findViewById(R.id.backmoneycloselayout);
		backmoneycloselayout.setOnClickListener(this);
		backmoneybtntext = backmoneypromptview.findViewById(R.id.backmoneybtntext);
		backmoneybtntext.setOnClickListener(this);
		View backmoneylayout = backmoneypromptview.findViewById(R.id.backmoneylayout);
		// Same touch consumption as the claims panel, so taps inside the dialog body do not close
		// the popup.
		backmoneylayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		backMoneyPopupWindow = new PopupWindow(backmoneypromptview,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		backMoneyPopupWindow.setOutsideTouchable(true);
		backmoneypromptview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backMoneyPopupWindow.dismiss();
			}
		});
		mytext = (TextView) findViewById(R.id.mytext);
		backlayout = findViewById(R.id.backlayout);
		mytext.setText(getResources().getString(R.string.card_title));
		// Leaving goes through ScreenManager rather than finish, as every other exit path in this
		// screen does.
		backlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(MemberCardDetailActivity.this);
			}
		});
		stickycancelsalelayout = findViewById(R.id.stickycancelsalelayout);
		tvTransferSalePrice = (TextView) findViewById(R.id.opencardmoney);
		cancelbtnlayout = findViewById(R.id.cancelbtnlayout);
		// Cancelling a sale needs a pay password. A member flagged with none (0) is offered
		// PayPasswordFragment with the "setpaypwd" action. Otherwise checkPayPassword asks for the
		// password and posts the cancel request.
		cancelbtnlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 如果支付密码没有设置,显示对话框提示是否去设置.
				if (Constant.member.getIsSetPayPasswd() == 0) {
					DialogHelper.showConfirmDialog(MemberCardDetailActivity.this,
							getResources().getString(R.string.prompt),
							getResources().getString(R.string.pay_pwd_no_set_prompt),
							getResources().getString(R.string.pay_pwd_goto_set_prompt),
							getResources().getString(R.string.pay_pwd_cancen_set_prompt),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// 弹出输入支付密码框
									showPayPasswordFragment("","setpaypwd");
									arg0.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,int arg1) {
									arg0.dismiss();
								}
							}, null, null,false, false, 0);
				} else {
					checkPayPassword();
				}
			}
		});
		stickyhavesalelayout = findViewById(R.id.stickyhavesalelayout);
		tvHaveTransferSalePrice = (TextView) findViewById(R.id.opencardmoney1);
		//---------------------------体验卡----------------------------
		experiencelayout = findViewById(R.id.experiencelayout);
		experienceopencardbtn = findViewById(R.id.experienceopencardbtn);
		experienceopencardbtn.setOnClickListener(this);
		experiencepaybtn = findViewById(R.id.experiencepaybtn);
		experiencepaybtn.setOnClickListener(this);
		// The pay buttons stay unclickable until a detail reply decides whether the card may be
		// paid with.
		experiencepaybtn.setClickable(false);
		//-----------------------------end------------------------------
		paybtn = findViewById(R.id.paybtn);
		paybtn.setOnClickListener(this);
		paybtn.setClickable(false);
		// 商家卡图片
		shopimage = (ImageView) findViewById(R.id.shopimage);
		// Placeholder card built from the default drawable and the intent's status, with empty
		// name, number, shop and discount texts. systemTime and cardtimelimit must already be
		// read, because the status helpers compare them.
		shopimage.setImageBitmap(BitmapUtil.getCardBitmap(mContext,
				null,
				BitmapFactory.decodeResource(mContext.getResources(),R.drawable.card_default),
				getCardStatusBitmap(cardstatus,isBind),
				getDateLimitBitmap(cardstatus),
				getCardStatusStr(cardstatus,isBind),
				"",
				"",
				"",
				"",
				getDateLimitStr(cardstatus),
				getResources().getDimensionPixelSize(R.dimen.half_card_status_size),
				getResources().getDimensionPixelSize(R.dimen.title_text_size),
				getResources().getDimensionPixelSize(R.dimen.card_number_text_size),
				getResources().getDimensionPixelSize(R.dimen.shop_name_text_size),
				getResources().getDimensionPixelSize(R.dimen.price_text_size),
				getResources().getDimensionPixelSize(R.dimen.half_card_date_limit_size)
				));
		// 注册接收会员卡认领成功广播
		cardClaimsSuccessReceiver = new CardClaimsSuccessReceiver();
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.renlenia.cardson.card.claims.success");
		registerReceiver(cardClaimsSuccessReceiver, intentFilter1);
		// 注册会员卡转让成功广播
		cardsTransferSuccessReceiver = new CardsTransferSuccessReceiver();
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.renlenia.cardson.card.transfer.success");
		registerReceiver(cardsTransferSuccessReceiver, intentFilter2);
		// 注册支付成功广播
		paySuccessReceiver = new PaySuccessReceiver();
		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction("com.renlenia.cardson.pay.success");
		registerReceiver(paySuccessReceiver, intentFilter3);
		// 订单支付状态变更
		messagePayFinish = new MessagePayStatus();
		IntentFilter intentFilter4 = new IntentFilter();
		intentFilter4.addAction(StaticNotification.MESSAGE_BILL_PAY_STATUS);
		registerReceiver(messagePayFinish, intentFilter4);
		// 注册开卡结果广播
		openCardReceiver = new OpenCardReceiver();
		IntentFilter intentFilter5 = new IntentFilter();
		intentFilter5.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, intentFilter5);
		// 评论成功添加新评论列表
		reloadCommentReceiver = new ReloadCommentReceiver();
		IntentFilter intentFilter6 = new IntentFilter();
		intentFilter6.addAction("com.renlenia.cardson.comment.append");
		registerReceiver(reloadCommentReceiver, intentFilter6);
		// The two go-to receivers both simply pop this activity.
		goToFunctionViewReceiver = new GoToFunctionViewReceiver();
		IntentFilter filterGo = new IntentFilter();
		filterGo.addAction("com.renlenia.cardson.go.to.function.result");
		registerReceiver(goToFunctionViewReceiver, filterGo);
		goToCardViewReceiver = new GoToCardViewReceiver();
		IntentFilter filterCard = new IntentFilter();
		filterCard.addAction("com.renlenia.cardson.go.to.card.result");
		registerReceiver(goToCardViewReceiver, filterCard);
		// The fetch runs last because its reply handler touches every view and popup set up above.
		getMemberCardList();
	}

	/**
	 * 获取会员卡状态图标
	 * 
	 * @return 状态图标
	 */
	private Bitmap getCardStatusBitmap(int cardstatus,int isBind){
		// Checks run in a fixed order, so earlier statuses win. For example, status 10 shows
		// back_money_apply even when compareDate of system time against the limit is positive,
		// because that check comes first. Status 5 in the same situation shows card_upto_date
		// instead, since the expiry check precedes the 5/6 branch.
		Bitmap bitmap = null;
		if (isBind == 1){
			if (4 == cardstatus || 8 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.compensate_progress_icon);
			} else if (10 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_money_apply);
			} else if (11 == cardstatus
					|| 12 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_money_finish);
			} else if ((DateUtil.compareDate(DateUtil.getDate(systemTime),DateUtil.getDate(cardtimelimit)))>0) {
				// 已经过期,就显示已经过期图标
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_upto_date);
			} else if (5 == cardstatus || 6 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.compensate_success_icon);
			} else if (7 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_lock_icon);
			} else if (3 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.havesaled);
			} else if (2 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.onsale);
			} else {
				// Both outcomes pick the bound drawable. In this fallback the near-expiry window
				// only matters to getDateLimitBitmap and getDateLimitStr.
				if (sum >= -30 && sum <= 0) {
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bound);
				} else {
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bound);
				}
			}
		}else{
			// The unbound branch keeps the same order but has no final else. A status such as 1
			// before the limit returns null, and the composed card then has no status icon.
			if (4 == cardstatus || 8 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.compensate_progress_icon);
			} else if (10 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_money_apply);
			} else if (11 == cardstatus
					|| 12 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_money_finish);
			} else if ((DateUtil.compareDate(DateUtil.getDate(systemTime),DateUtil.getDate(cardtimelimit)))>0) {
				// 已经过期,就显示已经过期图标
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_upto_date);
			} else if (5 == cardstatus || 6 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.compensate_success_icon);
			} else if (7 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_lock_icon);
			} else if (3 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.havesaled);
			} else if (2 == cardstatus) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.onsale);
			} 
		}
		return bitmap;
	}

	/**
	 * 获取状态文字
	 * 
	 * @return 状态文字
	 */
	private String getCardStatusStr(int cardstatus,int isBind){
		// Mirrors getCardStatusBitmap branch for branch, so the icon and its label always come
		// from the same case. Example: status 7 before the limit gives card_lock_icon with
		// card_locked_text. An unmatched unbound status gives null text.
		String cardStatusStr = null;
		if (isBind == 1){
			if (4 == cardstatus || 8 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.card_compensate_text);
			} else if (10 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.back_money_apply_text);
			} else if (11 == cardstatus
					|| 12 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.back_money_finish_text);
			} else if ((DateUtil.compareDate(DateUtil.getDate(systemTime),DateUtil.getDate(cardtimelimit)))>0) {
				cardStatusStr = mContext.getResources().getString(R.string.card_upto_date_text);
			} else if (5 == cardstatus 
					|| 6 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.card_compensate_success_text);
			} else if (7 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.card_locked_text);
			} else if (3 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.have_saled_text);
			} else if (2 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.on_sale_text);
			}else{
				// Both outcomes use card_bound_text, so bound cards outside the special statuses
				// always read as bound.
				if (sum >= -30 && sum <= 0) {
					cardStatusStr = mContext.getResources().getString(R.string.card_bound_text);
				} else {
					cardStatusStr = mContext.getResources().getString(R.string.card_bound_text);
				}
			}
		}else{
			if (4 == cardstatus || 8 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.card_compensate_text);
			} else if (10 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.back_money_apply_text);
			} else if (11 == cardstatus
					|| 12 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.back_money_finish_text);
			} else if ((DateUtil.compareDate(DateUtil.getDate(systemTime),DateUtil.getDate(cardtimelimit)))>0) {
				cardStatusStr = mContext.getResources().getString(R.string.card_upto_date_text);
			} else if (5 == cardstatus 
					|| 6 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.card_compensate_success_text);
			} else if (7 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.card_locked_text);
			} else if (3 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.have_saled_text);
			} else if (2 == cardstatus) {
				cardStatusStr = mContext.getResources().getString(R.string.on_sale_text);
			} 
		}
		return cardStatusStr;
	}
	
	/**
	 * 获取剩余期限图标
	 * 
	 * @return 期限图标
	 */
	private Bitmap getDateLimitBitmap(int cardstatus) { 
		// A hint image is returned only when the status is not 3, 5 or 6, compareDate is not
		// positive, and sum lies between -30 and 0. Example: status 1 with sum -5 yields
		// expirehintbg, while status 3 or sum -31 yields null.
		Bitmap bitmap = null;
		Bitmap bitmap1 = null;
		if (5 != cardstatus
				&& 6 != cardstatus
				&& (DateUtil.compareDate(DateUtil.getDate(systemTime),DateUtil.getDate(cardtimelimit)))<=0
				&& 3 != cardstatus) {
			if (sum >= -30 && sum <= 0) {
				bitmap1 = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.expirehintbg);
			}
			bitmap = bitmap1;
		}
		return bitmap;
	}

	/**
	 * 会员卡状态变化通知
	 * @param oldCardStatus 旧状态
	 * @param newCardStatus 新状态
	 */
	private void cardStatusChangeNotifacation(int oldCardStatus,int newCardStatus){
		// A broadcast goes out only when the status really changed and a card is loaded. It
		// carries the card id as a string and the new status, so other screens can update their
		// copy without refetching.
		if(oldCardStatus != newCardStatus){
			if(memberCard != null){
				Intent intent = new Intent(StaticNotification.CARD_STATUS_CHANGE);
				Bundle bundle = new Bundle();
				bundle.putString("cardid", memberCard.getCardId()+"");
				bundle.putInt("cardstatus", newCardStatus);
				intent.putExtra("bundle", bundle);
				sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * 获取到期文字
	 * 
	 * @return 到期文字
	 */
	private String getDateLimitStr(int cardstatus) {
		// Uses the same gate as getDateLimitBitmap. Example: sum 0 gives the today prompt; sum -12
		// gives "12" followed by the other prompt; sum -40 or sum 3 gives null, so no date text is
		// drawn.
		String cardDateLimitStr = null;
		// 如果是已经领取,并且没有过期,判断有效期,已经过期就不显示到期文字,没有过期就显示预计到期
		// 获取距离到期的天数
		if (5 != cardstatus
				&& 6 != cardstatus
				&& (DateUtil.compareDate(DateUtil.getDate(systemTime),DateUtil.getDate(cardtimelimit)))<=0
				&& 3 != cardstatus) {
			if (sum >= -30 && sum <= 0) {
				if (sum == 0) {
					// 如果sum==0显示今日到期
					cardDateLimitStr = getResources().getString(R.string.member_card_date_limit_today_prompt);
				} else {
					cardDateLimitStr = Math.abs(sum)+ getResources().getString(R.string.member_card_date_limit_other_prompt);
				}
			}
		}
		return cardDateLimitStr;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sends the card id with the device's current longitude and latitude. On status 0 it rebuilds
	 * memberCard, shopInfo and both tables from the reply. A nonzero status, a JSON error or a
	 * network error shows a dialog whose dismissal closes the screen.
	 */
	public void getMemberCardList() {
		showBgView();
		Log.d(TAG, "MessagePayStatus2");
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberCardID", memberCardId);
		map.put("longitude", String.valueOf(LocationTool.getInstance(mContext).getLongitude()));
		map.put("latitude", String.valueOf(LocationTool.getInstance(mContext).getLatitude()));
		// Marked pending before sending. onRestart relies on this flag when the request was
		// cancelled in onStop.
		detailPending = true;
		RequestHelper.get(mContext, "/cards/getUserCardDetail", map,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						detailPending = false;
						hideBgView();
						// 显示会员卡详细资料
						Log.d(TAG, response.toString());
						try {
							int status = response.getInt("status");
							// systemTime falls back to the device clock formatted as year to
							// second. A "NewDate" field in the reply replaces it, and that value
							// is later stored on memberCard for the date checks.
							systemTime = DateUtil.DateToString(new Date(),DateStyle.YYYY_MM_DD_HH_MM_SS);
							if(status == 0){
								// getDouble, getInt and getBoolean throw JSONException when a key
								// is missing. Missing top-level keys therefore end in the
								// json_error dialog, which closes the screen.
								factorage = response.getDouble("factorage");
								isDisplay = response.getInt("isDisplay");
								isCan = response.getBoolean("isCan");
								isFactorage = response.getInt("isFactorage");
								String url = null;
								// "url" and "compensationMoney" are optional and default to null
								// and 0. The url later enables the cardnotpay row's bill-detail
								// jump.
								if (response.has("url")) {
									url = StringUtil.nullToString(response.get("url"));
								}
								double compensationMoney =0;
								if (response.has("compensationMoney")) {
									compensationMoney = StringUtil.nullToDouble(response.get("compensationMoney"));
								}
								//如果服务器有返回"NewDate"字段
								if(response.has("NewDate")){
									systemTime = StringUtil.nullToString(response.get("NewDate"));
								}
								// 显示会员卡详细资料
								JSONObject shopJsonObj = response.getJSONObject("MemberCard");
								shopInfo = new ShopInfo();
								shopInfo.setAddress(StringUtil.nullToString(shopJsonObj.get("ShopAddress")));
								shopInfo.setShopName(StringUtil.nullToString(shopJsonObj.get("ShopName")));
								shopInfo.setDistance(StringUtil.nullToDouble(shopJsonObj.get("Distance")));
								shopInfo.setOpenTime(StringUtil.nullToString(shopJsonObj.get("OpenTime")));
								shopInfo.setDescription("");
								shopInfo.setLatitude(StringUtil.nullToDouble(shopJsonObj.get("ShopLatitude")));
								shopInfo.setLongitude(StringUtil.nullToDouble(shopJsonObj.get("ShopLongitude")));
								shopInfo.setPhone(StringUtil.nullToString( shopJsonObj.get("ShopMobile")));
								shopInfo.setShopId(StringUtil.nullToNumber(shopJsonObj.get("ShopID")));
								shopInfo.setPic(StringUtil.nullToString(shopJsonObj.get("ShopLogo")));
								// 设置会员卡信息
								memberCard = new MemberCard();
								memberCard.setTradePrice(StringUtil.nullToDouble(shopJsonObj.get("TradePrice")));
								// %.2f rounds to two decimals in the default locale. A trade price
								// of 12.5 is shown as "12.50" in both price labels.
								transferSalePrice = String.format("%.2f",memberCard.getTradePrice());
								tvTransferSalePrice.setText(transferSalePrice);
								tvHaveTransferSalePrice.setText(transferSalePrice);
								memberCard.setCanTrade(StringUtil.nullToBoolean( shopJsonObj.get("CanTrade")));
								// The card id is parsed from the string passed in the intent, so
								// that string must be numeric.
								memberCard.setCardId(Integer.parseInt(memberCardId));
								memberCard.setIsComment(StringUtil.nullToNumber(shopJsonObj.get("IsComment")));
								memberCard.setMemberIsRead(StringUtil.nullToNumber(shopJsonObj.get("MemberIsRead")));
								memberCard.setCardName(StringUtil.nullToString((shopJsonObj.get("CardName"))));
								memberCard.setDiscount(StringUtil.nullToString((shopJsonObj.get("CardDiscount"))));
								memberCard.setCardStatus(StringUtil.nullToNumber(shopJsonObj.get("status")));
								memberCard.setPic(JSONPicUtil.getSourcePic(StringUtil.nullToString(shopJsonObj.get("CardPicture"))));
								memberCard.setCardTime(StringUtil.nullToNumber(shopJsonObj.get("CardTime")));
								memberCard.setShops(StringUtil.nullToString(shopJsonObj.get("Shops")));
								memberCard.setRemainedMoney(StringUtil.nullToDouble(shopJsonObj.get("CardMoney")));
								memberCard.setCardTypeID(StringUtil.nullToNumber(shopJsonObj.get("CardTypeID")));
								memberCard.setBriefDesc(StringUtil.nullToString(shopJsonObj.get("ShopCardDescript")));
								memberCard.setDateLimit(StringUtil.nullToString(shopJsonObj.get("DateLimit")));
								memberCard.setShopName(shopInfo.getShopName());
								memberCard.setShopId(shopInfo.getShopId());
								memberCard.setPayShopId(shopInfo.getShopId());
								memberCard.setFaceImageUrl(StringUtil.nullToString(shopJsonObj.get("MemberPhoto")));
								memberCard.setShopCardID(StringUtil.nullToNumber(shopJsonObj.get("ShopCardID")));
								memberCard.setCardNumber(memberCardNum);
								memberCard.setCanInstalment( StringUtil.nullToBoolean(shopJsonObj.get("CanInstalment")));
								memberCard.setPeriodPayMoney(StringUtil.nullToDouble(shopJsonObj.get("PeriodPayMoney")));
								memberCard.setFirstPayMoney(StringUtil.nullToDouble(shopJsonObj.get("FirstPayMoney")));
								memberCard.setFrozenMoney(StringUtil.nullToDouble(shopJsonObj.get("FrozenMoney")));
								memberCard.setOweMoney(StringUtil.nullToDouble(shopJsonObj.get("OweMoney")));
								memberCard.setBalance(StringUtil.nullToDouble(shopJsonObj.get("balance")));
								memberCard.setPayOrderId(StringUtil.nullToNumber(shopJsonObj.get("PayOrderID")));
								memberCard.setMustPayMoney(StringUtil.nullToDouble(shopJsonObj.get("MustPayMoney")));
								memberCard.setSupervision(StringUtil.nullToNumber(shopJsonObj.get("SupervisionMode")));
								memberCard.setUrl(url);
								memberCard.setbMoney(StringUtil.nullToDouble(shopJsonObj.get("CardBMoney")));
								memberCard.setkMoney(StringUtil.nullToDouble(shopJsonObj.get("CardKMoney")));
								memberCard.setbTime(StringUtil.nullToNumber(shopJsonObj.get("CardBTimes")));
								memberCard.setkTime(StringUtil.nullToNumber(shopJsonObj.get("CardKTimes")));
								memberCard.setCompensationMoney(compensationMoney);
								memberCard.setSystemTime(systemTime);
								memberCard.setGetCardTime(getCardTime);
								memberCard.setBackMoney(StringUtil.nullToDouble(shopJsonObj.get("BackCardMoney")));
								memberCard.setIsCode(StringUtil.nullToNumber(shopJsonObj.get("IsCode")));
								// backMoney is also kept in a field because the back-money click
								// passes it to the next screen separately from the card object.
								backMoney = StringUtil.nullToDouble(shopJsonObj.get("BackCardMoney"));
								Log.d(TAG,"cardStatus:"+memberCard.getCardStatus());
								//判断状态是否发生变化
								cardStatusChangeNotifacation(cardstatus,memberCard.getCardStatus());
								cardstatus = memberCard.getCardStatus();
								// Both tables are cleared so that repeated refreshes from the
								// receivers do not stack duplicate rows. The cleared card table
								// gets its title row back immediately.
								membercardlayout.clear();
								shopinfouilayout.clear();
								membercardlayout.addBasicItem(R.drawable.card_title_icon,
										getResources().getString(R.string.member_card_info_text),
										"",R.color.dark_color,"cardtitle",false);
								
								// 会员卡可以删除时显示删除按钮
								if (isCanDelete()){
									deleteview.setVisibility(View.VISIBLE);
								}else{
									deleteview.setVisibility(View.GONE);
								}
								// 体验卡
								if(memberCard.getCardTypeID() == CardType.CARD_TYPE_MONEY_EXPERIENCE
										||memberCard.getCardTypeID() == CardType.CARD_TYPE_TIMES_EXPERIENCE){
									paybtn.setVisibility(View.GONE);
									experiencelayout.setVisibility(View.VISIBLE);
									membercardlayout.addBasicItem(getResources().getString(R.string.member_card_remained_time_text),"",R.color.border_textview_color,-1,"remainmoney",false,
											memberCard.getTotalTimes()+getResources().getString(R.string.pay_by_times), R.color.remain_textview_color);
									membercardlayout.addBasicItem(getResources().getString(R.string.buy_card_time),"",R.color.border_textview_color,-1,"getcardtime",false, memberCard.getGetCardTime());
									membercardlayout.addBasicItem(getResources().getString(R.string.member_card_date_limit_text),"",R.color.border_textview_color,-1,"datelimit",false, memberCard.getDateLimit());
									View cardPayRecordView = LayoutInflater.from(mContext).inflate(R.layout.ui_expense_record_item, null);
									ImageView ivMemberIsRead = (ImageView) cardPayRecordView.findViewById(R.id.ivMemberIsRead);
									ImageView ivIsComment = (ImageView) cardPayRecordView.findViewById(R.id.ivIsComment);
									judgeCommentStatus(ivMemberIsRead, ivIsComment);
									membercardlayout.addViewItem(new ViewItem(cardPayRecordView,"payrecord"));
									membercardlayout.addBasicItem(getResources().getString(R.string.member_card_introduct_text),"", R.color.border_textview_color, R.drawable.arrow_mine,"carddesc");
									// 体验卡,根据卡状态和使用期限判断是否可以购买
									if(isCanPayCard(memberCard.getCardStatus())&&(memberCard.getTotalTimes()>0
											&&(DateUtil.compareDate(systemTime, memberCard.getDateLimit()))<=0)){
										// 可以购买
										experiencepaybtn.setBackgroundResource(R.drawable.app_long_btn_bg);
										experiencepaybtn.setClickable(true);
									}else{
										experiencepaybtn.setBackgroundResource(R.drawable.btn_submit_unclick);
										experiencepaybtn.setClickable(false);
									}
									
									// 显示转让入口
									if (SystemConfig.getMarketShowFlag(mContext)) {
										// For experience cards the transfer row is always added
										// disabled, greyed with app_line, whenever the market flag
										// is on.
										membercardlayout.addBasicItem(getResources().getString(R.string.member_card_transfer_text),"",R.color.app_line,R.drawable.arrow_mine,"cardtransfer",false);
									}
									// When isDisplay is 1 the back-money row appears, enabled only
									// if the server's isCan is true. For any other isDisplay value
									// the row is omitted.
									if(isDisplay == 1){
										if(isCan){
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_back_money_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardbackmoney",true);
										}else{
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_back_money_text),"",R.color.app_line,R.drawable.arrow_mine,"cardbackmoney",false);
										}
									}
								} else {
									// 根据卡类型显示剩余金额或者次数等信息
									String moneyStuffix = getResources().getString(R.string.pay_by_money);
									String timesStuffix = getResources().getString(R.string.pay_by_times);
									// Money-only cards without installments use the total money
									// both for the row and for the pay check. The transfer flag
									// passed is true, so unbound cards then depend only on
									// memberCard.isCanTrade.
									if (memberCard.getCardTypeID()== CardType.CARD_TYPE_ONLY_MONEY) {
										if (!memberCard.isCanInstalment()) {
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_remained_money_text),"",R.color.border_textview_color,-1,"shopphone",false,
													RegValidatorUtils.subPointTwo(memberCard.getTotalMoney())+moneyStuffix,R.color.remain_textview_color);
											membercardlayout.addBasicItem(getResources().getString(R.string.buy_card_time),"",R.color.border_textview_color,-1,"getcardtime",false, memberCard.getGetCardTime());
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_date_limit_text),"",R.color.border_textview_color,-1,"datelimit",false, memberCard.getDateLimit());
											View cardPayRecordView = LayoutInflater.from(mContext).inflate(R.layout.ui_expense_record_item, null);
											ImageView ivMemberIsRead = (ImageView) cardPayRecordView.findViewById(R.id.ivMemberIsRead);
										    ImageView ivIsComment = (ImageView) cardPayRecordView.findViewById(R.id.ivIsComment);
											if(memberCard.getMemberIsRead()==1){
										    	ivMemberIsRead.setImageResource(R.drawable.havecomment);
										    }else{
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
										    if(memberCard.getIsComment()==0){
										    	ivIsComment.setImageResource(R.drawable.waitcomment);
										    }else if(memberCard.getIsComment()==1){
										    	ivIsComment.setImageResource(R.drawable.overcomment);
										    }else if(memberCard.getIsComment()==2){
										    	ivIsComment.setVisibility(View.GONE);
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
											membercardlayout.addViewItem(new ViewItem(cardPayRecordView,"payrecord"));
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_introduct_text),"", R.color.border_textview_color, R.drawable.arrow_mine,"carddesc");
											judgeBtnClick(memberCard.getTotalMoney(), true);
										} else {
											// For installment cards, owed money above zero adds
											// usable-balance and unpaid rows. It also clears the
											// flag that allows the transfer row for unbound cards.
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_remained_money_text),"",R.color.border_textview_color,-1,"shopphone",false,
													RegValidatorUtils.subPointTwo(memberCard.getTotalMoney())+moneyStuffix,R.color.remain_textview_color);
											boolean isSecondTransferLayoutClick = true;
											if (memberCard.getOweMoney()>0) {
												isSecondTransferLayoutClick = false;
												membercardlayout.addBasicItem(getResources().getString(R.string.member_card_can_used_text),"",R.color.border_textview_color,-1,"cardcanused",false,
														 RegValidatorUtils.subPointTwo(memberCard.getBalance())+moneyStuffix);
												membercardlayout.addBasicItem(getResources().getString(R.string.member_card_not_pay_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardnotpay",true,
														 RegValidatorUtils.subPointTwo(
																 memberCard.getOweMoney())+moneyStuffix);
											}
											membercardlayout.addBasicItem(getResources().getString(R.string.buy_card_time),"",R.color.border_textview_color,-1,"getcardtime",false, memberCard.getGetCardTime());
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_date_limit_text),"",R.color.border_textview_color,-1,"datelimit",false, memberCard.getDateLimit());
											View cardPayRecordView = LayoutInflater.from(mContext).inflate(R.layout.ui_expense_record_item, null);
											ImageView ivMemberIsRead = (ImageView) cardPayRecordView.findViewById(R.id.ivMemberIsRead);
										    ImageView ivIsComment = (ImageView) cardPayRecordView.findViewById(R.id.ivIsComment);
											if(memberCard.getMemberIsRead()>0){
										    	ivMemberIsRead.setImageResource(R.drawable.havecomment);
										    }else{
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
										    if(memberCard.getIsComment()==0){
										    	ivIsComment.setImageResource(R.drawable.waitcomment);
										    }else if(memberCard.getIsComment()==1){
										    	ivIsComment.setImageResource(R.drawable.overcomment);
										    }else if(memberCard.getIsComment()==2){
										    	ivIsComment.setVisibility(View.GONE);
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
											membercardlayout.addViewItem(new ViewItem(cardPayRecordView,"payrecord"));
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_introduct_text),"", R.color.border_textview_color, R.drawable.arrow_mine,"carddesc");
											// The pay check uses remaining money minus frozen
											// money through Arith.sub. Example: remained 100 and
											// frozen 30 give 70, which is above zero and so can
											// enable payment.
											judgeBtnClick(Arith.sub(memberCard.getRemainedMoney(),memberCard.getFrozenMoney()), isSecondTransferLayoutClick);
										}
									} else if (memberCard.getCardTypeID()== CardType.CARD_TYPE_ONLY_TIMES
											|| memberCard.getCardTypeID()== CardType.CARD_TYPE_TIMES_AND_TIMES_B
											|| memberCard.getCardTypeID()== CardType.CARD_TYPE_TIMES_AND_TIMES_K
											|| memberCard.getCardTypeID()== CardType.CARD_TYPE_TIMES_AND_TIMES_K_B
											|| memberCard.getCardTypeID()== CardType.CARD_TYPE_FACE) {
										// 次数
										membercardlayout.addBasicItem(getResources().getString(R.string.member_card_remained_time_text),"",R.color.border_textview_color,-1,"cardtimes",false,
												memberCard.getTotalTimes()+timesStuffix,R.color.remain_textview_color);
										membercardlayout.addBasicItem(getResources().getString(R.string.buy_card_time),"",R.color.border_textview_color,-1,"getcardtime",false, memberCard.getGetCardTime());
										membercardlayout.addBasicItem(getResources().getString(R.string.member_card_date_limit_text),"",R.color.border_textview_color,-1,"datelimit",false, memberCard.getDateLimit());
										View cardPayRecordView = LayoutInflater.from(mContext).inflate(R.layout.ui_expense_record_item, null);
										ImageView ivMemberIsRead = (ImageView) cardPayRecordView.findViewById(R.id.ivMemberIsRead);
									    ImageView ivIsComment = (ImageView) cardPayRecordView.findViewById(R.id.ivIsComment);
										if(memberCard.getMemberIsRead()>0){
									    	ivMemberIsRead.setImageResource(R.drawable.havecomment);
									    }else{
									    	ivMemberIsRead.setVisibility(View.GONE);
									    }
									    if(memberCard.getIsComment()==0){
									    	ivIsComment.setImageResource(R.drawable.waitcomment);
									    }else if(memberCard.getIsComment()==1){
									    	ivIsComment.setImageResource(R.drawable.overcomment);
									    }else if(memberCard.getIsComment()==2){
									    	ivIsComment.setVisibility(View.GONE);
									    	ivMemberIsRead.setVisibility(View.GONE);
									    }
										membercardlayout.addViewItem(new ViewItem(cardPayRecordView,"payrecord"));
										membercardlayout.addBasicItem(getResources().getString(R.string.member_card_introduct_text),"", R.color.border_textview_color, R.drawable.arrow_mine,"carddesc");
										// Face cards pass false as the transfer flag, so for
										// unbound cards their transfer row is disabled. They also
										// get an extra row that opens the stored face photo.
										if(memberCard.getCardTypeID()== CardType.CARD_TYPE_FACE){
											judgeBtnClick(memberCard.getTotalTimes(),false);
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_certificate_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardface",true);
										}else{
											judgeBtnClick(memberCard.getTotalTimes(),true);
										}
									} else if (memberCard.getCardTypeID()== CardType.CARD_TYPE_MONEY_AND_TIMES_B
											|| memberCard.getCardTypeID()== CardType.CARD_TYPE_MONEY_AND_TIMES_K
											|| memberCard.getCardTypeID()== CardType.CARD_TYPE_MONEY_AND_TIMES_K_B) {
										// 金额+次数
										if (!memberCard.isCanInstalment()) {
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_remained_money_text),"",R.color.border_textview_color,-1,"shopphone",false,
													RegValidatorUtils.subPointTwo(memberCard.getTotalMoney())+moneyStuffix,R.color.remain_textview_color);
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_remained_time_text),"",R.color.border_textview_color,-1,"cardtimes",false,
													memberCard.getTotalTimes()+timesStuffix,R.color.remain_textview_color);
											membercardlayout.addBasicItem(getResources().getString(R.string.buy_card_time),"",R.color.border_textview_color,-1,"getcardtime",false, memberCard.getGetCardTime());
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_date_limit_text),"",R.color.border_textview_color,-1,"datelimit",false, memberCard.getDateLimit());
											View cardPayRecordView = LayoutInflater.from(mContext).inflate(R.layout.ui_expense_record_item, null);
											ImageView ivMemberIsRead = (ImageView) cardPayRecordView.findViewById(R.id.ivMemberIsRead);
										    ImageView ivIsComment = (ImageView) cardPayRecordView.findViewById(R.id.ivIsComment);
											if(memberCard.getMemberIsRead()>0){
										    	ivMemberIsRead.setImageResource(R.drawable.havecomment);
										    }else{
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
										    if(memberCard.getIsComment()==0){
										    	ivIsComment.setImageResource(R.drawable.waitcomment);
										    }else if(memberCard.getIsComment()==1){
										    	ivIsComment.setImageResource(R.drawable.overcomment);
										    }else if(memberCard.getIsComment()==2){
										    	ivIsComment.setVisibility(View.GONE);
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
											membercardlayout.addViewItem(new ViewItem(cardPayRecordView,"payrecord"));
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_introduct_text),"", R.color.border_textview_color, R.drawable.arrow_mine,"carddesc");
											// Example: 0 money and 3 times still allows payment,
											// provided the status and the date limit allow it.
											judgeBtnClick(memberCard.getTotalMoney(), memberCard.getTotalTimes(), true);
										} else {
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_remained_money_text),"",R.color.border_textview_color,-1,"shopphone",false,
													RegValidatorUtils.subPointTwo(memberCard.getTotalMoney())+moneyStuffix,R.color.remain_textview_color);
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_remained_time_text),"",R.color.border_textview_color,-1,"cardtimes",false,
													memberCard.getTotalTimes()+timesStuffix,R.color.remain_textview_color);
											boolean isSecondTransferLayoutClick = true;
											if (memberCard.getOweMoney()>0) {
												isSecondTransferLayoutClick = false;
												membercardlayout.addBasicItem(getResources().getString(R.string.member_card_can_used_text),"",R.color.border_textview_color,-1,"cardcanused",false,
														 RegValidatorUtils.subPointTwo(memberCard.getBalance())+moneyStuffix);
												membercardlayout.addBasicItem(getResources().getString(R.string.member_card_not_pay_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardnotpay",true,
														 RegValidatorUtils.subPointTwo(
																 memberCard.getOweMoney())+moneyStuffix);
											}
											membercardlayout.addBasicItem(getResources().getString(R.string.buy_card_time),"",R.color.border_textview_color,-1,"getcardtime",false, memberCard.getGetCardTime());
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_date_limit_text),"",R.color.border_textview_color,-1,"datelimit",false, memberCard.getDateLimit());
											View cardPayRecordView = LayoutInflater.from(mContext).inflate(R.layout.ui_expense_record_item, null);
											ImageView ivMemberIsRead = (ImageView) cardPayRecordView.findViewById(R.id.ivMemberIsRead);
										    ImageView ivIsComment = (ImageView) cardPayRecordView.findViewById(R.id.ivIsComment);
											if(memberCard.getMemberIsRead()>0){
										    	ivMemberIsRead.setImageResource(R.drawable.havecomment);
										    }else{
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
										    if(memberCard.getIsComment()==0){
										    	ivIsComment.setImageResource(R.drawable.waitcomment);
										    }else if(memberCard.getIsComment()==1){
										    	ivIsComment.setImageResource(R.drawable.overcomment);
										    }else if(memberCard.getIsComment()==2){
										    	ivIsComment.setVisibility(View.GONE);
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
											membercardlayout.addViewItem(new ViewItem(cardPayRecordView,"payrecord"));
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_introduct_text),"", R.color.border_textview_color, R.drawable.arrow_mine,"carddesc");
											judgeBtnClick(memberCard.getTotalMoney(), memberCard.getTotalTimes(),isSecondTransferLayoutClick);
										}
									} else if (memberCard.getCardTypeID()== CardType.CARD_TYPE_MONEY_AND_CRASH_B
											|| memberCard.getCardTypeID() == CardType.CARD_TYPE_MONEY_AND_CRASH_K
											|| memberCard.getCardTypeID() == CardType.CARD_TYPE_MONEY_AND_CRASH_K_B) {
										// 金额+现金
										if (!memberCard.isCanInstalment()) {
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_remained_money_text),"",R.color.border_textview_color,-1, "shopphone",false,
													RegValidatorUtils.subPointTwo(memberCard.getTotalMoney())+moneyStuffix,R.color.remain_textview_color);
											membercardlayout.addBasicItem(getResources().getString(R.string.buy_card_time),"",R.color.border_textview_color,-1,"getcardtime",false, memberCard.getGetCardTime());
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_date_limit_text),"",R.color.border_textview_color,-1,"datelimit",false, memberCard.getDateLimit());
											View cardPayRecordView = LayoutInflater.from(mContext).inflate(R.layout.ui_expense_record_item, null);
											ImageView ivMemberIsRead = (ImageView) cardPayRecordView.findViewById(R.id.ivMemberIsRead);
										    ImageView ivIsComment = (ImageView) cardPayRecordView.findViewById(R.id.ivIsComment);
											if(memberCard.getMemberIsRead()>0){
										    	ivMemberIsRead.setImageResource(R.drawable.havecomment);
										    }else{
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
										    if(memberCard.getIsComment()==0){
										    	ivIsComment.setImageResource(R.drawable.waitcomment);
										    }else if(memberCard.getIsComment()==1){
										    	ivIsComment.setImageResource(R.drawable.overcomment);
										    }else if(memberCard.getIsComment()==2){
										    	ivIsComment.setVisibility(View.GONE);
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
											membercardlayout.addViewItem(new ViewItem(cardPayRecordView,"payrecord"));
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_introduct_text),"", R.color.border_textview_color, R.drawable.arrow_mine,"carddesc");
											judgeBtnClick(memberCard.getTotalMoney(), true);
										} else {
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_remained_money_text),"",R.color.border_textview_color,-1,"shopphone",false,
													RegValidatorUtils.subPointTwo(memberCard.getTotalMoney())+moneyStuffix,R.color.remain_textview_color);
											boolean isSecondTransferLayoutClick = true;
											if (memberCard.getOweMoney()>0) {
												isSecondTransferLayoutClick = false;
												membercardlayout.addBasicItem(getResources().getString(R.string.member_card_can_used_text),"",R.color.border_textview_color,-1,"cardcanused",false,
														 RegValidatorUtils.subPointTwo(memberCard.getBalance())+moneyStuffix);
												membercardlayout.addBasicItem(getResources().getString(R.string.member_card_not_pay_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardnotpay",true,
														 RegValidatorUtils.subPointTwo(
																 memberCard.getOweMoney())+moneyStuffix);
											}
											membercardlayout.addBasicItem(getResources().getString(R.string.buy_card_time),"",R.color.border_textview_color,-1,"getcardtime",false, memberCard.getGetCardTime());
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_date_limit_text),"",R.color.border_textview_color,-1,"datelimit",false, memberCard.getDateLimit());
											View cardPayRecordView = LayoutInflater.from(mContext).inflate(R.layout.ui_expense_record_item, null);
											ImageView ivMemberIsRead = (ImageView) cardPayRecordView.findViewById(R.id.ivMemberIsRead);
										    ImageView ivIsComment = (ImageView) cardPayRecordView.findViewById(R.id.ivIsComment);
											if(memberCard.getMemberIsRead()>0){
										    	ivMemberIsRead.setImageResource(R.drawable.havecomment);
										    }else{
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
										    if(memberCard.getIsComment()==0){
										    	ivIsComment.setImageResource(R.drawable.waitcomment);
										    }else if(memberCard.getIsComment()==1){
										    	ivIsComment.setImageResource(R.drawable.overcomment);
										    }else if(memberCard.getIsComment()==2){
										    	ivIsComment.setVisibility(View.GONE);
										    	ivMemberIsRead.setVisibility(View.GONE);
										    }
											membercardlayout.addViewItem(new ViewItem(cardPayRecordView,"payrecord"));
											membercardlayout.addBasicItem(getResources().getString(R.string.member_card_introduct_text),"", R.color.border_textview_color, R.drawable.arrow_mine,"carddesc");
											judgeBtnClick(memberCard.getTotalMoney(), isSecondTransferLayoutClick);
										}
									}
								}
								// Runs after every branch has added its rows, including those
								// appended by judgeBtnClick. The table is committed only after
								// that, so no row is missed.
								loadPic();
								membercardlayout.commit();
								// 设置商家信息
								View shopAddressView = LayoutInflater.from(mContext).inflate(R.layout.ui_shop_info_item,null);
								
								TextView shopnameview = (TextView) shopAddressView.findViewById(R.id.shopnameview);
								shopnameview.setText(shopInfo.getShopName());

								TextView shopaddressview = (TextView) shopAddressView.findViewById(R.id.shopaddressview);
								shopaddressview.setText(shopInfo.getAddress());

								// 设置距离
								TextView distanceview = (TextView) shopAddressView.findViewById(R.id.distanceview);
								// The distance from the reply is formatted by DistanceUtil, using
								// the location sent with the request.
								distanceview.setText(DistanceUtil.calculate(mContext,shopInfo.getDistance()));

								shopinfouilayout.addBasicItem(R.drawable.shop_icon_s,
										getResources().getString( R.string.shop_info_text), "",R.color.high_light_text_color,"shoptitle",true);
								shopinfouilayout.addViewItem(new ViewItem(shopAddressView,"shopaddress"));
								shopinfouilayout.addBasicItem(getResources().getString(R.string.shop_action),"", R.color.border_textview_color, R.drawable.arrow_mine,"shopaction");
								// The branch-shops row appears only for a non-empty Shops string.
								// The same test in onClickEffective decides whether paying first
								// asks which shop.
								if (memberCard.getShops() != null&& !"".equals(memberCard.getShops())) {
									shopinfouilayout.addBasicItem(getResources().getString( R.string.card_shops_text), "", R.color.border_textview_color, R.drawable.arrow_mine,"cardshops",true);
								}
								shopinfouilayout.addBasicItem(getResources().getString( R.string.shop_phone_text)+ shopInfo.getPhone(),"", R.color.border_textview_color, R.drawable.ring_up_icon,"shopphone");
								shopinfouilayout.commit();
							}else{
								// Any nonzero status shows the server's "result" text. Dismissing
								// the dialog closes the screen, because there is no card to show.
								DialogHelper.showDialog(MemberCardDetailActivity.this,
										getResources().getString(R.string.prompt),
										response.getString("result"),
										getResources().getString(R.string.confirm), null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface arg0) {
												ScreenManager.getScreenManager().popActivity(MemberCardDetailActivity.this);
											}
										});
							}
						} catch (JSONException e) {
							hideBgView();
							DialogHelper.showDialog(MemberCardDetailActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(R.string.json_error),
									getResources().getString(R.string.confirm), null, null,
									new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(
											DialogInterface arg0) {
										ScreenManager.getScreenManager().popActivity(MemberCardDetailActivity.this);
									}
								});
						}
					}
					// Sets the record row's two markers. A read count above 0 shows havecomment,
					// otherwise that marker is hidden. IsComment 0 and 1 pick the waiting and
					// finished images. 2 hides both markers, and other values leave the inflated
					// defaults.
					private void judgeCommentStatus(ImageView ivMemberIsRead,
							ImageView ivIsComment) {
						if(memberCard.getMemberIsRead()>0){
					    	ivMemberIsRead.setImageResource(R.drawable.havecomment);
					    }else{
					    	ivMemberIsRead.setVisibility(View.GONE);
					    }
					    if(memberCard.getIsComment()==0){
					    	ivIsComment.setImageResource(R.drawable.waitcomment);
					    }else if(memberCard.getIsComment()==1){
					    	ivIsComment.setImageResource(R.drawable.overcomment);
					    }else if(memberCard.getIsComment()==2){
					    	ivIsComment.setVisibility(View.GONE);
					    	ivMemberIsRead.setVisibility(View.GONE);
					    }
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						detailPending = false;
						hideBgView();
						DialogHelper.showDialog(MemberCardDetailActivity.this,
								getResources().getString(R.string.prompt),
								getResources().getString(R.string.load_data_error_text),
								getResources().getString(R.string.confirm), null, null,
								new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(
										DialogInterface arg0) {
									ScreenManager.getScreenManager().popActivity(MemberCardDetailActivity.this);	
								}
							});
						
							Log.e("TAG", error.getMessage(), error);
					}
				}, "MemberCardDetailActivity", true);
		Log.d(TAG, "MessagePayStatus4");
		// Without a network the loading overlay is hidden right away, so it does not stay over the
		// screen.
		if(!TANetworkStateReceiver.isNetworkAvailable(mContext)){
			hideBgView();
		}
	}

	// 是否可以支付
	private boolean isCanPayCard(int cardStatus) {
		// Reads memberCard's stored status, so memberCard must be set before this is called.
		// Statuses 0, 2, 3, 4, 6, 7, 8, 10, 11 and 12 block payment. Every other value, for
		// example 1 or 5, allows it.
		if (memberCard.getCardStatus() == 0
				|| memberCard.getCardStatus() == 2
				|| memberCard.getCardStatus() == 3
				|| memberCard.getCardStatus() == 4
				|| memberCard.getCardStatus() == 8
				|| memberCard.getCardStatus() == 10
				|| memberCard.getCardStatus() == 11
				|| memberCard.getCardStatus() == 12
				|| memberCard.getCardStatus() == 7
				|| memberCard.getCardStatus() == 6) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true for statuses 0, 3, 5, 6, 11 or 12, or once systemTime is past the date limit.
	 * It also returns true for a non-face card whose total money and total times are both exactly
	 * zero. Example: a status 1 money card with 0 money and 0 times can be deleted.
	 */
	private boolean isCanDelete() {
		if (memberCard.getCardStatus() == 0
				|| memberCard.getCardStatus() == 3
				|| memberCard.getCardStatus() == 5
				|| memberCard.getCardStatus() == 6
				|| memberCard.getCardStatus() == 11
				|| memberCard.getCardStatus() == 12
				|| (DateUtil.compareDate(systemTime, memberCard.getDateLimit()))>0
				|| (CardType.CARD_TYPE_FACE != memberCard.getCardTypeID()
						&& memberCard.getTotalMoney()==0&&memberCard.getTotalTimes()==0)){
			return true;
		}else{
			return false;
		}
	}

	// 判定卡转让和支付
	private void judgeBtnClick(double value,boolean isSecondTransferLayoutClick) {
		// Payment is allowed when the status passes isCanPayCard, value is above zero, and the
		// limit has not passed. The transfer, compensate and back-money rows are then appended to
		// the uncommitted card table. The caller must commit the table after this method.
		if (isCanPayCard(memberCard.getCardStatus())&&(value > 0&&(DateUtil.compareDate(systemTime, memberCard.getDateLimit()))<=0)) {
			paybtn.setVisibility(View.VISIBLE);
			stickycancelsalelayout.setVisibility(View.GONE);
			stickyhavesalelayout.setVisibility(View.GONE);
			paybtn.setBackgroundResource(R.drawable.app_long_btn_bg);
			paybtn.setClickable(true);
			// A bound card gets an enabled transfer row. An unbound card needs both the caller's
			// flag and the server's CanTrade to get it; otherwise the row is added greyed and
			// disabled.
			if(isBind == 1){
				// 显示转让入口
				if (SystemConfig.getMarketShowFlag(mContext)) {
					membercardlayout.addBasicItem(getResources().getString(R.string.member_card_transfer_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardtransfer",true);
				}
			}else{
				if (isSecondTransferLayoutClick&&memberCard.isCanTrade()) {
					// 显示转让入口
					if (SystemConfig.getMarketShowFlag(mContext)) {
						membercardlayout.addBasicItem(getResources().getString(R.string.member_card_transfer_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardtransfer",true);
					}
				}else{
					if (SystemConfig.getMarketShowFlag(mContext)) {
						membercardlayout.addBasicItem(getResources().getString(R.string.member_card_transfer_text),"",R.color.app_line,R.drawable.arrow_mine,"cardtransfer",false);
					}
				}
			}
			// The compensate row is enabled for the two supervised modes and shown disabled for
			// NO_SUPERVISION. For any other supervision value no compensate row is added.
			int supervision = memberCard.getSupervision();
			if (supervision == SupervisionMode.PING_AN_BANK_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardcompensate",true);
			} else if (supervision == SupervisionMode.CARDS_ON_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardcompensate",true);
			} else if (supervision == SupervisionMode.NO_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.app_line,R.drawable.arrow_mine,"cardcompensate",false);
			}
			if(isDisplay == 1){
				if(isCan){
					membercardlayout.addBasicItem(getResources().getString(R.string.member_card_back_money_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardbackmoney",true);
				}else{
					membercardlayout.addBasicItem(getResources().getString(R.string.member_card_back_money_text),"",R.color.app_line,R.drawable.arrow_mine,"cardbackmoney",false);
				}
			}
		} else {
			// When payment is blocked and the limit has passed, no cancel-sale option is shown.
			// Status 2 shows only the disabled pay button; status 3 shows the sold layout instead.
			if ((DateUtil.compareDate(systemTime, memberCard.getDateLimit()))>0) {
				if (memberCard.getCardStatus() == 2) {
					stickycancelsalelayout.setVisibility(View.GONE);
					stickyhavesalelayout.setVisibility(View.GONE);
					paybtn.setVisibility(View.VISIBLE);
				} else if (memberCard.getCardStatus() == 3) {
					stickyhavesalelayout.setVisibility(View.VISIBLE);
					stickycancelsalelayout.setVisibility(View.GONE);
					paybtn.setVisibility(View.GONE);
				} else {
					paybtn.setVisibility(View.VISIBLE);
					stickyhavesalelayout.setVisibility(View.GONE);
					stickycancelsalelayout.setVisibility(View.GONE);
				}
			} else {
				// Before the limit, status 2 shows the cancel-sale layout and hides the pay
				// button. Status 3 shows the sold layout. Other statuses keep the pay button
				// visible but disabled.
				if (memberCard.getCardStatus() == 2) {
					stickycancelsalelayout.setVisibility(View.VISIBLE);
					stickyhavesalelayout.setVisibility(View.GONE);
					paybtn.setVisibility(View.GONE);
				} else if (memberCard.getCardStatus() == 3) {
					stickyhavesalelayout.setVisibility(View.VISIBLE);
					stickycancelsalelayout.setVisibility(View.GONE);
					paybtn.setVisibility(View.GONE);
				} else {
					paybtn.setVisibility(View.VISIBLE);
					stickycancelsalelayout.setVisibility(View.GONE);
					stickyhavesalelayout.setVisibility(View.GONE);
				}
			}

			// Every blocked case ends with a greyed, unclickable pay button and a disabled
			// transfer row, whatever the bind state.
			paybtn.setBackgroundResource(R.drawable.btn_submit_unclick);
			paybtn.setClickable(false);
			// 显示转让入口
			if (SystemConfig.getMarketShowFlag(mContext)) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_transfer_text),"",R.color.app_line,R.drawable.arrow_mine,"cardtransfer",false);
			}
			int supervision = memberCard.getSupervision();
			if (supervision == SupervisionMode.PING_AN_BANK_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.app_line,R.drawable.arrow_mine,"cardcompensate",false);
			} else if (supervision == SupervisionMode.CARDS_ON_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.app_line,R.drawable.arrow_mine,"cardcompensate",false);
			} else if (supervision == SupervisionMode.NO_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.app_line,R.drawable.arrow_mine,"cardcompensate",false);
			}
			if(isDisplay == 1){
				if(isCan){
					membercardlayout.addBasicItem(getResources().getString(R.string.member_card_back_money_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardbackmoney",true);
				}else{
					membercardlayout.addBasicItem(getResources().getString(R.string.member_card_back_money_text),"",R.color.app_line,R.drawable.arrow_mine,"cardbackmoney",false);
				}
			}
		}
	}
	
	// 判定卡转让和支付
	private void judgeBtnClick(double valueMoney,double valueTimes,boolean isSecondTransferLayoutClick) {
		// Same layout rules as the two-argument version, except payment needs only one of money or
		// times above zero. Example: money 0 and times 0 blocks payment; money 0.01 and times 0
		// allows it.
		if (isCanPayCard(memberCard.getCardStatus())&&(valueMoney > 0||valueTimes>0)&&(DateUtil.compareDate(systemTime, memberCard.getDateLimit()))<=0) {
			paybtn.setVisibility(View.VISIBLE);
			stickycancelsalelayout.setVisibility(View.GONE);
			stickyhavesalelayout.setVisibility(View.GONE);
			paybtn.setBackgroundResource(R.drawable.app_long_btn_bg);
			paybtn.setClickable(true);
			if(isBind == 1){
				// 显示转让入口
				if (SystemConfig.getMarketShowFlag(mContext)) {
					membercardlayout.addBasicItem(getResources().getString(R.string.member_card_transfer_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardtransfer",true);
				}
			}else{
				if (isSecondTransferLayoutClick&&memberCard.isCanTrade()) {
					// 显示转让入口
					if (SystemConfig.getMarketShowFlag(mContext)) {
						membercardlayout.addBasicItem(getResources().getString(R.string.member_card_transfer_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardtransfer",true);
					}
				}else{
					if (SystemConfig.getMarketShowFlag(mContext)) {
						membercardlayout.addBasicItem(getResources().getString(R.string.member_card_transfer_text),"",R.color.app_line,R.drawable.arrow_mine,"cardtransfer",false);
					}
				}
			}
			int supervision = memberCard.getSupervision();
			if (supervision == SupervisionMode.PING_AN_BANK_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardcompensate",true);
			} else if (supervision == SupervisionMode.CARDS_ON_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardcompensate",true);
			} else if (supervision == SupervisionMode.NO_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.app_line,R.drawable.arrow_mine,"cardcompensate",false);
			}
			if(isDisplay == 1){
				if(isCan){
					membercardlayout.addBasicItem(getResources().getString(R.string.member_card_back_money_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardbackmoney",true);
				}else{
					membercardlayout.addBasicItem(getResources().getString(R.string.member_card_back_money_text),"",R.color.app_line,R.drawable.arrow_mine,"cardbackmoney",false);
				}
			}
		} else {
			if ((DateUtil.compareDate(systemTime, memberCard.getDateLimit()))>0) {
				if (memberCard.getCardStatus() == 2) {
					stickycancelsalelayout.setVisibility(View.GONE);
					stickyhavesalelayout.setVisibility(View.GONE);
					paybtn.setVisibility(View.VISIBLE);
				} else if (memberCard.getCardStatus() == 3) {
					stickyhavesalelayout.setVisibility(View.VISIBLE);
					stickycancelsalelayout.setVisibility(View.GONE);
					paybtn.setVisibility(View.GONE);
				} else {
					paybtn.setVisibility(View.VISIBLE);
					stickyhavesalelayout.setVisibility(View.GONE);
					stickycancelsalelayout.setVisibility(View.GONE);
				}
			} else {
				if (memberCard.getCardStatus() == 2) {
					stickycancelsalelayout.setVisibility(View.VISIBLE);
					stickyhavesalelayout.setVisibility(View.GONE);
					paybtn.setVisibility(View.GONE);
				} else if (memberCard.getCardStatus() == 3) {
					stickyhavesalelayout.setVisibility(View.VISIBLE);
					stickycancelsalelayout.setVisibility(View.GONE);
					paybtn.setVisibility(View.GONE);
				} else {
					paybtn.setVisibility(View.VISIBLE);
					stickycancelsalelayout.setVisibility(View.GONE);
					stickyhavesalelayout.setVisibility(View.GONE);
				}
			}
			paybtn.setBackgroundResource(R.drawable.btn_submit_unclick);
			paybtn.setClickable(false);
			// 显示转让入口
			if (SystemConfig.getMarketShowFlag(mContext)) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_transfer_text),"",R.color.app_line,R.drawable.arrow_mine,"cardtransfer",false);
			}
			int supervision = memberCard.getSupervision();
			if (supervision == SupervisionMode.PING_AN_BANK_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.app_line,R.drawable.arrow_mine,"cardcompensate",false);
			} else if (supervision == SupervisionMode.CARDS_ON_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.app_line,R.drawable.arrow_mine,"cardcompensate",false);
			} else if (supervision == SupervisionMode.NO_SUPERVISION) {
				membercardlayout.addBasicItem(getResources().getString(R.string.member_card_compensate_text),"",R.color.app_line,R.drawable.arrow_mine,"cardcompensate",false);
			}
			if(isDisplay == 1){
				if(isCan){
					membercardlayout.addBasicItem(getResources().getString(R.string.member_card_back_money_text),"",R.color.border_textview_color,R.drawable.arrow_mine,"cardbackmoney",true);
				}else{
					membercardlayout.addBasicItem(getResources().getString(R.string.member_card_back_money_text),"",R.color.app_line,R.drawable.arrow_mine,"cardbackmoney",false);
				}
			}
		}
	}

	/**
	 * Uses the intent's pic string, not the card's reply picture. The cache key is the
	 * measured-size prefix plus pic. A cached bitmap is drawn at once. Otherwise the image is
	 * downloaded when on wifi or when the wifi-only image setting is off, and in all other cases
	 * the default card is drawn.
	 */
	private void loadPic() {
		if (pic != null) {
			int [] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH, BitmapMeasurement.CARD_HEIGHT);
			if (VolleyTool.getInstance(mContext).getBitmapCache()
					.containsKey(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1])+pic)) {
					Bitmap bitmap = VolleyTool
							.getInstance(mContext)
							.getBitmapCache()
							.getBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + pic);
					setImageBitmap(bitmap);
			}else if(TANetWorkUtil.netType.wifi.equals(TANetworkStateReceiver.getAPNType())||!SoftSettingHelper.getWifiShowImageFlag(mContext)){
				addImageRequest(pic, measureSize[0], measureSize[1]);
			}else{
				setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default));
			}
		} else {
			setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default));
		}
	}

	/**
	 * Composes the final card image from a background bitmap, with the default drawable standing
	 * in for null. It draws only when both memberCard and shopInfo exist. Any exception, including
	 * after onDestroy has nulled the fields, is logged and the current image is kept.
	 */
	private void setImageBitmap(Bitmap bitmap){
		try{
			if(bitmap == null){
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default);
			}
			if(memberCard != null&& shopInfo != null){
				Bitmap bmp = BitmapUtil.getCardBitmap(mContext, null,bitmap, 
						getCardStatusBitmap(memberCard.getCardStatus(),isBind), 
						getDateLimitBitmap(memberCard.getCardStatus()),
						getCardStatusStr(memberCard.getCardStatus(),isBind), 
						memberCard.getCardName(),
						memberCardNum,
						shopInfo.getShopName(),
						memberCard.getDiscount(), 
						getDateLimitStr(memberCard.getCardStatus()),
						getResources().getDimensionPixelSize(R.dimen.half_card_status_size),
						getResources().getDimensionPixelSize(R.dimen.title_text_size),
						getResources().getDimensionPixelSize(R.dimen.card_number_text_size),
						getResources().getDimensionPixelSize(R.dimen.shop_name_text_size),
						getResources().getDimensionPixelSize(R.dimen.price_text_size),
						getResources().getDimensionPixelSize(R.dimen.half_card_date_limit_size));
				shopimage.setImageBitmap(bmp);
			}
			
		}catch(NullPointerException e){
			Log.e(TAG,"memberCard or shopInfo is null,because activity has been destroyed");   
		}catch(Exception e){
			Log.e(TAG,"memberCard or shopInfo is null,because activity has been destroyed");
		}
	}
	
	/**
	 * Downloads the picture scaled to the measured card size in RGB_565, which takes two bytes per
	 * pixel. A non-null result is written to the disk cache under the same key loadPic checks, so
	 * the next visit draws it without a request.
	 */
	private void addImageRequest(final String pic, int width, int height) {
		ImageRequest imageRequest = new ImageRequest(pic,
				new Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						if (bitmap != null) {
							int [] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH, BitmapMeasurement.CARD_HEIGHT);
							VolleyTool
									.getInstance(mContext)
									.getBitmapCache()
									.putDiskBitmap(
											BitmapUtil
													.getMeasurePrifix(
															measureSize[0],
															measureSize[1])
													+ pic,
											bitmap);
						}
						// A null bitmap from the response still reaches setImageBitmap, which
						// substitutes the default card. The error path passes null for the same
						// reason.
						setImageBitmap(bitmap);
					}
				}, width, height, Config.RGB_565, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						setImageBitmap(null);
					}
				});
		imageRequest.setShouldCache(true);
		// The request goes straight into the Volley queue under its own tag, separate from the
		// tags onStop cancels through RequestHelper.
		imageRequest.setTag("cardimage");
		VolleyTool.getInstance(mContext).getmRequestQueue()
				.add(imageRequest);
	}

	/**
	 * Dispatches on the clicked view's id for the popup buttons, the pay buttons, the experience
	 * open-card button and the delete icon registered in onCreate.
	 */
	@Override
	public void  onClickEffective(View v){
		switch (v.getId()) {		
		  // The popup is dismissed first. Then DateUtil.calHour on the card-get time and
		  // systemTime, together with IsCode 0, chooses CardBackMoneyActivity, which receives
		  // isDisplayBank false. Any other combination chooses MemberBankListActivity. Both
		  // screens receive the card, factorage, backMoney and isFactorage.
		  case R.id.backmoneybtntext:
			  if (backMoneyPopupWindow != null) {
					backMoneyPopupWindow.dismiss();
				}
			  // 根据领卡时长和IsCode选择跳转的界面
			  if(DateUtil.calHour(memberCard.getGetCardTime(),systemTime)&&memberCard.getIsCode()==0){
					Intent intent = new Intent(this, CardBackMoneyActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putSerializable("card", memberCard);
					bundle.putDouble("factorage", factorage);
					bundle.putDouble("backMoney", backMoney);
					bundle.putString("fromactivity", "backmoney");
					bundle.putBoolean("isDisplayBank", false);
					bundle.putInt("isFactorage", isFactorage);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
			  }else{
					Intent intent = new Intent(this, MemberBankListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putSerializable("card", memberCard);
					bundle.putDouble("factorage", factorage);
					bundle.putDouble("backMoney", backMoney);
					bundle.putString("fromactivity", "backmoney");
					bundle.putInt("isFactorage", isFactorage);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			  break;
		case R.id.backmoneycloselayout:
			if (backMoneyPopupWindow != null) {
				backMoneyPopupWindow.dismiss();
			}
			break;
		// The claims submit passes the card to MemberBankListActivity, with a fromactivity value
		// naming this screen so the bank list can tell the two entry points apart.
		case R.id.claimsbtntext:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			Intent intent = new Intent(this, MemberBankListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putSerializable("card", memberCard);
			bundle.putString("fromactivity", "MemberCardDetailActivity");
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		// 关闭提示界面
		case R.id.claimscloselayout:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		// Without a break, paybtn falls through into the experiencepaybtn case, so both buttons
		// share one pay path.
		case R.id.paybtn:
			// 支付
		case R.id.experiencepaybtn:
			if (memberCard != null) {
				// 如果支付密码没有设置,显示对话框提示是否去设置.
				if (Constant.member.getIsSetPayPasswd() == 0) {
					DialogHelper.showConfirmDialog(MemberCardDetailActivity.this,
							getResources().getString(R.string.prompt),
							getResources().getString(R.string.pay_pwd_no_set_prompt),
							getResources().getString(R.string.pay_pwd_goto_set_prompt),
							getResources().getString(R.string.pay_pwd_cancen_set_prompt),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// 弹出输入支付密码框
									showPayPasswordFragment("","setpaypwd");
									arg0.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							}, null, null, false, false, 0);
				} else {
					// With the pay password set, a card with a non-empty Shops string first opens
					// the shop picker. Otherwise the card goes straight to PayInputActivity.
					if(memberCard != null && memberCard.getShops()!= null&& !"".equals(memberCard.getShops())){
						Intent card = new Intent(mContext,CardShopsSelectActivity.class);
						Bundle cardbundle = new Bundle();
						cardbundle.putSerializable("card", memberCard);
						card.putExtra("bundle",cardbundle);
						startActivity(card);
					}else{
						Intent payIntent = new Intent(mContext, PayInputActivity.class);
						Bundle payIntentibundle = new Bundle();
						payIntentibundle.putSerializable("card", memberCard);
						payIntent.putExtra("bundle", payIntentibundle);
						startActivity(payIntent);
					}
				}
			}
			break;
		// The experience card's open-card button leads to the issuing shop's detail page,
		// identified by the card's shop id.
		case R.id.experienceopencardbtn:
			if(memberCard != null){
				//跳转到商铺详情界面
				Intent intentShop = new Intent(this, ShopDetailActivity.class);
				intentShop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundleshop = new Bundle();
				bundleshop.putString("shopid", memberCard.getShopId()+"");
				intentShop.putExtra("bundle", bundleshop);
				startActivity(intentShop);
			}
			break;
			// Deletion needs confirmation. Only the confirm button calls deleteMemberCard, whose
			// reply decides whether the screen closes.
			case R.id.deleteview:
				DialogHelper.showConfirmDialog(MemberCardDetailActivity.this,
						getResources().getString(R.string.member_card_delete_title),
						getResources().getString(R.string.member_card_delete_content),
						getResources().getString(R.string.confirm),
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								deleteMemberCard();
								arg0.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								arg0.dismiss();
							}
						}, null, null, false, true, 0);
				break;
		}
	}

	// 会员卡记录点击监听类
	private class CustomClickListener implements ClickListener {
		/**
		 * Row tags come from addBasicItem and ViewItem in getMemberCardList and onCreate. Most
		 * branches check that memberCard or shopInfo is loaded, so clicks before the first reply
		 * do nothing.
		 */
		@Override
		public void onClick(String tag) {
			if("payrecord".equals(tag)){
				// 如果会员卡存在
				if (memberCard != null) {
					Intent intent = new Intent(MemberCardDetailActivity.this,
							PayRecordActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("membercardid", memberCard.getCardId()+ "");
					bundle.putString("pic", memberCard.getPic() + "");
					bundle.putString("IsComment", memberCard.getIsComment() + "");
					bundle.putString("MemberIsRead", memberCard.getMemberIsRead() + "");
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}else if("carddesc".equals(tag)){
				// 如果会员卡存在
				if (memberCard != null) {
					Intent intent = new Intent(MemberCardDetailActivity.this,
							ShopCardDescActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("desc", memberCard.getBriefDesc());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}else if("cardtransfer".equals(tag)){
				// 如果会员卡存在
				if (memberCard != null) {
					Intent intent = new Intent(MemberCardDetailActivity.this,
							CardTransferActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("membercardid", memberCard.getCardId()+ "");
					bundle.putString("cardPictureUrl", memberCard.getPic());
					bundle.putInt("isBind", isBind);
					bundle.putString("cardMoney", memberCard.getRemainedMoney()+"");
					// The gift amounts sent to the transfer screen are the K and B parts added
					// together and turned into strings. Example: kMoney 20.0 and bMoney 10.0 give
					// "30.0"; kTime 2 and bTime 1 give "3".
					double giveMoney = memberCard.getkMoney()+memberCard.getbMoney();  
					bundle.putString("cardGiveMoney",giveMoney+"");
					bundle.putString("cardTimes", memberCard.getCardTime()+"");
					int giveTime = memberCard.getkTime()+memberCard.getbTime();
					bundle.putString("cardGiveTimes", giveTime+"");
					bundle.putString("cardname", memberCard.getCardName());
					bundle.putString("carddiscount", memberCard.getDiscount());
					bundle.putString("memberCardNum", memberCardNum);
					bundle.putString("shopname", shopInfo.getShopName());
					bundle.putSerializable("memberCard", memberCard);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			} else if("cardcompensate".equals(tag)){
				// 赔付提示
				if (memberCard != null) {
					// Both popups open centred on R.id.container with the popupAnimationChange
					// style. update refreshes the window after it is shown.
					popupWindow.setAnimationStyle(R.style.popupAnimationChange);
					popupWindow.showAtLocation((View) findViewById(R.id.container),Gravity.CENTER, 0, 0);
					popupWindow.update();
				}
			}else if("cardbackmoney".equals(tag)){
				// 返现
				if (memberCard != null) {
					backMoneyPopupWindow.setAnimationStyle(R.style.popupAnimationChange);
					backMoneyPopupWindow.showAtLocation((View) findViewById(R.id.container),Gravity.CENTER, 0, 0);
					backMoneyPopupWindow.update();
				}
			}else if("cardface".equals(tag)){
				// 人脸凭证
				if (memberCard != null) {
					// With no stored face image, the user gets a short no-image toast instead of
					// opening an empty viewer.
					if(memberCard.getFaceImageUrl()!= null && !"".equals(memberCard.getFaceImageUrl())){
						Intent intent1 = new Intent(MemberCardDetailActivity.this, MemberFaceCardActivity.class);
						Bundle bundle1 = new Bundle();
						bundle1.putString("pic",memberCard.getFaceImageUrl() + "");
						intent1.putExtra("bundle",bundle1);
						startActivity(intent1);
					}else{
						ResultToast.show(getApplicationContext(), getResources().getString(R.string.no_image_text), -1,Toast.LENGTH_SHORT);
					}
				}
			}else if("cardnotpay".equals(tag)){
				// 未支付账单详情界面
				if(memberCard != null && memberCard.getUrl() != null && !"".equals(memberCard.getUrl())){
					// The bill-detail page opens only when the reply carried a non-empty url. It
					// receives the pay order id, a share flag "0" and the bill title.
					Intent intent = new Intent(MemberCardDetailActivity.this,PayOrderDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putString("payorderid", memberCard.getPayOrderId()+"");
					bundle.putString("share", "0");
					bundle.putString("weburl", memberCard.getUrl());
					bundle.putString("title", getResources().getString(R.string.bill_detail_title));
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			}else if("shoptitle".equals(tag)){
				// 商家详情界面
				if(shopInfo != null){
					// The shop title, the action row and the address row all use shopInfo from the
					// reply. The address screen receives the shop's coordinates and name.
					Intent intent = new Intent(MemberCardDetailActivity.this,ShopDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putString("shopid", shopInfo.getShopId()+"");
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}else if("shopaction".equals(tag)){
				// 商家动态界面
				if (shopInfo != null) {
					Intent intent = new Intent(MemberCardDetailActivity.this,
							ShopActionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("shopid", shopInfo.getShopId()+ "");
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}else if("shopaddress".equals(tag)){
				// 商家地址界面
				if(shopInfo != null){
					Intent intent = new Intent(MemberCardDetailActivity.this,GeocoderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putDouble("latitude", shopInfo.getLatitude());
					bundle.putDouble("longitude", shopInfo.getLongitude());
					bundle.putString("shopname", shopInfo.getShopName());
					intent.putExtra("bundle",bundle);
					startActivity(intent);
				}
			}else if("cardshops".equals(tag)){
				// 如果有商家列表就有此功能
				if (memberCard != null) {
					// This row exists only for cards with a Shops string. The list is looked up by
					// the shop card id rather than the member card id.
					Intent intent = new Intent(MemberCardDetailActivity.this,
							CardShopsListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("shopcardid",
							memberCard.getShopCardID() + "");
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}else if("shopphone".equals(tag)){
				// 弹出询问对话框，如果确定,拨打电话,否则,关闭弹窗
				if (shopInfo != null && shopInfo.getPhone() != null
						&& !"".equals(shopInfo.getPhone())) {
					// The call starts only after confirmation. ACTION_CALL dials directly, which
					// on Android needs the CALL_PHONE permission.
					DialogHelper.showConfirmDialog(MemberCardDetailActivity.this,
							getResources().getString(R.string.ring_up_title),
							shopInfo.getPhone(),
							getResources().getString(R.string.ring_up_btn_text),
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent intent = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:"
													+ shopInfo
															.getPhone()));
									startActivity(intent);
									arg0.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							}, null, null, false, true, 0);
				}
			}
		}
	}

	/**
	 * Posts the card id to the delete endpoint behind a loading overlay. The request uses the same
	 * tag as the detail fetch, so onStop cancels it too.
	 */
	private void deleteMemberCard() {
		setBgText(mContext.getResources().getString(R.string.member_card_delete_prompt));
		showBgView();
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberCardId", memberCard.getCardId()+ "");
		RequestHelper.get(mContext, "/cards/deleteUserCard", map,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						Log.d("TAG", response.toString());
						try {
							hideBgView();
							// Status 0 shows a toast, closes the screen and broadcasts CARD_DELETE
							// with the card id. Statuses 1, 87 and 88 only toast the server text.
							// Any other status just hides the overlay.
							int status = response.getInt("status");
							if (status == 0) {
								ResultToast.show(getApplicationContext(),getResources().getString(R.string.member_card_delete_success), -1,Toast.LENGTH_SHORT);
								ScreenManager.getScreenManager().popActivity(MemberCardDetailActivity.this);
								if(memberCard != null){
									Intent intent = new Intent(StaticNotification.CARD_DELETE);
									Bundle bundle = new Bundle();
									bundle.putString("cardid", memberCard.getCardId()+"");
									intent.putExtra("bundle", bundle);
									sendBroadcast(intent);
								}
							} else if (status == 86) {
								// Status 86 shows the server text in a dialog. When the dialog is
								// dismissed, it broadcasts CARD_DELETE and closes the screen, as
								// the success path does.
								DialogHelper.showDialog(MemberCardDetailActivity.this,
										getResources().getString(R.string.prompt),
										response.getString("result"),
										getResources().getString(R.string.confirm), null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface arg0) {
												if(memberCard != null){
													Intent intent = new Intent(StaticNotification.CARD_DELETE);
													Bundle bundle = new Bundle();
													bundle.putString("cardid", memberCard.getCardId()+"");
													intent.putExtra("bundle", bundle);
													sendBroadcast(intent);
												}
												ScreenManager.getScreenManager().popActivity(MemberCardDetailActivity.this);
											}
										});
							} else if (status == 1 || status == 87
									|| status == 88) {
								// 删除失败,显示服务器返回的提示
								ResultToast.show(getApplicationContext(),response.getString("result"), -1,Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							hideBgView();
							DialogHelper.showDialog(MemberCardDetailActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(R.string.json_error),
									getResources().getString(R.string.confirm), null, null,
									new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(
											DialogInterface arg0) {
										ScreenManager.getScreenManager().popActivity(MemberCardDetailActivity.this);
									}
								});
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error leaves the screen open. Its dialog has an empty dismiss
						// listener, so the user can try again.
						hideBgView();
						DialogHelper.showDialog(MemberCardDetailActivity.this,
								getResources().getString(R.string.prompt),
								getResources().getString(R.string.load_data_error_text),
								getResources().getString(R.string.confirm), null, null,
								new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(
										DialogInterface arg0) {
								}
							});
						Log.e("TAG", error.getMessage(), error);
					}
				}, "MemberCardDetailActivity", true);
	}

	/**
	 * Required by OnItemClickListener; no list on this screen uses it.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/**
	 * Shows a password dialog whose confirm handler reads the typed text through builder. A
	 * non-empty password posts /trade/unsale with the member card id under the "cancelsale" tag.
	 * An empty one shows a notice and then reopens this dialog.
	 */
	private void checkPayPassword() {
		try {
			builder = DialogHelper
					.showConfirmDialog(
							MemberCardDetailActivity.this,
							getResources().getString(R.string.verify_pay_pwd_text),
							getResources().getString(
									R.string.cancel_phone_input_pay_pwd_reminder),
							getResources().getString(R.string.confirm),
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface confirm,
										int arg1) {
									String tempPayPasswd = builder.getEditTextContent();
									if (!"".equals(tempPayPasswd)) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("paypassword", tempPayPasswd);
										map.put("memberCardId", memberCardId);
										setLoading(R.drawable.normal_loading);
										showBgView();
										confirm.dismiss();
										RequestHelper.post(MemberCardDetailActivity.this,
												"/trade/unsale",
												map,
												new Listener<JSONObject>() {
													@Override
													public void onResponse(
															final JSONObject response) {
														hideBgView();
														Log.d("TAG",response.toString());
														try {
															int status = response.getInt("status");
															// Status 0 hides the cancel-sale layout, shows the
															// pay button, sets status 1 locally and refetches so
															// the tables match the server.
															if (status == 0) {
																// 取消出售成功
																builder.clearEditTextContent();
																stickycancelsalelayout.setVisibility(View.GONE);
																paybtn.setVisibility(View.VISIBLE);
																//刷新
																if(memberCard!=null){
																	memberCard.setCardStatus(1);
																	getMemberCardList();
																}
															}else if(status!=1&&status!=4&&status!=6&&status!=15){
																// 取消出售失败,关闭提示后刷新会员卡
																builder.clearEditTextContent();
																// A failure other than 1, 4, 6 or 15 refetches the
																// card after its dialog closes. Statuses 1, 4, 6 and
																// 15 only show the message and keep the current
																// data.
																DialogHelper.showDialog(MemberCardDetailActivity.this,
																		getResources().getString(R.string.prompt),
																		response.getString("result"),
																		getResources().getString(R.string.confirm), null, null,
																		new DialogInterface.OnDismissListener() {
																		@Override
																		public void onDismiss(
																				DialogInterface arg0) {
																				getMemberCardList();
																				arg0.dismiss();
																			}
																		});
															} else {
																// 取消出售失败
																builder.clearEditTextContent();
																DialogHelper.showDialog(MemberCardDetailActivity.this,
																		getResources().getString(R.string.prompt),
																		response.getString("result"),
																		getResources().getString(R.string.confirm), null, null,
																		new DialogInterface.OnDismissListener() {
																		@Override
																		public void onDismiss(
																				DialogInterface arg0) {
																				arg0.dismiss();
																			}
																		});
															}
														} catch (JSONException e) {
															// A malformed reply is only logged. The overlay was
															// already hidden at the top of the handler.
															e.printStackTrace();
														}
													}
												}, new ErrorListener() {
													@Override
													public void onErrorResponse(VolleyError error) {
														hideBgView();
														ResultToast.show(getApplicationContext(), getResources().getString(R.string.load_data_error_text), -1, Toast.LENGTH_SHORT);
														Log.e("TAG", error.getMessage(), error);
													}
												},"cancelsale",true);
									} else {
										// The password text is cleared and the dialog dismissed
										// before the notice is shown. The notice's dismiss
										// listener then calls checkPayPassword again for a fresh
										// entry.
										builder.clearEditTextContent();
										confirm.dismiss();
										DialogHelper.showDialog(MemberCardDetailActivity.this,
												getResources().getString(R.string.prompt),
												getResources().getString(R.string.pay_pwd_input_null),
												getResources().getString(R.string.confirm), null, null,
												new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(
														DialogInterface arg0) {
														checkPayPassword();
													}
												});
									}
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							}, null, null,true,false,6);
		} catch (IllegalStateException e) {
			// Showing the dialog can throw IllegalStateException when the activity is not
			// attached; the exception is logged and no dialog appears.
			Log.e("BindPhoneEditFragment", "not attached to Activity");
		}

	}
	
	
	/**
	 * Replaces whatever sits in R.id.content and adds the step to the back stack, so Back returns
	 * to the previous step. The fragment receives the old password and the action string it will
	 * pass on through the OnPayPasswordInterface callbacks.
	 */
	private void showPayPasswordFragment(String oldPayPwd,String action) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		payPasswordFragment = new PayPasswordFragment();
		payPasswordFragment.setmContext(mContext);
		payPasswordFragment.setOldPayPwd(oldPayPwd);
		payPasswordFragment.setAction(action);
		transaction.replace(R.id.content, payPasswordFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	// 会员卡认领成功广播接收
	class CardClaimsSuccessReceiver extends BroadcastReceiver {
		/**
		 * A successful claim closes the detail screen rather than refreshing it.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// 认领成功就关闭当前界面
			ScreenManager.getScreenManager().popActivity(MemberCardDetailActivity.this);
		}
	}

	// 会员卡转让成功广播接收
	class CardsTransferSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Bundle bundle = arg1.getBundleExtra("bundle");
			// Stores the broadcast status on the loaded card before refetching. The sender must
			// include a "bundle" extra with "cardstatus", and a card must already be loaded.
			memberCard.setCardStatus(bundle.getInt("cardstatus"));
			getMemberCardList();
		}
	}

	// 支付成功后刷新会员卡的详细资料
	class PaySuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Every pay-success broadcast triggers a full refetch, which rebuilds both tables.
			Log.d(TAG, "PaySuccessReceiver");
			getMemberCardList();
		}
	}

	class MessagePayStatus extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Log.d(TAG, "MessagePayStatus0");
			// Bill status changes refetch only a card with owed money other than zero, so cards
			// without bills ignore them.
			if(memberCard != null && memberCard.getOweMoney() != 0){
				Log.d(TAG, "MessagePayStatus1");
				getMemberCardList();
			}
		}
	}

	// 会员卡开卡结果广播接收
	class OpenCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Any open-card result closes the screen, whatever the broadcast contains.
			ScreenManager.getScreenManager().popActivity(MemberCardDetailActivity.this);
		}
	}

	class ReloadCommentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A new comment changes the record row's markers, so the whole detail is fetched
			// again.
			getMemberCardList();
		}
	}
	
	class GoToFunctionViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Both go-to broadcasts close this screen so the target view can take over.
			ScreenManager.getScreenManager().popActivity(MemberCardDetailActivity.this);
		}
	}
	
	class GoToCardViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ScreenManager.getScreenManager().popActivity(MemberCardDetailActivity.this);
		}
	}
	
	private class ReplyCommentBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The action is checked again even though the filter accepts only this action.
			if(arg1.getAction().equals("com.renlenia.cardson.comment.reply")){
				//重新加载新数据
				getMemberCardList();
			}
		}
		
	}
	
	/**
	 * Marks the member as having a pay password, shows a confirmation toast, and dismisses
	 * whichever of the three password fragments were created.
	 */
	@Override
	public void setPayPassword(String oldPayPasswd, String payPasswd,
			String checkCode,String action) {
		Constant.member.setIsSetPayPasswd(1);
		ResultToast.show(getApplicationContext(),getResources().getString(R.string.prompt_pay_pwd_set_success),-1,Toast.LENGTH_SHORT);
		if(payPasswordFragment != null){
			payPasswordFragment.dismiss();
		}
		if(payPasswordRepeatFragment != null){
			payPasswordRepeatFragment.dismiss();
		}
		if(checkCodeFragment != null){
			checkCodeFragment.dismiss();
		}
	}
	
	/**
	 * Second step: replaces the first fragment with a repeat-entry fragment that gets the new
	 * password to compare against, plus the old password and the action.
	 */
	@Override
	public void repeatPayPassword(String newPayPwd,String oldPayPwd,String action) {
		//显示重复密码界面
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		payPasswordRepeatFragment = new PayPasswordRepeatFragment();
		payPasswordRepeatFragment.setmContext(mContext);
		payPasswordRepeatFragment.setPreviousPwd(newPayPwd);
		payPasswordRepeatFragment.setOldPayPwd(oldPayPwd);
		payPasswordRepeatFragment.setAction(action);
		transaction.replace(R.id.content, payPasswordRepeatFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * These three interface callbacks have no behaviour on this screen.
	 */
	@Override
	public void checkOldPayPassword(String oldPayPwd) {
	}

	@Override
	public void inputOldPayPassword() {
	}

	@Override
	public void findPayPassword() {
	}
	
	/**
	 * Opens the alternative recovery screen with no extras.
	 */
	@Override
	public void openFindPayPasswordByOtherMethod() {
		Intent intent  = new Intent(this,PasswordFindOtherMethodActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The overlay always shows the submit_text label; the text passed in is not used.
	 */
	@Override
	public void showLoading(String showText) {
		setBgText(getResources().getString(R.string.submit_text));
		showBgView();
	}

	@Override
	public void hidelLoading() {
		hideBgView();
	}
	
	/**
	 * Check-code step: the fragment receives the member's phone, the chosen password, the old
	 * password and the action. It is also pushed onto the back stack in R.id.content.
	 */
	@Override
	public void startCheckCodeInputFragment(String payPassword,String oldPayPwd,String action) {
		//显示验证码输入界面
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		checkCodeFragment = new PayPasswordCheckCodeFragment();
		checkCodeFragment.setPhone(Constant.member.getMemberTelphone());
		checkCodeFragment.setPayPassword(payPassword);
		checkCodeFragment.setOldPayPwd(oldPayPwd);
		checkCodeFragment.setAction(action);
		transaction.replace(R.id.content, checkCodeFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
