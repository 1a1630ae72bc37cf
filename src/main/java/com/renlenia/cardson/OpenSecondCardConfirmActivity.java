/*
 * Shows the confirmation screen for opening a second-level (top-up) card and starts its purchase.
 * onCreate reads the card's trade and balance values from the "bundle" extra and builds money
 * and/or times sections plus expiry, shop and price rows. It then posts the trade price to fetch
 * the pay modes, and that request is repeated on every onResume. Tapping a pay-mode row sets or
 * clears selectPayMode; the pay button, when the price is above zero and a mode is chosen, posts
 * the trade ID to buy the card and opens PayOrderMoneyActivity with the returned pay order. A
 * broadcast with the open-card result action closes the screen.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.PaySelectAdapter;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.PayMode;
import com.renlenia.cardson.entity.ViewItem;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.util.AppUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.NoScrollListView;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.UITableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OpenSecondCardConfirmActivity
 * @Description: 开二级卡（续值卡）确认
 */
public class OpenSecondCardConfirmActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener{
	private final String TAG="OpenSecondCardConfirmActivity";
	/**
	 * A pay-mode entry whose ID equals this value is treated as Alipay: it is listed in
	 * downPaySelectData and accepted in onItemClick only while the package below is installed.
	 */
	private static final int ALIPAY_DB_PRIMARY_VALUE=2;//支付宝的主键ID对应值
	private static final String ALIPAY_PACKAGE_NAME="com.eg.android.AlipayGphone";//支付宝的包名
	
	private TextView tv_help,mytext;
	private NoScrollListView slidlistview;
	private View paybtn,backlayout;
	private UITableView membercardlayout;

	private PaySelectAdapter adapter;
	/**
	 * Mode the pay button will send; null means none is chosen, and then buyCard is not called.
	 * Set by the preselection in downPaySelectData and toggled by taps in isGoOnPay.
	 */
	private PayMode selectPayMode;
	private List<PayMode> payModeList;
	/**
	 * Gold balance returned with the pay-mode list; compared with tradePrice to choose the
	 * preselected mode and to switch isGoOnPay's row walk, and also handed to the adapter.
	 */
	private double goldsBalance;

