/*
 * Lets the user pick an identity document type from a list fetched from the server, and returns
 * the choice to the calling activity. onCreate builds the list and posts "/config/getIdTypeList".
 * The "list" array in the response becomes IDType rows in the adapter. Tapping a row sends it back
 * with RESULT_OK and pops this activity. If a stop cancels the request while it is still in
 * flight, onStart requests again through loadPending and reloadOnStart. Load and parse errors show
 * a dialog that closes the activity when dismissed.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.IDTypeListAdapter;
import com.renlenia.cardson.entity.IDType;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.TitleView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IDTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private TitleView title;
	private PullToRefreshView pullview;
	private ListViewCompat mListView;
	private IDTypeListAdapter adapter;
	

	private final String TAG = "IDTypeActivity";
	/**
	 * True from the moment the request is sent until either the response or the error listener
	 * runs.
	 */
	private boolean loadPending = false;
	/**
	 * Set in onStop and consumed once in onStart, so at most one reload follows each stop.
	 */
	private boolean reloadOnStart = false;
	@Override
	public void onStop() {
		super.onStop();
		// The list is requested in onCreate. A load cancelled here is reissued when the
		// activity restarts.
		reloadOnStart = loadPending;
		RequestHelper.cancelRequest(mContext, TAG);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.bank_list);
		baseSetTitleView(R.layout.title_normal);
		
		setLoading(R.drawable.normal_loading);
		
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.id_select_title));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(IDTypeActivity.this);
			}
		});
		
		initPullView();
		
		// If the load cannot be started, the user sees an error dialog, and dismissing it leaves
		// the screen.
		try {
			getIDTypeList();
		} catch (SQLException e) {
			hideBgView();
			DialogHelper.showDialog(
					IDTypeActivity.this,
					getResources().getString(R.string.prompt),
					getResources().getString(R.string.load_data_error_text),
					getResources().getString(R.string.confirm), null, null,
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							ScreenManager.getScreenManager().popActivity(IDTypeActivity.this);
						}
					});
		}
		
	}
	
	/**
	 * 加载证件类型列表
	 * @throws SQLException 
	 */
	public void getIDTypeList() throws SQLException{
		// The loading background shown here is hidden on every response path: no data, success,
		// parse error and network error.
		showBgView();
		loadPending = true;
		
		// 参数准备
		Map<String, Object> m = new HashMap<String, Object>();
		
		// 发送请求
		RequestHelper.post(mContext, "/config/getIdTypeList", m,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loadPending = false;
						Log.d("TAG", response.toString());
						
						// 返回结果
						try {
							// 结果
							JSONArray idJsonArray = response.getJSONArray("list");
							// An empty array shows a no-data dialog that only dismisses, leaving
							// the empty screen open. A missing or non-array "list" throws instead
							// and ends in the closing parse-error dialog.
							if(idJsonArray==null || idJsonArray.length()<=0){
								hideBgView();
								DialogHelper.showDialog(
										IDTypeActivity.this,
										getResources().getString(R.string.prompt),
										getResources().getString(R.string.load_no_data_text),
										getResources().getString(R.string.confirm), null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface arg0) {}
								});
								return;
							}
							List<IDType> idList = new ArrayList<IDType>();
							// Each element must hold "ID", "IdTypeName" and "OrderNum".
							// JSONObject.get throws for a missing key, which sends the whole
							// response to the parse-error dialog. For example,
							// {"ID":1,"IdTypeName":"x","OrderNum":2} gives id 1, name "x" and
							// order 2.
							for(int i=0 ;i<idJsonArray.length(); i++){
								JSONObject idJsonObj;
								idJsonObj = idJsonArray.getJSONObject(i);
								IDType idType = new IDType();
								idType.setId(StringUtil.nullToNumber(idJsonObj
										.get("ID")));
								idType.setIdTypeName(StringUtil.nullToString(idJsonObj
										.get("IdTypeName")));
								idType.setOrderNum(StringUtil.nullToNumber(idJsonObj
										.get("OrderNum")));
								idList.add(idType);
							}
							hideBgView();
							// Rows are appended, not replaced. The reload in onStart runs only
							// when the earlier request delivered nothing, so entries are not
							// doubled.
							adapter.addAll(idList);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							hideBgView();
							DialogHelper.showDialog(
									IDTypeActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(R.string.json_error),
									getResources().getString(R.string.confirm), null, null,
									new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface arg0) {
											ScreenManager.getScreenManager().popActivity(IDTypeActivity.this);
										}
									});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Cleared here as well, so a failed load is not retried on the next
						// restart.
						loadPending = false;
						hideBgView();
						DialogHelper.showDialog(
								IDTypeActivity.this,
								getResources().getString(R.string.prompt),
								getResources().getString(R.string.load_data_error_text),
								getResources().getString(R.string.confirm), null, null,
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface arg0) {
										ScreenManager.getScreenManager().popActivity(IDTypeActivity.this);
									}
								});
						Log.e("TAG", error.getMessage(), error);
					}
				}, TAG, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This is false on the first start after onCreate, so the initial request is not sent
		// twice.
		if (reloadOnStart) {
			reloadOnStart = false;
			try {
				getIDTypeList();
			} catch (SQLException e) {
				hideBgView();
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	private ScrollStatus scrollStatus;
	/**
	 * One ScrollStatus instance is shared by the adapter, the pull view and the list. onItemClick
	 * reads it to tell a tap from a scroll.
	 */
	private void initPullView() {
		pullview = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		pullview.setCanScroll(false);
		
		mListView = (ListViewCompat) findViewById(R.id.slidlistview);
		mListView.setItemCanScroll(false);
		mListView.setOnItemClickListener(this);
		
		scrollStatus = new ScrollStatus();
		adapter = new IDTypeListAdapter(IDTypeActivity.this,
				scrollStatus, mListView);
		mListView.setAdapter(adapter);
		
		pullview.setOnHeaderRefreshListener(this);
		pullview.setOnFooterRefreshListener(this);
		
		pullview.setScrollStatus(scrollStatus);
		mListView.setScrollStatus(scrollStatus);
	}
	
	/**
	 * Pulling loads nothing; the footer refresh is simply marked complete after 1000 ms.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pullview.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Like the footer, the header refresh ends after 1000 ms without reloading the list.
		pullview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pullview.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row click is ignored if a scroll has happened or the list's slide status is not 0, so
		// a gesture that ends on a row does not pick it.
		if (scrollStatus.isHasScrolled()
				|| mListView.getSlideStatus() != 0) {
			return;
		}
		
		IDType idType = (IDType) adapter.getItem(position);
		// A null item leaves the activity open with no result set.
		if(null != idType){
			Intent intent = new Intent();	
			Bundle bundle = new Bundle();
			bundle.putSerializable("idType", idType);
			intent.putExtra("bundle", bundle);
			// The result is set before the activity is popped, since a result set after finishing
			// is not delivered to the caller.
			setResult(RESULT_OK, intent);
			ScreenManager.getScreenManager().popActivity(IDTypeActivity.this);
		}
	}
}
