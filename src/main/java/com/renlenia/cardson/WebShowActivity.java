/*
 * Shows a web page in a CustomWebView under a title bar with a back button and an optional share
 * button, and exposes a JavaScript bridge named "card" to that page. Through the bridge the page
 * opens card detail and pay-select screens, sends card-confirm, bill-pay, gift-money and
 * open-card-result broadcasts, supplies share data and records a pay result. Each bridge method
 * posts its work to the main-thread handler before touching the UI or the activity. A receiver
 * registered in onCreate closes the activity on any open-card-result broadcast, and onDestroy
 * unregisters it.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.view.CustomPopWindow;
import com.renlenia.cardson.view.CustomWebView;
import com.umeng.socialize.media.UMImage;

public class WebShowActivity extends WebBaseActivity {
	
	/**
	 * Title text: changeTitle switches it between webtitle and the pay title string.
	 */
	private TextView mytext;
	private View backlayout;
	private View nextlayout;
	
	private String webtitle;
	private String webUrl;
	
	/**
	 * Only the exact string "0" hides the share button; any other value, including null, shows it.
	 */
	private String isShowShare;
	
	/**
	 * Stays null until the page calls setShareInfo, so showShare does nothing before then.
	 */
	private CustomPopWindow popupWindow;
	
	private String shareName;
	private String sharePic;
	private int animResourceId;
	
	/**
	 * Created with the activity on the main thread, so runnables posted from bridge methods run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Sent as the payorderid of the cancel broadcast when the user accepts a JavaScript confirm
	 * dialog.
	 */
	private String billPayOrderId;
	private OpenCardReceiver openCardReceiver;
	/**
	 * Bundle.getInt yields 0 when the caller put no "tradeid".
	 */
	private int tradeId;
	
	private String statid;
	private String statSuffix;
	
	/**
	 * Holds ACTION_STATUS_INIT until the page calls setPayResult, which may store any int, not
	 * only 0 or 1.
	 */
	private int actionStatus;
	private final int ACTION_STATUS_INIT = -1;
	private final int ACTION_STATUS_FAILURE = 0;
	private final int ACTION_STATUS_SUCCESS = 1;
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();			
		// Pairs with the registerReceiver call at the end of onCreate.
		unregisterReceiver(openCardReceiver);  
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.web_show);	
		baseSetTitleView(R.layout.title_web_show);
		
		// The launching intent must carry a "bundle" extra; without it getBundleExtra returns null
		// and the reads below throw.
		Bundle webbundle = getIntent().getBundleExtra("bundle");	      	
     
		webUrl = webbundle.getString("weburl");
		webtitle = webbundle.getString("title");
		isShowShare = webbundle.getString("share");
		billPayOrderId = webbundle.getString("payorderid");
		tradeId = webbundle.getInt("tradeid");
		animResourceId = webbundle.getInt("animresourceid");
		statid = webbundle.getString("statid");
		statSuffix = webbundle.getString("statsuffix");
		
		actionStatus = ACTION_STATUS_INIT;
		
		// A missing "animresourceid" reads as 0, which selects the default pet animation.
		if (animResourceId != 0)
		{
			setLoading(animResourceId);
		}
		else
		{
			setLoading(R.drawable.pet_anim);
		}
		showBgView();
		
		mytext = (TextView) findViewById(R.id.mytext);		
		mytext.setText(webtitle);
		backlayout = findViewById(R.id.backlayout);
		nextlayout = findViewById(R.id.nextlayout);	
		backlayout.setOnClickListener(this);
		nextlayout.setOnClickListener(this);

		if ("0".equals(isShowShare))
		{
			nextlayout.setVisibility(View.GONE);
		}
		else
		{
			nextlayout.setVisibility(View.VISIBLE);
		}
		
		webView = (CustomWebView) findViewById(R.id.pullrefreshwebview);	
		
		webView.setCallback(this);
		webView.setVisibility(View.VISIBLE);
		// Page scripts reach these methods as window.card.methodName; they are called on a WebView
		// background thread, not the UI thread.
		webView.addJavascriptInterface(new Object() {
			   @JavascriptInterface
			   public void cardDetail(final String shopCardId) {
			       	handler.post(new Runnable() {

			            @Override
			            public void run() {
						  	Intent intent = new Intent(WebShowActivity.this, ShopCardDetailActivity.class);
						  	Bundle bundle = new Bundle();
						  	// Concatenation turns a null id into the string "null" rather than
						  	// leaving it null.
						  	bundle.putString("shopcardid", shopCardId + "");
						  	// statid is forwarded only when non-null and non-empty.
						  	if (WebShowActivity.this.statid != null && !"".equals(WebShowActivity.this.statid))
						  	{
						  		bundle.putString("statid", statid);
						  	}
						  	intent.putExtra("bundle", bundle);
						  	startActivity(intent);
				
			            }
			        });
			    }
			   
			   @JavascriptInterface
			   public void cardConfirm(final String cardName,final String mustPayMoney,final String shopCardId,final String canInstalment, final String periodPayMoney, final String firstPayMoney, final String frozenMoney,final String createTime,final String payOrderId,final String shopName, final String discount, final String payOrderNum, final String pic)
			   {
			       	handler.post(new Runnable() {

			            @Override
			            public void run() {
						    // Only the receivers of this action handle the confirm; this activity
						    // does not listen for it.
						    Intent broad = new Intent("com.renlenia.cardson.goto.open.card.confirm");
						    Bundle cardBundle = new Bundle();
						    cardBundle.putString("payorderid", payOrderId + "");
	                	    cardBundle.putString("cardname", cardName);
	                	    cardBundle.putString("mustpaymoney", mustPayMoney);
	                	    cardBundle.putString("shopcardid", shopCardId);
	                	    cardBundle.putString("caninstalment", canInstalment);
	                	    cardBundle.putString("periodpaymoney", periodPayMoney);
	                	    cardBundle.putString("firstpaymoney", firstPayMoney);
	                	    cardBundle.putString("frozenmoney", frozenMoney);
	                	    cardBundle.putString("shopname", shopName);
	                	    cardBundle.putString("createtime", createTime);
	                	    cardBundle.putString("discount", discount);
	                	    cardBundle.putString("payordernum", payOrderNum);
	                	    cardBundle.putString("pic", pic);
						    broad.putExtra("bundle", cardBundle);
			        	    mContext.sendBroadcast(broad);
			            }
			    });
			}
			   
				// Same payload as cardConfirm plus two gift fields parsed into number types.
				@JavascriptInterface
				public void cardConfirmNew(final String cardName,
						final String mustPayMoney, final String shopCardId,
						final String canInstalment,
						final String periodPayMoney, final String firstPayMoney,
						final String frozenMoney, final String createTime,
						final String payOrderId, final String shopName,
						final String discount, final String payOrderNum,
						final String pic, final String giftMoney,
						final String giftUse) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Intent broad = new Intent(
									"com.renlenia.cardson.goto.open.card.confirm");
							Bundle cardBundle = new Bundle();
							cardBundle.putString("payorderid", payOrderId + "");
							cardBundle.putString("cardname", cardName);
							cardBundle.putString("mustpaymoney", mustPayMoney);
							cardBundle.putString("shopcardid", shopCardId);
							cardBundle.putString("caninstalment", canInstalment);
							cardBundle.putString("periodpaymoney",
									periodPayMoney);
							cardBundle.putString("firstpaymoney", firstPayMoney);
							cardBundle.putString("frozenmoney", frozenMoney);
							cardBundle.putString("shopname", shopName);
							cardBundle.putString("createtime", createTime);
							cardBundle.putString("discount", discount);
							cardBundle.putString("payordernum", payOrderNum);
							cardBundle.putString("pic", pic);
							
							// giftmoney is put before giftuse is parsed: with giftMoney "5.5" and
							// giftUse "x" the bundle keeps giftmoney 5.5, lacks giftuse, and the
							// broadcast is still sent.
							try {
								cardBundle.putDouble("giftmoney",
										Double.parseDouble(giftMoney));
								cardBundle.putInt("giftuse",
										Integer.parseInt(giftUse));
							} catch (NumberFormatException e) {
								Log.e("WebShowActivity", "parse gift error");
							}
							broad.putExtra("bundle", cardBundle);
							mContext.sendBroadcast(broad);
						}
					});
				}
			   

			   @JavascriptInterface
			   public void setPayOrder(final String result)
			   {
				    handler.post(new Runnable() {

		            @Override
		            public void run() {
		            	 Log.d("WebShowActivity", "setPayOrder result:" + result);
					    // The page's result string is sent as the pay order id with action
					    // "finish", then the title reverts to the web title.
					    Intent it = new Intent(StaticNotification.MESSAGE_BILL_PAY_STATUS);
		        	    it.putExtra("payorderid", result);
		        	    it.putExtra("action", "finish");
		        	    mContext.sendBroadcast(it);
		        	    changeTitle(0);
		            }
		    });
			   }
			   
			   @JavascriptInterface
			   public void setShareInfo(final String pic, final String name)
			   {
				   	handler.post(new Runnable() {

			            @Override
			            public void run() {
			            	// Each call replaces both values and builds a fresh share popup.
			            	shareName = name;
			            	sharePic = pic;
			            	setPopupwindowData();
			            }
			    		});
			   }
			   
			    @JavascriptInterface
			    public void gotoCardPackage(final int result, final double money) {   	
			      Log.d("WebShowActivity", "result:"+result);      	  
			    	handler.post(new Runnable() {
			    		
			            @Override
			            public void run() {
						    Intent broad = new Intent("com.renlenia.cardson.open.card.result");
						    // result is sent as the string "1" whatever int the page passed; money
						    // goes as a double.
						    broad.putExtra("result", "1");      	    
						    broad.putExtra("money", money);
					    	mContext.sendBroadcast(broad);	
			        	   // This broadcast also matches the action OpenCardReceiver listens for.
			        	   ScreenManager.getScreenManager().popActivity(WebShowActivity.this);
			            }
			    });
			  } 
			    
			    @JavascriptInterface
			    public void setPayResult(final int result)
			    {
			       	handler.post(new Runnable() {

			            @Override
			            public void run() {
			            	// Any value other than -1 makes the back button send an
			            	// open-card-result broadcast.
			            	actionStatus = result;
			            }
			    		});
			    }
			    
			    @JavascriptInterface
			    public void redPackage(final double money){
			    	Log.e("WebShowActivity", "红包金额：" + money);
			       	handler.post(new Runnable() {
			            @Override
			            public void run() {
			            	try {
						    	// The amount arrives as a double from the page and is forwarded in
						    	// a bundle under "money".
						    	Intent broadIntent = new Intent(StaticNotification.GIFT_MONEY_CHANGE);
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
			    
			    // 跳转到支付渠道选择界面
			    @JavascriptInterface
			    public void gotoPaySelect(final String payOrderId, final String mustPayMoney)
			    {
			       	handler.post(new Runnable() {

			            @Override
			            public void run() {
						    // Both arguments must be non-null; otherwise nothing happens.
						    if (payOrderId != null && mustPayMoney != null)
						    {
							  	Intent intent = new Intent(WebShowActivity.this, PaySelectActivity.class);
							  	Bundle bundle = new Bundle();
							  	bundle.putString("payorderid",	payOrderId + "");
							  	try {
							  		// "12.50" becomes 12.5; unparseable text logs an error and
							  		// returns before any activity starts.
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
		
		// The suffix is appended with "&", so webUrl must already contain a query string: "…?id=3"
		// with suffix "7" loads "…?id=3&clickEntry=7".
		if (statSuffix != null)
		{
			webView.loadUrl(webUrl + "&clickEntry=" + statSuffix);
		}
		else
		{
			webView.loadUrl(webUrl);
		}

		// Registered after the page load starts; any open-card-result broadcast from then on
		// closes this screen.
		openCardReceiver = new OpenCardReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, filter);
	}
	
	private void setPopupwindowData()
	{
		popupWindow = new CustomPopWindow(this);
		// The share link always uses clickEntry 10006, not statSuffix, and the same URL string is
		// passed twice; the image comes from the page-supplied picture.
		popupWindow.setShareContent(webUrl + "&clickEntry=" + "10006", shareName
				, webUrl + "&clickEntry=10006"
				, new UMImage(this, sharePic));
	}
	
	/**
	 * Closes the activity on every broadcast of the registered action, including those this
	 * activity sends from the back button or gotoCardPackage.
	 */
	class OpenCardReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {	  
		    ScreenManager.getScreenManager().popActivity(WebShowActivity.this);
	    }  
	} 
	
	@Override
	protected void onStart() {
		super.onStart();   
	}    

	/**
	 * Empty override: results from launched activities are ignored and super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
    @Override
    public void onClickEffective(View v) {
    	switch(v.getId())
    	{   		
    	    case R.id.backlayout:	
	    		// The result broadcast depends only on whether the page reported a pay result, not
	    		// on whether it was 0 or 1; the screen is popped in every case.
	    		if (actionStatus != ACTION_STATUS_INIT)
	    		{
				    Intent broad = new Intent("com.renlenia.cardson.open.card.result");    
				    broad.putExtra("result", "1");      	    
				    mContext.sendBroadcast(broad);
	    		}
	    		
		        ScreenManager.getScreenManager().popActivity(this);	        	
        	break;
        	
    	    case R.id.nextlayout:	
		    	showShare();
        	break;
        	
     	    default:
        	break;
    	}
    }	
    
	@Override
	public void showShare()
	{
		// Both the popup and a share name are needed, so the button stays silent until
		// setShareInfo has run.
		if (popupWindow != null && shareName != null)
		{
			popupWindow.showPopupwindow(findViewById(R.id.rootlayout));
		}	
	}     

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a view has focus, a touch hides the soft keyboard and returns that call's result
		// instead of passing the event to super.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm != null && getCurrentFocus() != null ? imm.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), 0) : super.onTouchEvent(event);
	}   
	
	@Override
	public void showJsConfirm(String message, final String url,
			final JsResult result, final WebView webView) {
		// Confirm accepts the JavaScript result, calls the page's cancelorder(), and sends two
		// broadcasts; cancel only rejects the JavaScript result.
		DialogHelper.showConfirmDialog(this,
				getResources().getString(R.string.prompt), message,
				getResources().getString(R.string.confirm),
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						   result.confirm();
						   webView.loadUrl("javascript:cancelorder()");
						    // Tells bill-pay listeners that the order in billPayOrderId was
						    // cancelled.
						    Intent it = new Intent(StaticNotification.MESSAGE_BILL_PAY_STATUS);
			        	    it.putExtra("payorderid", billPayOrderId);
			        	    it.putExtra("action", "cancel");
			        	    mContext.sendBroadcast(it);
			        	    // Sends tradeid with tradestatus 2, orderstatus 1 and operate
			        	    // "cancelorder" to second-card status listeners.
			        	    Intent statusIntent = new Intent("com.renlenia.cardson.second.card.status.change");
			                Bundle bundle = new Bundle();
			                bundle.putInt("tradeid", tradeId);
			                bundle.putInt("tradestatus", 2);
			                bundle.putInt("orderstatus", 1);
			                bundle.putString("operate", "cancelorder");
			                statusIntent.putExtra("bundle", bundle);
			                sendBroadcast(statusIntent);
			        	    dialog.dismiss();
						
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
						dialog.dismiss();
					}
				}, null, null, false, true, 0);
	}
	@Override
	public void changeTitle(int page)
	{
		// setPayOrder passes 0, which restores the web title; any other page number shows the pay
		// title.
		if (page == 0)
		{
			mytext.setText(webtitle);
		}
		else
		{
			mytext.setText(getResources().getString(R.string.pay_title));
		}
		
	}
}
