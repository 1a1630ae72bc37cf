/*
 * Hosts four tab panels (shop, card, market, function) under a bottom TabWidget and switches which
 * panel view is visible when a tab indicator is tapped, a panel asks through OprateChildAction, or
 * a broadcast arrives. onCreate registers for push, starts background services, builds the tabs,
 * and registers app-local broadcast receivers whose handlers forward events into the panel views.
 * It then branches on Constant.appUpgradeType into either an upgrade check or the normal startup
 * logic. Small badge views on the tab indicators are driven by push messages and money changes.
 * Their flags live on the shared Constant.member and are saved through DBTool whenever they
 * change.
 */
package com.renlenia.cardson;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.AppVersionInfo;
import com.renlenia.cardson.entity.PushMessage;
import com.renlenia.cardson.entity.PushMessageType;
import com.renlenia.cardson.entity.ShareEntity;
import com.renlenia.cardson.fragment.GestureLockFragment;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.request.AppUpgradeRequest;
import com.renlenia.cardson.service.AutoLoginService;
import com.renlenia.cardson.service.BaseDataUpgradeService;
import com.renlenia.cardson.thread.DownloadAppTask;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.GestureLockUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.ResourceUtil;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.CardView;
import com.renlenia.cardson.view.FunctionView;
import com.renlenia.cardson.view.MarketView;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.ShopView;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.stat.StatService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, baseSetContentView and the onLoginSuccess, onGuestLogin and onRegisterSuccess hooks
 * overridden below are inherited from BaseActivity.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Request code used when ShopCityReceiver launches ShopCityActivity; onActivityResult handles
	 * results only for this code.
	 */
	private final int ONACTIVITY_RESULT_CHANGE_CITY = 1;

	/**
	 * Each addTab call sets one of these values as the tag of a tab indicator. Lookups by tag, the
	 * click dispatcher and initPopWindow's page selection all compare against the same strings.
	 */
	private final String TAB_SHOP = "shop";
	private final String TAB_CARD = "card";
	private final String TAB_MARKET = "market";
	private final String TAB_FUNCTION = "function";
	
	/**
	 * Values for the from argument of showCircle. Each one selects which badge view on a tab
	 * indicator is shown and which extra checks apply.
	 */
	private final String CIRCLE_FROM_APP_UPGRADE = "appupgrade";
	private final String CIRCLE_FROM_PUSH_MESSAGE = "pushmessage";
	private final String CIRCLE_FROM_GIFT_MONEY_CHANGE = "giftmoneychange";
	private final String CIRCLE_FROM_RETURN_MONEY_CHANGE = "returnmoneychange";
	private final String CIRCLE_FROM_OPEN_CARD = "opencard";

	private GestureLockFragment gestureLockFragment;
	private CardView cardView;
	private MarketView marketView;
	private ShopView shopView;
	private FunctionView functionView;
	private TabWidget tabWidget;
	private View rootView;
	private View mainFrame;
	private GoToCardViewReceiver goToCardViewReceiver;
	private GoToFunctionViewReceiver goToFunctionViewReceiver;
	private MemberChangeNameReceiver memberChangeNameReceiver;
	private MemberChangePhoneReceiver memberChangePhoneReceiver;
	private BadgeReceiver badgeReceiver;
	private PushMessageReceiver pushMessageReceiver;
	private CardClaimsSuccessReceiver cardClaimsSuccessReceiver;
	private CardStatusChangeReceiver cardStatusChangeReceiver;
	private HeadChangedReceiver headChangedReceiver;
	private NetworkConnectedReceiver networkConnectedReceiver;
	private ShopCityReceiver shopCityReceiver;
	private ReloadShopTypeReceiver  reloadShopTypeReceiver;
	private GestureLockSetSuccessReceiver  gestureLockSetSuccessReceiver;
	private GestureLockSetSkipReceiver  gestureLockSetSkipReceiver;
	private ReduceBadgeReceiver  reduceBadgeReceiver;
	private OpenCardReceiver openCardReceiver;
	private LocationReceiver locationReceiver;
	private GiftMoneyReceiver giftMoneyReceiver;
	private SecondCardStatusChangeReceiver  secondCardStatusChangeReceiver;
	private PlaceOrderReceiver placeOrderReceiver;
	private CardDeleteReceiver cardDeleteReceiver;
    private MarketShowReceiver marketShowReceiver;
    private GetMoneySuccessReceiver getMoneySuccessReceiver;
    

	/**
	 * Runs on the main thread. Message 1 carries an AppVersionInfo posted by the upgrade callback
	 * in the appUpgradeType 2 path and shows a confirm dialog. Message 2 is not sent from this
	 * class, but the handler is passed to DownloadAppTask in the appUpgradeType 3 path.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// A null obj is ignored, so no dialog appears unless the sender attached
					// version info.
					if (msg.obj != null) {
						final AppVersionInfo appVersionInfo = (AppVersionInfo) msg.obj;
						DialogHelper.showConfirmTextDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.prompt), appVersionInfo.getVersionContent(), MainActivity.this.getResources().getString(R.string.confirm), MainActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								ResultToast.show(mContext, MainActivity.this.getResources().getString(R.string.app_is_loading_text), -1, 1);
								// A null handler is passed here, so this download has no way to
								// post messages back to this activity.
								new DownloadAppTask(appVersionInfo.getAppUrl(), mContext, null).execute();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, null, null, false, true, 0);
					}
					break;
				case 2:{
					// Uses the application context for the toast because the activity is about to
					// be popped.
					ResultToast.show(MainActivity.this.getApplicationContext(), MainActivity.this.getResources().getString(R.string.app_is_loading_text), -1, 1, Gravity.CENTER);
					// Posting on this same handler keeps the pop on the main thread, and the 3000
					// ms delay leaves the toast on screen before ScreenManager removes this
					// activity.
					this.postDelayed( new Runnable(){
						public void run(){
							ScreenManager.getScreenManager().popActivity(MainActivity.this);
						}
					},3000);
					break;
				}
			}
		}
	};
	

	/**
	 * Dispatches on the tag that addTab put on the indicator. OprateChildAction and
	 * PushMessageReceiver also call this listener directly with a tab child view, which has the
	 * same effect as a user tap.
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (TAB_SHOP.equals(v.getTag())) {
				clickShopTab();
			} else if (TAB_CARD.equals(v.getTag())) {
				clickCardTab(true);
			} else if (TAB_MARKET.equals(v.getTag())) {
				clickMarketTab(false);
			} else if (TAB_FUNCTION.equals(v.getTag())) {
				clickFunctionTab(true);
			}
		}
	};

	/**
	 * Reports true only while the shop panel is showing; each click method sets the other panels
	 * to GONE.
	 */
	public boolean isShopVisible() {
		return (shopView.getVisibility() == View.VISIBLE);
	}

	/**
	 * Cancels in-flight requests queued under these four tags, so their callbacks do not touch the
	 * views while the activity is stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		RequestHelper.cancelRequest(mContext, "AppUpgrade");
		RequestHelper.cancelRequest(mContext, "autologin");
		RequestHelper.cancelRequest(mContext, "cardview");
		RequestHelper.cancelRequest(mContext, "shopview");
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}

	/**
	 * Resets the shared login state and the member's new-register flag, then unregisters every
	 * receiver that onCreate registered. Everything sits in one try block, so an exception at any
	 * step skips the steps after it and only a single log line is written.
	 */
	@Override
	public void onDestroy() {
		try{
			super.onDestroy();
			Constant.isMember = -1;
			Constant.member.setNewRegister(false);
			this.unregisterReceiver(headChangedReceiver);
			this.unregisterReceiver(networkConnectedReceiver);
			this.unregisterReceiver(shopCityReceiver);
			this.unregisterReceiver(cardClaimsSuccessReceiver);
			this.unregisterReceiver(reloadShopTypeReceiver);
			this.unregisterReceiver(gestureLockSetSuccessReceiver);
			this.unregisterReceiver(openCardReceiver);
			this.unregisterReceiver(memberChangeNameReceiver);
			this.unregisterReceiver(gestureLockSetSkipReceiver);
			this.unregisterReceiver(memberChangePhoneReceiver);
			this.unregisterReceiver(pushMessageReceiver);
			this.unregisterReceiver(badgeReceiver);
			this.unregisterReceiver(locationReceiver);
			this.unregisterReceiver(giftMoneyReceiver);
			this.unregisterReceiver(cardStatusChangeReceiver);
			this.unregisterReceiver(secondCardStatusChangeReceiver);
			this.unregisterReceiver(placeOrderReceiver);
			this.unregisterReceiver(marketShowReceiver);
			this.unregisterReceiver(getMoneySuccessReceiver);
			this.unregisterReceiver(cardDeleteReceiver);
			this.unregisterReceiver(reduceBadgeReceiver);
			this.unregisterReceiver(goToFunctionViewReceiver);
			this.unregisterReceiver(goToCardViewReceiver);
			// Releases the LocationTool singleton bound to this context and cancels any toast
			// still pending.
			LocationTool.getInstance(mContext).destroy();
			ResultToast.cancelToast();
		}catch (Exception e) {
			Log.e("MainActivity", "onDestroy error");
		}
	}

	/**
	 * The card receivers use these three helpers as thin forwards to the card and market panels;
	 * the ids are parsed from broadcast strings before they get here.
	 */
	private void changeMemberCardStaus(int memberCardid, int cardStatus) {
		cardView.changeMemberCardStaus(memberCardid, cardStatus);
	}
	
	private void deleteMemberCard(int memberCardid) {
		cardView.deleteMemberCard(memberCardid);
	}
	
	private void changeSecondCardStaus(int tradeId , String operate , int tradeStatus , int orderStatus){
	    marketView.changeSecondCardStaus(tradeId,operate,tradeStatus,orderStatus);
	}
	
	/**
	 * 显示引导信息
	 */
	public void initPopWindow(View view , final String page , int resourceId){
		// Inflates the overlay layout given by resourceId into a full-screen popup. Tapping
		// guideclose, or a page-specific target, records the page through
		// SystemConfig.setGuideFlag and then dismisses the popup. The page argument must be one of
		// the TAB_ tags for any target to be positioned.
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(resourceId, null);
		
		// The view passed to the constructor is replaced right away by setContentView and is used
		// only as the anchor for showAtLocation.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(contentView);
		// A focusable popup takes input focus, so touches and keys go to the overlay instead of
		// the tabs underneath.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.popupAnimationChange);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.update();
		
		View guideclose = contentView.findViewById(R.id.guideclose);
		guideclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemConfig.setGuideFlag(mContext, page);
				popupWindow.dismiss();
			}
		});
		
		// Shop guide: sizes the highlight image to match tab 0, the shop indicator, and places it
		// exactly over that tab.
		if(page.equals(TAB_SHOP)){
			ImageView guidetab = (ImageView) contentView.findViewById(R.id.guidetab);
			guidetab.getLayoutParams().width = tabWidget.getChildTabViewAt(0).getWidth();
			guidetab.getLayoutParams().height = tabWidget.getChildTabViewAt(0).getHeight();
			guidetab.setX(tabWidget.getChildTabViewAt(0).getX());
			guidetab.setY(tabWidget.getChildTabViewAt(0).getY());
			
			TextView guidecitytext = (TextView) contentView.findViewById(R.id.guidecitytext);
			// The city label is optional in the layout, so the code sets it only if the view
			// exists.
			if(guidecitytext != null){
				guidecitytext.setText(Constant.member.getCurrentCity(mContext));
			}
			
			View guidecitylayout = contentView.findViewById(R.id.guidetab);
			guidecitylayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow != null){
						SystemConfig.setGuideFlag(mContext, page);
						popupWindow.dismiss();
					}
				}
			});
			
			guidetab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow != null){
						SystemConfig.setGuideFlag(mContext, page);
						popupWindow.dismiss();
					}
				}
			});
			
		}else if(page.equals(TAB_CARD)){
			ImageView guidetab = (ImageView) contentView.findViewById(R.id.guidetab);
			guidetab.getLayoutParams().width = tabWidget.getChildTabViewAt(0).getWidth();
			guidetab.getLayoutParams().height = tabWidget.getChildTabViewAt(0).getHeight();
			// Card guide: X is set to the width of tab 0, not its X, which places the highlight
			// one tab width to the right, over the card tab. Example: with 270 px tabs, X becomes
			// 270.
			guidetab.setX(tabWidget.getChildTabViewAt(0).getWidth());
			guidetab.setY(tabWidget.getChildTabViewAt(0).getY());
			
			ImageView guidecardprompt = (ImageView) contentView.findViewById(R.id.guidecardprompt);
			// The card prompt image is offset horizontally from the highlight by a fixed
			// dimension.
			guidecardprompt.setX(guidetab.getX() + mContext.getResources().getDimensionPixelSize(R.dimen.guide_card_tab_distance));
			
			View guidesecureshow = contentView.findViewById(R.id.guidesecureshow);
			guidesecureshow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow != null){
						SystemConfig.setGuideFlag(mContext, page);
						popupWindow.dismiss();
					}
				}
			});
			
			guidetab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow != null){
						SystemConfig.setGuideFlag(mContext, page);
						popupWindow.dismiss();
					}
				}
			});
		}else if(page.equals(TAB_FUNCTION)){
			// Function guide: scales the guide bitmap to the screen width minus both side margins
			// and keeps its aspect ratio. Example: on a 1080 px screen with a 30 px margin, w is
			// 1020; for a 500x200 bitmap, h is 200*1020/500 = 408.
			ImageView guidemoneyshow = (ImageView) contentView.findViewById(R.id.guidemoneyshow);
			Drawable d = mContext.getResources().getDrawable(R.drawable.guide_function_money);
			// The cast assumes the guide drawable resource is a bitmap, not a vector or shape.
			Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
			int w = SystemConfig.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.app_left_dimen) * 2;
			// Multiplying before dividing keeps the integer result accurate; dividing first would
			// truncate the ratio to 0 or 1.
			int h = bitmap.getHeight() * w / bitmap.getWidth();
			// If either size is not positive, scaling is skipped and the image keeps its unscaled
			// drawable from the layout.
			if(w > 0 && h > 0){
				Bitmap scaleBitmap = BitmapUtil.zoomBitmap(bitmap, w,h,false);
				guidemoneyshow.setImageBitmap(scaleBitmap);
			}
			guidemoneyshow.setX(mContext.getResources().getDimensionPixelSize(R.dimen.app_left_dimen));
			// The image's Y is the sum of two dimensions. The text layout below it adds a third
			// dimension, which keeps the prompt under the highlighted item.
			guidemoneyshow.setY(mContext.getResources().getDimensionPixelSize(R.dimen.guide_function_backmoney_margen) + mContext.getResources().getDimensionPixelSize(R.dimen.guide_function_item_distance));
			
			View guidemoneylayout = contentView.findViewById(R.id.guidemoneylayout);
			guidemoneylayout.setY(mContext.getResources().getDimensionPixelSize(R.dimen.guide_function_backmoney_margen) + mContext.getResources().getDimensionPixelSize(R.dimen.guide_function_item_distance) + mContext.getResources().getDimensionPixelSize(R.dimen.guide_function_prompt_margen));
			
			guidemoneyshow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow != null){
						SystemConfig.setGuideFlag(mContext, page);
						popupWindow.dismiss();
					}
				}
			});
		}
	}
	
	
	/**
	 * Handed to each panel view through setChildAction so panels can reach this activity.
	 * openShopView and openCardView simulate taps on tab indices 0 and 1, which depend on the
	 * order of the addTab calls in setTabs.
	 */
	public class OprateChildAction {
		public Activity getMainActivity() {
			return MainActivity.this;
		}

		public void openShopView() {
			mTabClickListener.onClick(tabWidget.getChildTabViewAt(0));
		}

		public void openCardView() {
			mTabClickListener.onClick(tabWidget.getChildTabViewAt(1));
		}

		/**
		 * Delegates to showShare, which this class inherits.
		 */
		public void showSharePop() {
			showShare();
		}
	}

	private OprateChildAction childAction;

	/**
	 * On API level 33 and up, registers with RECEIVER_NOT_EXPORTED so broadcasts from other apps
	 * do not reach these receivers. Older versions use the two-argument overload, where that flag
	 * is not available.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. setTabs assigns the panel fields before any receiver is registered,
		// because receiver callbacks call straight into those panels. dealBusinessLogic and
		// showCircle need the tab indicators that setTabs adds.
		super.onCreate(savedInstanceState);
		rootView = baseSetContentView(R.layout.main);

		Log.d("MainActivity",">>>>>>>>>>>onCreate");
		
		/**
		 * 注册XG
		 */
		PushMessageProxy.getInstance().oppositeRegister(mContext);
		PushMessageProxy.getInstance().registerXG(mContext);
		// Starts the push service and AutoLoginService right after push registration. Both run
		// independently of this activity's lifecycle.
		Intent service = new Intent(mContext, XGPushService.class);
		mContext.startService(service);
		Intent autoLoginService = new Intent(mContext, AutoLoginService.class);
		mContext.startService(autoLoginService);
		// The frame id is resolved by resource name at run time, not through the generated R
		// constant.
		mainFrame = findViewById(ResourceUtil.getResId(mContext, "mainframe", "id"));
		childAction = new OprateChildAction();
		tabWidget = (TabWidget) findViewById(R.id.tabwidget);
		tabWidget.setStripEnabled(false);
		// Bundle.getInt returns 0 for a missing key, so without a "tabwhich" extra the first
		// (shop) indicator is selected.
		int tabwhich = 0;
		Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            tabwhich = bundle.getInt("tabwhich");
        }
		setTabs(tabwhich);
		
		StatService.trackCustomEvent(mContext, "login", "true");
		
		ShareEntity.initShare(mContext);
		
		// Each receiver pairs one action string with one handler. Senders must use the same action
		// strings, and every receiver registered here is unregistered in onDestroy.
		goToFunctionViewReceiver = new GoToFunctionViewReceiver();
		IntentFilter filterGo = new IntentFilter();
		filterGo.addAction("com.renlenia.cardson.go.to.function.result");
		registerAppReceiver(goToFunctionViewReceiver,filterGo);
        
        goToCardViewReceiver = new GoToCardViewReceiver();
        IntentFilter filterCard = new IntentFilter();
        filterCard.addAction("com.renlenia.cardson.go.to.card.result");
        registerAppReceiver(goToCardViewReceiver,filterCard);
		
		headChangedReceiver = new HeadChangedReceiver(); 
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlenia.cardson.member.head.changed");
        registerAppReceiver(headChangedReceiver,filter);
        
        networkConnectedReceiver = new NetworkConnectedReceiver(); 
        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction("com.renlenia.cardson.network.connected.success");
        registerAppReceiver(networkConnectedReceiver,netIntentFilter);
        
        shopCityReceiver = new ShopCityReceiver(); 
        IntentFilter shopCityIntentFilter = new IntentFilter();
        shopCityIntentFilter.addAction("com.renlenia.cardson.shop.city.show");
        registerAppReceiver(shopCityReceiver,shopCityIntentFilter);
        
        cardClaimsSuccessReceiver = new CardClaimsSuccessReceiver(); 
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.renlenia.cardson.card.claims.success");
        registerAppReceiver(cardClaimsSuccessReceiver,filter1);
        
        reloadShopTypeReceiver = new ReloadShopTypeReceiver(); 
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.renlenia.cardson.reload.shoptype");
        registerAppReceiver(reloadShopTypeReceiver,filter2);
        
        gestureLockSetSuccessReceiver = new GestureLockSetSuccessReceiver(); 
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(StaticNotification.GESTURE_LOCK_SET_SUCCESS);
        registerAppReceiver(gestureLockSetSuccessReceiver,filter3);
        
        openCardReceiver = new OpenCardReceiver(); 
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("com.renlenia.cardson.open.card.result");
        registerAppReceiver(openCardReceiver,filter4);
        
        memberChangeNameReceiver = new MemberChangeNameReceiver(); 
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("com.renlenia.cardson.member.change.name");
        registerAppReceiver(memberChangeNameReceiver,filter5);
        
        gestureLockSetSkipReceiver = new GestureLockSetSkipReceiver(); 
        IntentFilter filter6 = new IntentFilter();
        filter6.addAction(StaticNotification.GESTURE_LOCK_SET_SKIP);
        registerAppReceiver(gestureLockSetSkipReceiver,filter6);
        
        memberChangePhoneReceiver = new MemberChangePhoneReceiver(); 
        IntentFilter filter7 = new IntentFilter();
        filter7.addAction(StaticNotification.BIND_PHONE_CHANGE);
        registerAppReceiver(memberChangePhoneReceiver,filter7);
        
        pushMessageReceiver = new PushMessageReceiver(); 
        IntentFilter filter8 = new IntentFilter();
        filter8.addAction(StaticNotification.PUSH_MESSAGE_HANDLE);
        registerAppReceiver(pushMessageReceiver,filter8);
        
        badgeReceiver = new BadgeReceiver(); 
        IntentFilter filter9 = new IntentFilter();
        filter9.addAction(StaticNotification.BADGE_RECEIVER);
        registerAppReceiver(badgeReceiver,filter9);
        
        reduceBadgeReceiver = new ReduceBadgeReceiver(); 
        IntentFilter filter10 = new IntentFilter();
        filter10.addAction(StaticNotification.REDUCE_BADGE_RECEIVER);
        registerAppReceiver(reduceBadgeReceiver,filter10);
        
        locationReceiver = new LocationReceiver();
		IntentFilter filter11 = new IntentFilter();
		filter11.addAction(StaticNotification.MAP_LOCATION);
		registerAppReceiver(locationReceiver, filter11);
		
		giftMoneyReceiver = new GiftMoneyReceiver();
        IntentFilter filter12 = new IntentFilter();
        filter12.addAction(StaticNotification.GIFT_MONEY_CHANGE);
        registerAppReceiver(giftMoneyReceiver, filter12);
        
        cardStatusChangeReceiver = new CardStatusChangeReceiver();
        IntentFilter filter13 = new IntentFilter();
        filter13.addAction(StaticNotification.CARD_STATUS_CHANGE);
        registerAppReceiver(cardStatusChangeReceiver, filter13);
        
        secondCardStatusChangeReceiver = new SecondCardStatusChangeReceiver();
        IntentFilter filter14 = new IntentFilter();
        filter14.addAction("com.renlenia.cardson.second.card.status.change");
        registerAppReceiver(secondCardStatusChangeReceiver, filter14);
        
        placeOrderReceiver = new PlaceOrderReceiver();
        IntentFilter filter15 = new IntentFilter();
        filter15.addAction("com.renlenia.cardson.place.order");
        registerAppReceiver(placeOrderReceiver, filter15);
        
        cardDeleteReceiver = new CardDeleteReceiver();
        IntentFilter filter16 = new IntentFilter();
        filter16.addAction(StaticNotification.CARD_DELETE);
        registerAppReceiver(cardDeleteReceiver, filter16);
        
        marketShowReceiver = new MarketShowReceiver();
        IntentFilter filter17 = new IntentFilter();
        filter17.addAction("com.renlenia.cardson.market.show");
        registerAppReceiver(marketShowReceiver, filter17);
        
        getMoneySuccessReceiver = new GetMoneySuccessReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renlenia.cardson.card.getmoney.success");
        registerAppReceiver(getMoneySuccessReceiver, intentFilter);
        
        // Starts BaseDataUpgradeService on every creation, whatever the upgrade type.
        Intent upgradeService = new Intent(this, BaseDataUpgradeService.class);
        startService(upgradeService);
		// In the appUpgradeType 3 branch, dealBusinessLogic is not run. Shop data, the
		// function-tab badges and the queue notifications happen only in the else branch.
		if (Constant.appUpgradeType == 3) {
			AppUpgradeRequest.getInstance().getAppUpgradeInfo(mContext, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d("TAG", response.toString());
					try{
						// Reads DownloadUrl from the "version" object. Each versionLog entry
						// becomes "V" + Version + a label line, followed by its content; entries
						// are separated by a blank line and the last one has no trailing newline.
						JSONObject versionJsonObj = response.getJSONObject("version");
						final String appUrl = StringUtil.nullToString(versionJsonObj.get("DownloadUrl"));
						StringBuffer contents = new StringBuffer();
						
						if(response.has("versionLog")){
							JSONArray versionArray = response.getJSONArray("versionLog");
							for(int i=0;i<versionArray.length();i++){
								JSONObject versionJSONObj = versionArray.getJSONObject(i);
								contents.append("V" + StringUtil.nullToString(versionJSONObj.get("Version")) + mContext.getResources().getString(R.string.version_log_text) + "\n");
								String content = StringUtil.nullToString(versionJSONObj.get("VersionContent"));
								// Empty content is replaced by the version_log_no_text resource,
								// so every entry shows some text.
								if(content == null || "".equals(content)){
									content = mContext.getResources().getString(R.string.version_log_no_text);
								}
								if(i != versionArray.length() - 1){
									contents.append(content + "\n\n");
								}else{
									contents.append(content);
								}
							}
						}
						String versionContent = contents.toString();
						// Clears the builder once its text has been copied to versionContent.
						contents.setLength(0);
						// The text is empty when versionLog is absent or is an empty array, and
						// then the no-text resource is shown. Otherwise every "|" becomes a
						// newline. Example: content "fix a|fix b" shows as two lines.
						if(versionContent == null || "".equals(versionContent)){
							versionContent = mContext.getResources().getString(R.string.version_log_no_text);
						}else{
							versionContent = versionContent.replace("|", "\n");
						}
						final AppVersionInfo appVersionInfo = new AppVersionInfo();
						appVersionInfo.setAppUrl(appUrl);
						appVersionInfo.setVersionContent(versionContent);
						// The download starts when this dialog is dismissed, not from a button
						// callback. The handler is passed so DownloadAppTask can post to it.
						DialogHelper.showDialogText(MainActivity.this, getResources().getString(R.string.app_upgrade_force_title),
								appVersionInfo.getVersionContent(), getResources().getString(R.string.app_upgrade_force_download_text),
								null, null,new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										new DownloadAppTask(appUrl, mContext, handler).execute();
									}
								});
					}catch(JSONException e) {
						Log.e("TAG", "");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("TAG", error.getMessage(), error);
				}
			});
		}else{
			// Normal path: dealBusinessLogic runs first. appUpgradeType 2 shows the function-tab
			// and settings badges and fetches version info; appUpgradeType 1 shows the same badges
			// without any request.
			dealBusinessLogic();
			if(Constant.appUpgradeType == 2){
				showCircle(TAB_FUNCTION , null, CIRCLE_FROM_APP_UPGRADE);
				functionView.showSettingCircle();
				AppUpgradeRequest.getInstance().getAppUpgradeInfo(mContext, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
						try{
							// The response is formatted exactly as in the type 3 branch above. The
							// result goes to the handler as message 1, which shows a dialog with
							// confirm and cancel buttons instead of downloading on dismissal.
							String appUrl = StringUtil.nullToString(response.getJSONObject("version").get("DownloadUrl"));
							StringBuffer contents = new StringBuffer();
							if(response.has("versionLog")){
								JSONArray versionArray = response.getJSONArray("versionLog");
								for(int i=0;i<versionArray.length();i++){
									JSONObject versionJSONObj = versionArray.getJSONObject(i);
									contents.append("V" + StringUtil.nullToString(versionJSONObj.get("Version")) + mContext.getResources().getString(R.string.version_log_text) + "\n");
									String content = StringUtil.nullToString(versionJSONObj.get("VersionContent"));
									if(content == null || "".equals(content)){
										content = mContext.getResources().getString(R.string.version_log_no_text);
									}
									if(i != versionArray.length() - 1){
										contents.append(content + "\n\n");
									}else{
										contents.append(content);
									}
								}
							}
							
							String versionContent = contents.toString();
							contents.setLength(0);
							if(versionContent == null || "".equals(versionContent)){
								versionContent = mContext.getResources().getString(R.string.version_log_no_text);
							}else{
								versionContent = versionContent.replace("|", "\n");
							}
							
							final AppVersionInfo appVersionInfo = new AppVersionInfo();
							appVersionInfo.setAppUrl(appUrl);
							appVersionInfo.setVersionContent(versionContent);
							// msg.what 1 selects the version dialog case in handleMessage.
							Message msg = new Message();
							msg.what = 1;
							msg.obj = appVersionInfo;
							handler.sendMessage(msg);
						}catch(JSONException e) {
							Log.e("TAG", "");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				});
			}
			else if(Constant.appUpgradeType == 1){
				showCircle(TAB_FUNCTION , null, CIRCLE_FROM_APP_UPGRADE);
				functionView.showSettingCircle();
			}
		}
	}
	
	
	/** 
	* @Description: 通过反射调用 TabWidget.setTabsShowAtBottom
	* @return void    
	*/
	public void setActionBarTabsShowAtBottom(TabWidget tabWidget, boolean showAtBottom) {
		// Looks up a public setTabsShowAtBottom(boolean) method on TabWidget by reflection and
		// invokes it. If the platform class has no such method, the exception is caught and
		// printed and the call has no effect.
		try {
			Class<?> tabWidgetClass = Class.forName("android.widget.TabWidget");
			Method setTabsShowAtBottom = null;
			setTabsShowAtBottom = tabWidgetClass.getMethod("setTabsShowAtBottom", boolean.class);
			try {
				setTabsShowAtBottom.invoke(tabWidget, showAtBottom);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the gift and return badges on the function tab from the member's saved flags, then
	 * starts loading shop data.
	 */
	private void dealBusinessLogic(){
		try {
			//获礼金是否有可领状态
			if(Constant.member.getTabFunctionCircleGift() == 1){
				showCircle(TAB_FUNCTION , null, CIRCLE_FROM_GIFT_MONEY_CHANGE);
			}
			if(Constant.member.getTabFunctionCircleReturn() == 1){
				showCircle(TAB_FUNCTION , null, CIRCLE_FROM_RETURN_MONEY_CHANGE);
			}
			shopView.loadData(true,true);
			
			// notifyAll must be called while holding the monitor, which is why each queue is
			// locked first; without that it throws IllegalMonitorStateException. This wakes any
			// thread waiting on these queues.
			synchronized (PushMessageProxy.pushMessageQueue) {
				PushMessageProxy.pushMessageQueue.notifyAll();
			}
			
			synchronized (Constant.shareQueue) {
				Constant.shareQueue.notifyAll();
			}
		} 
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		// Only RESULT_OK for the change-city request is handled. The chosen city goes to both the
		// shop and the market panels so they stay in step.
		if (resultCode==RESULT_OK){
			switch(requestCode){
    		case ONACTIVITY_RESULT_CHANGE_CITY:
    			String city = data.getExtras().getString("city");
    			shopView.selectCity(city);
    			marketView.selectCity(city);
    			break;
    		}
	            
		}

	}
	
	
	/**
	 * Looks up the four panel views, gives each one the shared OprateChildAction, and adds the
	 * indicators in the order shop, card, market, function; code elsewhere uses indices 0 and 1
	 * based on this order. setCurrentTab only highlights the indicator and does not change which
	 * panel is visible.
	 */
	private void setTabs(int tabwhich) {
		cardView = (CardView) findViewById(R.id.card);
		marketView = (MarketView) findViewById(R.id.market);
		shopView = (ShopView) findViewById(R.id.shop);
		functionView = (FunctionView) findViewById(R.id.function);
		cardView.setChildAction(childAction);
		marketView.setChildAction(childAction);
		shopView.setChildAction(childAction);
		functionView.setChildAction(childAction);
		addTab(R.string.shop_label, R.drawable.shop_btn_bg, TAB_SHOP);
		addTab(R.string.card_label, R.drawable.card_btn_bg, TAB_CARD);
		addTab(R.string.market_label, R.drawable.market_btn_bg, TAB_MARKET);
		addTab(R.string.function_label, R.drawable.function_btn_bg, TAB_FUNCTION);
		tabWidget.setCurrentTab(tabwhich);
	}
	
	
	/**
	 * Shows or hides the indicator for the given tag based on SystemConfig's market show flag. It
	 * is called from onResume and from MarketShowReceiver, so the tab follows the flag whenever it
	 * changes.
	 */
	public void controlTabShow(String tag) {
		View tabView = getTabViwByTag(tag);
		if (tabView != null) {
			if (SystemConfig.getMarketShowFlag(mContext)) {
				if (tabView.getVisibility() != View.VISIBLE) {
					tabView.setVisibility(View.VISIBLE);
				}
			} else {
				tabView.setVisibility(View.GONE);
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the shop panel's auto scroll on each resume.
		shopView.startAutoScroll();
		controlTabShow(TAB_MARKET);
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	

	
	/**
	 * Inflates one bottom indicator and tags it for lookup. The click listener is set after
	 * addView because TabWidget.addView installs its own click listener on the child; setting ours
	 * afterwards replaces that listener.
	 */
	private void addTab(int labelId, int drawableId, String tag) {
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_bottom, null, false);
		tabIndicator.setTag(tag);
		TextView tabTitle = (TextView) tabIndicator.findViewById(R.id.tabtitle);
		tabTitle.setText(mContext.getResources().getString(labelId));
		ImageView tabIcon = (ImageView) tabIndicator.findViewById(R.id.tabicon);
		tabIcon.setImageResource(drawableId);
		tabWidget.addView(tabIndicator);
		tabIndicator.setOnClickListener(mTabClickListener);
	}


	/**
	 * Linear scan over the indicators. Returns null when the tag is null or no indicator carries
	 * it.
	 */
	private View getTabViwByTag(String tag) {
		View tabView = null;
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			View view = tabWidget.getChildTabViewAt(i);
			if (tag != null && tag.equals(view.getTag())) {
				tabView = view;
				break;
			}
		}
		return tabView;
	}

	/**
	 * Returns -1 when the tag is absent. The click methods then skip the highlight but still
	 * switch panels.
	 */
	private int getTabPositionByTag(String tag) {
		int pos = -1;
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			View view = tabWidget.getChildTabViewAt(i);
			if (tag != null && tag.equals(view.getTag())) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * The circle view is looked up before branching, so the tag must match an indicator for every
	 * from value. Only the push-message branch reads pushMessage, and other callers pass null. An
	 * unrecognised from value changes nothing.
	 */
	public void showCircle(String tag, PushMessage pushMessage , String from) {
		final View circleView = getTabViwByTag(tag).findViewById(R.id.circle);
		if(CIRCLE_FROM_APP_UPGRADE.equals(from)){
			if (circleView.getVisibility() != View.VISIBLE) {
				circleView.setVisibility(View.VISIBLE);
			}
		}else if(CIRCLE_FROM_PUSH_MESSAGE.equals(from)){
			// The push circle is shown when DBTool returns at least one message for the detail
			// type. An empty result, or a failed query that leaves the list null, hides it.
			List<PushMessage> list = null;
			try {
				list = DBTool.getInstance().getFirstCirclePushMessage(mContext,pushMessage.getDetailType());
			} catch (SQLException e) {
				Log.e("MainActivity", "showCircle error");
			}
			if(list != null && list.size() > 0){
				if (circleView.getVisibility() != View.VISIBLE) {
					circleView.setVisibility(View.VISIBLE);
				}
			}else{
				circleView.setVisibility(View.GONE);
			}
		}
		
		else if(CIRCLE_FROM_GIFT_MONEY_CHANGE.equals(from)){
			final View giftView = getTabViwByTag(tag).findViewById(R.id.gift);
			if (giftView.getVisibility() != View.VISIBLE) {
				giftView.setVisibility(View.VISIBLE);
			}
		}
		else if(CIRCLE_FROM_RETURN_MONEY_CHANGE.equals(from)){
			final View returnview = getTabViwByTag(tag).findViewById(R.id.returnview);
			if (returnview.getVisibility() != View.VISIBLE) {
				returnview.setVisibility(View.VISIBLE);
			}
		}
		else if(CIRCLE_FROM_OPEN_CARD.equals(from)){
			// Unlike the branches above, the open-card circle is shown with no visibility check or
			// database query.
			circleView.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * For the function tab, hides all three badge views and clears the three related member flags
	 * together. For the other known tags, hides the circle and clears that tab's flag. An unknown
	 * tag only hides the circle.
	 */
	public void hideCircle(String tag) {
		if(TAB_FUNCTION.equals(tag)){
			getTabViwByTag(tag).findViewById(R.id.circle).setVisibility(View.GONE);
			getTabViwByTag(tag).findViewById(R.id.gift).setVisibility(View.GONE);
			getTabViwByTag(tag).findViewById(R.id.returnview).setVisibility(View.GONE);
			// The member is written to the database only when a flag actually changes, which saves
			// a write on repeated tab taps.
			if(Constant.member.getTabFunctionCircle() == 1 
					|| Constant.member.getTabFunctionCircleGift() == 1
					|| Constant.member.getTabFunctionCircleReturn() == 1){
				Constant.member.setTabFunctionCircle(0);
				Constant.member.setTabFunctionCircleGift(0);
				Constant.member.setTabFunctionCircleReturn(0);
				try {
					DBTool.getInstance().updateMember(Constant.member,mContext);
				} catch (SQLException e) {
					Log.e("MainActivity", "hideCircle -> updateMember error.");
				}
			}
		}else if(TAB_CARD.equals(tag)){
			getTabViwByTag(tag).findViewById(R.id.circle).setVisibility(View.GONE);
			if(Constant.member.getTabCardCircle() == 1){
				Constant.member.setTabCardCircle(0);
				try {
					DBTool.getInstance().updateMember(Constant.member,mContext);
				} catch (SQLException e) {
					Log.e("MainActivity", "hideCircle -> updateMember error.");
				}
			}
		}else if(TAB_SHOP.equals(tag)){
			getTabViwByTag(tag).findViewById(R.id.circle).setVisibility(View.GONE);
			if(Constant.member.getTabShopCircle() == 1){
				Constant.member.setTabShopCircle(0);
				try {
					DBTool.getInstance().updateMember(Constant.member,mContext);
				} catch (SQLException e) {
					Log.e("MainActivity", "hideCircle -> updateMember error.");
				}
			}
		}else if(TAB_MARKET.equals(tag)){
			getTabViwByTag(tag).findViewById(R.id.circle).setVisibility(View.GONE);
			if(Constant.member.getTabMarketCircle() == 1){
				Constant.member.setTabMarketCircle(0);
				try {
					DBTool.getInstance().updateMember(Constant.member,mContext);
				} catch (SQLException e) {
					Log.e("MainActivity", "hideCircle -> updateMember error.");
				}
			}
		}else{
			getTabViwByTag(tag).findViewById(R.id.circle).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Marks every message returned by the first-circle query for this detail type as read, saves
	 * each one, then hides the tab's circle. If the query returns nothing, the circle is left as
	 * it is. An exception partway through leaves the earlier messages already saved.
	 */
	private void readPushMessage(String tag,String detailType) {
		try {
			List<PushMessage> list = DBTool.getInstance().getFirstCirclePushMessage(mContext,detailType);
			if(list != null && list.size() > 0){
				PushMessage pushMessage = null;
				for(int i=0;i<list.size();i++){
					pushMessage = list.get(i);
					pushMessage.setIsRead(1);
					DBTool.getInstance().saveOrUpdatePushMessage(mContext,pushMessage);
				}
				getTabViwByTag(tag).findViewById(R.id.circle).setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back first closes the card panel's gift money view. Otherwise it asks to exit, unless the
	 * invite view is showing. Confirming calls System.exit(0), which ends the whole process, not
	 * just this activity. The method returns false for every key without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(cardView.isGiftMoneyViewShowing()){
				cardView.hideGiftMoneyView();
			}else{
				if(!isInviteViewDisplay()){
					DialogHelper.showConfirmDialog(MainActivity.this, getResources().getString(R.string.app_exit_confirm)
							, getResources().getString(R.string.app_exit_content), getResources().getString(R.string.confirm)
							, getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									System.exit(0);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, null, null,false,true,0);
				}
			}
		}
		return false;
	}

	/**
	 * Each tab click follows the same order: highlight the indicator, show one panel and hide the
	 * other three, then clear the tab's badge. Here the shop tab also marks detail type "2"
	 * messages as read.
	 */
	private void clickShopTab() {
		int pos = getTabPositionByTag(TAB_SHOP);
		if (pos != -1) {
			tabWidget.setCurrentTab(pos);
		}
		shopView.setVisibility(View.VISIBLE);
		cardView.setVisibility(View.GONE);
		marketView.setVisibility(View.GONE);
		functionView.setVisibility(View.GONE);
		hideCircle(TAB_SHOP);
		readPushMessage(TAB_SHOP,"2");
	}
	
	
	private void clickCardTab(boolean isLoadCard) {
		int pos = getTabPositionByTag(TAB_CARD);
		if (pos != -1) {
			tabWidget.setCurrentTab(pos);
		}
		cardView.setVisibility(View.VISIBLE);
		shopView.setVisibility(View.GONE);
		marketView.setVisibility(View.GONE);
		functionView.setVisibility(View.GONE);
		hideCircle(TAB_CARD);
		// An empty card list always triggers a load with both flags true. Otherwise cards reload
		// only when isLoadCard is set. Detail type "3" messages are marked read afterwards.
		if (!cardView.hasCards()) {
			cardView.getUserCards(true, true);
		} else if (isLoadCard) {
			cardView.getUserCards(true, false);
		}
		readPushMessage(TAB_CARD,"3");
	}
	
	
	private void clickMarketTab(boolean isLoadCard) {
		int pos = getTabPositionByTag(TAB_MARKET);
		if (pos != -1) {
			tabWidget.setCurrentTab(pos);
		}
		marketView.setVisibility(View.VISIBLE);
		shopView.setVisibility(View.GONE);
		cardView.setVisibility(View.GONE);
		functionView.setVisibility(View.GONE);
		hideCircle(TAB_MARKET);
		// The second flag passed to loadData is true only when the market panel has no cards yet.
		// A load is always requested.
		if (!marketView.hasCards()) {
			marketView.loadData(true,true);
		} else {
			marketView.loadData(true,false);
		}
	}
	
	
	private void clickFunctionTab(boolean isLoadCard) {
		int pos = getTabPositionByTag(TAB_FUNCTION);
		if (pos != -1) {
			tabWidget.setCurrentTab(pos);
		}
		functionView.setVisibility(View.VISIBLE);
		shopView.setVisibility(View.GONE);
		cardView.setVisibility(View.GONE);
		marketView.setVisibility(View.GONE);
		hideCircle(TAB_FUNCTION);
		// The function tab asks for return money on every selection.
		functionView.getReturnMoney();
	}
	

	
	@Override
	public void onClickEffective(View v) {
		v.getId();
	}
	
	@Override
	protected void onLoginSuccess(Context context,Intent intent) {
		// Assumes the login intent carries a "bundle" extra. Whatever forwardAction is, the method
		// ends by resetting the shop's expand state and reloading shop data.
		String forwardAction = intent.getBundleExtra("bundle").getString("forwardAction");
		
		if("messagelist".equals(forwardAction)){
		    shopView.gotoMessage();
		    functionView.freshView();
		}else if("memberautologin".equals(forwardAction)){
			functionView.freshView();
		}else if("secureopencard".equals(forwardAction)){
			cardView.getUserCards(true, true);
			functionView.freshView();
		}else{
    		// For any other forward action, registers for push again, this time also with the
    		// current member, restarts the push service and reloads market data.
    		PushMessageProxy.getInstance().oppositeRegister(mContext);
    		PushMessageProxy.getInstance().registerXG(mContext);
    		PushMessageProxy.getInstance().registerXG(mContext, Constant.member);
    		Intent service = new Intent(mContext, XGPushService.class);
            mContext.startService(service);
            marketView.loadData(true,true);
    	    functionView.freshView();
          }
		shopView.resetExpandValue();
		shopView.loadData(false,false);
	}
	
	
	@Override
	protected void onGuestLogin(Context context,Intent intent) {
		// A guest session registers for push without a member and hides the shop message circle.
		PushMessageProxy.getInstance().oppositeRegister(mContext);
		PushMessageProxy.getInstance().registerXG(mContext);
		Intent service = new Intent(mContext, XGPushService.class);
		mContext.startService(service);
		marketView.loadData(true,false);
	    functionView.freshView();
	    shopView.showOrHideMsgCircle(View.GONE);
	}
	
	
	@Override
	protected void onRegisterSuccess(Context context,Intent intent) {
		// After registration the shop message circle is shown, and push registration is repeated
		// as in the guest path, without the member.
		shopView.showOrHideMsgCircle(View.VISIBLE);
		String forwardAction = intent.getBundleExtra("bundle").getString("forwardAction");
		
		if("messagelist".equals(forwardAction)){
		    shopView.gotoMessage();
		}
		
		PushMessageProxy.getInstance().oppositeRegister(mContext);
		PushMessageProxy.getInstance().registerXG(mContext);
		Intent service = new Intent(mContext, XGPushService.class);
		mContext.startService(service);
		marketView.loadData(true,false);
	    functionView.freshView();
	}
	
	/**
	 * The card id arrives as a string and is parsed with Integer.parseInt, so it must be a decimal
	 * integer. A missing cardstatus reads as 0.
	 */
	class CardClaimsSuccessReceiver extends BroadcastReceiver{  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	         Bundle bundle = intent.getBundleExtra("bundle");  
	         String memberCardId = bundle.getString("cardid");  
	         int cardStatus = bundle.getInt("cardstatus"); 
	         changeMemberCardStaus(Integer.parseInt(memberCardId),cardStatus);
	    }  
     }  
	
	/**
	 * Same handling as CardClaimsSuccessReceiver, registered for the card status change action.
	 */
	class CardStatusChangeReceiver extends BroadcastReceiver{  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	         Bundle bundle = intent.getBundleExtra("bundle");  
	         String memberCardId = bundle.getString("cardid");  
	         int cardStatus = bundle.getInt("cardstatus"); 
	         changeMemberCardStaus(Integer.parseInt(memberCardId),cardStatus);
	    }  
     }  
	
	/**
	 * Removes the card whose id string is in the bundle, parsed the same way as in the status
	 * receivers.
	 */
	class CardDeleteReceiver extends BroadcastReceiver{  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	         Bundle bundle = intent.getBundleExtra("bundle");  
	         String memberCardId = bundle.getString("cardid");  
	         deleteMemberCard(Integer.parseInt(memberCardId));
	    }  
     }  

	class MemberChangeNameReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent.getBundleExtra("bundle").getString("name");
			functionView.setMemberName(name);
		}
	 }

	class MemberChangePhoneReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String phone = intent.getBundleExtra("bundle").getString("phone");
			functionView.setMemberPhone(phone);
		}
	 }
	
	class LocationReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	 }
	
	/**
	 * Opens ShopCityActivity with the current city. The chosen city comes back through
	 * onActivityResult under ONACTIVITY_RESULT_CHANGE_CITY.
	 */
	class ShopCityReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	 Bundle bundle = intent.getBundleExtra("bundle");
	         String currentCity = bundle.getString("currentcity");
	         Intent shopCityIntent = new Intent(mContext, ShopCityActivity.class);
	         Bundle shopBundle = new Bundle();
	         shopBundle.putString("currentcity", currentCity);
	         shopCityIntent.putExtra("bundle", shopBundle);
	         startActivityForResult(shopCityIntent, ONACTIVITY_RESULT_CHANGE_CITY);
	    }  
     }  
	
	
	class GoToCardViewReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	clickCardTab(true);
	    }  
     }
	
	
	class GoToFunctionViewReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	clickFunctionTab(true);
	    }  
     }
	
	class NetworkConnectedReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    }  
     }
	
	/**
	 * Records that the gesture lock is in use, then reloads shop data. A database failure is only
	 * logged and the reload still runs.
	 */
	class GestureLockSetSuccessReceiver extends BroadcastReceiver {
	    @Override  
	    public void onReceive(Context context, Intent intent) {
	    	try{
	    		GestureLockUtil.setGestureLockUsedFlag(mContext,1);
	    	}catch (SQLException e) {
				Log.d("MainActivity", "GestureLockUtil setGestureLockUsedFlag error.");
			}
	    	shopView.loadData(true,true);
	    }  
     } 
	
	class ReloadShopTypeReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	// Any exception from reloading shop types is caught and logged, so a failure leaves
	    	// the current types in place.
	    	try {  
	    		shopView.getShopType(); 
			} catch (Exception e) {
				Log.d("ShopTypeBO", "upgrade shoptype failure.");
			}
	    }  
     }
	
	class GestureLockSetSkipReceiver extends BroadcastReceiver{
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	shopView.loadData(true,true);
	    }  
     }
	
	class HeadChangedReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	functionView.setHeadView();
	    }  
     }
	
	/**
	 * Refreshes the function badge and shows the function tab's circle with no further check.
	 */
	class BadgeReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	functionView.showBadge();
	    	showCircle(TAB_FUNCTION , null, CIRCLE_FROM_OPEN_CARD);
	    }  
     }
	
	/**
	 * Refreshes only the badge count and leaves the tab circle as it is.
	 */
	class ReduceBadgeReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	functionView.showBadge();
	    }  
     }
	
	class PushMessageReceiver extends BroadcastReceiver{  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	         Bundle bundle = intent.getBundleExtra("bundle");  
	         PushMessage pushMessage = (PushMessage)bundle.getSerializable("pushmessage");
	         // Bill, recommend and system messages refresh the function badge; recommend and
	         // system also light the shop message circle. Among these, only two detail types
	         // change tab badges. Detail messages light the shop or card badges. Any other message
	         // type is ignored.
	         if(PushMessageType.MESSAGE_TYPE_BILL.equals(pushMessage.getMessageType())
	        		 || PushMessageType.MESSAGE_TYPE_RECOMMEND.equals(pushMessage.getMessageType())
	        		 || PushMessageType.MESSAGE_TYPE_SYSTEM.equals(pushMessage.getMessageType()) ){
	        	    if(PushMessageType.MESSAGE_TYPE_RECOMMEND.equals(pushMessage.getMessageType())
		        		 || PushMessageType.MESSAGE_TYPE_SYSTEM.equals(pushMessage.getMessageType()) ){
	        	    	shopView.showOrHideMsgCircle(View.VISIBLE);
	        	    }
	        	 	functionView.showBadge();
	        	 	// A market activity message lights the market circle through the push-message
	        	 	// query and saves the market flag. If it came from the status bar, it also
	        	 	// switches to the market tab.
	        	 	if(PushMessageType.MESSAGE_TYPE_SYSTEM_ACTIVITY_MARKET.equals(pushMessage.getDetailType())){
		        		showCircle(TAB_MARKET , pushMessage, CIRCLE_FROM_PUSH_MESSAGE);
		        		Constant.member.setTabMarketCircle(1);
		        		try {
							DBTool.getInstance().updateMember(Constant.member,mContext);
						} catch (SQLException e) {
							e.printStackTrace();
						}
		        		
		        		String from = bundle.getString("from");
		        		if("statusbar".equals(from)){
			        		 clickMarketTab(false);
		        		}
		        	}else if(PushMessageType.MESSAGE_TYPE_SYSTEM_ACTIVITY_FUNCTION.equals(pushMessage.getDetailType())){
		        		// The RETURN_MONEY_CHANGE source makes showCircle show the return view and
		        		// ignore pushMessage.
		        		showCircle(TAB_FUNCTION , pushMessage, CIRCLE_FROM_RETURN_MONEY_CHANGE);
		        		Constant.member.setTabFunctionCircle(1);
		        		try {
							DBTool.getInstance().updateMember(Constant.member,mContext);
						} catch (SQLException e) {
							e.printStackTrace();
						}
		        		functionView.showReturnCircle();
		        		// These two flags are set after the database write above, so
		        		// setReturnCircle is held only in memory until the next updateMember.
		        		Constant.member.setReturnCircle(1);
		        		Constant.member.setTabFunctionCircle(1);
		        		// When the app is not in the foreground and Constant.isMember is 2, this
		        		// switches to the function panel inline, much like clickFunctionTab. Its
		        		// hideCircle call clears the function flags just set and saves them as 0.
		        		if(!SystemConfig.isRunningForeground(mContext) && Constant.isMember == 2){
		        			int pos = getTabPositionByTag(TAB_FUNCTION);
		        	        if (pos != -1) {
		        	            tabWidget.setCurrentTab(pos);
		        	        }
		        	        functionView.setVisibility(View.VISIBLE);
		        	        shopView.setVisibility(View.GONE);
		        	        cardView.setVisibility(View.GONE);
		        	        marketView.setVisibility(View.GONE);
		        			hideCircle(TAB_FUNCTION);
		        			
		        		}
		        		functionView.getReturnMoney();
		        	}
	           
	         }else if(PushMessageType.MESSAGE_TYPE_DDETAIL.equals(pushMessage.getMessageType())){
	        	 if(PushMessageType.MESSAGE_TYPE_DETAIL_SHOP_AMOUNT.equals(pushMessage.getDetailType())){
	        		 showCircle(TAB_SHOP , pushMessage, CIRCLE_FROM_PUSH_MESSAGE);
	        		 Constant.member.setTabShopCircle(1);
	        	 }else if(PushMessageType.MESSAGE_TYPE_DETAIL_SHOP_LIMIT.equals(pushMessage.getDetailType())){
            		 showCircle(TAB_SHOP , pushMessage, CIRCLE_FROM_PUSH_MESSAGE);
            		 Constant.member.setTabShopCircle(1);
	        	 }else if(PushMessageType.MESSAGE_TYPE_DETAIL_INDEX_ACTION.equals(pushMessage.getDetailType())){
            		 showCircle(TAB_SHOP , pushMessage, CIRCLE_FROM_PUSH_MESSAGE);
            		 Constant.member.setTabShopCircle(1);
            	 }else if(PushMessageType.MESSAGE_TYPE_DETAIL_SHOP_ACTION.equals(pushMessage.getDetailType())){
            		 showCircle(TAB_CARD , pushMessage, CIRCLE_FROM_PUSH_MESSAGE);
            		 Constant.member.setTabCardCircle(1);
	        	 }else if(PushMessageType.MESSAGE_TYPE_DETAIL_OPEN_APP.equals(pushMessage.getDetailType())){
	        		 // Simulates a tap on indicator 0, which is the shop tab given the order in
	        		 // setTabs.
	        		 mTabClickListener.onClick(tabWidget.getChildTabViewAt(0));
	        	 }
	        	 // The member is saved once for every detail message, including the open-app type
	        	 // and unmatched detail types.
	        	 try {
					DBTool.getInstance().updateMember(Constant.member,mContext);
				} catch (SQLException e) {
					e.printStackTrace();
				}
	         }
	    }  
     }  
	
	
	
	class OpenCardReceiver extends BroadcastReceiver{  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	 // These values are read from top-level extras, not from a "bundle" extra like the
	    	 // other receivers. A missing isCode reads as 0 and a missing money value as 0.
	    	 String result = intent.getStringExtra("result");
	    	 double giftMoney = intent.getDoubleExtra("money",0);
	    	 int isCode = intent.getIntExtra("isCode",0);
	    	 // Only a result of "1" is handled. isCode 0 switches to the card tab and reloads the
	    	 // market; any other value switches to the function tab and opens MineBillActivity.
	    	 // Shop data then reloads, and the gift money view opens when money is above 0.
	    	 if("1".equals(result))
	    	 {
	    		 if(isCode == 0){//开卡
	    			clickCardTab(true);
	    			marketView.loadData(true, false);
	    		 }else{//激活
	    			clickFunctionTab(true);
	    			Intent intent1 = new Intent(MainActivity.this,MineBillActivity.class);
	    	        MainActivity.this.startActivity(intent1);
	    		 }
	    		 shopView.loadData(false, false);
	    		 if(giftMoney > 0){
	    			 cardView.showGiftMoneyView(giftMoney);
	    		 }
	         }
	    }  
	 } 
	
	class GiftMoneyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getBundleExtra("bundle");
			if(bundle != null){
				try {
					// The default is the current gift money, so a broadcast without "money" counts
					// as no change and lights no badge. Example: stored 10.0 and received 15.5
					// lights the gift badges, stores 15.5 and saves; a later 15.5 only saves.
					double result = bundle.getDouble("money", Constant.member.getGiftMoney());
					functionView.setGifPackageMoney(result);
					if(result != Constant.member.getGiftMoney()){
						showCircle(TAB_FUNCTION , null, CIRCLE_FROM_GIFT_MONEY_CHANGE);
						functionView.showGiftCircle();
						Constant.member.setGiftMoneyCircle(1);
						Constant.member.setTabFunctionCircleGift(1);
					}
					Constant.member.setGiftMoney(result);
					DBTool.getInstance().updateMember(Constant.member,mContext);
				} catch (SQLException e) {
					Log.e("MainActivity", "GiftMoneyReceiver updateMember error.");
				} catch (Exception e) {
					Log.e("MainActivity", "GiftMoneyReceiver error.");
				}
			}
		}
	 } 
	
	/**
	 * Forwards the trade id, trade status, order status and operate string to the market panel;
	 * missing integers read as 0.
	 */
	class SecondCardStatusChangeReceiver extends BroadcastReceiver{  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	         Bundle bundle = intent.getBundleExtra("bundle");  
	         int tradeId = bundle.getInt("tradeid");  
	         int tradeStatus = bundle.getInt("tradestatus");
	         int orderStatus = bundle.getInt("orderstatus");
	         String operate = bundle.getString("operate");
	         changeSecondCardStaus(tradeId,operate,tradeStatus,orderStatus);
	    }  
     }
	
	class PlaceOrderReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	// After an order is placed, market data reloads with the second flag false.
        	marketView.loadData(true,false);
        }  
    } 
    

    
    class MarketShowReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies the current market show flag to the market tab indicator.
            controlTabShow(TAB_MARKET);
        }
    }
    
    
    class GetMoneySuccessReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the function panel's return money display after a successful withdrawal.
            functionView.resetReturnMoney();
        }
    }
    
}
