/*
 * Runs a pay order's payment page in a web view and reports the outcome to the rest of the app
 * when the user leaves. onCreate reads the order id, pay type and isCode from the launching
 * bundle, builds the page URL and registers a script bridge named "card". The bridge's methods hop
 * onto the main thread to record the page's status in actionStatus, retitle the screen, broadcast
 * results, or open PaySelectActivity. When the user leaves through the title back button or the
 * back key, payBack notifies the server and actionStatus decides whether a
 * "com.renlenia.cardson.open.card.result" broadcast goes out before the screen is popped.
 */
package com.renlenia.cardson;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.CustomWebView;
import com.renlenia.cardson.view.TitleView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

public class PayOrderMoneyActivity extends WebBaseActivity {

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private final String TAG = "PayOrderMoneyActivity";

	private PullToRefreshScrollView mPullRefreshScrollView;

	private TitleView title;

	private Timer timer;

	private String payOrderId;

	private String payTypeID;

	private String url;

	/**
	 * Copied from the bundle's "isCode" int and sent back unchanged in every result broadcast.
	 */
	private int isCode = 0;

	/**
	 * Set only by gotoPaySelect, so the page is reloaded once when the user returns from
	 * PaySelectActivity.
	 */
	private boolean reloadOnResume = false;

	private final String PAY_BACK = "payback";

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		baseSetContentView(R.layout.pay_order_money);
		baseSetTitleView(R.layout.title_normal);

