/*
 * Shows the member's saved bank and Alipay accounts loaded from the server, and lets the user pick
 * one to continue the flow named by the "fromactivity" extra: card transfer, card claim, money
 * back, or withdrawal of a carried balance. onCreate reads that flow's extras, builds the list,
 * calls getBankList and registers five broadcast receivers, which onDestroy unregisters. A tapped
 * row forwards the card, the chosen account and the carried extras to the next screen, except in
 * the withdrawal flow, which asks for confirmation and posts through getMoneyBackResult. The
 * receivers add new accounts, show the empty view, or close this screen when another screen
 * reports success.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.MemberBankAdapter;
import com.renlenia.cardson.entity.MemberBank;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.CustomConfirmDialog;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberBankListActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,
									PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	
	/**
	 * Used as the log tag and as the request tag, so onStop can cancel exactly the requests this
	 * screen started.
	 */
	private final String TAG = "MemberBankListActivity";
	private TitleView title;
	private MemberBankAdapter adapter;
	private ListViewCompat mListView;
	private NewBankReceiver newBankReceiver;
	private GetMoneySuccessReceiver getMoneySuccessReceiver;
	private EmptyReceiver emptyReceiver;
	/**
	 * nobanklayout and pullview are shown one at a time: the empty-state layout when there are no
	 * accounts, the pull view holding the list otherwise.
	 */
	private View newbanklayout,newzhifubaolayout,nobanklayout,footnewbanklayout,footnewzhifubaolayout;
	private MemberCard memberCard;
	/**
	 * Decides which extras onCreate reads and what a row tap does; a value matching none of the
	 * four flows leaves row taps with no effect.
	 */
	private String fromactivity;
	/**
	 * Transfer-flow values received from the caller and handed on unchanged to the next screen.
	 */
	private String messageEditText,saleAmountEditText,shopname,memberCardNum,isShowMemberMobile,buyerPhone;
	private CardClaimsSuccessReceiver cardClaimsSuccessReceiver;
	private CardsTransferSuccessReceiver cardsTransferSuccessReceiver;
	/**
	 * Set only in the MineReturnActivity flow; stays 0.0 in every other flow.
	 */
	private double CarriedMoney;
	private CustomConfirmDialog.Builder builder;
	private int isBind;
	private PullToRefreshView pullview;
	/**
	 * One instance is shared by the adapter, the pull view and the list view, so onItemClick can
	 * tell a tap from the end of a swipe.
	 */
	private ScrollStatus scrollStatus;
	/**
	 * factorage, backMoney and isFactorage are read only in the backmoney flow and keep their zero
	 * defaults otherwise.
	 */
	private double factorage;
	private double backMoney;
	private int isFactorage;
	private String pic;
	
	@Override
	public void onStop(){
		super.onStop();
		// Cancels pending requests tagged TAG, so their callbacks do not update or close a screen
		// that is no longer visible.
		RequestHelper.cancelRequest(mContext, TAG);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Each receiver unregistered here is registered in onCreate, so the five calls pair one to
		// one with those registrations.
		unregisterReceiver(cardClaimsSuccessReceiver);
		unregisterReceiver(getMoneySuccessReceiver);
		unregisterReceiver(newBankReceiver);
		unregisterReceiver(emptyReceiver);
		unregisterReceiver(cardsTransferSuccessReceiver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.card_bank);
		baseSetTitleView(R.layout.title_normal);
		setLoading(R.drawable.normal_loading);
		// Callers must supply a "bundle" extra; without it the next line throws a
		// NullPointerException.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		fromactivity = bundle.getString("fromactivity");
		if("CardTransferActivity".equals(fromactivity)){
			memberCard = (MemberCard) bundle.getSerializable("card");
			messageEditText = bundle.getString("messageEditText");
			saleAmountEditText = bundle.getString("saleAmountEditText");
			isBind = bundle.getInt("isBind");
			shopname = bundle.getString("shopname");
			memberCardNum = bundle.getString("memberCardNum");
			isShowMemberMobile = bundle.getString("isShowMemberMobile");
			buyerPhone = bundle.getString("buyerPhone");
		}else if("MineReturnActivity".equals(fromactivity)){
			// The balance arrives as a string; a missing value leaves 0.0, and text such as "12.5"
			// is parsed to 12.5, while non-numeric text would throw NumberFormatException.
			if(bundle.getString("CarriedMoney")!=null)
				CarriedMoney = Double.parseDouble(bundle.getString("CarriedMoney"));
		}else if("MemberCardDetailActivity".equals(fromactivity)){
			memberCard = (MemberCard) bundle.getSerializable("card");
		}else if("backmoney".equals(fromactivity)){
			memberCard = (MemberCard) bundle.getSerializable("card");
			factorage = bundle.getDouble("factorage");
			backMoney = bundle.getDouble("backMoney");
			isFactorage = bundle.getInt("isFactorage");
		}
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.bank_list_title_text));
		title.setBackClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(MemberBankListActivity.this);
			}
		});
		// The list, adapter and pull view must exist before getBankList runs, because its response
		// callback fills the adapter and toggles the pull view.
		initPullView();
		nobanklayout = findViewById(R.id.nobanklayout);
		newbanklayout = findViewById(R.id.newbanklayout);
		newzhifubaolayout = findViewById(R.id.newzhifubaolayout);
		
		newbanklayout.setOnClickListener(this);
		newzhifubaolayout.setOnClickListener(this);
		
		getBankList();
		
		newBankReceiver = new NewBankReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered right after the first load so accounts added on the new-account screens
		// appear without reloading.
		filter.addAction("com.renlenia.cardson.new.bank");
		registerReceiver(newBankReceiver, filter);
		//通知卡券认领成功
		cardClaimsSuccessReceiver = new CardClaimsSuccessReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renlenia.cardson.card.claims.success");
        registerReceiver(cardClaimsSuccessReceiver, intentFilter); 
        //通知卡券转赠成功
      	cardsTransferSuccessReceiver = new CardsTransferSuccessReceiver();
      	IntentFilter intentFilterTransfer = new IntentFilter();
      	intentFilterTransfer.addAction("com.renlenia.cardson.card.transfer.success");
        registerReceiver(cardsTransferSuccessReceiver, intentFilterTransfer);
        //通知列表为空
        emptyReceiver = new EmptyReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.renlenia.cardson.member.bank.empty");
        registerReceiver(emptyReceiver, intentFilter1);
        //通知提现成功
        IntentFilter getMoneyIntentFilter = new IntentFilter();
        getMoneySuccessReceiver = new GetMoneySuccessReceiver();
        getMoneyIntentFilter.addAction("com.renlenia.cardson.card.getmoney.success");
        registerReceiver(getMoneySuccessReceiver, getMoneyIntentFilter);
	}
	
	private void initPullView(){
		pullview = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		pullview.setCanScroll(false);
		mListView = (ListViewCompat)findViewById(R.id.slidlistview);
		mListView.setItemCanScroll(true);
		mListView.setOnItemClickListener(this);
		// The footer is added as non-selectable, so tapping it never reaches onItemClick; its two
		// entries have their own click handlers instead.
		View footerView = LayoutInflater.from(mContext).inflate(R.layout.footer_nobank_card_layout, null);
		mListView.addFooterView(footerView, null, false);
		footnewbanklayout = footerView.findViewById(R.id.footnewbanklayout);
		footnewzhifubaolayout = footerView.findViewById(R.id.footnewzhifubaolayout);
		
		footnewbanklayout.setOnClickListener(this);
		footnewzhifubaolayout.setOnClickListener(this);
		
		scrollStatus = new ScrollStatus();
		// The adapter gets the list view and the shared scroll status, so swiping rows and item
		// taps read the same state.
		adapter = new MemberBankAdapter(mContext,scrollStatus,mListView);
		mListView.setAdapter(adapter);
		pullview.setOnHeaderRefreshListener(this);
		pullview.setOnFooterRefreshListener(this);
		pullview.setScrollStatus(scrollStatus);
		mListView.setScrollStatus(scrollStatus);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
		
	@Override
	public void onClickEffective(View v) {
		// The empty-state entries and the footer entries share ids per type, so both open the same
		// new-account screen.
		switch (v.getId()) {
		case R.id.newbanklayout:
		case R.id.footnewbanklayout:
			Intent intent = new Intent(this,MemberBankNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("card", memberCard);
			bundle.putString("fromactivity",fromactivity);
	    	bundle.putString("messageEditText", messageEditText);
	    	bundle.putString("saleAmountEditText", saleAmountEditText);
	    	bundle.putString("shopname",shopname);
	    	bundle.putString("memberCardNum", memberCardNum);
	    	bundle.putString("isShowMemberMobile", isShowMemberMobile);
	    	bundle.putString("buyerPhone",buyerPhone);
	    	// Forwarded as a string only in the withdrawal flow, matching how onCreate reads it;
	    	// for example 12.5 becomes "12.5".
	    	if(fromactivity.equals("MineReturnActivity"))
	    		bundle.putString("CarriedMoney",CarriedMoney+"");
	    	// These are put whatever the flow, so in other flows the next screen receives the zero
	    	// defaults.
	    	bundle.putDouble("factorage", factorage);
			bundle.putDouble("backMoney", backMoney);
			bundle.putInt("isFactorage", isFactorage);
			bundle.putInt("isBind",isBind);
	    	intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.newzhifubaolayout:
		case R.id.footnewzhifubaolayout:
			// The Alipay screen receives fewer extras than the bank screen: no isBind, isFactorage
			// or CarriedMoney.
			Intent intent1 = new Intent(this,MemberAlipayNewActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("card", memberCard);
			bundle1.putString("fromactivity",fromactivity);
			bundle1.putString("messageEditText", messageEditText);
			bundle1.putString("saleAmountEditText", saleAmountEditText);
			bundle1.putString("shopname",shopname);
			bundle1.putString("memberCardNum", memberCardNum);
	    	bundle1.putString("isShowMemberMobile", isShowMemberMobile);
	    	bundle1.putString("buyerPhone",buyerPhone);
	    	bundle1.putDouble("factorage", factorage);
			bundle1.putDouble("backMoney", backMoney);
	    	intent1.putExtra("bundle", bundle1);
			startActivity(intent1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void getBankList(){	
		// Every response, parse-error and network-error path below calls hideBgView to end this
		// loading state.
		showBgView();
		
		// The list request sends no parameters; the server identifies the member by other means.
		Map<String,String> map = new HashMap<String,String>();
		RequestHelper.get(this, "/bank/getList", map, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject result) {
				//响应中含银行卡号和证件号码，不完整输出
				Log.d("TAG","bank list response received");
				int status;
				try {
					status = result.getInt("status");
					// A status of 0 means success; any other status shows the server's "result"
					// text and keeps the screen open.
					if(status==0){//成功
						hideBgView();
						JSONArray bankJsonArray = result.getJSONArray("list");
						// An empty array shows the empty-state layout, while a response with no
						// "list" key throws and ends in the JSON-error dialog.
						if(bankJsonArray!=null&&bankJsonArray.length()>0){
							List<MemberBank> memberBankList = new ArrayList<MemberBank>();
							JSONObject bankJson = null;
							MemberBank memberBank = null;
							for(int i = 0;i<bankJsonArray.length();i++){
								// JSONObject.get throws JSONException when a key is absent, so any
								// record missing one of these fields sends the whole response to
								// the catch block.
								bankJson = bankJsonArray.getJSONObject(i);
								memberBank = new MemberBank();
								memberBank.setBankName(StringUtil.nullToString(bankJson.get("BankName")));
								memberBank.setBranchBankName(StringUtil.nullToString(bankJson.get("BranchBankName")));
								memberBank.setCardNo(StringUtil.nullToString(bankJson.get("CardNo")));
								memberBank.setCreateTime(StringUtil.nullToString(bankJson.get("CreateTime")));
								memberBank.setId(StringUtil.nullToNumber(bankJson.get("ID")));
								// The member id comes from the logged-in Constant.member, not from
								// the response.
								memberBank.setMemberId(Constant.member.getMemberId());
								memberBank.setOwnerName(StringUtil.nullToString(bankJson.get("OwnerName")));
								memberBank.setLogo(StringUtil.nullToString(bankJson.get("BankLogo")));
								memberBank.setIdentityNum(StringUtil.nullToString(bankJson.get("IdentityNum")));  //身份证号（证件号码）
								memberBank.setIdTypeID(StringUtil.nullToString(bankJson.get("IdTypeID")));     //有效证件类型ID
								memberBankList.add(memberBank);
							}
							// The full parsed list is handed to the adapter in one call, then the
							// list is redrawn and the pull view shown.
							adapter.addAll(memberBankList);
							adapter.notifyDataSetChanged();
							nobanklayout.setVisibility(View.GONE);
							pullview.setVisibility(View.VISIBLE);
						}else{
							nobanklayout.setVisibility(View.VISIBLE);
							pullview.setVisibility(View.GONE);
						}
					}else{//失败
						hideBgView();
						// Unlike the error branches below, dismissing this dialog leaves the
						// screen open.
						DialogHelper.showDialog(MemberBankListActivity.this, getResources().getString(R.string.prompt), 
								result.getString("result"), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
									}
							
						});
					}
					
				} catch (JSONException e) {
					hideBgView();
					DialogHelper.showDialog(MemberBankListActivity.this, getResources().getString(R.string.prompt), 
							getResources().getString(R.string.json_error), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
																
						@Override
						public void onDismiss(DialogInterface arg0) {
							// A response that cannot be parsed closes this screen once the dialog
							// is dismissed.
							ScreenManager.getScreenManager().popActivity(MemberBankListActivity.this);
						}
					
					});
				}
			}

		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideBgView();
				DialogHelper.showDialog(MemberBankListActivity.this, getResources().getString(R.string.prompt), 
						getResources().getString(R.string.load_data_error_text), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
													
					@Override
					public void onDismiss(DialogInterface arg0) {
						// A network failure also closes the screen once the dialog is dismissed.
						ScreenManager.getScreenManager().popActivity(MemberBankListActivity.this);
					}
				
				});
				Log.e("TAG", arg0.getMessage(), arg0);
				
			}
			
		}, TAG,true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching the screen hides the soft keyboard when a view has focus, and returns the hide
		// result instead of passing the event on.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null && getCurrentFocus() != null){
			return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No extra data is loaded; the footer animation just ends after 1000 ms, since one request
		// returns the whole list.
		pullview.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullview.onFooterRefreshComplete();
			}
		}, 1000);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Sets the header label to the current time, then completes the refresh; nothing
				// is reloaded.
				pullview.onHeaderRefreshComplete("时间:"+new Date().toLocaleString());
				pullview.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,long arg3) {
		// Taps are acted on only when the shared scroll status reports no scrolling and the list's
		// slide status is 0, so a swipe that ends on a row does not open a screen.
		if(!scrollStatus.isHasScrolled()&&mListView.getSlideStatus()==0){
			final MemberBank memberBank = (MemberBank) adapter.getItem(arg2);
			if("CardTransferActivity".equals(fromactivity)){
				if(memberCard!=null&&memberBank!=null){
					Intent intent = new Intent(mContext,CardConfirmTransferActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("card", memberCard);
					bundle.putSerializable("memberbank", memberBank);
					bundle.putString("fromactivity",fromactivity);
			    	bundle.putString("messageEditText", messageEditText);
			    	bundle.putString("saleAmountEditText", saleAmountEditText);
			    	bundle.putString("shopname",shopname);
			    	bundle.putString("memberCardNum", memberCardNum);
			    	bundle.putString("isShowMemberMobile", isShowMemberMobile);
			    	bundle.putString("buyerPhone",buyerPhone);
			    	bundle.putInt("isBind", isBind);
			    	String alipayname = getResources().getString(R.string.alipay_name);
					// Alipay accounts are stored as MemberBank entries whose bank name equals the
					// alipay_name string, which is how "from" is set to alipay or bank.
					if(alipayname.equals(memberBank.getBankName())){//如果是绑定支付宝从支付宝转赠
						bundle.putString("from", "alipay");
					}else{
						bundle.putString("from", "bank");
					}
			    	intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}else if("MemberCardDetailActivity".equals(fromactivity)){
				if(memberCard!=null&&memberBank!=null){//从会员卡详细页面过来的
					// Both an empty and a null branch name are rejected: "".equals(null) is false,
					// so null passes the first test but fails the second, and a toast is shown.
					if(!"".equals(memberBank.getBranchBankName())&&memberBank.getBranchBankName()!=null){
						Intent intent = new Intent(mContext,CardClaimsConfigureActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("card", memberCard);
						bundle.putSerializable("memberbank", memberBank);
						String alipayname = getResources().getString(R.string.alipay_name);
						if(alipayname.equals(memberBank.getBankName())){//支付宝账户
							bundle.putString("from", "alipay");
						}else{
							bundle.putString("from", "bank");
						}
				    	intent.putExtra("bundle", bundle);
						startActivity(intent);
					}else{
						ResultToast.show(mContext, getResources().getString(R.string.no_branch_bank_text), -1, 0);
					}
				}
			}else if("backmoney".equals(fromactivity)){
				if(memberCard!=null&&memberBank!=null){//回退
					if(!"".equals(memberBank.getBranchBankName())&&memberBank.getBranchBankName()!=null){
						Intent intent = new Intent(mContext,CardBackMoneyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("card", memberCard);
						bundle.putSerializable("memberbank", memberBank);
						String alipayname = getResources().getString(R.string.alipay_name);
						if(alipayname.equals(memberBank.getBankName())){//支付宝账户
							bundle.putString("from", "alipay");
						}else{
							bundle.putString("from", "bank");
						}
						bundle.putDouble("factorage", factorage);
						bundle.putDouble("backMoney", backMoney);
						// isDisplayBank is set only on this route; the claim route does not put
						// it.
						bundle.putBoolean("isDisplayBank", true);
						bundle.putInt("isFactorage", isFactorage);
				    	intent.putExtra("bundle", bundle);
						startActivity(intent);
					}else{
						ResultToast.show(mContext, getResources().getString(R.string.no_branch_bank_text), -1, 0);
					}
				}
			}else if("MineReturnActivity".equals(fromactivity)){
				if(memberBank!=null){//剩余余额金额提现
					if(!"".equals(memberBank.getBranchBankName())&&memberBank.getBranchBankName()!=null){
						// Asks the user to confirm withdrawing the whole carried balance,
						// formatted by subPointTwo; only the confirm button starts the request.
						builder = DialogHelper.showConfirmDialog(this, getResources().getString(R.string.get_money_text), 
								getResources().getString(R.string.is_get_all_remianmoney_text)+RegValidatorUtils.subPointTwo(CarriedMoney)+getResources().getString(R.string.rmb_stufix), 
								getResources().getString(R.string.confirm), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										getMoneyBackResult(memberBank);
										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								}, null, null, false, false, 0);
					}else{
						ResultToast.show(mContext, getResources().getString(R.string.no_branch_bank_text), -1, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Posts a withdrawal to the selected account and, on success, shows the server's message and
	 * then broadcasts the result and closes this screen.
	 */
	private void getMoneyBackResult(final MemberBank memberBank){
		showBgView();
		Map<String, String> map = new HashMap<String, String>();
		try {
			// The name fields are URL-encoded as UTF-8, a charset the JVM always supports, so the
			// catch below is not reached for the encoding; the card number and id type are sent as
			// they are.
			map.put("bankName", URLEncoder.encode(memberBank.getBankName(),"UTF-8"));
			map.put("bankCardOwnerName", URLEncoder.encode(memberBank.getOwnerName(),"UTF-8"));
			map.put("branchBankName", URLEncoder.encode(memberBank.getBranchBankName(),"UTF-8"));
			map.put("BankCardNo", memberBank.getCardNo());
			map.put("identityID", memberBank.getIdTypeID());
			
			RequestHelper.post(mContext, "/recommend/withdrawalEvent", map,new Response.Listener<JSONObject>(){
				
				@Override
				public void onResponse(JSONObject result) {
					Log.d(TAG, result.toString());
					int status;
					try {
						status = result.getInt("status");
					    if(status==0){//成功
					    	hideBgView();
							String popTips =  getResources().getString(R.string.operate_succeed_text);
							// The server may replace the default success text with its own
							// "popTips" message.
							if(result.has("popTips")){
								popTips = StringUtil.nullToString(result.getString("popTips"));
							}
							DialogHelper.showDialog(MemberBankListActivity.this, getResources().getString(R.string.prompt), 
									popTips, getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface arg0) {
									//发送广播，通知提现成功
									Intent intent = new Intent("com.renlenia.cardson.card.getmoney.success");
									Bundle bundle = new Bundle();
									bundle.putInt("cardstatus", 2);
									intent.putExtra("bundle", bundle);
									sendBroadcast(intent);
									ScreenManager.getScreenManager().popActivity(MemberBankListActivity.this);
								}
							});
					    }else{
					    	hideBgView();
					    	// A non-zero status shows a toast and keeps the screen open, so the
					    	// user can try another account.
					    	ResultToast.show(mContext, getResources().getString(R.string.action_error), -1, 0);
					    }
					} catch (JSONException e) {
						// A malformed response only clears the loading state; no message is shown.
						hideBgView();
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError arg0) {
					hideBgView();
					ResultToast.show(mContext, getResources().getString(R.string.action_error), -1, 0);
					Log.e("TAG", arg0.getMessage(), arg0);				
				}			
			}, TAG,true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Adds an account that a new-account screen broadcasts; a broadcast without a bundle or
	 * without a "memberbank" entry is ignored.
	 */
	class NewBankReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Bundle bundle = arg1.getBundleExtra("bundle");
			if(bundle!=null){
				MemberBank memberBank = (MemberBank) bundle.getSerializable("memberbank");
				if(memberBank!=null){
					adapter.add(memberBank);
					adapter.notifyDataSetChanged();
					// The first account added switches the empty-state layout to the list.
					nobanklayout.setVisibility(View.GONE);
					pullview.setVisibility(View.VISIBLE);
				}
			}			
		}
		
	}
	
	/**
	 * Closes this screen once another screen reports that a card claim succeeded.
	 */
	class CardClaimsSuccessReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ScreenManager.getScreenManager().popActivity(MemberBankListActivity.this);
		}
		
	}
	
	/**
	 * Closes this screen when a card transfer is reported as successful.
	 */
	class CardsTransferSuccessReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(arg1.getAction().equals("com.renlenia.cardson.card.transfer.success")){
				ScreenManager.getScreenManager().popActivity(MemberBankListActivity.this);
			}
		}
		
	}
	
	/**
	 * Closes this screen when a withdrawal succeeds, including the one this screen broadcasts
	 * after its own success dialog.
	 */
	class GetMoneySuccessReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ScreenManager.getScreenManager().popActivity(MemberBankListActivity.this);
		}
		
	}
	
	/**
	 * Shows the empty-state layout when another screen reports that no accounts remain.
	 */
	class EmptyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {	
			nobanklayout.setVisibility(View.VISIBLE);
			pullview.setVisibility(View.GONE);
		}
	}
}
