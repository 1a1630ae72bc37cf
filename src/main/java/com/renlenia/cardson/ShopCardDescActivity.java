/*
 * Shows a card description in a WebView. The "desc" text from the launching Intent's bundle goes
 * to FileUtil.copyToDisk, then the WebView loads shop_introduct.html from FileUtil.getHTMLDirPath,
 * so the copy has to happen before the load. JavaScript is on and zoom is off. A touch that
 * reaches the activity hides the soft keyboard when a view has focus.
 */
package com.renlenia.cardson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renlenia.cardson.util.FileUtil;
import com.renlenia.cardson.view.TitleView;

public class ShopCardDescActivity extends BaseActivity implements View.OnClickListener{

	private WebView webview;
	private String desc;
	private TitleView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		baseSetContentView(R.layout.shop_card_desc);
		baseSetTitleView(R.layout.title_normal);
		
		Bundle mBundle = getIntent().getBundleExtra("bundle");
		desc = mBundle.getString("desc");
		
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.member_card_introduct_text));
		title.setBackClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(ShopCardDescActivity.this);
			}
		});
	
		// Must run before loadUrl below, since the page loaded afterwards is read from FileUtil's
		// HTML directory.
		FileUtil.copyToDisk(mContext,desc);

		webview=(WebView)this.findViewById(R.id.webview);
		webview.setWebChromeClient(new WebChromeClient());

		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		WebSettings websettings=webview.getSettings();
		//设置以概览模式加载页面
		websettings.setLoadWithOverviewMode(true);
		//设置支持使用javascript
		websettings.setJavaScriptEnabled(true);
		//不显示缩放按钮，不支持缩放
		websettings.setBuiltInZoomControls(false);
		websettings.setSupportZoom(false);
		webview.setVisibility(View.VISIBLE);
		webview.loadUrl("file:///"+FileUtil.getHTMLDirPath(mContext)+"shop_introduct.html");
	}
	protected void onStart() {		
		super.onStart();		
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	@Override
	public void onClickEffective(View v) {
		switch(v.getId()){	
		default:
			break;
		}		
	}	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// When a view holds focus, the event is treated as a request to hide the keyboard and
			// that result is returned; super only handles the touch when nothing is focused.
			if (imm != null && getCurrentFocus()!=null) {
				return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			return super.onTouchEvent(event);
	}
}