		Bundle bundle = getIntent().getBundleExtra("bundle");
		payOrderId = bundle.getString("payorderid");
		payTypeID = bundle.getString("paytypeid");
		isCode = bundle.getInt("isCode");
		setLoading(R.drawable.normal_loading);
		// Until the page calls setPayResult, leaving the screen sends no result broadcast for
		// types other than 9.
		actionStatus = ACTION_STATUS_INIT;

		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.bill_detail_title));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				payBack();

				// payTypeID must be a decimal integer string here, or Integer.valueOf throws.
				// Types other than 9 broadcast as soon as the page has reported any status. Type 9
				// broadcasts only when the member has a pay password and the status is success.
				if ((Integer.valueOf(payTypeID).intValue() != 9)) {
					if (actionStatus != ACTION_STATUS_INIT) {
						if (isCode == 0) {
							Intent inte = new Intent(
									"com.renlenia.cardson.open.card.result");
							inte.putExtra("result", "1");
							inte.putExtra("isCode", isCode);
							mContext.sendBroadcast(inte);
						} else {
							Intent inte = new Intent(
									"com.renlenia.cardson.open.card.result");
							inte.putExtra("result", "1");
							inte.putExtra("isCode", isCode);
							mContext.sendBroadcast(inte);
						}
					}
				} else {
					if (Constant.member.getIsSetPayPasswd() != 0
							&& actionStatus == ACTION_STATUS_SUCCESS) {
						if (isCode == 0) {
							Intent inte = new Intent(
									"com.renlenia.cardson.open.card.result");
							inte.putExtra("result", "1");
							inte.putExtra("isCode", isCode);
							mContext.sendBroadcast(inte);
						} else {
							Intent inte = new Intent(
									"com.renlenia.cardson.open.card.result");
							inte.putExtra("result", "1");
							inte.putExtra("isCode", isCode);
							mContext.sendBroadcast(inte);
						}
					} else {
						ScreenManager.getScreenManager().popActivity(
								PayOrderMoneyActivity.this);
					}
				}
				ScreenManager.getScreenManager().popActivity(
						PayOrderMoneyActivity.this);

			}
		});

		// Both query parameters come straight from the bundle. The "?" test below therefore always
		// takes the "&" branch here, giving for example
		// "...?payTypeID=3&payOrderID=55&kbsystem=android&kbversion=<version>".
		url = "https://api.payments.example/pay/pay?payTypeID=" + payTypeID
				+ "&payOrderID=" + payOrderId;

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Reloads the current page. loadFinish ends the pull animation when the
						// load completes.
						webView.reload();
					}
				});

		webView = (CustomWebView) findViewById(R.id.pullrefreshwebview);
		webView.setCallback(this);
		webView.setVisibility(View.VISIBLE);

		// Methods callable from the page's script as "card"
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void redPackage(double money) {
				Log.e("WebShowActivity", "\u7ea2\u5305\u91d1\u989d\uff1a" + money);
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							Intent broadIntent = new Intent(StaticNotification.GIFT_MONEY_CHANGE);
							Bundle bundle = new Bundle();
							// The amount is passed through as a double in a nested "bundle" extra,
							// unlike gotoCardPackage, which puts "money" directly on its intent.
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
			public void setPayResult(int result) {
				handler.post(new Runnable() {
					public void run() {
						// Stores whatever integer the page sends. Only -1, 0 and 1 have named
						// meanings, and only INIT and SUCCESS are tested when leaving.
						actionStatus = result;
						Log.i("----------", (actionStatus + ""));
					};
				});
			}

			@JavascriptInterface
			public void gotoCardPackage(final int result, final double money) {
				Log.d(TAG, "money:" + money);
				handler.post(new Runnable() {
					public void run() {
						Log.i("++++++++", (result + ""));
						Intent inte = new Intent(
								"com.renlenia.cardson.open.card.result");
						inte.putExtra("result", "1");
						inte.putExtra("money", money);
						inte.putExtra("isCode", isCode);
						mContext.sendBroadcast(inte);

						ScreenManager.getScreenManager().popActivity(
								PayOrderMoneyActivity.this);
					};
				});
			}

			@JavascriptInterface
			public void setPayOrder(String result) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Log.d(TAG, "setPayOrder result:" + result);
						changeTitle(0);
					}
				});

			}

			@JavascriptInterface
			public void gotoPaySelect(String payOrderId, String mustPayMoney) {
				final String s1 = payOrderId;
				final String s2 = mustPayMoney;
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Either value missing means nothing happens. A mustPayMoney that doesn't
						// parse also aborts before the flag is set, so no reload follows.
						if (s1 == null || s2 == null) {
							return;
						}

						Intent inte = new Intent(PayOrderMoneyActivity.this,
								PaySelectActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("payorderid", s1 + "");
						try {
							bundle.putDouble("mustpaymoney", Double.parseDouble(s2));
						} catch (NumberFormatException e) {
							Log.e("PayOrderMoneyActivity", "parseDouble error");
							return;
						}
						inte.putExtra("bundle", bundle);
						reloadOnResume = true;
						startActivity(inte);
					}
				});
			}

		}, "card");

		// Appends the platform and app version so the page can tell the client. The version is
		// element 1 of SystemConfig.getVersionInfo.
		if (url.indexOf("?") >= 0) {
			url = url + "&kbsystem=android&kbversion="
					+ SystemConfig.getVersionInfo(mContext)[1];
		} else {
			url = url + "?kbsystem=android&kbversion="
					+ SystemConfig.getVersionInfo(mContext)[1];
		}
		webView.loadUrl(url);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (reloadOnResume) {
			// The flag is cleared before loading, so later resumes such as returning from the
			// background don't reload again.
			reloadOnResume = false;
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	public void onClickEffective(View v) {
		super.onClickEffective(v);
		switch (v.getId()) {
		case R.id.title:

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the soft keyboard when a view has focus, and
		// the event counts as handled whenever hiding succeeds.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void changeTitle(int page) {
		if (page == 0) {
			title.setTitle(getResources().getString(R.string.bill_detail_title));
		} else {
			title.setTitle(getResources().getString(R.string.pay_title));
		}
	}

	@Override
	public void loadFinish() {
		super.loadFinish();
		// Ends any pull-to-refresh spinner and scrolls back to the top after every finished page
		// load, including the first.
		mPullRefreshScrollView.onRefreshComplete();
		mPullRefreshScrollView.getRefreshableView().scrollTo(0, 0);
	}

	private final int ACTION_STATUS_INIT = -1;

	private final int ACTION_STATUS_FAILURE = 0;

	private final int ACTION_STATUS_SUCCESS = 1;

	/**
	 * Holds the default 0 until onCreate sets it to ACTION_STATUS_INIT; afterwards only
	 * setPayResult changes it.
	 */
	private int actionStatus;

	/**
	 * Only the back key is handled, and it returns true. Other keys return false without running
	 * the superclass's key handling. Unlike the title button, this path has no special case for
	 * pay type 9.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int k = event.getKeyCode();
		boolean consumed = false;
		try {
			switch (k) {
			case KeyEvent.KEYCODE_BACK:
				consumed = true;
				payBack();

				if (actionStatus != ACTION_STATUS_INIT) {
					if (isCode == 0) {
						Intent inte = new Intent(
								"com.renlenia.cardson.open.card.result");
						inte.putExtra("result", "1");
						inte.putExtra("isCode", isCode);
						mContext.sendBroadcast(inte);
					} else {
						Intent inte = new Intent(
								"com.renlenia.cardson.open.card.result");
						inte.putExtra("result", "1");
						inte.putExtra("isCode", isCode);
						mContext.sendBroadcast(inte);
					}
				}
				ScreenManager.getScreenManager().popActivity(
						PayOrderMoneyActivity.this);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any exception while leaving is logged and swallowed, and consumed keeps whatever
			// value it had reached.
			Log.e("OpenCardConfigActivity", "onKeyDown error");
		}
		return consumed;
	}

    /**
     * Sends a GET to "/pay/payBack" with the order id, tagged PAY_BACK. Both callbacks only log,
     * and callers pop the screen right after, so leaving never waits for the reply.
     */
    public void payBack() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("payOrderID", payOrderId);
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
}
