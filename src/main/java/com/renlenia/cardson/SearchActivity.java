/*
 * Drives a search screen over shop-type names held in the local database. The screen shows one of
 * two panels: the saved search history when the input box is empty, or a filtered list matched by
 * name or pinyin as the user types. A grid of hot keywords is also fetched once from the server.
 * Every way of picking a keyword (result row, history row, hot keyword, or tapping the no-data
 * panel) goes through saveSearchHistory, which records the keyword and then opens one of two
 * result screens chosen by the from field. Three broadcast receivers registered in onCreate close
 * the screen and are unregistered in onDestroy.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.SearchHistoryAdapter;
import com.renlenia.cardson.adapter.SearchHotGridAdapter;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.SearchHistory;
import com.renlenia.cardson.entity.SearchHot;
import com.renlenia.cardson.entity.SearchModel;
import com.renlenia.cardson.entity.ShopType;
import com.renlenia.cardson.sortlistview.CharacterParser;
import com.renlenia.cardson.sortlistview.ClearEditText;
import com.renlenia.cardson.sortlistview.SearchAdapter;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements OnItemClickListener{

	private View backviewlayout;
	
	private ClearEditText mClearEditText;
	private GridView gridview;
	
	private ListView searhistorylist;
	private View footerView;
	private View searresultlayout;
	private View searhistorylayout;
	private View loadnodatalayout;
	private TextView searchtext;
	
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	private ListView sortListView;
	private TextView dialog;
	private SearchAdapter adapter;
	
	private SearchHistoryAdapter historyAdapter;
	
	private SearchHotGridAdapter gridAdapter;
	/**
	 * Full list of shop-type entries built once in initViews; filterData reads it for each
	 * keystroke and never changes it.
	 */
	private List<SearchModel> sourceDateList;
	/**
	 * Rebuilt by getHotKeyList with a title entry at index 0, followed by the keywords the server
	 * returned.
	 */
	private List<SearchHot> searchHotList;
	
	/**
	 * Chosen from the starting intent or from saved state; only FROM_SECOND_CARD changes which
	 * result screen saveSearchHistory opens.
	 */
	private String from;
	
	private OpenCardReceiver openCardReceiver;
	private GoToFunctionViewReceiver goToFunctionViewReceiver;
	private GoToCardViewReceiver goToCardViewReceiver;
	
	/**
	 * FROM_NEW_CARD is used only as the fallback when a saved state has no "from" key.
	 */
	private final String FROM_NEW_CARD = "newcard";
	private final String FROM_SECOND_CARD = "secondcard";
	
	private final String TAG = "SearchActivity";
	
	@Override
	public void onStop(){
		super.onStop();
		// Cancels requests tagged "SearchActivity", the same tag getHotKeyList passes, so a
		// pending hot-keyword response is not delivered while the screen is stopped.
		RequestHelper.cancelRequest(mContext, "SearchActivity");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(gridAdapter != null){
			gridAdapter.clear();
			gridAdapter.notifyDataSetChanged();
		}
		if(adapter != null){
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		
		// Each receiver registered in onCreate is unregistered exactly once here, so registration
		// and removal stay paired over the activity's life.
		unregisterReceiver(openCardReceiver);
		unregisterReceiver(goToFunctionViewReceiver);
		unregisterReceiver(goToCardViewReceiver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseSetContentView(R.layout.search);
		baseSetTitleView(R.layout.title_search);
		
		// When the activity is recreated, the saved value is used, and FROM_NEW_CARD is the
		// fallback if the key is absent.
		if(savedInstanceState != null){
			if(savedInstanceState.getString("from") != null){
				from = savedInstanceState.getString("from");
			} else {
				from = FROM_NEW_CARD;
			}
		} else {
			// On a fresh start, the intent must carry a "bundle" extra. If it is missing,
			// getBundleExtra gives null and the getString call throws.
			from = this.getIntent().getBundleExtra("bundle").getString("from");
		}
		
		setLoading(R.drawable.normal_loading);
		initViews();
		
		openCardReceiver = new OpenCardReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.open.card.result");
		registerReceiver(openCardReceiver, filter);
		
		goToFunctionViewReceiver = new GoToFunctionViewReceiver();
		IntentFilter filterGo = new IntentFilter();
		filterGo.addAction("com.renlenia.cardson.go.to.function.result");
		registerReceiver(goToFunctionViewReceiver, filterGo);
		
		goToCardViewReceiver = new GoToCardViewReceiver();
		IntentFilter filterGo1 = new IntentFilter();
		filterGo1.addAction("com.renlenia.cardson.go.to.card.result");
		registerReceiver(goToCardViewReceiver, filterGo1);
		
	}
	
	private void initViews() {
		loadnodatalayout = findViewById(R.id.loadnodatalayout);
		loadnodatalayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Searches the typed text exactly as entered, without lowercasing it.
				saveSearchHistory(mClearEditText.getText().toString());
			}
		});
		
		searchtext = (TextView) findViewById(R.id.searchtext);
		
		backviewlayout = findViewById(R.id.backviewlayout);
		backviewlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(SearchActivity.this);
			}
		});
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		dialog = (TextView) findViewById(R.id.dialog);

		sortListView = (ListView) findViewById(R.id.searresultlist);
		sortListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing the box fires onTextChanged with empty text, so the history panel is
				// showing again when the user comes back.
				mClearEditText.setText("");
				saveSearchHistory(((SearchModel)adapter.getItem(position)).getName());
			}	
		});
		
		// Must run after characterParser is set above, because filledData uses it to compute sort
		// letters.
		sourceDateList = filledData();

		adapter = new SearchAdapter(this, sourceDateList);
		sortListView.setAdapter(adapter);
		
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.setCursorVisible(true);
		mClearEditText.requestFocus();
		// The two panels this watcher toggles are looked up near the end of initViews, so it
		// relies on no text change arriving before initViews returns.
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//有输入时显示过滤结果，输入为空时显示搜索历史
				if(s.toString().length()>0){
					// Lowercased input is matched case-sensitively against names and their pinyin
					// in filterData.
					filterData(s.toString().toLowerCase());
					searresultlayout.setVisibility(View.VISIBLE);
					searhistorylayout.setVisibility(View.GONE);
				} else {
					searresultlayout.setVisibility(View.GONE);
					searhistorylayout.setVisibility(View.VISIBLE);
					loadnodatalayout.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.toString() != null) {
					if (s.toString().trim().length() > 0 && "".equals(s.toString().trim())) {
						s.clear();
					}
				}
			}
		});
		
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new SearchHotGridAdapter(mContext);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 第一项是标题，不可点击
				if(arg2 != 0){
					// Position 0 is the title entry added in getHotKeyList, so only later
					// positions carry a real keyword.
					saveSearchHistory(((SearchHot)gridAdapter.getItem(arg2)).getKeyWord());
				}
			}
		});
		searhistorylist = (ListView) findViewById(R.id.searhistorylist);
		footerView = LayoutInflater.from(mContext).inflate(R.layout.search_footer, null);
		footerView.setBackgroundResource(R.drawable.list_corner_round_bottom);
		// Clears all stored history. setSearchHistory then finds no rows, hides the list, and
		// rounds the footer's top instead of its bottom.
		footerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				List<SearchHistory> searchHistoryList = null;
				try {
					searchHistoryList = DBTool.getInstance().getAllSearchHistory(mContext);
					if(searchHistoryList != null && searchHistoryList.size() > 0){
						DBTool.getInstance().deleteSearchHistory(searchHistoryList, mContext);
						historyAdapter.clear();
						historyAdapter.notifyDataSetChanged();
						searchHistoryList.clear();
						setSearchHistory();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		// The footer is added as not selectable, so it never reaches the list's item listener.
		// With no header, item positions map directly onto historyAdapter entries.
		searhistorylist.addFooterView(footerView, null, false);
		historyAdapter = new SearchHistoryAdapter(mContext);
		searhistorylist.setAdapter(historyAdapter);
		searhistorylist.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				saveSearchHistory(((SearchHistory)historyAdapter.getItem(position)).getSearchContent());
			}
		});
		
		searresultlayout = findViewById(R.id.searresultlayout);
		searhistorylayout = findViewById(R.id.searhistorylayout);

		getHotKeyList();
	}
	
	/**
	 * Reloads the history from the database and replaces the adapter's contents. A non-empty
	 * result shows the list with a bottom-rounded footer; an empty one hides it and switches the
	 * footer to top-rounded.
	 */
	private void setSearchHistory(){
		try {
			List<SearchHistory> searchHistoryList = DBTool.getInstance().getAllSearchHistory(mContext);
			if(historyAdapter != null && searchHistoryList.size() > 0){
				footerView.setBackgroundResource(R.drawable.list_corner_round_bottom);
				searhistorylist.setVisibility(View.VISIBLE);
				historyAdapter.clear();
				historyAdapter.addAll(searchHistoryList);
				historyAdapter.notifyDataSetChanged();
			} else {
				searhistorylist.setVisibility(View.GONE);
				footerView.setBackgroundResource(R.drawable.list_corner_round_top);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here picks up keywords that saveSearchHistory stored before it opened a
		// result screen, so they appear once the user returns.
		setSearchHistory();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	@Override
	public void onClickEffective(View v){
		
	}
	

	/**
	 * Inserts a keyword only when no row with that keyword exists yet, then trims the stored
	 * history. The result screen opens whether or not the keyword was new. A SQLException skips
	 * both the insert and the navigation, since both sit inside the try block.
	 */
	public void saveSearchHistory(String keyWord){
		try {
			
			List<SearchHistory> repeatList = DBTool.getInstance().getSearchHistoryByKeyWord(mContext, keyWord);
			
			if(repeatList == null || repeatList != null && repeatList.size() == 0){
				
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentTime = df.format(new Date());
				SearchHistory searchHistory = new SearchHistory();
				// Requires Constant.member to be set, because the history row is tied to its
				// member id.
				searchHistory.setMemberId(Constant.member.getMemberId());
				searchHistory.setSearchContent(keyWord);
				searchHistory.setSearchTime(currentTime);
				
				
				DBTool.getInstance().saveOrUpdateSearchHistory(searchHistory, mContext);
				// 只保留前10条搜索历史
				List<SearchHistory> delSearchHistoryList = null;
				List<SearchHistory> searchHistoryList = DBTool.getInstance().getAllSearchHistory(mContext);
				// Rows past the tenth, in the order getAllSearchHistory returns, are deleted. For
				// example, 12 rows gives indexes 10 and 11 to delete and leaves 10.
				if(searchHistoryList != null && searchHistoryList.size() > 10){
					delSearchHistoryList = new ArrayList<SearchHistory>();
					for(int i=10; i < searchHistoryList.size(); i++){
						delSearchHistoryList.add(searchHistoryList.get(i));
					}
				}
				
				if(delSearchHistoryList != null){
					DBTool.getInstance().deleteSearchHistory(delSearchHistoryList, mContext);
				}
				
			}
			
			// The second-card flow opens SearchSecondCardResultActivity with only a keyword; every
			// other from value opens SearchShopListActivity with the extra fields it reads.
			if(FROM_SECOND_CARD.equals(from)){
				Intent intent = new Intent(this, SearchSecondCardResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("shoptypeid", "");
				bundle.putString("keyword", keyWord);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, SearchShopListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("shoptypeid", "");
				bundle.putString("keyword", keyWord);
				bundle.putString("typename", "");
				bundle.putBoolean("uselocation", false);
				bundle.putString("from", TAG);
				bundle.putString("titlename", "");
				bundle.putString("statid", "10009");
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		} catch (SQLException e) {
			Log.d("SearchActivity", "Load searchHistory from db error.");
		}
	}
	
	private void getHotKeyList(){
		final Map<String, Object> map = new HashMap<String, Object>();
		
		// The title entry uses -1 and empty strings as filler fields; only its keyword, the
		// hot-search label, is shown as the grid's first cell.
		searchHotList = new ArrayList<SearchHot>();
		
		// 热门搜索的标题项
		SearchHot searchHot = new SearchHot();
		
		searchHot.setCreateTime("");
		searchHot.setId(-1);
		searchHot.setItemCount(-1);
		searchHot.setKeyWord(getResources().getString(R.string.search_hot_text));
		searchHot.setPageIndex(-1);
		searchHot.setSearchCount(-1);
		searchHot.setShopTag("");
		searchHot.setShopType(-1);
		searchHot.setTotalCount(-1);
		
		searchHotList.add(searchHot);
		
		RequestHelper.get(this, "/shop/getHotKeyList", map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", response.toString());
				int status;
				try {
					status = response.getInt("status");
					if(status == 0){
						JSONArray listJsonArray = response.getJSONArray("list");
						// The grid adapter is filled only here, so an empty server list leaves the
						// grid blank, including the title entry.
						if(listJsonArray != null && listJsonArray.length() > 0){
							
							for(int i = 0; i < listJsonArray.length(); i++){
								JSONObject jsonObj = listJsonArray.getJSONObject(i);
								
								SearchHot searchHot = new SearchHot();
								searchHot.setCreateTime(StringUtil.nullToString(jsonObj.get("CreateTime")));
								searchHot.setId(StringUtil.nullToNumber(jsonObj.get("ID")));
								searchHot.setItemCount(StringUtil.nullToNumber(jsonObj.get("ItemCount")));
								searchHot.setKeyWord(StringUtil.nullToString(jsonObj.get("KeyWord")));
								searchHot.setPageIndex(StringUtil.nullToNumber(jsonObj.get("PageIndex")));
								searchHot.setSearchCount(StringUtil.nullToNumber(jsonObj.get("SearchCount")));
								searchHot.setShopTag(StringUtil.nullToString(jsonObj.get("ShopTag")));
								searchHot.setShopType(StringUtil.nullToNumber(jsonObj.get("ShopType")));
								searchHot.setTotalCount(StringUtil.nullToNumber(jsonObj.get("TotalCount")));
								
								searchHotList.add(searchHot);
							}
							
							gridAdapter.addAll(searchHotList);
							gridAdapter.notifyDataSetChanged();
						}
					} else {
						// A non-zero status shows the server's "result" text, and dismissing it
						// leaves the screen open.
						DialogHelper.showDialog(SearchActivity.this, getResources().getString(R.string.prompt), response.getString("result"), 
								getResources().getString(R.string.confirm), null, null, new OnDismissListener() {
							public void onDismiss(DialogInterface arg0) {
						    }
						});
					}
				} catch (JSONException e) {
					// A malformed response closes the screen once the dialog is dismissed.
					DialogHelper.showDialog(SearchActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.json_error), 
							getResources().getString(R.string.confirm), null, null, new OnDismissListener() {
						public void onDismiss(DialogInterface arg0) {
						   ScreenManager.getScreenManager().popActivity(SearchActivity.this);
					    }
					});
				}
			} 
				
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure also closes the screen after the dialog is dismissed.
				DialogHelper.showDialog(SearchActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.load_data_error_text), 
						getResources().getString(R.string.confirm), null, null, new OnDismissListener() {
					public void onDismiss(DialogInterface arg0) {
					   ScreenManager.getScreenManager().popActivity(SearchActivity.this);
				    }
				});
				Log.e("TAG", error.getMessage(), error);
			}
		}, "SearchActivity", true);
	}

	/**
	 * Builds one SearchModel per stored shop type, in database order. The sort letter is the first
	 * pinyin character in upper case, or "#" when that is not A–Z. For example, a name whose
	 * pinyin starts with "c" gets "C", and one starting with a digit gets "#". Each name's pinyin
	 * must be non-empty, or substring(0, 1) throws. On a SQLException, the entries built so far
	 * are returned.
	 */
	private List<SearchModel> filledData() {
		List<SearchModel> mSearchList = new ArrayList<SearchModel>();
		try {
			List<ShopType> shopTypeList = DBTool.getInstance().getShopTypeList(mContext);
			for(int i=0; i<shopTypeList.size(); i++){
				
				ShopType shopType = shopTypeList.get(i);
				
				SearchModel searchModel = new SearchModel();
				searchModel.setName(shopType.getShopTypeName());
				//汉字转换成拼音
				String sortString = characterParser.getSelling(shopType.getShopTypeName()).substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					searchModel.setSortLetters(sortString.toUpperCase());
				} else {
					searchModel.setSortLetters("#");
				}

				mSearchList.add(searchModel);
			}
		} catch (SQLException e) {
			Log.e("SearchActivity", "filledData error.");
		}
		
		return mSearchList;
	}

	/**
	 * Builds the result list for non-empty input. The typed text itself goes first unless some
	 * name equals it exactly, and every name containing the text, directly or in its pinyin,
	 * follows. For example, typing "ka" with no exact name gives ["ka", then the matches]. The
	 * no-data panel is shown only when this list comes out empty.
	 */
	private void filterData(String filterStr) {
		
		List<SearchModel> filterDateList = new ArrayList<SearchModel>();
		SearchModel inputModel = new SearchModel();
		inputModel.setName(filterStr);
		//汉字转换成拼音
		String sortString = characterParser.getSelling(filterStr).substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortString.matches("[A-Z]")) {
			inputModel.setSortLetters(sortString.toUpperCase());
		} else {
			inputModel.setSortLetters("#");
		}
		
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = sourceDateList;
		} else {
			filterDateList.clear();
			// 输入内容不在列表中时，把输入内容作为第一项
			boolean isHave = false;
			for (SearchModel sortModel : sourceDateList) {
				String name = sortModel.getName();
				// Exact, case-sensitive comparison against the lowercased input; a match stops the
				// input from being added twice.
				if(name.equals(inputModel.getName())){
					isHave = true;
				}
			}
			if(!isHave){
				filterDateList.add(inputModel);
			}
			for (SearchModel sortModel : sourceDateList) {
				String name = sortModel.getName();
				// A name matches on a plain substring hit or on a hit within its pinyin, so Latin
				// letters can find Chinese names.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).contains(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		
		if(filterDateList != null && filterDateList.size() == 0){
			loadnodatalayout.setVisibility(View.VISIBLE);
			searchtext.setText(getResources().getString(R.string.search_null_text) + "\"" + filterStr+ "\"");
		} else { 
			loadnodatalayout.setVisibility(View.GONE);
			searchtext.setText(getResources().getString(R.string.search_null_text));
		}
		
		// Hands the finished list to the adapter, which redraws the result panel.
		adapter.updateListView(filterDateList);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keeps the routing choice across recreation; onCreate and onRestoreInstanceState both
		// read it back.
		savedInstanceState.putString("from", from);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Overwrites the value set in onCreate with the saved one, which may be null if from was
		// null when saved.
		from = savedInstanceState.getString("from");
	}
	
	//收到广播后关闭当前页面
	class OpenCardReceiver extends BroadcastReceiver {

		/**
		 * Fires for the open-card result action registered in onCreate and closes the screen
		 * through the same ScreenManager call the back button uses.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(SearchActivity.this);
		}
	}
	
	//收到广播后关闭当前页面
	class GoToFunctionViewReceiver extends BroadcastReceiver {

		/**
		 * Fires for the go-to-function action registered in onCreate; any matching broadcast
		 * closes this screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(SearchActivity.this);
		}
	}
	
	//收到广播后关闭当前页面
	class GoToCardViewReceiver extends BroadcastReceiver {

		/**
		 * Fires for the go-to-card action registered in onCreate; like the other two receivers, it
		 * ignores the intent's contents.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			ScreenManager.getScreenManager().popActivity(SearchActivity.this);
		}
	}
	
}
