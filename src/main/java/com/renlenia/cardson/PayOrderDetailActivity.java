/*
 * Shows a pay-order page in a web view wrapped by a pull-to-refresh scroll view, configured from
 * the "bundle" extra of the starting intent. The page talks back through a JavaScript bridge named
 * "card", whose methods post work onto the main-thread handler, where they send broadcasts, start
 * activities or update fields. Those fields are shared with the rest of the class: setPayResult
 * sets actionStatus, which the back button reads, and setShareInfo fills shareName and sharePic,
 * which showShare needs. Leaving through the back button or back key first fires the payBack
 * request and then pops the activity.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.CustomPopWindow;
import com.renlenia.cardson.view.CustomWebView;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayOrderDetailActivity extends WebBaseActivity {

	/**
	 * Pulling down reloads the web view, and loadFinish ends the refresh animation.
	 */
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Stays null until the page calls setShareInfo, so until then the share button does nothing.
	 */
	private CustomPopWindow popupWindow;
	/**
	 * Query parameters are appended to this URL starting with "&", so it is expected to already
	 * contain a query string.
	 */
	private String webUrl;
	private String webtitle;
	private String shareName;
	private String sharePic;
	/**
	 * The share button is hidden only for "0"; any other value, null included, shows it.
	 */
	private String isShowShare;
	/**
	 * Sent to /pay/payBack and used as the order id in the cancel broadcast.
	 */
	private String billPayOrderId;
	private int tradeId;
	/**
	 * Bundle.getInt yields 0 when the key is absent, and 0 selects the default loading animation.
	 */
	private int animResourceId;
	private String statid;
	/**
	 * When non-null, sent as the clickEntry parameter on every page load.
	 */
	private String statSuffix;
	/**
	 * Passed along in the result broadcast sent by the back button.
	 */
	private int isCode;
	
	/**
	 * Label passed with the payBack request to RequestHelper.get.
	 */
	private final String PAY_BACK = "PayOrderDetailActivity";
	
	private TextView mytext;
	private View backlayout;
	private View nextlayout;

	/**
	 * Created on the main thread with the activity; bridge methods run on a web view background
	 * thread, so they post UI and broadcast work here.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	private OpenCardReceiver openCardReceiver;
	
	private final int ACTION_STATUS_INIT = -1;
	private final int ACTION_STATUS_FAILURE = 0;
	private final int ACTION_STATUS_SUCCESS = 1;
	/**
	 * Starts at -1 and takes whatever int the page passes to setPayResult; any value other than -1
	 * makes the back button broadcast a result.
	 */
	private int actionStatus;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the end of onCreate.
		unregisterReceiver(openCardReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.pay_order_detail);
		baseSetTitleView(R.layout.title_web_show);
		Intent intent = getIntent();
		// The starting intent must carry this bundle; getBundleExtra returns null without it and
		// the next line then throws.
		Bundle bundle = intent.getBundleExtra("bundle");
		webUrl = bundle.getString("weburl");
		webtitle = bundle.getString("title");
		isShowShare = bundle.getString("share");
		billPayOrderId = bundle.getString("payorderid");
		tradeId = bundle.getInt("tradeid");
		animResourceId = bundle.getInt("animresourceid");
		statid = bundle.getString("statid");
		statSuffix = bundle.getString("statsuffix");
		isCode = bundle.getInt("isCode");
		
		actionStatus = ACTION_STATUS_INIT;
		
		if(animResourceId != 0){
			setLoading(animResourceId);
		} else {
			setLoading(R.drawable.pet_anim);
		}
		showBgView();

		mytext = (TextView) findViewById(R.id.mytext);
		mytext.setText(webtitle);
		backlayout = findViewById(R.id.backlayout);
		nextlayout = findViewById(R.id.nextlayout);

		backlayout.setOnClickListener(this);
		nextlayout.setOnClickListener(this);

		if ("0".equals(isShowShare)) {
			nextlayout.setVisibility(View.GONE);
		} else {
			nextlayout.setVisibility(View.VISIBLE);
		}

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Reloads the current page rather than the URL built in onResume.
						webView.reload();
					}
				});

		webView = (CustomWebView) findViewById(R.id.pullrefreshwebview);
		webView.setCallback(this);
		webView.setVisibility(View.VISIBLE);
		// The name "card" lets page script call these methods as card.methodName(...).
		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void redPackage(final double money) {
				Log.e("WebShowActivity", "红包金额：" + money);
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							Intent broadIntent = new Intent(
									StaticNotification.GIFT_MONEY_CHANGE);
							Bundle bundle = new Bundle();
							bundle.putDouble("money", money);
							broadIntent.putExtra("bundle", bundle);
							mContext.sendBroadcast(broadIntent);
						} catch (Exception e) {
							Log.e("WebShowActivity", "parseDouble error");
						}
					}
				});
			}

			@JavascriptInterface
			public void cardDetail(final String shopCardId) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(PayOrderDetailActivity.this,
								ShopCardDetailActivity.class);
						Bundle bundle = new Bundle();
						// Concatenating with "" turns a null id into the string "null".
						bundle.putString("shopcardid", shopCardId + "");
						if(statid != null && !"".equals(statid)){
							bundle.putString("statid", statid);
						}
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				});
			}
			
			// Sends the order details as strings to an in-app receiver, restricted to this package
			// by setPackage.
			@JavascriptInterface
			public void cardConfirm(final String cardName, final String mustPayMoney,
					final String shopCardId, final String canInstalment, final String periodPayMoney, 
					final String firstPayMoney, final String frozenMoney, final String createTime, 
					final String payOrderId, final String shopName,
					final String discount, final String payOrderNum, final String pic) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(
								"com.renlenia.cardson.goto.open.card.confirm");
						Bundle bundle = new Bundle();
						bundle.putString("payorderid", payOrderId + "");
						bundle.putString("cardname", cardName);
						bundle.putString("mustpaymoney", mustPayMoney);
						bundle.putString("shopcardid", shopCardId);						
						bundle.putString("caninstalment", canInstalment);
						bundle.putString("periodpaymoney", periodPayMoney);
						bundle.putString("firstpaymoney", firstPayMoney);
						bundle.putString("frozenmoney", frozenMoney);
						bundle.putString("shopname", shopName);
						bundle.putString("createtime", createTime);	
						bundle.putString("discount", discount);
						bundle.putString("payordernum", payOrderNum);
						bundle.putString("pic", pic);
						intent.putExtra("bundle", bundle);
						intent.setPackage(mContext.getPackageName());
						mContext.sendBroadcast(intent);
					}
				});
			}
			
			// Like cardConfirm, plus the gift fields parsed to numbers.
			@JavascriptInterface
			public void cardConfirmNew(final String cardName, final String mustPayMoney,
					final String shopCardId, final String canInstalment, final String periodPayMoney, 
					final String firstPayMoney, final String frozenMoney, final String createTime, 
					final String payOrderId, final String shopName,
					final String discount, final String payOrderNum, final String pic,
					final String giftMoney, final String giftUse) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(
								"com.renlenia.cardson.goto.open.card.confirm");
						Bundle bundle = new Bundle();
						bundle.putString("payorderid", payOrderId + "");
						bundle.putString("cardname", cardName);
						bundle.putString("mustpaymoney", mustPayMoney);
						bundle.putString("shopcardid", shopCardId);						
						bundle.putString("caninstalment", canInstalment);
						bundle.putString("periodpaymoney", periodPayMoney);
						bundle.putString("firstpaymoney", firstPayMoney);
						bundle.putString("frozenmoney", frozenMoney);
						bundle.putString("shopname", shopName);
						bundle.putString("createtime", createTime);	
						bundle.putString("discount", discount);
						bundle.putString("payordernum", payOrderNum);
						bundle.putString("pic", pic);
						// Both values share one try, so a failure stops at the first bad one:
						// giftMoney "12.5" with giftUse "abc" stores giftmoney 12.5 but no
						// giftuse, while a bad giftMoney stores neither; the broadcast is still
						// sent.
						try {
							bundle.putDouble("giftmoney", Double.parseDouble(giftMoney));
							bundle.putInt("giftuse", Integer.parseInt(giftUse));
						} catch (NumberFormatException e) {
							Log.e("WebShowActivity", "parseDouble error");
						}
						intent.putExtra("bundle", bundle);
						intent.setPackage(mContext.getPackageName());
						mContext.sendBroadcast(intent);
					}
				});
			}
			
			@JavascriptInterface
			public void setPayOrder(final String result) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Log.d("WebShowActivity", "setPayOrder result:" + result);
						Intent broadIntent = new Intent(
								StaticNotification.MESSAGE_BILL_PAY_STATUS);
						broadIntent.putExtra("payorderid", result);
						broadIntent.putExtra("action", "finish");
						mContext.sendBroadcast(broadIntent);
						changeTitle(0);
					}
				});
			}

			@JavascriptInterface
			public void setShareInfo(final String pic, final String name) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						shareName = name;
						sharePic = pic;
						setPopupwindowData();
					}
				});
			}

			@JavascriptInterface
			public void gotoCardPackage(int result, final double money) {
				Log.d("WebShowActivity", "result:" + result);
				handler.post(new Runnable() {

					@Override
					public void run() {
						
						Intent intent = new Intent(
								"com.renlenia.cardson.open.card.result");
						intent.putExtra("result", "1");
						intent.putExtra("money", money);
						mContext.sendBroadcast(intent);
						ScreenManager.getScreenManager().popActivity(
								PayOrderDetailActivity.this);
					}
				});
			}
			
			@JavascriptInterface
			public void setPayResult(final int result) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						actionStatus = result;
					}
				});
			}
			
			@JavascriptInterface
			public void gotoPaySelect(final String payOrderId, final String mustPayMoney) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (payOrderId != null && mustPayMoney != null) {
							Intent intent = new Intent(PayOrderDetailActivity.this,
									PaySelectActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("payorderid", payOrderId + "");
							try {
								bundle.putDouble("mustpaymoney", Double.parseDouble(mustPayMoney));
							} catch (NumberFormatException e) {
								Log.e("WebShowActivity", "parseDouble error");
								return;
							}
							intent.putExtra("bundle", bundle);
							startActivity(intent);
						}
					}
				});
			}
		}, "card");
		
		// Closes this activity whenever an open-card result broadcast arrives.
		openCardReceiver = new OpenCardReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, filter);
	}

	/**
	 * Both the share URL and the target link are webUrl with clickEntry=10006 appended; the image
	 * is loaded from sharePic.
	 */
	private void setPopupwindowData() {
		popupWindow = new CustomPopWindow(this);
		popupWindow.setShareContent(webUrl + "&clickEntry=" + "10006", shareName,
				webUrl + "&clickEntry=10006", new UMImage(this, sharePic));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Results from activities started here are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClickEffective(View v) {
		super.onClickEffective(v);
		switch (v.getId()) {
		case R.id.backlayout:

			// The payBack request runs asynchronously, so the activity is popped without waiting
			// for its answer.
			payBack();
			// Only after the page has reported a pay result through setPayResult does leaving
			// broadcast a result, carrying isCode.
			if(actionStatus != ACTION_STATUS_INIT){
				if(isCode == 0){
					Intent intent = new Intent(
							"com.renlenia.cardson.open.card.result");
					intent.putExtra("result", "1");
					intent.putExtra("isCode", isCode);
					mContext.sendBroadcast(intent);
				} else {
					Intent intent = new Intent(
							"com.renlenia.cardson.open.card.result");
					intent.putExtra("result", "1");
					intent.putExtra("isCode", isCode);
					mContext.sendBroadcast(intent);
				}
			}
			
			ScreenManager.getScreenManager().popActivity(this);
			
			break;
		case R.id.nextlayout:

			showShare();

			break;
		}
	}

	@Override
	public void showShare() {
		// Needs both the popup and a share name, which setShareInfo provides together.
		if (popupWindow != null && shareName != null) {
			popupWindow.showPopupwindow(findViewById(R.id.rootlayout));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When an input method manager and a focused view exist, the touch only hides the soft
		// keyboard and returns that call's result; otherwise default touch handling runs.
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return (null != manager && getCurrentFocus() != null) ? manager
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0)
				: super.onTouchEvent(event);
	}

	@Override
	public void showJsConfirm(String message, String url, final JsResult result, final WebView view) {
		DialogHelper.showConfirmDialog(this,
				getResources().getString(R.string.prompt), message,
				getResources().getString(R.string.confirm), getResources()
						.getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						view.loadUrl("javascript:cancelorder()");
						Intent broadIntent = new Intent(
								StaticNotification.MESSAGE_BILL_PAY_STATUS);
						broadIntent.putExtra("payorderid",
								billPayOrderId);
						broadIntent.putExtra("action", "cancel");
						mContext.sendBroadcast(broadIntent);
						
						Intent intent2 = new Intent("com.renlenia.cardson.second.card.status.change");
						Bundle bundle2 = new Bundle();
						bundle2.putInt("tradeid", tradeId);
						bundle2.putInt("tradestatus", 2); 
						bundle2.putInt("orderstatus", 1); 
						bundle2.putString("operate", "cancelorder"); 
						intent2.putExtra("bundle", bundle2);
						sendBroadcast(intent2);
						
						dialog.dismiss();
					}
				}, new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
						dialog.dismiss();
					}
				}, null, null, false, true, 0);
	}

	@Override
	public void changeTitle(int page) {
		// Page 0 restores the title from the bundle; any other page number shows the pay title.
		if (page == 0) {
			mytext.setText(webtitle);
		} else {
			mytext.setText(getResources().getString(R.string.pay_title));
		}
	}

	@Override
	public void loadFinish() {
		super.loadFinish();
		// Ends the pull-to-refresh animation and scrolls back to the top once the page has loaded.
		mPullRefreshScrollView.onRefreshComplete();
		mPullRefreshScrollView.getRefreshableView().scrollTo(0, 0);
	}

	public void payBack() {
		// Issues a GET to /pay/payBack with payOrderID; the response and any error are only
		// logged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("payOrderID", billPayOrderId);

		RequestHelper.get(mContext, "/pay/payBack", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				}, PAY_BACK, true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from PaySelectActivity reloads the page; for example
		// "x?a=1" loads as "x?a=1&kbsystem=android&kbversion=V&clickEntry=S", where V is index 1
		// of the version info and S is statSuffix.
		if(statSuffix != null){
			webView.loadUrl(webUrl + "&kbsystem=android"+"&kbversion="+SystemConfig.getVersionInfo(mContext)[1] + "&clickEntry=" + statSuffix);
		} else {
			webView.loadUrl(webUrl + "&kbsystem=android"+"&kbversion="+SystemConfig.getVersionInfo(mContext)[1]);
		}
	}
	
	class OpenCardReceiver extends BroadcastReceiver{
		@Override
        public void onReceive(Context context, Intent intent) {
			// Pops this activity whatever extras the intent carries.
			ScreenManager.getScreenManager().popActivity(
					PayOrderDetailActivity.this);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key fires payBack and pops the activity like the back button, but never sends
		// the result broadcast; other keys return false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			try {
				payBack();
				ScreenManager.getScreenManager().popActivity(this);
			} catch (Exception e) {
				Log.e("PayOrderDetailActivity", "onKeyDown error");
			}

			flag = true;
		}
		return flag;
	}
}
