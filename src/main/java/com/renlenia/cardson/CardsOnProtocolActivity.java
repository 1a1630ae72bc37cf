/*
 * Shows a protocol page. onCreate sets up the base layout and a normal title bar, then labels the
 * title with the protocol string. It wires the back button to pop this activity and loads a fixed
 * remote page into the WebView.
 */
package com.renlenia.cardson;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.renlenia.cardson.view.TitleView;

public class CardsOnProtocolActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	private TitleView title;
	private WebView webview;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returning true marks every touch event passed to this listener as consumed.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.cardson_protocol);

		baseSetTitleView(R.layout.title_normal);

		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.cardson_protocol));
		title.setBackClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The anonymous listener passes the outer activity explicitly so the ScreenManager
				// singleton removes this screen.
				ScreenManager.getScreenManager().popActivity(CardsOnProtocolActivity.this);	
			}
			
		});
		webview = (WebView) findViewById(R.id.webview);
		
		webview.loadUrl("http://api.app.example/assets/useragreement.html");
	}


	@Override
	public void onClickEffective(View v) {

		switch(v.getId()){

		}
	}	


}
