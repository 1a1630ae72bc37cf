/*
 * Shows the payment methods available for one pay order and opens the payment screen for the one
 * the user picks. onCreate reads the order id, amount due and isCode from the intent's "bundle"
 * extra, builds the list, and calls getPaySelectList, whose Volley response fills the adapter with
 * PayMode entries. The tagged request is cancelled in onStop and payListLoaded decides whether
 * onRestart fetches again. A broadcast with the open-card result action closes this screen. The
 * receiver is registered in onCreate and unregistered in onDestroy, so the two must stay paired.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.SecondCardPaySelectAdapter;
import com.renlenia.cardson.entity.PayMode;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.util.AppUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
	/**
	 * Server-side ID of the payment type that is only offered when the app with
	 * ALIPAY_PACKAGE_NAME is installed on the device.
	 */
	private static final int ALIPAY_DB_PRIMARY_VALUE = 2;
	private TitleView title;
	private ListViewCompat mListView;
	private SecondCardPaySelectAdapter adapter;
	private ScrollStatus scrollStatus;
	private PullToRefreshView pullview;
	/**
	 * Also used as the Volley request tag, which lets onStop cancel exactly the request that
	 * getPaySelectList sends.
	 */
	private final String TAG = "PaySelectActivity";
	private String payOrderId;
	private double mustPayMoney;
	private OpenCardReceiver openCardReceiver;
	private int isCode;
	private List<PayMode> payModeList;
	/**
	 * Set true once the request has ended with either a response or an error. While it stays
	 * false, onRestart requests the list again.
	 */
	private boolean payListLoaded;
	
	/**
	 * Any broadcast matching the filter set up in onCreate closes this screen, whatever extras the
	 * intent carries.
	 */
	class OpenCardReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(PaySelectActivity.this);
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		RequestHelper.cancelRequest(mContext, TAG);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(openCardReceiver);
		ResultToast.cancelToast();
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.pay_select);
		baseSetTitleView(R.layout.title_normal);
		// The caller must supply a "bundle" extra. The same key layout is written by
		// selectPayMethod for the next screen.
		Bundle bundle = getIntent().getBundleExtra("bundle");
	    payOrderId = (String)bundle.getString("payorderid");
		mustPayMoney = bundle.getDouble("mustpaymoney");
		isCode  = bundle.getInt("isCode");
		setLoading(R.drawable.normal_loading);
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.pay_select));
		title.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(PaySelectActivity.this);
			}
		});
		initPullView();
		try {
			getPaySelectList();
		} catch (SQLException e) {
			hideBgView();
			DialogHelper.showDialog(this, getResources().getString(R.string.prompt), 
					getResources().getString(R.string.load_data_error_text), 
					getResources().getString(R.string.confirm), 
					null, null, 
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							ScreenManager.getScreenManager().popActivity(PaySelectActivity.this);
						}
					});
		}
		openCardReceiver = new OpenCardReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, filter);
	}
	
	public void getPaySelectList() throws SQLException{
		showBgView();
		Map<String, String> params = new HashMap<String, String>();
		params.put("payorderid", payOrderId);
		// Sends "payorderid" as the only parameter, tagged with TAG. The last argument is passed
		// as true to RequestHelper.
		RequestHelper.get(mContext, "/pay/getPayTypeLists", params, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						payListLoaded = true;
						Log.d("TAG", json.toString());
						try {
							// getJSONArray throws when "list" is missing or not an array, which
							// leads to the json_error dialog below and closes the screen.
							JSONArray jsonArray = json.getJSONArray("list");
							if(jsonArray!=null&&jsonArray.length()>0){
								payModeList = new ArrayList<PayMode>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									// Entries with ID 2 are kept only if the matching app is
									// installed, so the user never sees that option without it.
									// Every other ID is always kept. For example, with IDs [1, 2,
									// 3] and the app missing, only 1 and 3 are listed.
									if(StringUtil.nullToNumber(jsonObject.get("ID")) == ALIPAY_DB_PRIMARY_VALUE){
										if(AppUtil.isAppInstalled(mContext, ALIPAY_PACKAGE_NAME)){
											PayMode payMode = new PayMode();
											payMode.setId(StringUtil.nullToNumber(jsonObject.get("ID")));
											payMode.setApiUrl(StringUtil.nullToString(jsonObject.get("ApiUrl")));
											payMode.setDesc(StringUtil.nullToString(jsonObject.get("Desc")));
											payMode.setIsWap(StringUtil.nullToBoolean(jsonObject.get("IsWap")));
											payMode.setLogoUrl(StringUtil.nullToString(jsonObject.get("Logo")));
											payMode.setMaxAmount(StringUtil.nullToDouble(jsonObject.get("MaxAmount")));
											payMode.setName(StringUtil.nullToString(jsonObject.get("Name")));
											// PopDesc is optional, so it is copied only when the
											// key exists. The other fields pass through
											// StringUtil's null-to-default converters.
											if (jsonObject.has("PopDesc")) {
												payMode.setPopDesc(StringUtil.nullToString(jsonObject.get("PopDesc")));
											}
											payMode.setGoOn(StringUtil.nullToBoolean(jsonObject.get("IsGoOn")));	
											// Every entry carries the same amount due that was
											// read from the incoming bundle.
											payMode.setMustPayMoney(mustPayMoney);
											payModeList.add(payMode);
										}
									}else{
										PayMode payMode = new PayMode();
										payMode.setId(StringUtil.nullToNumber(jsonObject.get("ID")));
										payMode.setApiUrl(StringUtil.nullToString(jsonObject.get("ApiUrl")));
										payMode.setDesc(StringUtil.nullToString(jsonObject.get("Desc")));
										payMode.setIsWap(StringUtil.nullToBoolean(jsonObject.get("IsWap")));
										payMode.setLogoUrl(StringUtil.nullToString(jsonObject.get("Logo")));
										payMode.setMaxAmount(StringUtil.nullToDouble(jsonObject.get("MaxAmount")));
										payMode.setName(StringUtil.nullToString(jsonObject.get("Name")));
										if (jsonObject.has("PopDesc")) {
											payMode.setPopDesc(StringUtil.nullToString(jsonObject.get("PopDesc")));
										}
										payMode.setGoOn(StringUtil.nullToBoolean(jsonObject.get("IsGoOn")));	
										payMode.setMustPayMoney(mustPayMoney);
										payModeList.add(payMode);
									}
								}
								hideBgView();
								adapter.addAll(payModeList);
								adapter.notifyDataSetChanged();
							}else{
								hideBgView();
								DialogHelper.showDialog(PaySelectActivity.this, 
										getResources().getString(R.string.prompt), 
										getResources().getString(R.string.load_no_data_text),
										getResources().getString(R.string.confirm),
										null, 
										null, 
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
											}
								});
							}
						} catch (JSONException e) {
							hideBgView();
							DialogHelper.showDialog(PaySelectActivity.this, 
									getResources().getString(R.string.prompt), 
									getResources().getString(R.string.json_error),
									getResources().getString(R.string.confirm),
									null, 
									null, 
									new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											ScreenManager.getScreenManager().popActivity(PaySelectActivity.this);
										}
							});
						}
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Marking the load as done here keeps onRestart from retrying after a server or
				// network error, unlike a request that was cancelled.
				payListLoaded = true;
				hideBgView();
				DialogHelper.showDialog(PaySelectActivity.this,
						getResources().getString(R.string.prompt), 
						getResources().getString(R.string.load_data_error_text),
						getResources().getString(R.string.confirm), 
						null, null,new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								ScreenManager.getScreenManager().popActivity(PaySelectActivity.this);
							}
						});
				Log.e("TAG", error.getMessage(), error);
			}
		}, TAG, true);
	}

	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A pay-type request cancelled in onStop before it finished is started again here.
		if (!payListLoaded) {
			try {
				getPaySelectList();
			} catch (SQLException e) {
				hideBgView();
			}
		}
	}
	
	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	private void initPullView(){
		pullview = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		// Pull-to-refresh and row swiping are both turned off, so this list is a plain static
		// chooser.
		pullview.setCanScroll(false);
		mListView = (ListViewCompat) findViewById(R.id.slidlistview);
		mListView.setItemCanScroll(false);
		mListView.setOnItemClickListener(this);
		
		// A single ScrollStatus instance is shared by the adapter, the pull view and the list view
		// so they all read the same scroll state.
		scrollStatus = new ScrollStatus();
		
		adapter = new SecondCardPaySelectAdapter(mContext, scrollStatus);
		mListView.setAdapter(adapter);
		pullview.setOnHeaderRefreshListener(this);
		pullview.setOnFooterRefreshListener(this);
		pullview.setScrollStatus(scrollStatus);
		mListView.setScrollStatus(scrollStatus);
	}
	
	//滑动加载更多监听
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Nothing is loaded. The footer is just released after 1000 ms, and the header handler
		// below works the same way.
		pullview.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullview.onFooterRefreshComplete();
			}
		}, 1000);
	}

	//下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullview.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullview.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
		// The app is checked again at click time for ID 2, because it may have been uninstalled
		// after the list was built.
		PayMode payMode = (PayMode)adapter.getItem(positon);
		if(payMode!=null){
			if(payMode.getId() == ALIPAY_DB_PRIMARY_VALUE){
				if(AppUtil.isAppInstalled(mContext, ALIPAY_PACKAGE_NAME)){
					if(payMode.isGoOn()){
						selectPayMethod(payMode);
					}else{
						String payModeDesc = payMode.getPopDesc();
						// When an entry is blocked, its PopDesc is shown instead. Every "|"
						// becomes a line break, so "a|b" is shown as two lines.
						if(payModeDesc.contains("|")){
							payModeDesc = payModeDesc.replace("|", "\n");
						}
						ResultToast.show(mContext, payModeDesc, -1, 1);
					}
				}else{
					ResultToast.show(getApplicationContext(),
							getResources().getString(R.string.alipy_not_installed), 
							-1, 0);
				}
			}else{
				if(payMode.isGoOn()){
					selectPayMethod(payMode);
				}else{
					String payModeDesc = payMode.getPopDesc();
					if(payModeDesc.contains("|")){
						payModeDesc = payModeDesc.replace("|", "\n");
					}
					ResultToast.show(mContext, payModeDesc, -1, 1);
				}
				
			}
		}
	}

	private void selectPayMethod(PayMode payMode){
		// Passes the order id, the chosen type's id as a string (2 becomes "2") and isCode on to
		// PayOrderMoneyActivity, under the same "bundle" key this screen reads.
		Intent intent = new Intent(PaySelectActivity.this, PayOrderMoneyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("payorderid", payOrderId);
		bundle.putString("paytypeid", String.valueOf(payMode.getId()));
		bundle.putInt("isCode", isCode);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
}
