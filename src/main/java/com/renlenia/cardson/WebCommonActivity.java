/*
 * Shows a web page whose address and title come from the "bundle" extra, and adds a "card"
 * JavaScript bridge for changing the title and opening card details. Share data arrives from the
 * page through the share callbacks: setShare and isShowNavShare store the name and picture and
 * rebuild the share popup, and showShare displays it only once a name is set. isShowNavShare
 * passes through handler, so the share button's visibility changes on the main thread.
 */
package com.renlenia.cardson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.interfaces.OnShareCallbackInterface;
import com.renlenia.cardson.view.CustomPopWindow;
import com.renlenia.cardson.view.CustomWebView;
import com.umeng.socialize.media.UMImage;

/**
 * 通用网页页面
 */
public class WebCommonActivity extends WebBaseActivity implements
		OnShareCallbackInterface {
	/*** actionbar相关 ****************/
	private TextView mytext;
	private View nextlayout;
	private View backlayout;
	private ImageView nexttext;

	/*** 网络请求相关 ****************/
	private String webUrl;
	private String title;
	private CustomPopWindow popupWindow;
	// 分享的名称
	private String shareName;
	// 分享icon地址
	private String sharePic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.web_common);
		// 设置控件资源和点击事件
		baseSetTitleView(R.layout.title_web_common);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		// The start intent must carry the "bundle" extra. A null title keeps the text from the
		// layout.
		webUrl = bundle.getString("weburl");
		title = bundle.getString("title");
		setLoading(R.drawable.pet_anim);
		showBgView();
		setOnShareCallback(this);
		mytext = (TextView) findViewById(R.id.mytext);
		if (title != null) {
			mytext.setText(title);
		}
		backlayout = findViewById(R.id.backlayout);
		nextlayout = findViewById(R.id.nextlayout);
		backlayout.setOnClickListener(this);
		nextlayout.setOnClickListener(this);
		nexttext = (ImageView) findViewById(R.id.nexttext);

		webView = (CustomWebView) findViewById(R.id.pullrefreshwebview);
		webView.setCallback(this);
		webView.setVisibility(View.VISIBLE);
		// WebView calls these bridge methods off the main thread, so each one posts its UI work to
		// handler.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void setValue(final String title, String url) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mytext.setText(title);
					}
				});
			}
			
			@JavascriptInterface
			public void cardDetail(final String shopCardId){
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(WebCommonActivity.this,
								ShopCardDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("shopcardid", shopCardId+"");
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				});
				
			}
		}, "card");

		webView.loadUrl(webUrl);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			ScreenManager.getScreenManager().popActivity(
					WebCommonActivity.this);
			break;
		case R.id.nextlayout:
			showShare();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a view has focus, a touch hides the keyboard and returns that result instead of
		// passing the event on.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			boolean isClose = imm.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
			return isClose;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void changeTitle(int page) {
	}

	@Override
	public void showShare() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Does nothing until setShare or isShowNavShare has created the popup and set
					// a name.
					if (popupWindow != null && shareName != null) {
						popupWindow.showPopupwindow(findViewById(R.id.rootlayout));
					}
				} catch (Exception e) {
					Log.e("WebCommonActivity", "activity has destroyed");
				}
			}
		});
	}

	private void setPopupwindowData() {

		popupWindow = new CustomPopWindow(this);

		popupWindow.setShareContent(webUrl, shareName, webUrl, new UMImage(this,
				sharePic));
	}

	@Override
	public void setShare(String pic, String name) {
		shareName = name;
		sharePic = pic;
		setPopupwindowData();
	}

	/**
	 * Created with the activity on the main thread. Messages from isShowNavShare arrive here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String isShowShare = (String) msg.obj;
			// Only the exact string "true" shows the share button; any other value, null included,
			// hides it.
			if ("true".equals(isShowShare)) {
				nextlayout.setVisibility(View.VISIBLE);
			} else {
				nextlayout.setVisibility(View.GONE);
			}
			setPopupwindowData();
		}

	};

	@Override
	public void isShowNavShare(String name, String pic, String url,
			String isShowShare) {
		shareName = name;
		sharePic = pic;
		// Replaces the page address with the share URL, which setPopupwindowData uses as the share
		// target.
		webUrl = url;
		Message msg = new Message();
		msg.obj = isShowShare;
		handler.sendMessage(msg);
	}
}
