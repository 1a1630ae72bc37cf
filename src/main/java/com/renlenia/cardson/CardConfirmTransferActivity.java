/*
 * Shows a read-only confirmation screen for selling a member card and then sends the sale to the
 * server. onCreate calls receiveBundle, initView and loadPic in that order. receiveBundle copies
 * the serialized MemberCard and MemberBank and the extra strings into fields. initView and loadPic
 * build the screen only from those fields. initView fills two UITableViews. loadPic draws the card
 * image from the bitmap cache, the default art or a network download. The confirm button posts the
 * same fields to "/trade/saleCard". On status 0 the screen broadcasts a success intent with
 * cardstatus 2 and closes after the dialog is dismissed.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.MemberBank;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.entity.ViewItem;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.renlenia.cardson.view.UITableView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转卡确认
 * 
 */
public class CardConfirmTransferActivity extends BaseActivity {
	/**
	 * First table: balance rows, sale price, optional buyer phone, payee bank or Alipay rows, then
	 * ID number. Rows are added in that order and committed once at the end of initView.
	 */
	private UITableView membercardtransferconfirmlayout;
	/**
	 * Second table holds the message title and message content rows. It is committed only when a
	 * message was entered.
	 */
	private UITableView mymessageTableView;
	private String pic;
	private String cardname;
	private String carddiscount;
	/**
	 * A value of 1 means bound. setImageBitmap passes it to setCardStatusBitmap and
	 * setCardStatusStr to draw the bound badge and label on the card image.
	 */
	private int isBind;
	private ImageView shopimage;
	private String TAG ="CardConfirmTransferActivity";
	private TextView mytext;
	
	private Button confirmtransferbtn;
	
    private MemberCard memberCard;
    /**
     * Compared with CardType constants in judgeCardType and createTimesLayout to decide which
     * balance rows appear and which row gets the top background.
     */
    private int cardType;//会员卡类型
    
    private String cardMoney;//剩余金额字符串，如1000.00
    
    private String cardGiveMoney;//赠送金额字符串，如20.00
    
    /**
     * Remaining plus k and b money. For example, 1000.00 + 15.00 + 5.00 = 1020.00. Zero hides the
     * money row and moves the times row to the top.
     */
    private double totalMoney;//总的金额为0.00，20.00等
    
    private String cardTimes;//剩余次数字符串
    
    private String cardGiveTimes;//赠送次数字符串
    
    /**
     * Card time plus k and b times. For example, 3 + 1 + 1 = 5. Zero hides the times row.
     */
    private int totalTime;//总的次数为0，1，或2等  
    
    private String saleAmountEditText;//用户输入的交易价格
    
    private String receivebankname;//银行名称
    /**
     * Also shown as the Alipay account number when from is not "bank". Always sent as
     * salerBankCard.
     */
    private String receivebanknum;//银行卡号
    //分行名称
    private String branchBankName;
    //开户性名字
    private String opencardname;
    private String memberCardNum;
    private String shopname;
    private String memberCardId;
    private String messageEditText;//用户输入的留言内容
    /**
     * Kept as a string here. postMemberCardInfo parses it with Integer.parseInt, so it must hold
     * an integer.
     */
    private String isShowMemberMobile;//是否显示会员手机号
    private String mobile = "";//输入的买家电话
    private String identityNum;//身份证号码
    private String identityID;//身份类型
    /**
     * Must be non-null because initView calls equals on it. Any value other than "bank" selects
     * the Alipay rows.
     */
    private String from;//bank还是alipay
    
