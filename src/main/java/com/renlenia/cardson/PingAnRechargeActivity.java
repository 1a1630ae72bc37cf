/*
 * Takes the amount passed in the "goldmoney" extra, posts it as "goldnums" to
 * "/gold/rechargeaction", and parses the JSON reply with Gson into a PingAnCard that fills the
 * amount, gold, order number and creation time views and the pay-type list. Taps on the list go
 * through onItemClick to isGoOnPay, which toggles selectPayMode; one pay type can be chosen only
 * if a given app package is installed. The pay button reads selectPayMode, money and
 * goldRechargeLogID, builds a renewal URL and opens PingAnRechargeConfirmActivity. A loading view
 * covers the screen from the start of initData until the reply or the error arrives.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.renlenia.cardson.adapter.PingAnPaySelectAdapter;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.entity.PingAnCard;
import com.renlenia.cardson.util.AppUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.NoScrollListView;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PingAnRechargeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Pay type ID that may be selected only when the package below is installed on the device.
	 */
	private static final int ALIPAY_DB_PRIMARY_VALUE = 2;
	private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

	private static final String TAG = PingAnRechargeActivity.class.getSimpleName();
	
	/**
	 * Same pattern as the previous screen: set in onCreate and cleared in onDestroy only if it
	 * still points here.
	 */
	public static PingAnRechargeActivity instance;
	private TitleView title;
	private LinearLayout payhelplayout;
	private TextView payhelpview;   //支付帮助
	private TextView paymoney;      //充值金额
	private TextView goldmoney;     //可获得金币
	private TextView createTime;
	private TextView payOrderId;
	private NoScrollListView slidlistview;
	private Button paybtn;
	private String goldargu; 		// 获取整理需要参数
	/**
	 * Both stay 0 until parseJson runs, so the pay button does nothing before a successful reply.
	 */
	private double money, goldmon;
	private PingAnPaySelectAdapter adapter;
	private PingAnCard pingAnCard;
	private int goldRechargeLogID;
	private PingAnCard.PayTypeListEntity payTypeListEntity;
	private PingAnCard.PayTypeListEntity selectPayMode;
	private int payTypeID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.pingan_recharge);
		baseSetTitleView(R.layout.title_normal);
		instance= this;
		// initViews must run first, because the reply handler writes into the views it looks up.
		initViews();
		initData();
		
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	private void initData() {
		
		showBgView();
		goldargu = getIntent().getBundleExtra("bundle").getString("goldmoney");
		Map<String, String> map = new HashMap<String, String>();
		map.put("goldnums", goldargu);
		RequestHelper.post(PingAnRechargeActivity.this, "/gold/rechargeaction", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", "response -> "+response.toString());
				String json  = response.toString();
				parseJson(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				// On failure the views stay empty and selectPayMode stays null, so the pay button
				// only shows the "no pay way" toast.
				hideBgView();
				DialogHelper.showDialog(PingAnRechargeActivity.this,
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.load_no_data_text),
						getResources().getString(R.string.confirm), null,
						null, new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {

							}
						});
			}
		}, PingAnRechargeActivity.class.getSimpleName(),true);
	}

	private void parseJson(String json) {
		Gson gson=new Gson();
		pingAnCard = gson.fromJson(json, PingAnCard.class);
		money = pingAnCard.getDetail().getMoney();
		goldmon = pingAnCard.getDetail().getGolds();
		paymoney.setText(RegValidatorUtils.subPointTwo(money) + " " +mContext.getResources().getString(R.string.rmb_stufix));
		goldmoney.setText(RegValidatorUtils.subPointTwo(goldmon) + " " +mContext.getResources().getString(R.string.pingan_money));
		payOrderId.setText(pingAnCard.getDetail().getOrderNum());
		createTime.setText(pingAnCard.getDetail().getCreateTime());
		goldRechargeLogID = pingAnCard.getDetail().getGoldRechargeLogID();
		
		List<PingAnCard.PayTypeListEntity> list=pingAnCard.getPayTypeList();
		adapter =new PingAnPaySelectAdapter(mContext, list,money);
		slidlistview.setAdapter(adapter);
		// The first pay type starts as the selection; if it cannot be continued the button gets a
		// different background, and a tap on it does nothing until another type is picked.
		selectPayMode = list.get(0);
		if(!selectPayMode.isIsGoOn()){
			paybtn.setBackgroundColor(Color.parseColor("#abd1ed"));
		}
		for (int i = 0; i < list.size(); i++) {
			payTypeListEntity = list.get(i);
		}
		hideBgView();
	}
	
	private void initViews() {
		title = (TitleView) findViewById(R.id.title);
		title.setTitle(getResources().getString(R.string.text_rechange_ok));
		title.showBack();
		payhelplayout=(LinearLayout)findViewById(R.id.payhelplayout);
		payhelpview = (TextView)findViewById(R.id.payhelpview);
		payhelpview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		paymoney = (TextView)findViewById(R.id.shopcardnameview);
		goldmoney = (TextView)findViewById(R.id.guaranteeview);
		createTime = (TextView)findViewById(R.id.paytimeview);
		payOrderId = (TextView)findViewById(R.id.paynumberview);
		slidlistview=(NoScrollListView)findViewById(R.id.slidlistview);
		paybtn=(Button)findViewById(R.id.paybtn);
		setLoading(R.drawable.normal_loading);
		paybtn.setOnClickListener(this);
		slidlistview.setOnItemClickListener(this);
		payhelplayout.setOnClickListener(this);
		title.setOnClickListener(this);
	}
	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.title:
			ScreenManager.getScreenManager().popActivity(PingAnRechargeActivity.this);
			overridePendingTransition(R.anim.pre_in, R.anim.pre_out);
			break;
		case R.id.paybtn:
			// Reached when nothing was ever selected or the user tapped the selected type again to
			// clear it.
			if (selectPayMode == null) {
				ResultToast.show(getApplicationContext(), getResources().getString(R.string.not_select_pay_way),
						-1, 0);
				return;
			}
			if (money > 0 && selectPayMode.isIsGoOn()) {

				Intent intent = new Intent(PingAnRechargeActivity.this, PingAnRechargeConfirmActivity.class);
				// The query carries the selected pay type ID, the order log ID from the reply, the
				// platform name and the second entry returned by SystemConfig.getVersionInfo.
				String url = "https://api.app-host.example/paygold/renew?payTypeID="+selectPayMode.getID()
								+ "&goldRechargeLogID="+ goldRechargeLogID
						+ "&kbsystem=" + "android&kbversion="+SystemConfig.getVersionInfo(mContext)[1];
				Bundle bundle = new Bundle();
				bundle.putString("weburl", url);
				bundle.putString("title", mContext.getResources().getString(R.string.text_rechange_detail));
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}

			break;
		case R.id.payhelplayout:
			Intent intent = new Intent(PingAnRechargeActivity.this,WebCommonActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("weburl", "https://src.app-host.example/assets/payhelp.html");
			bundle2.putString("title", mContext.getResources().getString(R.string.pay_help_text));
			intent.putExtra("bundle", bundle2);
			startActivity(intent);
			break;
		}
	}
	/**
	 * 点击当前支付方式是否可继续支付
	 */
	private void isGoOnPay(final AdapterView<?> adpterView, View view, int position, PingAnCard.PayTypeListEntity payMode) {
		// Types that cannot be continued are never selected; their arrow is hidden instead. For
		// the rest, tapping the selected type again deselects it, and every other visible row's
		// arrow is reset.
		if (payMode.isIsGoOn()) {
			for (int i = 0; i < adpterView.getChildCount(); i++) {
				if (position == i) {
					if (selectPayMode != null && selectPayMode.getID() == payMode.getID()) {
						((ImageView) view.findViewById(R.id.payarrow)).setImageResource(R.drawable.not_select_bank_icon);
						selectPayMode = null;
					} else {
						selectPayMode = payMode;
						((ImageView) view.findViewById(R.id.payarrow)).setImageResource(R.drawable.select_bank_icon);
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
	public void onItemClick(final AdapterView<?> adpterView, final View view, final int position, long id) {
		// Reads the entry from the adapter by position, so the selection follows the data list
		// rather than the row view.
		PingAnCard.PayTypeListEntity payMode = (PingAnCard.PayTypeListEntity) adapter.getItem(position);
		payTypeID = payMode.getID();
		if (payMode != null) {
			// For that pay type a toast is shown instead when the package is missing, and the
			// current selection is kept.
			if (payMode.getID() == ALIPAY_DB_PRIMARY_VALUE) {
				if (AppUtil.isAppInstalled(mContext, ALIPAY_PACKAGE_NAME)) {
					isGoOnPay(adpterView, view, position, payMode);
				} else {
					ResultToast.show(getApplicationContext(), getResources().getString(R.string.alipy_not_installed),
							-1, 0);
				}
			} else {
				isGoOnPay(adpterView, view, position, payMode);
			}
		}
	}
}
