/*
 * Shows a shop introduction page in a WebView. The description text arrives in the starting Intent
 * and is passed to FileUtil.copyToDisk. The view then loads shop_introduct.html from the directory
 * FileUtil.getHTMLDirPath returns, with JavaScript on and zoom off. The title bar's back button
 * pops this screen through ScreenManager, and touches that reach the activity itself hide the soft
 * keyboard.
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

/**
 * 商家说明
 * 
 */
public class ShopDescActivity extends BaseActivity implements View.OnClickListener{
	private TitleView title;
	private WebView webview;
	private String desc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.shop_desc);
		baseSetTitleView(R.layout.title_normal);
		Intent intent = getIntent();
		// Expects the starting Intent to hold a Bundle extra named "bundle" with the description
		// text under "desc".
		Bundle bundle = intent.getBundleExtra("bundle");
		desc = bundle.getString("desc");
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.shop_introduct));
		title.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(ShopDescActivity.this);
			}

		});
		// Runs before loadUrl below, which reads shop_introduct.html from the FileUtil HTML
		// directory, so this call always comes first on each create.
		FileUtil.copyToDisk(mContext, desc);
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		WebSettings websettings = webview.getSettings();
		websettings.setLoadWithOverviewMode(true);// 适应屏幕
		websettings.setJavaScriptEnabled(true);
		websettings.setBuiltInZoomControls(false);
		websettings.setSupportZoom(false);
		webview.setVisibility(View.VISIBLE);
		webview.loadUrl("file:///" + FileUtil.getHTMLDirPath(mContext) + "shop_introduct.html");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClickEffective(View v) {
		int id = v.getId();
		switch(id){
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When a view holds focus, the touch only hides the keyboard and returns whether it was
		// hidden, skipping default handling; with no focused view or no input service, the event
		// goes to the superclass.
		InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		if (imm != null && getCurrentFocus() != null) {
			return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
	
}