    private MemberBank memberBank;
    private TextView tvalipaynum;//支付宝号
    private TextView tvalipayname;//支付宝名称
    private TextView tvreceivebank;
    private TextView tvreceivebanknum;
    private TextView tvopencardname;
    private TextView tvidentityNum;
    private TextView tvbuyerphone;
    private View backlayout;

	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	baseSetContentView(R.layout.activity_confirm_transfer);
    	baseSetTitleView(R.layout.title_member_card_detail);
    	// receiveBundle fills every field that initView and loadPic read, so it must run before
    	// them.
    	receiveBundle();
        initView();
		loadPic();
    }
    
    /**
     * 接收从上个页面传递过来的值
     */
    private void receiveBundle(){
    	// Requires the launching intent to carry a Bundle extra named "bundle" with serializable
    	// "card" and "memberbank" entries. Both objects are dereferenced right away.
    	Bundle bundle = getIntent().getBundleExtra("bundle");
    	memberCard = (MemberCard) bundle.getSerializable("card");
    	memberBank = (MemberBank) bundle.getSerializable("memberbank");
    	cardType = memberCard.getCardTypeID();
    	// Includes the gift amounts, so a card with 0 remaining but 20 in gifts still gets a money
    	// row.
    	totalMoney = memberCard.getRemainedMoney()+memberCard.getkMoney()+memberCard.getbMoney();
        
    	totalTime = memberCard.getCardTime()+memberCard.getkTime()+memberCard.getbTime();
    	from = bundle.getString("from");
 		//获取会员卡的金额和次数字符串
    	cardMoney=String.format("%.2f", memberCard.getRemainedMoney());
    	// %.2f without a Locale uses the default locale. For example, kMoney 15 and bMoney 5 give
    	// "20.00".
    	cardGiveMoney= String.format("%.2f", (memberCard.getkMoney()+memberCard.getbMoney()));
        cardTimes=memberCard.getCardTime()+"";
        cardGiveTimes = (memberCard.getkTime()+memberCard.getbTime())+"";
        // The sale amount must be a parseable decimal string. For example, "100" becomes 100.0 and
        // is stored as "100.00", which is the form sent as tradePrice.
        double samlef = Double.parseDouble(bundle.getString("saleAmountEditText").toString());
        saleAmountEditText = String.format("%.2f", samlef);
        // Bank name, card number, branch and owner name come from MemberBank. For Alipay payees,
        // the number and owner fields supply the account rows.
        receivebankname = memberBank.getBankName();
        receivebanknum = memberBank.getCardNo();
        branchBankName = memberBank.getBranchBankName();
        opencardname = memberBank.getOwnerName();
        pic = memberCard.getPic();

        memberCardNum = bundle.getString("memberCardNum");
        shopname = bundle.getString("shopname");
        cardname = memberCard.getCardName();
        carddiscount = memberCard.getDiscount();
        memberCardId =memberCard.getCardId()+"";
        messageEditText = bundle.getString("messageEditText");
        from = bundle.getString("from");
         identityNum = memberBank.getIdentityNum();
         identityID = memberBank.getIdTypeID();//身份类型
         isShowMemberMobile = bundle.getString("isShowMemberMobile");
         // May be null or empty. initView adds the buyer phone row only when it is non-empty.
         mobile = bundle.getString("buyerPhone");
        // getInt returns 0 when the key is absent, so the card is then drawn as not bound.
        isBind = bundle.getInt("isBind");
        
    }
    
    /**
     * 初始化视图
     */
    private void initView(){
		confirmtransferbtn = (Button) findViewById(R.id.confirmtransferbtn);
		// The button submits at once. This screen does no validation before posting.
		confirmtransferbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 提交添加转卡信息
				postMemberCardInfo();
			}
		});
		shopimage = (ImageView) findViewById(R.id.shopimage);
		mytext = (TextView) findViewById(R.id.mytext);
		mytext.setText(getResources().getString(R.string.card_transfer_confirm));
		backlayout = findViewById(R.id.backlayout);
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back area closes the screen through ScreenManager rather than finish().
				ScreenManager.getScreenManager().popActivity(CardConfirmTransferActivity.this);
			}
		});
		/**第一个UITable***/
		membercardtransferconfirmlayout = (UITableView) findViewById(R.id.membercardtransferconfirmlayout);
		
		//判断会员卡类型，分别是金额还是次数布局
		judgeCardType();

		/*********交易金额**********/
		View chargeView = LayoutInflater.from(mContext).inflate(R.layout.transfer_sale_count, null);
		TextView tvsalecount = (TextView) chargeView.findViewById(R.id.tvsalecount);
		tvsalecount.setText(saleAmountEditText);
		// The sale amount row is always shown, after any balance rows added by judgeCardType.
		membercardtransferconfirmlayout.addViewItem(new ViewItem(chargeView, "saleCountView", false));
		/**买家电话**/
		View priceView = LayoutInflater.from(mContext).inflate(R.layout.transfer_buyer_phone, null);
		tvbuyerphone= (TextView) priceView.findViewById(R.id.tvbuyerphone);
		tvbuyerphone.setText(mobile);
		// The phone TextView is filled either way. The row joins the table only when a non-empty
		// phone was passed.
		if(!("").equals(mobile)&&mobile!=null){
		membercardtransferconfirmlayout.addViewItem(new ViewItem(priceView, "buyerPhoneView", false));
		}
		
		/**收款银行当只有银行的时候**/
		View applyUserNameView = LayoutInflater.from(mContext).inflate(R.layout.transfer_receive_bank, null);
		tvreceivebank = (TextView) applyUserNameView.findViewById(R.id.tvreceivebank);
		tvreceivebank.setText(receivebankname);
		/**银行卡号**/
		View applyMemberMobileView = LayoutInflater.from(mContext).inflate(R.layout.transfer_bank_num, null);
		tvreceivebanknum = (TextView) applyMemberMobileView.findViewById(R.id.tvreceivebanknum);
		tvreceivebanknum.setText(receivebanknum);
		/**开户姓名**/
		View openCardNameView = LayoutInflater.from(mContext).inflate(R.layout.transfer_open_name, null);
		tvopencardname = (TextView) openCardNameView.findViewById(R.id.tvopenname);
		tvopencardname.setText(opencardname);
		/**支付宝号**/
		View alipaynumView = LayoutInflater.from(mContext).inflate(R.layout.transfer_alipay_num, null);
		tvalipaynum = (TextView) alipaynumView.findViewById(R.id.tvalipaynum);
		// The Alipay views reuse the bank card number and owner name fields, because the payee
		// data always comes from MemberBank.
		tvalipaynum.setText(receivebanknum);
		/**支付宝名字**/
		View alipaynameView = LayoutInflater.from(mContext).inflate(R.layout.transfer_alipay_name, null);
		tvalipayname = (TextView) alipaynameView.findViewById(R.id.tvalipayname);
		tvalipayname.setText(opencardname);
		// "bank" adds three rows: bank name, card number and owner name. Otherwise two Alipay rows
		// (account and name) are added instead.
		if(from.equals("bank")){	
		membercardtransferconfirmlayout.addViewItem(new ViewItem(applyUserNameView, "receiveBankView", false));
		membercardtransferconfirmlayout.addViewItem(new ViewItem(applyMemberMobileView, "receiveBankNumView", false));
		membercardtransferconfirmlayout.addViewItem(new ViewItem(openCardNameView, "openBankNameView", false));
		}else{
		membercardtransferconfirmlayout.addViewItem(new ViewItem(alipaynumView, "openPersonIdView", false));
		membercardtransferconfirmlayout.addViewItem(new ViewItem(alipaynameView, "alipayNameView", false));
		}
		/**开卡人身份证**/
		View openPersonId = LayoutInflater.from(mContext).inflate(R.layout.transfer_openperson_id, null);
		tvidentityNum = (TextView) openPersonId.findViewById(R.id.tvidentityNum);
		tvidentityNum.setText(identityNum);
		// The ID number row is always added, last, whatever the payee type.
		membercardtransferconfirmlayout.addViewItem(new ViewItem(openPersonId, "openPersonIdView", false));
		
		
		membercardtransferconfirmlayout.commit();
		/**第二个UITable***/
		mymessageTableView = (UITableView) findViewById(R.id.mymessageTableView);
		/**我的留言**/
		View myMessageTitleView = LayoutInflater.from(mContext).inflate(R.layout.transfer_mymessage_title, null);
		mymessageTableView.addViewItem(new ViewItem(myMessageTitleView, "myMessageTitleView", false));
		/**留言内容**/
		View myMessageContentView = LayoutInflater.from(mContext).inflate(R.layout.transfer_my_messagecontent, null);
		TextView tvmymessagecontent = (TextView) myMessageContentView.findViewById(R.id.tvmymessagecontent);
		tvmymessagecontent.setText(messageEditText);
		mymessageTableView.addViewItem(new ViewItem(myMessageContentView, "myMessageContentView", false));
		// The message rows are added regardless. Without a commit the second table is not built,
		// so an empty message shows nothing there.
		if(messageEditText!=null&&!("").equals(messageEditText)){
		mymessageTableView.commit();
		}
    }
    /**
     * 判断会员卡类型
     */
    private void judgeCardType(){
    	// Money-only types, including the crash variants, get just the money row. The three
    	// money-and-times types get money then times. Every other card type falls to times only.
    	// Each row still depends on its total being above zero.
    	if(cardType == CardType.CARD_TYPE_ONLY_MONEY||cardType == CardType.CARD_TYPE_MONEY_AND_CRASH_B
    			||cardType == CardType.CARD_TYPE_MONEY_AND_CRASH_K||cardType == CardType.CARD_TYPE_MONEY_AND_CRASH_K_B){
    		createMoneyLayout();//金额变化
    	}else if(cardType == CardType.CARD_TYPE_MONEY_AND_TIMES_B||cardType ==CardType.CARD_TYPE_MONEY_AND_TIMES_K
    			||cardType == CardType.CARD_TYPE_MONEY_AND_TIMES_K_B){//金额与次数
    		createMoneyLayout();
    		
    		createTimesLayout();//创建次数布局
    	}else{//只是次数情况
    		
    		createTimesLayout();
    	}
    }
    
       
    /**
     * 加载图片
     */
	@SuppressWarnings("deprecation")
	private void loadPic() {
		// A null pic goes straight to the default art. Otherwise the cache is tried first, then
		// the network rules.
		if (pic != null) {
			// 计算图片加载时的大小
			int measureSize[] = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH, BitmapMeasurement.CARD_HEIGHT);
			// 如果缓存中有，就从缓存中读取
			if (VolleyTool.getInstance(mContext).getBitmapCache()
					.containsKey(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + pic)) {
				Bitmap bitmap = VolleyTool.getInstance(mContext).getBitmapCache()
						.getBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + pic);
				setImageBitmap(bitmap);
			} else {
				// 如果缓存中没有，则判断当前数据类型是否允许联网
				if (!TANetWorkUtil.netType.wifi.equals(TANetworkStateReceiver.getAPNType())
						&& SoftSettingHelper.getWifiShowImageFlag(mContext) == true) {
					setImageBitmap(
							BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default));
				} else {
					addImageRequest(pic, measureSize[0], measureSize[1]);
				}
			}
		} else {
			setImageBitmap(
					BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default));
		}
	}
    
	/**加载图片，显示会员卡**/
	private void setImageBitmap(Bitmap bitmap) {
		try {
			// A null bitmap, such as a failed download, is replaced with the default card art
			// before the text overlay is drawn.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default);
			}
			// Composes the final card from the background, bound badge and label, card name,
			// number, shop name and discount, using the dimension resources as text and badge
			// sizes.
			bitmap = BitmapUtil.getCardBitmap(mContext, null, bitmap, setCardStatusBitmap(isBind), null,
					setCardStatusStr(isBind), cardname, memberCardNum, shopname, carddiscount, null,
					getResources().getDimensionPixelSize(R.dimen.half_card_status_size),
					getResources().getDimensionPixelSize(R.dimen.title_text_size),
					getResources().getDimensionPixelSize(R.dimen.card_number_text_size),
					getResources().getDimensionPixelSize(R.dimen.shop_name_text_size),
					getResources().getDimensionPixelSize(R.dimen.price_text_size),
					getResources().getDimensionPixelSize(R.dimen.half_card_date_limit_size));
			shopimage.setImageBitmap(bitmap);
		} catch (NullPointerException e) {
			// Any exception during composition is only logged, and shopimage keeps its previous
			// bitmap.
			Log.e(TAG, "memberCard or shopInfo is null,because activity has been destroyed");
		} catch (Exception e) {
			Log.e(TAG, "memberCard or shopInfo is null,because activity has been destroyed");
		}

	}

	/** 从网络获取图片并把图片放入磁盘缓存 **/
	private void addImageRequest(final String pic, int width, int height) {
		// 从网上获取图片
		ImageRequest imageRequest = new ImageRequest(pic, 
			new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					// Only non-null results go to the disk cache, under the key loadPic checks.
					// setImageBitmap runs in both cases.
					if (bitmap != null) {
						int measureSize[] = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH,
								BitmapMeasurement.CARD_HEIGHT);
						VolleyTool.getInstance(mContext).getBitmapCache().putDiskBitmap(
								BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + pic, bitmap);
					}
					setImageBitmap(bitmap);
				}
			}, 
			width, height, Bitmap.Config.RGB_565, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// Any Volley error shows the default art, so the card view is never left empty
					// after a request.
					setImageBitmap(
							BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default));
				}
			});
		imageRequest.setShouldCache(true);
		// The "cardimage" tag lets the request queue find or cancel these requests by tag.
		imageRequest.setTag("cardimage");
		VolleyTool.getInstance(mContext).getmRequestQueue().add(imageRequest);
	}
    
    
    /**
     * 设置会员卡的已绑定状态图片
     * @return 返回Bitmap图片
     */
	private Bitmap setCardStatusBitmap(int isBind) {
		// Returns null unless isBind is exactly 1.
		Bitmap statusBitmap = null;
		// 如果已绑定，显示已绑定状态图片
		if (isBind == 1) {
			statusBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bound);
		}
		return statusBitmap;
	}
    
    
    /**
     * 设置会员卡的已绑定状态文字
     * @return 返回字符串
     */
	private String setCardStatusStr(int isBind) {
		// Returns null unless isBind is exactly 1. It pairs with setCardStatusBitmap.
		String statusStr = null;
		// 如果已绑定，显示已绑定状态文字
		if (isBind == 1) {
			statusStr = mContext.getResources().getString(R.string.card_bound_text);
		}
		return statusStr;
	}
    
    /**
     * 确认转卡提交信息
     */
    public void postMemberCardInfo(){
    	try {
			final Map<String, String> params = new HashMap<String, String>();
			// Free-text fields (message, bank name, branch name and owner name) are URL-encoded as
			// UTF-8. Numeric and ID fields are sent as stored.
			params.put("memberCardID", memberCardId);	    
			
			// Round-trips through int, so a string such as "01" is sent as "1". A non-integer
			// string throws NumberFormatException, which the catch below does not handle.
			params.put("isShowMemberMobile", Integer.parseInt(isShowMemberMobile)+"");
			
			params.put("tradePrice", saleAmountEditText);
			
			params.put("message", URLEncoder.encode(messageEditText, "UTF-8"));
			
			params.put("mobile", mobile);
			
			params.put("salerBankCard", receivebanknum);
				
			params.put("bankName", URLEncoder.encode(receivebankname, "UTF-8"));
				
			params.put("branchBankName", URLEncoder.encode(branchBankName,"UTF-8"));
				
			params.put("bankCardOwnerName", URLEncoder.encode(opencardname, "UTF-8"));

			params.put("identityNum", identityNum);
			
			params.put("identityID", identityID);
	    	
	    	// The loading overlay stays up until one of the two listeners calls hideBgView.
	    	setLoading(R.drawable.normal_loading);
	    	showBgView();
	    	RequestHelper.post(mContext, "/trade/saleCard", params, 
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							hideBgView();
							Log.d("CardTransferActivity", jsonObject.toString());
							try {
								 // 返回状态 0表示成功
								int status = jsonObject.getInt("status");
								if (status == 0) {
									DialogHelper.showDialog(CardConfirmTransferActivity.this, 
											getResources().getString(R.string.prompt), 
											getResources().getString(R.string.submit_success), 
											getResources().getString(R.string.confirm),
											null, null, 
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface arg0) {
													// This runs only after the success dialog is
													// dismissed. The broadcast carries cardstatus 2 in a
													// "bundle" extra so receivers can update the card,
													// and then the screen closes.
													Intent intent = new Intent(
															"com.renlenia.cardson.card.transfer.success");
													Bundle b = new Bundle();
													b.putInt("cardstatus", 2);
													intent.putExtra("bundle", b);
													sendBroadcast(intent);
													ScreenManager.getScreenManager().popActivity(CardConfirmTransferActivity.this);
												}
											});
								}else if(status == 1005){
									DialogHelper.showDialog(CardConfirmTransferActivity.this, 
											getResources().getString(R.string.transfer_prompt), 
											jsonObject.getString("result"), 
											getResources().getString(R.string.confirm),
											null, null, 
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface arg0) {
												}
											});
								}else {
									DialogHelper.showDialog(CardConfirmTransferActivity.this, 
											getResources().getString(R.string.prompt), 
											jsonObject.getString("result"), 
											getResources().getString(R.string.confirm),
											null, null, 
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface arg0) {
												}
											});
								}
							} catch (JSONException e) {
								// A reply missing "status" or "result" is only printed. The
								// overlay is already hidden, so the user can retry.
								e.printStackTrace();
							}
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network or server errors hide the overlay and show a generic load
							// error dialog. The screen stays open.
							hideBgView();
							DialogHelper.showDialog(CardConfirmTransferActivity.this, 
									getResources().getString(R.string.prompt), 
									getResources().getString(R.string.load_data_error_text), 
									getResources().getString(R.string.confirm), null, null, null);
							Log.e("TAG", error.getMessage(), error); 
						}
					}, TAG,true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    
	@Override
	public void onClickEffective(View view) {
	}

	/**
     * 把布局加载到会员转卡金额利用layoutinflate.inflate  myTableview.addViewItem
     */
    private void createMoneyLayout(){
    	// The row appears only for a positive total. As the first row it takes the top-corner
    	// background.
    	if(totalMoney>0){
    		View cardMoneyView=LayoutInflater.from(mContext).inflate(R.layout.remaining_money, null);
    		TextView remainmoneyview = (TextView) cardMoneyView.findViewById(R.id.remainmoneyview);
    		// The total row uses memberCard.getTotalMoney through RegValidatorUtils.subPointTwo.
    		// The bought and gift rows use the %.2f strings from receiveBundle.
    		remainmoneyview.setText(RegValidatorUtils.subPointTwo(memberCard.getTotalMoney())+mContext.getResources().getString(R.string.pay_by_money));
    		
    		TextView buymoneyview = (TextView) cardMoneyView.findViewById(R.id.buymoneyview);
    		buymoneyview.setText(cardMoney+mContext.getResources().getString(R.string.pay_by_money));
    		
    		TextView givemoneyview = (TextView) cardMoneyView.findViewById(R.id.givemoneyview);
    		givemoneyview.setText(cardGiveMoney+mContext.getResources().getString(R.string.pay_by_money));
    		
    		membercardtransferconfirmlayout.addViewItem(new ViewItem(cardMoneyView, "cardmoney", false, R.drawable.background_view_container_corner_top_unclick_custom, getResources()
					.getDimensionPixelSize(R.dimen.uitable_second_card_top_height)));
    	}
    }
    
    /**
     * 把次数布局加载到会员转卡次数layoutinflate.inflate myTableview.addViewItem
     */
    private void createTimesLayout(){
    	// The row appears only for a positive total. Its labels use the pay_by_times suffix, like
    	// the money row uses pay_by_money.
    	if(totalTime>0){
    		View cardTimesView=LayoutInflater.from(mContext).inflate(R.layout.remaining_times, null);
    		TextView remaintimesview = (TextView) cardTimesView.findViewById(R.id.remaintimesview);
    		remaintimesview.setText(memberCard.getTotalTimes()+getResources().getString(R.string.pay_by_times));
    		
    		TextView buytimesview = (TextView) cardTimesView.findViewById(R.id.buytimesview);
    		buytimesview.setText(cardTimes+getResources().getString(R.string.pay_by_times));
    		
    		TextView givetimesview = (TextView) cardTimesView.findViewById(R.id.givetimesview);
    		givetimesview.setText(cardGiveTimes+getResources().getString(R.string.pay_by_times));
    		
    		// With no money row above this one (zero totalMoney, or a times-only card type) this row
    		// opens the table and takes the top-corner background; otherwise it takes the middle
    		// background and follows the money row.
    		if(totalMoney==0||(cardType != CardType.CARD_TYPE_MONEY_AND_TIMES_B&&cardType != CardType.CARD_TYPE_MONEY_AND_TIMES_K
    				&&cardType != CardType.CARD_TYPE_MONEY_AND_TIMES_K_B))
    			membercardtransferconfirmlayout.addViewItem(new ViewItem(cardTimesView, "cardtimes", false, R.drawable.background_view_container_corner_top_unclick_custom, getResources()
    	    					.getDimensionPixelSize(R.dimen.uitable_second_card_top_height)));
    		else
    			membercardtransferconfirmlayout.addViewItem(new ViewItem(cardTimesView, "cardtimes", false, R.drawable.background_view_container_corner_unclick_middle, getResources()
    	    					.getDimensionPixelSize(R.dimen.uitable_second_card_top_height)));

    	}
    }
      
    
}