	/**
	 * cardTypeId decides in initMoneyOrTimes which balance sections appear; tradeId is the only
	 * value buyCard posts.
	 */
	private int tradeId,cardTypeId;//交易ID,卡类型ID
	private String pic,cardName,cardNum,validityTime,shopName,discount;//卡背景图片路径,卡名称,卡号,有限期限,商家名称,折扣
	private double tradePrice,totalMoney,buyMoney,giveMoney;//总价,金额（卡内余额）,购买的金额,赠送的金额
	private int totalTimes,buyTimes,giveTimes;//卡默认剩余次数,购买的次数,赠送的次数
	/**
	 * payOrderId holds the value read from the bundle, while buyCard forwards the PayOrderID from
	 * its own response, held in a local of the same name.
	 */
	private int payTypeID, payOrderId;//支付类型ID,支付订单ID
	private OpenCardReceiver openCardReceiver;

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver is bound only while this
		// activity exists.
		unregisterReceiver(openCardReceiver);
	}

	/**
	 * Any intent matching the open-card result action closes this screen, whatever extras it
	 * carries.
	 */
	class OpenCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(OpenSecondCardConfirmActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the pay modes each time the screen returns to the foreground, for example back
		// from the payment screen, so the gold balance and list are current. onResume also follows
		// onCreate, so the first start sends the request from both; each response rebuilds
		// payModeList, the adapter and the preselection.
		downPaySelectData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.open_second_card_confirm);
		baseSetTitleView(R.layout.title_open_second_card_confirm);

		// All card values come from a nested Bundle under the key "bundle"; missing numeric keys
		// read as 0 and missing strings as null, and a missing bundle makes the first getInt throw
		// NullPointerException.
		Bundle bundle=getIntent().getBundleExtra("bundle");
		payOrderId=bundle.getInt("payorderid");
		tradeId=bundle.getInt("tradeid");
		tradePrice=bundle.getDouble("tradeprice");
		totalMoney=bundle.getDouble("totalmoney");
		buyMoney=bundle.getDouble("buymoney");
		giveMoney=bundle.getDouble("givemoney");
		totalTimes=bundle.getInt("totaltimes");
		buyTimes=bundle.getInt("buytimes");
		giveTimes=bundle.getInt("givetimes");
		validityTime=bundle.getString("validitytime");
		pic=bundle.getString("pic");
		cardName=bundle.getString("cardname");
		cardNum=bundle.getString("cardnum");
		shopName=bundle.getString("shopname");
		discount=bundle.getString("discount");
		cardTypeId=bundle.getInt("cardtypeid");
		
		// initView must run before initMoneyOrTimes and initMemberCard because both add items to
		// membercardlayout, which initView looks up; the balance sections are therefore added
		// ahead of the three info rows.
		setLoading(R.drawable.normal_loading);
		initView();
		initMoneyOrTimes();
		initMemberCard();
		downPaySelectData();
		
		// Registered last and released in onDestroy.
		registerReceiver();
	}

	/**
	 * 注册接收器
	 */
	private void registerReceiver() {
		openCardReceiver=new OpenCardReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, filter);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mytext=(TextView)findViewById(R.id.mytext);
		backlayout=(View)findViewById(R.id.backlayout);
		mytext.setText(getResources().getString(R.string.pay_confirm_title));
		
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(OpenSecondCardConfirmActivity.this);
			}
		});

		membercardlayout=(UITableView)findViewById(R.id.membercardlayout);
		// CustomClickListener has an empty onClick, so taps on the card rows do nothing.
		membercardlayout.setClickListener(new CustomClickListener());

		paybtn=(View)findViewById(R.id.paybtn);
		paybtn.setOnClickListener(this);

		slidlistview=(NoScrollListView)findViewById(R.id.slidlistview);
		slidlistview.setOnItemClickListener(this);
	}

	/**
	 * 初始化金额或者次数
	 */
	private void initMoneyOrTimes() {
		// Example: CARD_TYPE_ONLY_MONEY gets the money section only, each type in the second list
		// gets the times section only, and any other value, including unlisted types, gets both
		// sections.
		if(CardType.CARD_TYPE_ONLY_MONEY==cardTypeId){
			//只有金额卡（普通卡）
			createMoneyLayout();
		}else if(CardType.CARD_TYPE_ONLY_TIMES==cardTypeId||
				CardType.CARD_TYPE_MONEY_EXPERIENCE==cardTypeId||
				CardType.CARD_TYPE_TIMES_EXPERIENCE==cardTypeId||
				CardType.CARD_TYPE_FACE==cardTypeId||
				CardType.CARD_TYPE_TIMES_AND_TIMES_B==cardTypeId||
				CardType.CARD_TYPE_TIMES_AND_TIMES_K==cardTypeId||
				CardType.CARD_TYPE_TIMES_AND_TIMES_K_B==cardTypeId){
			//只有次数卡（普通卡）,金额或次数体验卡,次数卡B（普通卡）,次数卡K（普通卡）,次数卡K/B（普通卡）
			createTimesLayout();
		}else{
			//金额次数卡（普通卡）
			createMoneyLayout();
			createTimesLayout();
		}
	}

	/**
	 * 初始化会员卡
	 */
	private void initMemberCard() {
		//到期时间
		membercardlayout.addBasicItem(getResources().getString(R.string.member_card_date_limit_text), "",
				R.color.border_textview_color, -1, "datelimit", false,validityTime);
		//商家名称
		membercardlayout.addBasicItem(getResources().getString(R.string.open_card_shop_name), "",
				R.color.border_textview_color, -1, "datelimit", false,shopName);
		//买卡价格
		membercardlayout.addBasicItem(getResources().getString(R.string.open_card_add_money), "",
				R.color.border_textview_color, -1, "datelimit", false,RegValidatorUtils.subPointTwo(tradePrice)+getResources().getString(R.string.pay_by_money));
		// Called once, after the balance sections and all three info rows have been added.
		membercardlayout.commit();
	}

	/**
	 * 创建金额布局
	 */
	private void createMoneyLayout() {
		// The section is skipped when totalMoney is 0 or less, so a money-and-times card with no
		// money left shows only its times section.
		if(totalMoney>0){
			View remainingMoneyView = LayoutInflater.from(mContext).inflate(R.layout.remaining_money,null);
			TextView remainmoneyview = (TextView) remainingMoneyView.findViewById(R.id.remainmoneyview);
			remainmoneyview.setText(RegValidatorUtils.subPointTwo(totalMoney)+mContext.getResources().getString(R.string.pay_by_money));
			TextView buymoneyview = (TextView) remainingMoneyView.findViewById(R.id.buymoneyview);
			buymoneyview.setText(RegValidatorUtils.subPointTwo(buyMoney)+mContext.getResources().getString(R.string.pay_by_money));
			TextView givemoneyview = (TextView) remainingMoneyView.findViewById(R.id.givemoneyview);
			givemoneyview.setText(RegValidatorUtils.subPointTwo(giveMoney)+mContext.getResources().getString(R.string.pay_by_money));
			membercardlayout.addViewItem(new ViewItem(remainingMoneyView, "cardmoney", false, R.drawable.background_view_container_corner_top_unclick_custom, getResources().getDimensionPixelSize(R.dimen.uitable_second_card_top_height)));
		}
	}

	/**
	 * 创建次数布局
	 */
	private void createTimesLayout() {
		// The section is skipped when totalTimes is 0 or less, so such a card may show no balance
		// section at all.
		if(totalTimes>0){
			View remainingTimesView = LayoutInflater.from(mContext).inflate(R.layout.remaining_times, null);
			TextView remaintimesview = (TextView) remainingTimesView.findViewById(R.id.remaintimesview);
			remaintimesview.setText(totalTimes+getResources().getString(R.string.pay_by_times));
			TextView buytimesview = (TextView) remainingTimesView.findViewById(R.id.buytimesview);
			buytimesview.setText(buyTimes+getResources().getString(R.string.pay_by_times));
			TextView givetimesview = (TextView) remainingTimesView.findViewById(R.id.givetimesview);
			givetimesview.setText(giveTimes+getResources().getString(R.string.pay_by_times));
			membercardlayout.addViewItem(new ViewItem(remainingTimesView,"cardtimes", false, R.drawable.background_view_container_corner_top_unclick_custom, getResources().getDimensionPixelSize(R.dimen.uitable_second_card_top_height)));
		}
	}

	/***
	 * 获取支付选择数据元
	 */
	private void downPaySelectData() {
		// Every outcome below (list shown, error status, parse failure, network failure) calls
		// hideBgView.
		showBgView();
		Map<String, String> map = new HashMap<String, String>();
		// The price is sent as the double's string, e.g. 50 becomes "50.0".
		map.put("money", tradePrice+"");

		RequestHelper.post(mContext, "/trade/getPayTypeListForTrade", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, response.toString());
						try {
							int status = response.getInt("status");
							// Read before the status check, so a response without GoldsBalance
							// throws JSONException and ends in the json_error dialog whatever its
							// status.
							goldsBalance= response.getDouble("GoldsBalance");
							if (status == 0) {
								JSONArray array = response.getJSONArray("list");
								hideBgView();
								// An empty list leaves payModeList, the adapter and selectPayMode
								// as they were, so on first load nothing is shown or selected.
								if (array != null && array.length() > 0) {
									payModeList = new ArrayList<PayMode>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject payModeJsonObj =  array.getJSONObject(i);
										// Alipay entries are copied only when the Alipay app is
										// installed; all other entries are copied unconditionally.
										// Both paths fill the same fields, set PopDesc only when
										// the key exists, and fix mustPayMoney to tradePrice.
										if(StringUtil.nullToNumber(payModeJsonObj.get("ID"))==ALIPAY_DB_PRIMARY_VALUE){
											if(AppUtil.isAppInstalled(mContext,ALIPAY_PACKAGE_NAME)){
												PayMode payModeInfo=new PayMode();
												payModeInfo.setId(StringUtil.nullToNumber(payModeJsonObj.get("ID")));
												payModeInfo.setApiUrl(StringUtil.nullToString(payModeJsonObj.get("ApiUrl")));
												payModeInfo.setDesc(StringUtil.nullToString(payModeJsonObj.get("Desc")));
												payModeInfo.setIsWap(StringUtil.nullToBoolean(payModeJsonObj.get("IsWap")));
												payModeInfo.setLogoUrl(StringUtil.nullToString(payModeJsonObj.get("Logo")));
												payModeInfo.setMaxAmount(StringUtil.nullToDouble(payModeJsonObj.get("MaxAmount")));
												payModeInfo.setName(StringUtil.nullToString(payModeJsonObj.get("Name")));
												if(payModeJsonObj.has("PopDesc")){
													payModeInfo.setPopDesc(StringUtil.nullToString(payModeJsonObj.get("PopDesc")));
												}
												payModeInfo.setGoOn(StringUtil.nullToBoolean(payModeJsonObj.get("IsGoOn")));
												payModeInfo.setMustPayMoney(tradePrice);
												payModeList.add(payModeInfo);
											}
										}else{
											PayMode payModeInfo=new PayMode();
											payModeInfo.setId(StringUtil.nullToNumber(payModeJsonObj.get("ID")));
											payModeInfo.setApiUrl(StringUtil.nullToString(payModeJsonObj.get("ApiUrl")));
											payModeInfo.setDesc(StringUtil.nullToString(payModeJsonObj.get("Desc")));
											payModeInfo.setIsWap(StringUtil.nullToBoolean(payModeJsonObj.get("IsWap")));
											payModeInfo.setLogoUrl(StringUtil.nullToString(payModeJsonObj.get("Logo")));
											payModeInfo.setMaxAmount(StringUtil.nullToDouble(payModeJsonObj.get("MaxAmount")));
											payModeInfo.setName(StringUtil.nullToString(payModeJsonObj.get("Name")));
											if(payModeJsonObj.has("PopDesc")){
												payModeInfo.setPopDesc(StringUtil.nullToString(payModeJsonObj.get("PopDesc")));
											}
											payModeInfo.setGoOn(StringUtil.nullToBoolean(payModeJsonObj.get("IsGoOn")));
											payModeInfo.setMustPayMoney(tradePrice);
											payModeList.add(payModeInfo);
										}
									}
									
									hideBgView();
									//金币余额小于购买价格时默认选中第二种支付方式,否则选中第一种
									if(goldsBalance<tradePrice){
										// With gold short, the second mode is preselected. If
										// fewer than two modes are left after Alipay entries are
										// dropped for a missing app, nothing is preselected.
										selectPayMode=payModeList.size()>1?payModeList.get(1):null;
									}else{
										selectPayMode=payModeList.get(0);
									}
									
									// A new adapter per response means a reload from onResume
									// replaces the rows instead of appending to the old ones.
									adapter = new PaySelectAdapter(mContext,tradePrice,goldsBalance);
									slidlistview.setAdapter(adapter);
									adapter.addAll(payModeList);
									adapter.notifyDataSetChanged();
								}
							} else {
								// A non-zero status only shows a dialog whose dismissal closes the
								// dialog; the screen stays open.
								hideBgView();
								DialogHelper.showDialog(OpenSecondCardConfirmActivity.this,
										getResources().getString(R.string.prompt),
										getResources().getString(R.string.load_no_data_text),
										getResources().getString(R.string.confirm), null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {
												dialog.dismiss();
											}
										});
							}
						} catch (JSONException e) {
							hideBgView();
							// 数据解析错误
							DialogHelper.showDialog(OpenSecondCardConfirmActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(R.string.json_error),
									getResources().getString(R.string.confirm), null, null,
									new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											dialog.dismiss();
										}
									});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On network failure, dismissing the dialog pops this activity, since
						// without pay modes nothing on the screen can proceed.
						hideBgView();
						// 数据加载失败
						DialogHelper.showDialog(OpenSecondCardConfirmActivity.this,
								getResources().getString(R.string.prompt), getResources().getString(R.string.load_data_error_text),
								getResources().getString(R.string.confirm), null, null,
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(
											DialogInterface dialog) {
										ScreenManager.getScreenManager().popActivity(OpenSecondCardConfirmActivity.this);
									}
								});
					}
				}, TAG,true);
	}

	/***
	 * 购买卡
	 */
	public void buyCard() {
		// Only reached from onClickEffective, after the price and selection checks.
		showBgView();
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeID", tradeId+"");

		RequestHelper.post(OpenSecondCardConfirmActivity.this,"/trade/buyCard", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response -> "+ response.toString());
						// Hidden before parsing, so the dialogs in the branches below need no
						// hideBgView of their own.
						hideBgView();
						try {
							// Clears any toast still showing, such as the no-selection prompt,
							// before the result is handled.
							ResultToast.cancelToast();
							int status=response.getInt("status");
							if(status==0){
								if(response.has("paydetail")){
									// This local takes the order id from the response's paydetail
									// object; it is the one passed to the payment screen.
									int payOrderId= StringUtil.nullToNumber(response.getJSONObject("paydetail").get("PayOrderID"));

									//更新消息中心的徽标数目
									PushMessageProxy.getInstance().setMessageBillCount(PushMessageProxy.getInstance().getMessageBillCount()+1);
									Intent broadIntent=new Intent(StaticNotification.BADGE_RECEIVER);
									mContext.sendBroadcast(broadIntent);

									//发送下单广播
									Intent placeOrderIntent=new Intent("com.renlenia.cardson.place.order");
									mContext.sendBroadcast(placeOrderIntent);

									//跳转到订单支付
									Intent intent=new Intent(OpenSecondCardConfirmActivity.this, PayOrderMoneyActivity.class);
									Bundle bundle=new Bundle();
									bundle.putString("payorderid", payOrderId+"");
									// selectPayMode is non-null here because onClickEffective
									// returns early when it is null; both ids travel as strings.
									bundle.putString("paytypeid", selectPayMode.getId()+"");
									intent.putExtra("bundle",bundle);
									startActivity(intent);
								}else{
									// 数据解析错误
									DialogHelper.showDialog(OpenSecondCardConfirmActivity.this,
											getResources().getString(R.string.prompt),
											getResources().getString(R.string.json_error),
											getResources().getString(R.string.confirm), null, null,
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													dialog.dismiss();
												}
											});
								}
							}else{
								// For a non-zero status the server's "result" text is shown as-is;
								// a missing "result" key throws into the json_error handler below.
								DialogHelper.showDialog(OpenSecondCardConfirmActivity.this,
										getResources().getString(R.string.prompt),
										response.getString("result"),
										getResources().getString(R.string.confirm), null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												dialog.dismiss();
											}
										});
							}
						} catch (JSONException e) {
							// 数据解析错误
							DialogHelper.showDialog(OpenSecondCardConfirmActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(R.string.json_error),
									getResources().getString(R.string.confirm), null, null,
									new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											dialog.dismiss();
										}
									});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only shows a dialog; the screen stays open so the pay
						// button can be pressed again.
						hideBgView();
						DialogHelper.showDialog(OpenSecondCardConfirmActivity.this,
								getResources().getString(R.string.prompt),
								getResources().getString(R.string.action_error),
								getResources().getString(R.string.confirm), null, null,
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										dialog.dismiss();
									}
								});
					}
				}, TAG,true);
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.paybtn:
			//如果要支付的金额大于0
			if(tradePrice>0){
				if(selectPayMode==null){
					ResultToast.show(getApplicationContext(),getResources().getString(R.string.not_select_pay_way), -1, Toast.LENGTH_SHORT);
					return;
				}
				buyCard();	
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// A null item is ignored; otherwise the item is cast to PayMode.
		PayMode payModeInfo = (PayMode)adapter.getItem(position);
		if(payModeInfo!=null){
			if(payModeInfo.getId()==ALIPAY_DB_PRIMARY_VALUE){
				//判定当前设备时候安装了支付宝
				if(AppUtil.isAppInstalled(mContext,ALIPAY_PACKAGE_NAME)){
					isGoOnPay(adapterView, view, position, payModeInfo);
				}else{
					ResultToast.show(getApplicationContext(),getResources().getString(R.string.alipy_not_installed), -1, Toast.LENGTH_SHORT);
				}
			}else{
				isGoOnPay(adapterView, view, position, payModeInfo);
			}
		}
	}

	/**
	 * 判定当前选择的支付方式是否可以支付
	 * @param adapterView
	 * @param view
	 * @param position
	 * @param payModeInfo
	 */
	private void isGoOnPay(AdapterView<?> adapterView, View view,
			int position, PayMode payModeInfo) {
		//如果金币余额小于购买价格
		if(goldsBalance<tradePrice&&payModeInfo.isGoOn()){
			// With gold below the price and a mode that allows going on, rows are walked from
			// child index 1, so a tap on position 0 selects nothing and only resets the other
			// rows' icons. Example: with three rows, a tap on position 2 marks row 2 and clears
			// row 1.
			for(int i=1;i<adapterView.getChildCount();i++){
				if(position==i){
					// Tapping the mode whose ID is already selected clears both the selection and
					// its icon, so each row works as a toggle; a different ID replaces the
					// selection.
					if(selectPayMode==null||selectPayMode.getId()!=payModeInfo.getId()){
						selectPayMode=payModeInfo;
						((ImageView)view.findViewById(R.id.payarrow)).setImageResource(R.drawable.select_bank_icon);
					}else{
						((ImageView)view.findViewById(R.id.payarrow)).setImageResource(R.drawable.not_select_bank_icon);
						selectPayMode=null;
					}
				}else{
					((ImageView)adapterView.getChildAt(i).findViewById(R.id.payarrow)).setImageResource(R.drawable.not_select_bank_icon);
				}
			}
		}else{
			//如果允许继续支付
			if(payModeInfo.isGoOn()){
				// Every row from index 0 is walked, comparing the child index directly with the
				// tapped adapter position. When isGoOn is false, the tapped row's indicator is
				// hidden instead and selectPayMode is left as it was.
				for(int i=0;i<adapterView.getChildCount();i++){
					if(position==i){
						if(selectPayMode==null||selectPayMode.getId()!=payModeInfo.getId()){
							selectPayMode=payModeInfo;
							((ImageView)view.findViewById(R.id.payarrow)).setImageResource(R.drawable.select_bank_icon);
						}else{
							selectPayMode=null;
							((ImageView)view.findViewById(R.id.payarrow)).setImageResource(R.drawable.not_select_bank_icon);
						}
					}else{
						((ImageView)adapterView.getChildAt(i).findViewById(R.id.payarrow)).setImageResource(R.drawable.not_select_bank_icon);
					}
				}
			}else{
				//不允许继续支付
				((ImageView)view.findViewById(R.id.payarrow)).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Passed to membercardlayout in initView; its empty onClick makes taps on the table rows do
	 * nothing.
	 */
	private class CustomClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(String tag) {
		}
	}
}
