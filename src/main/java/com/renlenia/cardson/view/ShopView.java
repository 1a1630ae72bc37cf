/*
 * Builds the shop home screen. It puts a header above a pull-to-refresh list of recommended cards:
 * a shop-type grid, a scrolling headline list, an ad carousel, weekly and action banners, an
 * experience zone, four star-shop slots and an installment entry. loadData drives the updates:
 * getShopType fills the grid from the local database, and getMaybeLike either reads cached cards
 * from the database when offline or requests "/index/getMaybeLikeNew". The response handler shows
 * or hides each header module, stores the base URLs and ids that the click listeners read later,
 * orders the cards, caches them through SaveTask and shows them. Every failure path falls back to
 * loadFromDB. Choosing a city in the ViewCity dropdown updates Constant.member, saves it and
 * reloads.
 */
package com.renlenia.cardson.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.MainActivity;
import com.renlenia.cardson.MessageActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.SearchActivity;
import com.renlenia.cardson.SearchShopListActivity;
import com.renlenia.cardson.ShopCardDetailActivity;
import com.renlenia.cardson.ShopDetailActivity;
import com.renlenia.cardson.ShopLimitListNewActivity;
import com.renlenia.cardson.ShopPeriodZoneListNewActivity;
import com.renlenia.cardson.ShopTypeListActivity;
import com.renlenia.cardson.WebCommonActivity;
import com.renlenia.cardson.adapter.MaybeLikeAdapter;
import com.renlenia.cardson.adapter.MyAdapter;
import com.renlenia.cardson.adapter.ShopTypeGridAdapter;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Advertisement;
import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.entity.DicLabel;
import com.renlenia.cardson.entity.MaybeLike;
import com.renlenia.cardson.entity.ShopType;
import com.renlenia.cardson.interfaces.OnShopCityInterface;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.JSONPicUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.util.TimeTaskScroll;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the type grid and the card list (onItemClick), for the message
 * and search bars (onClickEffective), and for the city panel's change-city request
 * (showChangeCity).
 */
public class ShopView extends BaseView implements AdapterView.OnItemClickListener,View.OnClickListener,OnShopCityInterface{
	/**
	 * The dropdown bar whose only panel is viewCity; its tab 0 shows the city, or the city and
	 * area on two lines.
	 */
	private ExpandTabView expandTabView;  
	private ViewCity viewCity; 
	private RelativeLayout shopMore;
	private View maybelikelayout;
	private View autoscrollView;
	private View searchlayout;
	private View messagelayout;
	private View messagebtn;
	private ImageView circle;
	private PullToRefreshListView pullToRefreshShopView;
	private ListView mListView;
	private View shopViewHeaderLayout;
	private View shopHeaderMaybeLikeView;
	private GridView gridview;
	private MaybeLikeAdapter adapter;
	private ShopTypeGridAdapter gridAdapter;
	private View headLines;
	/**
	 * Panels in tab order; getPositon finds a panel's tab index by identity in this list.
	 */
	private ArrayList<View> mViewArray=new ArrayList<View>();
	/**
	 * Sent as the shop type id by the footer "more" button, so the search list opens with no type
	 * filter from this screen.
	 */
	private String defaultShopId="0";
	protected static final String StarShopUrl = null;

	private View shopHeaderWeekly;
	private View shopHeaderdouble;
	private ImageView guide;


	private View layout_weekly;


	private ImageView img;

	private LinearLayout experience;

	private View shopInstallment;

	private ImageView shop_experience;

	private View shopHeaderStart;

	private ImageView preference;
	

	private ImageView beauty;

	private View line;

	private LinearLayout star;

	private ImageView shop_cate;

	private ImageView shop_education;

	private TextView one;
	private TextView two;
	private TextView three;
	private TextView four;
	private ImageView baby;
	private ImageView pet;
	private ImageView haip;
	private ImageView lovebaby;
	
	/**
	 * Supplies the MainActivity for the guest check in onClickEffective; it must be set before the
	 * message bar can be tapped.
	 */
	private MainActivity.OprateChildAction childAction;

	public MainActivity.OprateChildAction getChildAction() {
		return childAction;
	}

	public void setChildAction(MainActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}

