/*
 * Shows gift money split into three tabs (usable, used, expired), each backed by its own view from
 * the layout. Tapping a tab shows only that tab's view and asks it to load its data if it has none
 * yet. A receiver registered in onCreate and unregistered in onDestroy listens for gift money
 * change broadcasts and writes the amount into the total text. Requests tagged with the class name
 * are cancelled when the activity stops. Back pops this activity, and the next button opens
 * GiftMoneyRegActivity.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.GiftMoneyExpiredView;
import com.renlenia.cardson.view.GiftMoneyUsableView;
import com.renlenia.cardson.view.GiftMoneyUsedView;

public class GiftMoneyListActivity extends BaseActivity {

	private View backlayout,nextlayout;
	/**
	 * Index of the tab selected when the screen opens; 0 is the usable tab, and it is only read in
	 * onCreate.
	 */
	private int tabwhich = 0;
	private GiftMoneyUsableView usableView;
	private GiftMoneyUsedView usedView;
	private GiftMoneyExpiredView expiredView;
	private TabWidget tabWidget;
	private TextView mytext,giftmoneyview;
	/**
	 * Tag passed to RequestHelper.cancelRequest in onStop.
	 */
	private final String TAG = GiftMoneyListActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.gift_money);
		baseSetTitleView(R.layout.title_gift_money);
		
		// The receiver is paired with unregisterReceiver in onDestroy; registering it more than
		// once per instance would unbalance that pair.
		giftmoneySumRecevier = new GiftMoneySumRecevier();
		IntentFilter filter = new IntentFilter();
		filter.addAction(StaticNotification.GIFT_MONEY_CHANGE);
		registerReceiver(giftmoneySumRecevier, filter);
		
		mytext = (TextView)findViewById(R.id.mytext);
		mytext.setText(getResources().getString(R.string.mine_gift_package_text));
		
		backlayout = this.findViewById(R.id.backlayout);
		nextlayout = this.findViewById(R.id.nextlayout);
		
		backlayout.setOnClickListener(this);
		nextlayout.setOnClickListener(this);
		nextlayout.setVisibility(View.VISIBLE);
		
		giftmoneyview = (TextView)findViewById(R.id.giftmoneyview);
		
		usableView = (GiftMoneyUsableView)findViewById(R.id.usableView);
		usedView = (GiftMoneyUsedView)findViewById(R.id.usedView);
		expiredView = (GiftMoneyExpiredView)findViewById(R.id.expiredView);
		
		tabWidget = (TabWidget)findViewById(R.id.tabwidget_giftMoney);
		tabWidget.setStripEnabled(false);
		
		// setTabs must run first, because the call below looks up the tab view at index tabwhich,
		// which exists only after the tabs are added.
		setTabs();
		// Calling the listener directly selects the first tab and starts its first data load
		// without a user tap; with tabwhich = 0, only usableView becomes visible.
		mTabClickListener.onClick(tabWidget.getChildTabViewAt(tabwhich));
	}
	
	/**
	 * 设置类别面板
	 */
	private void setTabs(){
		int tabImgSrc = R.drawable.tab_giftmoney_usable_bg;
		
		addTab(R.string.giftmoney_usable, tabImgSrc);
		
		tabImgSrc = R.drawable.tab_giftmoney_used_bg;
		addTab(R.string.giftmoney_used, tabImgSrc);
		
		tabImgSrc = R.drawable.tab_giftmoney_expired_bg;
		addTab(R.string.giftmoney_expired, tabImgSrc);
		
		tabWidget.setCurrentTab(0); 
    }

	/**
	 * Appends one indicator to the tab widget, so the order of the addTab calls fixes each tab's
	 * index: usable 0, used 1, expired 2. The listener below depends on those indices.
	 */
	private void addTab(int tabtitle, int tabImage){
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_giftmoney, null, false);
		TextView tabTitle = (TextView) tabIndicator.findViewById(R.id.tv_giftmoney_tabTitle);
		tabTitle.setText(mContext.getResources().getString(tabtitle));
		ImageView tabimage = (ImageView) tabIndicator.findViewById(R.id.iv_giftmoney_tabIcon);
		tabimage.setImageResource(tabImage);
		
		tabWidget.addView(tabIndicator);
		
		tabIndicator.setOnClickListener(mTabClickListener);
	}
	
	/**
	 * 头部类别面板点击事件处理
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Matches the tapped indicator against the widget's children by index, with View
			// equality being identity; a view that is none of the three changes nothing.
			if(view.equals(tabWidget.getChildAt(0))){
				tabWidget.setCurrentTab(0);
				usableView.setVisibility(View.VISIBLE);
				usedView.setVisibility(View.GONE);
				expiredView.setVisibility(View.GONE);
				
				// Only the tab being shown loads data, so hidden tabs make no request until they
				// are first opened.
				usableView.loadDataIfNull();
			}else if(view.equals(tabWidget.getChildAt(1))){
				tabWidget.setCurrentTab(1);
				usableView.setVisibility(View.GONE);
				usedView.setVisibility(View.VISIBLE);
				expiredView.setVisibility(View.GONE);
				
				usedView.loadDataIfNull();
			}else if(view.equals(tabWidget.getChildAt(2))){
				tabWidget.setCurrentTab(2);
				usableView.setVisibility(View.GONE);
				usedView.setVisibility(View.GONE);
				expiredView.setVisibility(View.VISIBLE);
				
				expiredView.loadDataIfNull();
			}
		}
	};

	class GiftMoneySumRecevier extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The amount arrives as a double under "money" inside a bundle extra named "bundle"; a
			// bundle without that key yields 0.0.
			Bundle bundle = intent.getBundleExtra("bundle");
			double money = bundle.getDouble("money");
			// The formatted value is concatenated with an empty string so it can be set as text
			// whatever type subPointTwo returns.
			giftmoneyview.setText(RegValidatorUtils.subPointTwo(money)+"");
		}
	}
	private GiftMoneySumRecevier giftmoneySumRecevier;
	
	@Override
	public void onStop() {
		super.onStop();
		RequestHelper.cancelRequest(mContext, TAG);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(giftmoneySumRecevier);
	}
	@Override
	public void onClickEffective(View v) {
		Intent intent ;
		
		switch (v.getId()) {
		case R.id.backlayout:
			ScreenManager.getScreenManager().popActivity(this);
			break;
		case R.id.nextlayout:
			intent = new Intent(this,GiftMoneyRegActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