	/**
	 * 轮播图片
	 */
	private AutoScrollViewPager mPosterPager;
	private LinearLayout pointsLayout;
	private PosterPagerAdapter posterPagerAdapter;
	/**
	 * Last page selected in the poster pager; initPoints highlights the dot at index % count when
	 * it rebuilds the dots.
	 */
	private int index = 0;
	private List<ImageView> points = null;
	/**
	 * Handed to the poster pager's setInterval when the pager is first created.
	 */
	private int interval = 6000;
	/**
	 * Number of ads in the latest response. The poster adapter maps its endless page positions
	 * onto ads modulo this value, and it stays 0 until some ads arrive.
	 */
	private int count = 0;
	/**
	 * Label id to DicLabel, filled by parserLabel. It is never cleared, so labels from earlier
	 * responses stay, and a repeated id replaces the older entry.
	 */
	private Map<Integer, DicLabel> labelMap = new HashMap<Integer, DicLabel>();
	/**
	 * Weekly fields from the response, plus the "weeklyUrl" and "actionUrl" bases that the guide,
	 * beauty and preference listeners join with a query string when clicked.
	 */
	Map<String,Object>mapWeekly=new HashMap<String,Object>();
	List<Map<String,Object>>listStarShop=new ArrayList<Map<String,Object>>();
	Map<String,Object>mapStar=new HashMap<String,Object>();
	Map<String,Object>mapStarUrl=new HashMap<String,Object>();
	/**
	 * Holds the "headlinesUrl" base that the headline runnable joins with url.
	 */
	Map<String,Object>mapLinesUrl=new HashMap<String,Object>();
	/**
	 * Query strings rebuilt on each online load in getMaybeLike, before the request is sent; url
	 * goes to headlines, playUrl to action pages, xUrl to weekly and star-shop pages.
	 */
	private String url;
	private String playUrl;
	private String xUrl;
	private Advertisement advertisement;
	private ListView lv;
	private List<String> list;
	private Timer timer;
	/**
	 * The Handler is bound to the thread that creates the view. The runnable opens the headline
	 * page, and callers always remove it before re-posting it, so a burst of taps or touches
	 * launches only one page.
	 */
	private Handler handler=new Handler();
		private Runnable runnable= new Runnable() {
		@Override
		public void run() {
				Intent intent = new Intent(mContext, WebCommonActivity.class);
				Bundle bundle = new Bundle();
				// The page address is the server's headline base followed by the query string from
				// the latest load.
				bundle.putString("weburl", mapLinesUrl.get("headlinesUrl") + url);
				bundle.putString("title", getResources().getString(R.string.head_title));

				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);		               
		}
	};
		 /**
		  * Shared with the TimeTaskScroll timer task. The response handler clears and refills this
		  * same list instead of replacing it, so the task keeps reading the current headlines.
		  */
		 private List<Map<String,String>> listTitle=new ArrayList<Map<String,String>>();
		 private TextView text;

		private View view_line;
		private int sta;
	/**
	 * Every constructor runs init, so the layout and listeners exist however the view is created.
	 */
	public ShopView(Context context) {
		super(context);
		init();
	}

	public ShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Wires every header section, footer, list and dropdown. The whole body sits in one try, so
	 * any failure (a missing view, a bad cast) is logged and every step after it is skipped.
	 */
	public void init() {
		// Inflated with no parent and then added, so the root's layout_ attributes from XML are
		// not applied.
		View view = LayoutInflater.from(mContext).inflate(R.layout.shop, null);
		addView(view);
 
		try{
			initBgView(R.drawable.normal_loading);

			circle=(ImageView)findViewById(R.id.circle);
			// Sets the unread-message dot before anything else can load.
			checkIsRead("all");	
			
			messagelayout = findViewById(R.id.messagelayout);
			messagelayout.setOnClickListener(this);
			messagebtn = findViewById(R.id.messagebtn);

			// The header is inflated separately because it is added to the ListView as a header
			// view further down, where it scrolls with the cards.
			shopViewHeaderLayout = LayoutInflater.from(getContext()).inflate(R.layout.shopviewheaderlayout, null);
			View shopHeaderTypeView = shopViewHeaderLayout.findViewById(R.id.shop_header_type);
			gridview = (GridView) shopHeaderTypeView.findViewById(R.id.gridview);
			// A fully transparent selector, so pressed grid cells show no highlight.
			gridview.setSelector(new ColorDrawable(0));
			gridAdapter = new ShopTypeGridAdapter(mContext);  
			gridview.setAdapter(gridAdapter);
			gridview.setOnItemClickListener(this);
			
			headLines=(LinearLayout)shopHeaderTypeView.findViewById(R.id.shopheadlinelayout);
			lv=(ListView) headLines.findViewById(R.id.list_header);
			list= getList();
			timer = new Timer();
			// The headline scroller runs on a Timer thread every 30 ms after a 20 ms delay, until
			// the view is detached. It reads listTitle, which the response handler refills later.
			timer.schedule(new TimeTaskScroll(mContext,lv,listTitle), 20, 30); 
			// A tap on the headline area opens the page after 500 ms, through the shared runnable.
			headLines.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 500);
				}
			});
			// Each touch event (down, move, up) pushes the launch back, so the page opens 500 ms
			// after the last event. Returning false leaves the ListView free to handle the touch
			// itself.
			lv.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					handler.removeCallbacks(runnable);
		        	handler.postDelayed(runnable, 500); 
		        	return false;
				}   
			});  
			shopHeaderWeekly=shopViewHeaderLayout.findViewById(R.id.shop_header_weekly);
			layout_weekly=shopHeaderWeekly.findViewById(R.id.layout_weekly);
			
			shopHeaderdouble=shopViewHeaderLayout.findViewById(R.id.shop_header_double);
			line=shopViewHeaderLayout.findViewById(R.id.line);
			guide=(ImageView) layout_weekly.findViewById(R.id.img_shop_guide);
			preference=(ImageView) shopHeaderdouble.findViewById(R.id.img_shop_preference);
			beauty=(ImageView) shopHeaderdouble.findViewById(R.id.img_beauty);
			
			// Opens the weekly page: the "weeklyUrl" base from the last response followed by xUrl.
			guide.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					Intent intent = new Intent(mContext, WebCommonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("weburl", mapWeekly.get("weeklyUrl")+xUrl);
					bundle.putString("title", getResources().getString(R.string.weekly_title));

					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			});
			// The beauty and preference banners open the same action page, the "actionUrl" base
			// followed by playUrl.
			beauty.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					Intent intent = new Intent(mContext, WebCommonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("weburl", mapWeekly.get("actionUrl")+playUrl);
					bundle.putString("title", getResources().getString(R.string.action_title));

					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			});
			preference.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					Intent intent = new Intent(mContext, WebCommonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("weburl", mapWeekly.get("actionUrl")+playUrl);
					bundle.putString("title", getResources().getString(R.string.action_title));

					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			});
			
			experience=(LinearLayout) shopViewHeaderLayout.findViewById(R.id.experience);
			shop_cate=(ImageView) experience.findViewById(R.id.shop_cate);
			shop_experience=(ImageView) experience.findViewById(R.id.shop_experience);
			shop_education=(ImageView) experience.findViewById(R.id.shop_education);
			// Only shop_experience gets a fixed target here; shop_cate and shop_education get
			// their listeners from the RecommendCard data in the response.
			shop_experience.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					Intent intent = new Intent(mContext, ShopLimitListNewActivity.class);
					mContext.startActivity(intent);
				}
			});

			
			
			// The four title and image slots are filled from StarShop entries 0 to 3, in that
			// order, when a response arrives.
			shopHeaderStart=shopViewHeaderLayout.findViewById(R.id.shop_header_start);
			star=(LinearLayout) shopHeaderStart.findViewById(R.id.star);
			one=(TextView) shopHeaderStart.findViewById(R.id.shop_tiele_1);
			two=(TextView) shopHeaderStart.findViewById(R.id.shop_tiele_2);
			three=(TextView) shopHeaderStart.findViewById(R.id.shop_tiele_3);
			four=(TextView) shopHeaderStart.findViewById(R.id.shop_tiele_4);
			baby=(ImageView) shopHeaderStart.findViewById(R.id.shop_baby_33);
			pet=(ImageView) shopHeaderStart.findViewById(R.id.shop_pet_glee);
			haip=(ImageView) shopHeaderStart.findViewById(R.id.shop_haip_sap);
			lovebaby=(ImageView) shopHeaderStart.findViewById(R.id.shop_love_babay);
			shopMore = (RelativeLayout)shopHeaderStart.findViewById(R.id.shop_open_more);
			// Opens the star-shop list page from the "starShopUrl" base of the last response
			// followed by xUrl.
			shopMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, WebCommonActivity.class);
				
					Bundle bundle = new Bundle();
			        bundle.putString("weburl",  mapStarUrl.get("starShopUrl")+xUrl);
			        bundle.putString("title", getResources().getString(R.string.star_title));
				
			        intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
					
				}
			});
			// Cast to ImageView although the field is a View, so the layout element must be an
			// ImageView; otherwise init stops here through its catch.
			shopInstallment = (ImageView) shopViewHeaderLayout.findViewById(R.id.shop_installment);
			shopInstallment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, ShopPeriodZoneListNewActivity.class);
					mContext.startActivity(intent);	
				}
			});
			
			shopHeaderMaybeLikeView = shopViewHeaderLayout.findViewById(R.id.shop_header_maybelike);
			maybelikelayout=shopHeaderMaybeLikeView.findViewById(R.id.maybelikelayout);
			
			
			// The footer button opens the shop search list with the default type id, no keyword,
			// and location on.
			View shopFooterMoreView = LayoutInflater.from(mContext).inflate(R.layout.shop_footer_more, null);
			View morebtn = shopFooterMoreView.findViewById(R.id.morebtn);
			morebtn.setOnClickListener(new OnClickListener() {
		   		 @Override
		   		 public void onClick(View view) {
		   			 Intent intent = new Intent(mContext, SearchShopListActivity.class);	
		   			 Bundle bundle = new Bundle();
		   			 bundle.putString("shoptypeid",defaultShopId);
		   			 bundle.putString("keyword", "");
		   			 bundle.putString("typename", "");
		   			 bundle.putString("titlename", mContext.getResources().getString(R.string.title_type_text));
		   			 bundle.putBoolean("uselocation", true);
		   			 bundle.putString("from", "ShopView");
				     intent.putExtra("bundle", bundle);
		   			 mContext.startActivity(intent);	
		   		   }
		   	  }); 
		    
			pullToRefreshShopView = (PullToRefreshListView)findViewById(R.id.pullrefreshshopview);
			pullToRefreshShopView.setPullToRefreshOverScrollEnabled(false);
			pullToRefreshShopView.setOnItemClickListener(this);
			pullToRefreshShopView.setShowIndicator(false);
			mListView = pullToRefreshShopView.getRefreshableView();
			// Header and footer are added with null data and cannot be selected. The ListView's
			// wrapped adapter then returns null for those positions, which onItemClick relies on.
			mListView.addHeaderView(shopViewHeaderLayout, null, false);
			mListView.addFooterView(shopFooterMoreView, null, false);
			adapter = new MaybeLikeAdapter(mContext);
			
			pullToRefreshShopView.setAdapter(adapter);

            // A pull reloads both the type grid and the cards, without the full-screen loading
            // background, since the pull indicator already shows progress.
            pullToRefreshShopView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() { 
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// The label is the current date and time, abbreviated, shown as the
					// last-updated text.
					String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Do work to refresh the list here.
					loadData(true,false);
				}
			});
            
			searchlayout = findViewById(R.id.searchlayout);
		  	searchlayout.setOnClickListener(this);
			// Order matters: initExpandView creates viewCity, initExpandVaule registers it as tab
			// 0, and initExpandListener attaches the selection callbacks to it.
			initExpandView();
			initExpandVaule(); 
			initExpandListener();
			
		}catch (Exception e) {  
			Log.d("ShopView","init ShopView error.");
		} 
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The headline timer ends with the view; init may have stopped before creating it.
		if (timer != null) {
			timer.cancel();
		}
	}
	/**
	 * Returns ["0", "1", "2"].
	 */
	private List<String> getList() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			list.add(String.valueOf(i));
		}
		return list;
	}
	/**
	 * Shows the dot when the system message count for selectWhich plus the recommend count is not
	 * zero, and hides it when the sum is 0. On SQLException the dot keeps its last state.
	 */
	public void checkIsRead(String selectWhich){
		try {
			if (PushMessageProxy.getInstance().getMessageSystemCount(mContext, selectWhich)+PushMessageProxy.getInstance().getMessageRecommendCount(mContext)!=0) {
				circle.setVisibility(View.VISIBLE);
			}else{
				circle.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示或隐藏，消息提醒标签
	 * @param visibility
	 */
	public void showOrHideMsgCircle(int visibility){
		circle.setVisibility(visibility);
	}
	/**
	 * reloadShopType re-reads the grid from the database first, and showLoading is passed on to
	 * getMaybeLike. Only database errors reach this catch; network and JSON failures are handled
	 * inside getMaybeLike.
	 */
	public void loadData(boolean reloadShopType,boolean showLoading) {
		try{
			if(reloadShopType){
				getShopType();
			}
			getMaybeLike(showLoading);
		}catch(SQLException e){
			Log.d("ShopView","loadData error.");
		}
	}
	private void initExpandView() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtabview);
	    viewCity = new ViewCity(mContext);  
	}
	/**
	 * Builds the single city tab. Its title is the current city, or "city\narea" when an area is
	 * stored; for example, city X with area Y shows "X\nY". Each call appends viewCity to
	 * mViewArray.
	 */
	public void initExpandVaule() { 
		ArrayList<Drawable> mDrawableArray = new ArrayList<Drawable>();   
		viewCity.setCurrentCity(Constant.member.getCurrentCity(mContext));
		mViewArray.add(viewCity); 

		ArrayList<String> mTextArray = new ArrayList<String>(); 
		// A null or empty area means the whole city is selected; onRefreshCity stores "" and
		// selectCity stores null, and both land here.
		if(Constant.member.getUserSelectedArea()==null || "".equals(Constant.member.getUserSelectedArea())){
			mTextArray.add(Constant.member.getCurrentCity(mContext));
		}else{
			mTextArray.add(Constant.member.getCurrentCity(mContext)+"\n"+Constant.member.getUserSelectedArea());
			viewCity.updateSelect(Constant.member.getUserSelectedArea());
		}
		
		// One arrow drawable, one per tab, matching the single entry in mTextArray.
		mDrawableArray.add(getResources().getDrawable(R.drawable.arraw_checked_bg));
		expandTabView.setValue(mTextArray, mViewArray,mDrawableArray,R.layout.toggle_city);
		expandTabView.setTitle(mTextArray.get(0), 0);
	}
	/**
	 * Updates the tab title and the city list after the current city changes outside this view.
	 * Unlike initExpandVaule, it does not touch mViewArray or call setValue.
	 */
	public void resetExpandValue(){	
		viewCity.setCurrentCity(Constant.member.getCurrentCity(mContext));
		ArrayList<String> mTextArray = new ArrayList<String>();   
		
		if(Constant.member.getUserSelectedArea()==null || "".equals(Constant.member.getUserSelectedArea())){
			mTextArray.add(Constant.member.getCurrentCity(mContext));
		}else{
			mTextArray.add(Constant.member.getCurrentCity(mContext)+"\n"+Constant.member.getUserSelectedArea());
			viewCity.updateSelect(Constant.member.getUserSelectedArea());
		}
		
		expandTabView.setTitle(mTextArray.get(0), 0);
		viewCity.setCityData();
	}
	private void initExpandListener() {
		// A selection in the city panel arrives as one comma-joined string and is handled by
		// onRefreshCity.
		viewCity.setOnSelectListener(new ViewCity.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefreshCity(viewCity, showText);
			}
		});		
		viewCity.setOnChangeCityListener(this);
	}
	/** 
	 * 切换城市时自动执行查询
	 */
	private void onRefreshCity(View view, String showText){
		// showText must have at least three comma parts: parent, position and value. For example,
		// "A,0,B" has position "0", so the title becomes "A" and the stored area is cleared;
		// "A,2,B" gives the title "A\nB" and stores area B.
		String[] array = showText.split(",");
		String value = array[2];		
		String parentId = array[0];	
		String pos = array[1];
		// Closes the dropdown before the title is updated.
		expandTabView.onPressBack();
		int position = getPositon(view); 	
		// The title and member are only updated when the panel is found and its tab title differs
		// from the raw selection string.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			if("0".equals(pos)){
				expandTabView.setTitle(parentId, position);	
				Constant.member.setUserSelected(parentId,"");
			}else{
				expandTabView.setTitle(parentId+"\n"+value, position);	
				Constant.member.setUserSelected(parentId,value);
			}
			
			try {
				// Saves the member so the chosen city and area are still there the next time the
				// app starts.
				DBTool.getInstance().updateMember(Constant.member, mContext);
			} catch (SQLException e) {
				Log.e("ShopView","setUserSelected error");
			}
		}
		
		// Reloads the cards with the loading background whether or not the selection changed; the
		// shop types stay as they are.
		loadData(false,true);
	}	
	
	/**
	 * Returns -1 when the view is not among the registered panels.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Loads top-level shop types (parent id 0) from the database and appends a synthetic "more"
	 * entry with type id -1 and order -1. Its picture is the shop_type_more drawable stored as PNG
	 * bytes, because grid items carry image bytes. onItemClick treats the last grid position as
	 * this entry.
	 */
	public void getShopType(){
		try{
			List<ShopType> shopTypeList = DBTool.getInstance().getShopTypeListByParentId(mContext, 0);
			// The cast needs shop_type_more to be a bitmap resource.
			BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.shop_type_more);
			Bitmap moreBitmap = bd.getBitmap();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			moreBitmap.compress(Bitmap.CompressFormat.PNG, 100 , os);
			
			ShopType shopType = new ShopType();
			shopType.setParentId(0);
			shopType.setPic(os.toByteArray());
			shopType.setPicUrl(null);
			shopType.setShopOrder(-1);
			shopType.setShopTypeId(-1);
			shopType.setShopTypeName(getResources().getString(R.string.more_text));
			
			shopTypeList.add(shopType);
			// The grid is emptied first, so repeated loads do not duplicate types.
			gridAdapter.clear();
			gridAdapter.addAll(shopTypeList);
			gridAdapter.notifyDataSetChanged();
		}catch(SQLException e){
			Log.e("ShopView","getShopType error.");
		}
	}
	/**
	 * Turns each label object into a DicLabel keyed by its id; a null array does nothing. A
	 * JSONException from a malformed entry propagates to onResponse, which falls back to the
	 * database.
	 */
	private void parserLabel(JSONArray labelJsonArray) throws JSONException {
		if (labelJsonArray != null) {
			for (int i = 0; i < labelJsonArray.length(); i++) {
				
				JSONObject jsonObj = labelJsonArray.getJSONObject(i);
				DicLabel dictLabel = new DicLabel();
				dictLabel.setDesc(StringUtil.nullToString(jsonObj.get("Desc")));
				dictLabel.setId(StringUtil.nullToNumber(jsonObj.get("ID")));
				dictLabel.setIsUse(StringUtil.nullToNumber(jsonObj.get("IsUse")));
				dictLabel.setName(StringUtil.nullToString(jsonObj.get("Name")));
				dictLabel.setPicUrl(StringUtil.nullToString(jsonObj.get("PicUrl")));

				labelMap.put(dictLabel.getId(), dictLabel);
			}
		}
	}
	/**
	 * Offline, it shows cached cards and returns. Online, it builds the location parameters and
	 * query strings, then sends the request, whose listeners do all the updating. If the request
	 * cannot be sent, it falls back to the cache at the end.
	 */
	public void getMaybeLike(boolean showLoading) throws SQLException {

		if(TANetworkStateReceiver.isNetworkAvailable(mContext)){
		     //以网络的优先
			if(showLoading){
		         // The loading background appears only when the caller asks for it;
		         // pull-to-refresh passes false.
		         showBgView();
			}	
		}else{
			//以本地数据库的优先
			hideBgView();
			// The refresh indicator is closed one second later, from the view's message queue.
			postDelayed(new Runnable()  {
				@Override
				public void run() {
					pullToRefreshShopView.onRefreshComplete();
				}
			}, 1000);
            loadFromDB();
            return;
		}
		Map map = new HashMap();
		try {
			// The names are URL-encoded twice. For example, "a b" becomes "a+b" and then "a%2Bb",
			// and "é" becomes "%C3%A9" and then "%25C3%25A9". The same encoded values go into the
			// request parameters and the three query strings.
			map.put("province",
					URLEncoder.encode(
							URLEncoder.encode(Constant.member.getCurrentCity(mContext), "UTF-8"),
							"UTF-8"));
			map.put("city",
					URLEncoder.encode(
							URLEncoder.encode(Constant.member.getUserSelectedArea(), "UTF-8"), 
							"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Coordinates are sent as plain strings from LocationTool's current values.
		map.put("longitude", LocationTool.getInstance(mContext).getLongitude() + "");
	    map.put("latitude", LocationTool.getInstance(mContext).getLatitude() + "");
		
	    // All three strings are stored before the request goes out, so the click handlers use the
	    // parameters of the latest load even when its response fails. Here headlinesType is always
	    // empty.
	    url="?isappinstalled=2&headlinesType="+""+
	    		"&areaProvince="+map.get("province")+"&longitude="+map.get("longitude")+"&latitude="+map.get("latitude");  
	    playUrl="?isappinstalled=2&clickEntry=10003&areaProvince="+map.get("province")+"&longitude="+map.get("longitude")+"&latitude="+map.get("latitude");
	    xUrl="?isappinstalled=2&areaProvince="+map.get("province")+"&longitude="+map.get("longitude")+"&latitude="+map.get("latitude");
		// Sends the request with the tag "shopview". The success listener below parses the
		// response, and the error listener falls back to the cache. A false result means the
		// request did not go out and is handled after this call.
		boolean result = RequestHelper.get(mContext, "/index/getMaybeLikeNew", map,
				new Response.Listener<JSONObject>() {
					private MyAdapter my;
					private JSONObject weekly;

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());    
						hideBgView();
						postDelayed(new Runnable() {
							@Override
							public void run() {
								pullToRefreshShopView.onRefreshComplete(); 
							}
						}, 1000);
						try {
							// getString throws when GLOBAL_API_UUID is missing, which sends the
							// whole response to the JSON error branch before status is read.
							Constant.cookieUUID = response.getString("GLOBAL_API_UUID");
							Log.d("TAG", "response ->cookieUUID: " + Constant.cookieUUID);
							int status = response.getInt("status");
							if (response.has("SharePic")) {
								response.getString("SharePic");
							}
							// Only status 0 updates the screen. Every section below it returns
							// early or falls through to the final return, so the failure code
							// after this block runs only for other statuses.
							if (status == 0) {
								// Labels are parsed first so that the label ids in the maybeLike
								// items can be resolved against labelMap.
								parserLabel(response.getJSONArray("DicLabel"));
								int recommendCount = 0;
								// The number of leading cards kept in server order before shop
								// de-duplication; 0 when the field is absent.
								if(response.has("RecommendCount")){
									recommendCount=Integer.parseInt(StringUtil.nullToString(response.get("RecommendCount")).toString());
								}

								// "list" is required; if it is missing, getJSONObject throws and
								// the JSON error branch runs.
								JSONObject listJsonObj = response.getJSONObject("list");
								List<Advertisement> advertisementList = new ArrayList<Advertisement>();
								// Ads come from every group in "advertisements". Each group's
								// "data" field is a JSON array encoded as a string, which is
								// parsed here into its own array.
								if (listJsonObj.has("advertisements")) {
									JSONArray advertiseJsonFirstArray = listJsonObj
											.getJSONArray("advertisements");
									if (advertiseJsonFirstArray != null
											&& advertiseJsonFirstArray.length() > 0) {
										try {
											for (int i = 0; i < advertiseJsonFirstArray.length(); i++) {
												JSONObject jsonAdvertiseFirstObj = advertiseJsonFirstArray
														.getJSONObject(i);
												if (jsonAdvertiseFirstObj.has("data")) {
													String advertiseJsonArray1 = StringUtil.nullToString(jsonAdvertiseFirstObj.getString("data"));
													JSONArray advertiseJsonArray = new JSONArray(advertiseJsonArray1);
													if(advertiseJsonArray!=null && advertiseJsonArray.length()>0){	
														for (int j= 0; j<advertiseJsonArray.length();j++) {
															// Each ad needs Pic, title and skip; a missing key
															// throws, and the inner catch hides only the
															// carousel while the rest of the response is still
															// processed.
															advertisement=new Advertisement();
															JSONObject jsonAdvertiseObj =advertiseJsonArray.getJSONObject(j);
															advertisement.setPicString(StringUtil.nullToString(jsonAdvertiseObj.getString("Pic")));
															advertisement.setTitleString(StringUtil.nullToString(jsonAdvertiseObj.getString("title")));
															advertisement.setUrl(StringUtil.nullToString(jsonAdvertiseObj.getString("skip")));
															advertisementList.add(advertisement);
														}
												}
												}
											}
											// count must be set before initPoster and initPoints.
											// On the first call, initPoster starts the pager at
											// count * 500: with 4 ads that is page 2000, and 2000
											// % 4 = 0, so the first ad shows. initPoints then
											// draws 4 dots.
											if (advertisementList != null
													&& advertisementList.size() > 0) {
												count = advertisementList.size();
												initPoster();
												initPoints();
												// The ad list is replaced rather than appended to;
												// getItemPosition returning POSITION_NONE makes the
												// pager rebuild the pages it already created.
												posterPagerAdapter.clear();
												posterPagerAdapter.addAll(advertisementList);
												posterPagerAdapter.notifyDataSetChanged();
												startAutoScroll();
											}else{
												// Every branch assigns autoscrollView, here or in
												// initPoster, so the "adverts" Template entry
												// further down can always toggle it.
												autoscrollView = shopViewHeaderLayout.findViewById(R.id.auto_scroll_view_layout);
												autoscrollView.setVisibility(View.GONE);
											}
										} catch (JSONException e) {
											Log.e("ShopView","parse advertisements error.", e);
											autoscrollView = shopViewHeaderLayout.findViewById(R.id.auto_scroll_view_layout);
											autoscrollView.setVisibility(View.GONE);
										}
								}else{
									autoscrollView = shopViewHeaderLayout.findViewById(R.id.auto_scroll_view_layout);
									autoscrollView.setVisibility(View.GONE);
								}	
								}else{
									autoscrollView = shopViewHeaderLayout.findViewById(R.id.auto_scroll_view_layout);
									autoscrollView.setVisibility(View.GONE);
								}
								// "action" is required. Only entries 0 and 1 are used: their
								// source pictures go to the preference and beauty banners, and an
								// empty picture leaves the banner as it was.
								JSONArray actionJsonArray = listJsonObj
										.getJSONArray("action");
								for(int i=0;i<actionJsonArray.length();i++){
									JSONObject jsonPic=actionJsonArray.getJSONObject(i);
									if (jsonPic.has("PicJson")) {    
										String pic = jsonPic.getString("PicJson");
										pic = JSONPicUtil.getSourcePic(pic);
										if(i==0 && pic != null && !"".equals(pic)){
											RequestHelper.getImage(mContext, preference,pic, -1, -1);
										}
										if(i==1 && pic != null && !"".equals(pic)){
										RequestHelper.getImage(mContext, beauty,pic, -1, -1);
									   }
									}
							}
								// The headline list is refilled in place for the scrolling timer
								// task; each map holds HeadlinesType and Title when present. A new
								// MyAdapter is set only when at least one headline arrived.
								// Without "Headlines", the section is hidden.
								if(response.has("Headlines")){
									listTitle.clear();
									JSONArray headlines = response.getJSONArray("Headlines");
									for (int i = 0; i < headlines.length(); i++) {
										Map<String,String> map=new HashMap<String,String>();
										JSONObject obj = headlines.getJSONObject(i);
										if(obj.has("HeadlinesType")){
											String HeadlinesType = obj.getString("HeadlinesType");
											map.put("HeadlinesType", HeadlinesType);
										}
										if(obj.has("Title")){
											String Title = obj.getString("Title");
											map.put("Title", Title);
										}
										listTitle.add(map);
								}
									if(response.has("HeadlinesUrl")){
										String headlinesUrl = response.getString("HeadlinesUrl");
										mapLinesUrl.put("headlinesUrl", headlinesUrl);
								}
									if(listTitle.size()>0){
										my = new MyAdapter(mContext,listTitle);
										lv.setAdapter(my); 
								}
								}else{
									headLines.setVisibility(View.GONE);
								}

								// Each Template entry that has a Status switches one module by
								// ModuleType: status 1 shows it and any other number hides it.
								// This runs after the sections above, so it overrides their
								// choices; for example, headlines hidden because "Headlines" was
								// missing reappear when the template sets them to 1.
								if(response.has("Template")){
									JSONArray template = response.getJSONArray("Template");
									for(int i=0;i<template.length();i++){
										JSONObject obj=template.getJSONObject(i);
										if(obj.has("Status")){
										String status1 = obj.getString("Status");
										int sta=  Integer.parseInt(status1);
										// ModuleType is read with getString, so an entry with a
										// Status but no ModuleType throws to the JSON error
										// branch.
										String moduleType = obj.getString("ModuleType");
										if("adverts".equals(moduleType)) {
											if(sta==1){
												autoscrollView.setVisibility(View.VISIBLE);
											}else{
												autoscrollView.setVisibility(View.GONE);
											}
										} 
										if("headlines".equals(moduleType)){
											if(sta==1){
												headLines.setVisibility(View.VISIBLE);
											}else{
												headLines.setVisibility(View.GONE);
											}
										} 
										if("weekly".equals(moduleType)){
											if(sta==1){
												shopHeaderWeekly.setVisibility(View.VISIBLE);
											}else{
												shopHeaderWeekly.setVisibility(View.GONE);
											}
										} 
										if("experiencezone".equals(moduleType)){
											if(sta==1){
												experience.setVisibility(View.VISIBLE);
											}else{ 
												experience.setVisibility(View.GONE);
											}
										} 
										if("starshop".equals(moduleType)){
											if(sta==1){
												star.setVisibility(View.VISIBLE); 
											}else{ 
												star.setVisibility(View.GONE);
											}
										} 
																                 		
										if("stageszone".equals(moduleType)){
										    if(sta == 1){
										    	shopInstallment.setVisibility(View.VISIBLE);
										    }else{
										    	shopInstallment.setVisibility(View.GONE);
										    }
									    }
										
										// The separator is recomputed after each entry. It is
										// hidden only when both the weekly and experience sections
										// are hidden.
										if(shopHeaderWeekly.getVisibility()== View.GONE  && experience.getVisibility() == View.GONE ){
											line.setVisibility(View.GONE);
										}else{
											line.setVisibility(View.VISIBLE);
										}
									}
								}
								}
								// mapWeekly is cleared only when a new Weekly object arrives,
								// which also drops the weeklyUrl and actionUrl bases; they are
								// re-added right after this block. Without Weekly, the weekly
								// section is hidden and the old map, bases included, is kept.
								if(response.has("Weekly")){
								mapWeekly.clear();
								weekly = response.getJSONObject("Weekly");
								mapWeekly.put("weekly", weekly);
								if(weekly.has("Area_Province")){
									mapWeekly.put("area_Province", weekly.getString("Area_Province"));
								}
								if(weekly.has("CreateTime")){
									mapWeekly.put("createTime", weekly.getString("CreateTime"));
								}
								if(weekly.has("HIts")){
									mapWeekly.put("hIts", weekly.getString("HIts"));
								}if(weekly.has("ID")){
									mapWeekly.put("id", weekly.getString("ID"));
								}
								if(weekly.has("IndexPic")){
									mapWeekly.put("indexPic", weekly.getString("IndexPic"));
									// The guide picture is loaded only when IndexPic is not empty;
									// otherwise guide keeps its current image.
									if(weekly.get("IndexPic") != null && !"".equals(weekly.get("IndexPic"))){
										RequestHelper.getImage(mContext, guide, weekly.getString("IndexPic"), -1, -1);
									}
								}
								if(weekly.has("IsIndex")){
									mapWeekly.put("isIndex", weekly.getString("IsIndex"));
								}
								if(weekly.has("IsOnline")){
									mapWeekly.put("isOnline", weekly.getString("IsOnline"));
								}
								if(weekly.has("Pic")){
									mapWeekly.put("pic", weekly.getString("Pic"));
								}
								if(weekly.has("Praises")){
									mapWeekly.put("praises", weekly.getString("Praises"));
								}
								if(weekly.has("Summary")){
									mapWeekly.put("summary", weekly.getString("Summary"));
								}
								if(weekly.has("Title")){
									mapWeekly.put("title", weekly.getString("Title"));
								}
								if(weekly.has("Url")){
									mapWeekly.put("url", weekly.getString("Url"));
								}
								}else{
									shopHeaderWeekly.setVisibility(View.GONE);
								}
								// This must run after the Weekly block, because that block clears
								// mapWeekly.
								if(response.has("WeeklyUrl")){
			        				String weeklyUrl=response.getString("WeeklyUrl");
			        				mapWeekly.put("weeklyUrl", weeklyUrl);
			        			}
			        			if(response.has("actionUrl")){
			        				String actionUrl=response.getString("actionUrl");
			        				mapWeekly.put("actionUrl", actionUrl);
			        			}
								// Clears the star data, then handles each entry. Entries 0 to 3
								// give name, picture and detail listener to the slots one/baby,
								// two/pet, three/haip and four/lovebaby; later entries only update
								// mapStar. Fewer than 4 entries hide the block here, and only the
								// Template "starshop" entry can show it again.
								if(response.has("StarShop")){
								mapStar.clear();
								listStarShop.clear();
								mapStarUrl.clear();
								JSONArray starShop=response.getJSONArray("StarShop");
								if(starShop.length()<4){
									star.setVisibility(View.GONE);
								}
			        			for (int i = 0; i < starShop.length(); i++) {
			        				// Declared final so each slot listener can read ShopID from
			        				// its own entry at click time.
			        				final JSONObject obj = starShop.getJSONObject(i);
			        				if(obj.has("Area_Province")){
			        					mapStar.put("area_Province", obj.getString("Area_Province"));
									}
									if(obj.has("CreateTime")){
										mapStar.put("createTime", obj.getString("CreateTime"));
									}
									if(obj.has("ID")){
										mapStar.put("id", obj.getString("ID"));
									}
									if(obj.has("IsIndex")){
										mapStar.put("isIndex", obj.getString("IsIndex"));
									}
									if(obj.has("IsOnline")){
										mapStar.put("isOnline", obj.getString("IsOnline"));
									}
									
									if(obj.has("ShopID")){
										mapStar.put("shopID", obj.getString("ShopID"));
										
										if(i==0){
											baby.setOnClickListener(new OnClickListener(){
												@Override
												public void onClick(View arg0){
													Intent intent = new Intent(mContext, ShopDetailActivity.class);
													Bundle bundle = new Bundle();
													try {
														bundle.putString("shopid", obj.getString("ShopID"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													bundle.putString("title", getResources().getString(R.string.star_title));

													intent.putExtra("bundle", bundle);
													mContext.startActivity(intent);
												}
											});
										}
										
										if(i==1){
											pet.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													Intent intent = new Intent(mContext, ShopDetailActivity.class);
													   Bundle bundle = new Bundle();
													try {
														bundle.putString("shopid", obj.getString("ShopID"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													bundle.putString("title", getResources().getString(R.string.star_title));

													intent.putExtra("bundle", bundle);
													mContext.startActivity(intent);
												}
											});
										}
										if(i==2){
											haip.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													Intent intent = new Intent(mContext, ShopDetailActivity.class);
													   Bundle bundle = new Bundle();
													try {
														bundle.putString("shopid", obj.getString("ShopID"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													bundle.putString("title", getResources().getString(R.string.star_title));

													intent.putExtra("bundle", bundle);
													mContext.startActivity(intent);
												}
											});
										}
										if(i==3){
											lovebaby.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													Intent intent = new Intent(mContext, ShopDetailActivity.class);
													   Bundle bundle = new Bundle();
													try {
														bundle.putString("shopid", obj.getString("ShopID"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													bundle.putString("title", getResources().getString(R.string.star_title));

													intent.putExtra("bundle", bundle);
													mContext.startActivity(intent);
												}
											});
										}
										
									
									}
									if(obj.has("ShopName")){
										mapStar.put("shopName", obj.getString("ShopName"));
										// The name is set only when it is not empty, so an empty
										// name keeps the slot's previous text.
										if(obj.get("ShopName") != null&& !"".equals(obj.get("ShopName"))){
											if(i==0){
										        one.setText(obj.getString("ShopName"));
											}
										
										    if(i==1){
										        two.setText(obj.getString("ShopName"));
										    }
										
										    if(i==2){
										         three.setText(obj.getString("ShopName"));
										    }
										
										    if(i==3){
										         four.setText(obj.getString("ShopName"));
										    }
									     }
								    }
									if(obj.has("ShopPic")){
										mapStar.put("shopPic", obj.getString("ShopPic"));
										if(obj.get("ShopPic") != null && !"".equals(obj.get("ShopPic"))){
											if(i==0){
												RequestHelper.getImage(mContext, baby, obj.getString("ShopPic"), -1, -1);
											}
										
										    if(i==1){
										        RequestHelper.getImage(mContext, pet, obj.getString("ShopPic"), -1, -1);
										    }
										
										    if(i==2){
										         RequestHelper.getImage(mContext, haip, obj.getString("ShopPic"), -1, -1);
										    }
										
										    if(i==3){
										         RequestHelper.getImage(mContext, lovebaby, obj.getString("ShopPic"), -1, -1);
										    }
										 }
									}
									listStarShop.add(mapStar);
									
			        			}
									// The star-list base URL is stored after mapStarUrl was
									// cleared, so a response without it leaves the "more" link's
									// base absent.
									if(response.has("StarShopUrl")){
				        				String starShopUrl=response.getString("StarShopUrl");
				        				mapStarUrl.put("starShopUrl", starShopUrl);
				        			}
								}else{
									star.setVisibility(View.GONE);
								}
								// With more than one card, entries 0 and 1 give shop_cate and
								// shop_education their pictures and card-detail listeners. With 0
								// or 1 cards, both images are cleared and made INVISIBLE, which
								// keeps their space. Without "RecommendCard", the whole experience
								// zone is hidden.
								if(response.has("RecommendCard")){
									JSONArray card=response.getJSONArray("RecommendCard");
									if(card.length()>1){
										shop_cate.setVisibility(View.VISIBLE);
										shop_education.setVisibility(View.VISIBLE);
										for(int j = 0;j<card.length();j++){
											JSONObject json=card.getJSONObject(j);
											// ShopCardID is read with getString before any check,
											// so a card without it throws to the JSON error
											// branch; the value is captured by the listener.
											final String ShopCardID=json.getString("ShopCardID");
											if(json.has("Pic")){
												
												if(json.get("Pic") != null && !"".equals(json.get("Pic"))){
													if(j == 0){
											            RequestHelper.getImage(mContext, shop_cate,json.getString("Pic"), -1, -1);
											        }
													if(j == 1){
											            RequestHelper.getImage(mContext, shop_education,json.getString("Pic"), -1, -1);
											        }
												}
										   }
											if(json.has("ShopCardID")){
												if(j == 0){
													shop_cate.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View arg0) {
															Intent intent = new Intent(mContext, ShopCardDetailActivity.class);
															   Bundle bundle = new Bundle();
															bundle.putString("shopcardid", ShopCardID);
															bundle.putString("title", getResources().getString(R.string.members_title));

															intent.putExtra("bundle", bundle);
															mContext.startActivity(intent);
														}
													});
										        }
												if(j == 1){
													shop_education.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View arg0) {
															Intent intent = new Intent(mContext, ShopCardDetailActivity.class);
															   Bundle bundle = new Bundle();
															bundle.putString("shopcardid", ShopCardID);
															bundle.putString("title", getResources().getString(R.string.members_title));

															intent.putExtra("bundle", bundle);
															mContext.startActivity(intent);
														}
													});
										        }
											}
										}
									}else{
										shop_cate.setImageBitmap(null);
										shop_education.setImageBitmap(null);
										shop_cate.setVisibility(View.INVISIBLE);
										shop_education.setVisibility(View.INVISIBLE);
									}

								}else{
									experience.setVisibility(View.GONE);
								}
								
								// Without "maybeLike", the handler returns and the list keeps
								// whatever cards it showed before.
								if (!listJsonObj.has("maybeLike"))
									return;
								
								JSONArray maybelikeArray=listJsonObj.getJSONArray("maybeLike");
								// An empty array empties the list but leaves the cache and
								// maybelikelayout untouched.
								if(maybelikeArray == null || maybelikeArray.length() <= 0)
								{
									adapter.clear();
									adapter.notifyDataSetChanged();
									return;
								}
								maybelikelayout.setVisibility(View.VISIBLE);
								
								List<MaybeLike> maybeLikeList = new ArrayList<MaybeLike>(); 
								for (int i = 0; i < maybelikeArray.length(); i++) {
									JSONObject maybeLikeJSONObj = maybelikeArray.getJSONObject(i);
									MaybeLike maybeLike = new MaybeLike();
									// Missing optional fields become empty or zero through the
									// StringUtil helpers, but PicJson is read with getString and
									// must be present.
									maybeLike.setPic(JSONPicUtil.getPic(StringUtil.nullToString(maybeLikeJSONObj.get("PicJson"))));
									maybeLike.setPicJson(maybeLikeJSONObj.getString("PicJson"));
									maybeLike.setDiscount(StringUtil.nullToString(maybeLikeJSONObj.get("Discount")));
									maybeLike.setShopCardId(StringUtil.nullToNumber(maybeLikeJSONObj.get("ID")));
									maybeLike.setDistance(StringUtil.nullToString(maybeLikeJSONObj.get("interval")));
									maybeLike.setMustPayMoney(StringUtil.nullToDouble(maybeLikeJSONObj.get("MustPayMoney")));
									maybeLike.setName(StringUtil.nullToString(maybeLikeJSONObj.get("Name")));
									maybeLike.setSaleCount(StringUtil.nullToNumber(maybeLikeJSONObj.get("SaleCount")));
									maybeLike.setLimitCount(StringUtil.nullToNumber(maybeLikeJSONObj.get("LimitCount")));
									maybeLike.setBriefDesc(StringUtil.nullToString(maybeLikeJSONObj.get("BriefDesc")));
									maybeLike.setShopId(StringUtil.nullToNumber(maybeLikeJSONObj.get("ShopID")));
									
									//分期还款
									maybeLike.setCanInstalment(StringUtil.nullToBoolean(maybeLikeJSONObj.get("CanInstalment")));
									maybeLike.setPeriodPayMoney(StringUtil.nullToDouble(maybeLikeJSONObj.get("PeriodPayMoney")));
									maybeLike.setFirstPayMoney(StringUtil.nullToDouble(maybeLikeJSONObj.get("FirstPayMoney")));
									maybeLike.setFrozenMoney(StringUtil.nullToDouble(maybeLikeJSONObj.get("FrozenMoney")));
									maybeLike.setOriginalPrice(StringUtil.nullToDouble(maybeLikeJSONObj.get("OriginalPrice")));
									maybeLike.setCommentNum(StringUtil.nullToNumber(maybeLikeJSONObj.get("CommentNum")));
									// CommentLevel is set only when present, so items without it
									// keep the entity's default.
									if (maybeLikeJSONObj.has("CommentLevel")) {
										maybeLike.setCommentLevel(StringUtil.nullToDouble(maybeLikeJSONObj.get("CommentLevel")));
									}
									
									// Label holds comma-separated label ids. Leading and trailing
									// commas are removed, and empty, non-numeric or unknown ids
									// are skipped. For example, ",3,,x,7," becomes "3,,x,7",
									// splits into ["3","","x","7"], and yields labels 3 and 7 if
									// labelMap has them.
									String label = StringUtil.nullToString(maybeLikeJSONObj.get("Label"));
									if(label != null && !"".equals(label)){
										List<DicLabel> labelList = new ArrayList<DicLabel>();
										// Each pass removes one leading comma, and the loop
										// repeats until none is left; the next loop does the same
										// at the end.
										do{
											if(label.startsWith(",")){
												label = label.substring(1,label.length());
											}
										}while(label.startsWith(","));
										do{
											if(label.endsWith(",")){
												label = label.substring(0,label.length()-1);
											}
										}while(label.endsWith(","));
										String[] labelArray = label.split(",");
										for(int l=0;l<labelArray.length;l++){
											if(labelArray[l] == null || "".equals(labelArray[l])){
												continue;
											}
											if(!RegValidatorUtils.IsNumber(labelArray[l])){
												continue;
											}

											if(RegValidatorUtils.IsNumber(labelArray[l])){
												int id = Integer.parseInt(labelArray[l]);
												DicLabel obj = labelMap.get(new Integer(id));
												if(obj != null){
													labelList.add(obj);
												}
											}

										}
										maybeLike.setLabelList(labelList);
									}
									
									// Province and city ids are resolved the same way
									// loadDBMaybeLike resolves them: first area with a matching
									// name, and -1 when the area has no match. The cached rows
									// therefore match the later offline query for the same city,
									// area and member.
									List<Area> currentCityList = DBTool.getInstance().getAreaListByAreaName(mContext,Constant.member.getCurrentCity(mContext));
									if(currentCityList != null && currentCityList.size() > 0){
										Area currentCity = currentCityList.get(0);
										maybeLike.setProvinceId(currentCity.getAreaId());
									}

								
									List<Area> currentAreaList = DBTool.getInstance().getAreaListByAreaName(mContext,Constant.member.getUserSelectedArea());
									if(currentAreaList != null && currentAreaList.size() > 0){
										Area currentArea = currentAreaList.get(0);
										maybeLike.setCityId(currentArea.getAreaId());
									}else{
										maybeLike.setCityId(-1);
									}
									
									maybeLike.setMemberId(Constant.member.getMemberId());
									
									// The remaining count is limit minus sold, floored at 0. For
									// example, limit 10 with 3 sold gives "7"; limit 5 with 8 sold
									// gives "0".
									if(maybeLike.getLimitCount() <= maybeLike.getSaleCount()){
										maybeLike.setRemained(String.valueOf(0));
									}else{
										maybeLike.setRemained(String.valueOf(Math.abs(maybeLike.getLimitCount()-maybeLike.getSaleCount())));

									}

									maybeLikeList.add(maybeLike);
								}
								adapter.clear();
								
								//推荐到前面

								List<MaybeLike> tempList  = new ArrayList<MaybeLike>();
								// The first recommendCount cards keep their order. The rest are
								// de-duplicated by shop id: a LinkedHashMap keeps each shop's
								// first position but holds its last card. Example with
								// recommendCount 1 and shops [5, 7, 9, 7]: kept [card0], map {7:
								// card3, 9: card2}, result [card0, card3, card2].
								Map<Integer,MaybeLike> map = new LinkedHashMap<Integer,MaybeLike>();
								for(int k=0;k<maybeLikeList.size();k++){
									if(k < recommendCount){
										tempList.add(maybeLikeList.get(k));
									}else{
										MaybeLike maybeLike = maybeLikeList.get(k);
										map.put(maybeLike.getShopId(), maybeLike);
									}
								}
								maybeLikeList.clear();
								maybeLikeList.addAll(tempList);
								Iterator it=map.keySet().iterator();
								while(it.hasNext()){
									Integer key=(Integer)it.next();
									if(map.get(key)!=null){
										maybeLikeList.add(map.get(key));
									}
									System.out.println(key+"="+map.get(key));
								}
								// The ordered list is cached in the background. SERIAL_EXECUTOR
								// runs overlapping saves one at a time, in the order they were
								// submitted.
								SaveTask asyncTask = new SaveTask();
				        		asyncTask.executeOnExecutor(android.os.AsyncTask.SERIAL_EXECUTOR,maybeLikeList);
								
								adapter.addAll(maybeLikeList);
								adapter.notifyDataSetChanged();
								return;
							}
							// Reached only for a non-zero status: cached cards are shown and the
							// server's "result" text appears in a dialog.
							loadFromDB();

							DialogHelper.showDialog(mContext,
									getResources().getString(R.string.prompt),response.getString("result"),
									getResources().getString(R.string.confirm),
									null,
									null,
									new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) { 
										}
									});
						} catch (JSONException e) {
							// Malformed JSON at any step ends the refresh, shows cached cards and
							// reports a JSON error; sections updated before the failure keep their
							// new state.
							postDelayed(new Runnable()  {
								@Override
								public void run() {
									pullToRefreshShopView.onRefreshComplete();
								}
							}, 1000);
							loadFromDB();
							DialogHelper.showDialog(
									mContext,
									getResources().getString(
											R.string.prompt),
									getResources()
											.getString(
													R.string.json_error),
									getResources().getString(
											R.string.confirm), null,
									null, new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
										}
									});
						} catch (SQLException e) {
							// A database error while resolving area ids ends the refresh and shows
							// cached cards without a dialog.
							postDelayed(new Runnable()  {
								@Override
								public void run() {
									pullToRefreshShopView.onRefreshComplete();
								}
							}, 1000);
							loadFromDB();
						}
					}

					private int getScreenWidth(
							Response.Listener<JSONObject> listener) {
						return 0;
					}

					private void getString(String string) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the refresh indicator closes at once, not after a
						// delay, and cached cards are shown before the error dialog.
						hideBgView();
						pullToRefreshShopView.onRefreshComplete();
						loadFromDB();
						DialogHelper.showDialog(mContext,
								getResources().getString(R.string.prompt),
								getResources().getString(R.string.load_data_error_text),
								getResources().getString(R.string.confirm),
								null,
								null,
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(
											DialogInterface dialog) {
									}
								});
						Log.e("TAG", error.getMessage(), error);
					}
				}, "shopview",true);

		// The request was not sent, so the loading state is cleared and cached cards are shown, as
		// on the offline path.
		if (!result) {
			hideBgView();
			postDelayed(new Runnable()  {
				@Override
				public void run() {
					pullToRefreshShopView.onRefreshComplete();
				}
			}, 1000);
			loadFromDB();
		}
	}

    /**
     * The pager exists only after the first response with ads; before that, this call does
     * nothing.
     */
    public void startAutoScroll() {
		if(mPosterPager != null){
		mPosterPager.startAutoScroll();
		}
	}
	
	/**
	 * Resolves the current city to a province id (0 when not found) and the selected area to a
	 * city id (-1 when none), then queries cached cards for those ids and the member. SaveTask
	 * uses the same query to find the rows it replaces.
	 */
	private List<MaybeLike> loadDBMaybeLike() throws SQLException{
		int provinceId = 0;
		List<Area> currentCityList = DBTool.getInstance().getAreaListByAreaName(mContext,Constant.member.getCurrentCity(mContext));
		if(currentCityList != null && currentCityList.size() > 0){
			Area currentCity = currentCityList.get(0);
			provinceId = currentCity.getAreaId();
		}
		
		int cityId = -1;
		List<Area> currentAreaList = DBTool.getInstance().getAreaListByAreaName(mContext,Constant.member.getUserSelectedArea());
		if(currentAreaList != null && currentAreaList.size() > 0){
			Area currentArea = currentAreaList.get(0);
			cityId = currentArea.getAreaId();
		}
		return DBTool.getInstance().getMaybeLikeList(mContext, provinceId, cityId, Constant.member.getMemberId());
	}
	
	/**
	 * Both branches empty the list first, so an empty cache clears the screen. An SQLException
	 * leaves the list unchanged.
	 */
	public void loadFromDB(){
		try{
			List<MaybeLike> list = loadDBMaybeLike();
			if(list != null && list.size() > 0){
				adapter.clear();
				adapter.addAll(list);
				adapter.notifyDataSetChanged();
			}else{
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
		}catch(SQLException e){
			Log.d("CardView","load cards from db error.");
		}
	}  
	
	/**
	 * 保存maybelike数据到数据库
	 */
	public class SaveTask extends AsyncTask<Object,Object,Object>{

		/**
		 * Replaces the cache for the current area and member: it deletes the rows loadDBMaybeLike
		 * returns, then inserts each new card. args[0] must be the card list. An SQLException
		 * stops the work, and rows deleted or inserted before it stay as they are.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... args) {
			List<MaybeLike> list = (List<MaybeLike>)args[0];
			try{
				List<MaybeLike> dbList = loadDBMaybeLike();
				if(dbList != null){
					DBTool.getInstance().deleteMaybeLikeList(mContext, dbList);
					dbList.clear();
				}
				if(list != null){
					for(int i=0;i<list.size();i++){
						MaybeLike item = list.get(i);						
						DBTool.getInstance().insertMaybeLike(mContext, item);
					}
				}
			}catch(SQLException e){
				Log.d("SaveTask","SaveTask error.");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
		}
	}
	
	/**
	 * Opens an ad's target page with its title. Auto scroll is stopped first; the pager's touch
	 * listener restarts it on the next move or release. Ads with a null or empty URL ignore the
	 * click.
	 */
	class PosterClickListener implements View.OnClickListener {
		private Advertisement advertisement;
		public PosterClickListener(Advertisement advertisement) {
			this.advertisement = advertisement;
		}
		
		@Override
		public void onClick(View v) {	
			if(advertisement != null && advertisement.getUrl() != null && !"".equals(advertisement.getUrl())){
				mPosterPager.stopAutoScroll();
				Intent giftIntent = new Intent(mContext,WebCommonActivity.class);
				Bundle giftBundle = new Bundle();
				giftBundle.putString("weburl", advertisement.getUrl());
				giftBundle.putString("title", advertisement.getTitleString());
				giftIntent.putExtra("bundle", giftBundle);
				mContext.startActivity(giftIntent);  
			}
		} 
	}
	
	/**
	 * Keeps the dots in step with the pager: every dot is reset, then the dot at page % count is
	 * highlighted. For example, with 4 ads page 2003 highlights dot 3. points must hold count
	 * dots, which initPoints ensures.
	 */
	class PosterPageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		     
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			index = arg0;
			for (int i = 0; i < count; i++) {
				points.get(i).setBackgroundResource(R.drawable.feature_point);
			}
			points.get(arg0 % count).setBackgroundResource(  R.drawable.feature_point_cur);
		}
	}       
	
	/**
	 * An endless ad pager. getCount reports Integer.MAX_VALUE, and each position picks ad position
	 * % count; for example, with 3 ads position 1501 shows ad 1, since 1500 is a multiple of 3.
	 */
	class PosterPagerAdapter extends PagerAdapter {
		List<Advertisement> advertisementlist = new ArrayList<Advertisement>();
		
		public void addAll(List<Advertisement> list){
			advertisementlist.addAll(list);
		}
		
		public void clear(){
			advertisementlist.clear();
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public int getItemPosition(Object object) {
			// pages made before the ads arrived (or for the last ones) are made again
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page key returned by instantiateItem is the ImageView itself, so identity
			// decides ownership.
			return arg0 == arg1;
		}

		/**
		 * Removes the ImageView that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
			
		} 

		@Override
		public Object instantiateItem(ViewGroup container, int position) {			
			// Each page is a new ImageView with the default ad background. The image and click
			// listener are added only when count is not 0 and position % count falls inside the
			// current ad list, so an empty list yields placeholder pages.
			ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);			
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.default_ad_bg);
			Advertisement advertisement;
			if(count!=0 && position % count<advertisementlist.size()){
				RequestHelper.getImage(mContext, imageView, advertisementlist.get(position % count).getPicString(),R.drawable.default_ad_bg,R.drawable.default_ad_bg);
			}
			((ViewPager) container).addView(imageView);
			if(count!=0 && position % count<advertisementlist.size()){
				advertisement = advertisementlist.get(position % count);
				imageView.setOnClickListener(new PosterClickListener(advertisement));
			}

			return imageView;
		}
	}
	
	/**
	 * Needs initPoster to have run first, since that creates points and pointsLayout. Rebuilds
	 * exactly count dots, highlighting index % count, with margins of 6 and 15 pixels.
	 */
	private void initPoints() {
		points.clear();
		pointsLayout.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
	            LinearLayout.LayoutParams.WRAP_CONTENT,  
	            LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(6, 15, 6, 15);  
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(mContext);
			if (i == index % count) {
				point.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				point.setBackgroundResource(R.drawable.feature_point);
			}
			point.setLayoutParams(lp); 
			points.add(point);
			pointsLayout.addView(point);
		}
	}
		
	/**
	 * Sets the pager up once; later calls do nothing. Starting at count * 500 leaves room to swipe
	 * backward from the first ad. A press stops auto scroll, while a move or release restarts it.
	 * Returning false lets the pager handle the swipe itself.
	 */
	private void initPoster() {		
		if (mPosterPager == null) {
			autoscrollView = shopViewHeaderLayout.findViewById(R.id.auto_scroll_view_layout);
			autoscrollView.setVisibility(View.VISIBLE);
			mPosterPager = (AutoScrollViewPager) autoscrollView.findViewById(R.id.poster_pager);
			pointsLayout = (LinearLayout) autoscrollView.findViewById(R.id.points);
			points = new LinkedList<ImageView>();
			
			
			posterPagerAdapter = new PosterPagerAdapter();
			mPosterPager.setAdapter(posterPagerAdapter); 
			mPosterPager.setCurrentItem(count * 500);
			mPosterPager.setInterval(interval);
			mPosterPager.setOnPageChangeListener(new PosterPageChange());
			mPosterPager.setSlideBorderMode(1);
			mPosterPager.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:  
							mPosterPager.stopAutoScroll(); 
					    break;
					case MotionEvent.ACTION_UP: 
						    mPosterPager.startAutoScroll(); 
					    break;
					case MotionEvent.ACTION_MOVE: 
							mPosterPager.startAutoScroll(); 
						break;
					}
					return false;
				}
			});
		}	 
	}
	   
	/**
	 * Fills a DisplayMetrics from the activity's default display.
	 */
	public DisplayMetrics getScreen(Activity activity) {
		DisplayMetrics outMetrics = new DisplayMetrics();  
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);  
		return outMetrics;  
	}  
	
	
	@Override
	public void refreshView() {
	}

	/**
	 * The message bar does nothing for guests, since isGuest returning true ends the click;
	 * childAction must be set. The search bar opens search with "newcard" as the source.
	 */
	@Override
	public void onClickEffective(View v){
		switch(v.getId()){
		case R.id.messagelayout:
			if(LoginHelper.isGuest(childAction.getMainActivity(), "messagelist", true)){
				return; 
			}
			gotoMessage();
			break;
		case R.id.searchlayout:
			Intent intent = new Intent(mContext, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "newcard");
			intent.putExtra("bundle", bundle);
			mContext.startActivity(intent);	
			break;
		}		
    }

	public void gotoMessage(){ 
		Intent intent = new Intent(mContext, MessageActivity.class);
		mContext.startActivity(intent); 
	}
	
	/**
	 * In the grid, the last position is the synthetic "more" entry, which opens the full type
	 * list; any other cell opens the shop search for that type. In the card list, header and
	 * footer positions return null from the wrapped adapter, and cards with id -1 are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent instanceof GridView){
			if(position != gridAdapter.getCount()-1){
				Intent intent = new Intent(mContext, SearchShopListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("shoptypeid",((ShopType) gridAdapter.getItem(position)).getShopTypeId()+"");
				bundle.putString("keyword", "");
				bundle.putString("typename", ((ShopType) gridAdapter.getItem(position)).getShopTypeName());
				bundle.putString("titlename", ((ShopType) gridAdapter.getItem(position)).getShopTypeName());
				bundle.putBoolean("uselocation", true );
				bundle.putString("from", "ShopView");
				bundle.putString("statid", "10008");
				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent(mContext, ShopTypeListActivity.class);
				mContext.startActivity(intent);		
			}
		}else if(parent instanceof ListView){
			MaybeLike maybeLike = (MaybeLike)((Adapter)parent.getAdapter()).getItem(position);
			
			if(maybeLike == null || maybeLike.getShopCardId() == -1){
				return;
			}
			
			Intent intent = new Intent(mContext,ShopCardDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("shopcardid",maybeLike.getShopCardId()+"");
			intent.putExtra("bundle", bundle);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Closes the dropdown and broadcasts the current city in a bundle under "currentcity".
	 */
	@Override
	public void showChangeCity(String currentCity) {
		expandTabView.onPressBack();
		Intent intent=new Intent("com.renlenia.cardson.shop.city.show");
		Bundle bundle=new  Bundle();
		bundle.putString("currentcity", currentCity);
		intent.putExtra("bundle", bundle);
		mContext.sendBroadcast(intent);
		
	}
	/**
	 * Makes the city the title with no area, refreshes the city panel, reloads types and cards
	 * with the loading background, and then saves the member. A failed save is only logged.
	 */
	public void selectCity(String city){
		expandTabView.setTitle(city, 0); 
		Constant.member.setUserSelected(city,null);
		viewCity.setCurrentCity(city);
		viewCity.setCityData();
		loadData(true,true);
		try {
			DBTool.getInstance().updateMember(Constant.member, mContext);
		} catch (SQLException e) {
			Log.e("ShopView","setUserSelected error");
		} 
	}
	
}
