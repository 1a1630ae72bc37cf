/*
 * Shows the list of actions for one shop, whose id comes from the launching Intent's bundle.
 * onCreate wires the pull-to-refresh view, list and adapter, then loadPullValue calls
 * getShopCardList, which sends a GET tagged with TAG. A successful response is parsed into
 * ShopAction items and appended to the adapter, or the empty-state layout is shown. The pending
 * flag spans each request; onStop copies it into reloadOnStart before cancelling, so onStart
 * refetches a load that was cut off. Pull gestures only dismiss their indicators after one second
 * and never fetch again.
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
import com.renlenia.cardson.adapter.ShopActionAdapter;
import com.renlenia.cardson.entity.ShopAction;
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

public class ShopActionActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * One ScrollStatus instance is handed to the adapter, the pull view and the list in
	 * initPullView, so all three share the same scroll state.
	 */
	private ScrollStatus scrollStatus;
	private ListViewCompat mListView;
	private PullToRefreshView pullview;
	private ShopActionAdapter adapter;
	private String shopId;

	private View noshopactionlayout;
	private final String TAG = "ShopActionActivity";
	private TitleView title;
	/**
	 * Set when a request is sent and cleared in either callback, so it is true only while a
	 * response is outstanding.
	 */
	private boolean pending;
	private boolean reloadOnStart;

	@Override
	public void onStop() {
		super.onStop();
		// Copied before the cancel below: if the list request had not answered yet, the next
		// onStart reloads it.
		reloadOnStart = pending;
		RequestHelper.cancelRequest(mContext, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		baseSetContentView(R.layout.shop_action);
		baseSetTitleView(R.layout.title_normal);

		// The launching Intent must carry a "bundle" extra holding "shopid"; without the bundle
		// the next line throws.
		Bundle mBundle = getIntent().getBundleExtra("bundle");
		shopId = mBundle.getString("shopid");

		setLoading(R.drawable.normal_loading);
		noshopactionlayout = (View) this.findViewById(R.id.noshopactionlayout);
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.shop_action_title));
		title.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(
						ShopActionActivity.this);
			}
		});
		// initPullView must run first because the response handler writes into the adapter it
		// creates.
		initPullView();
		loadPullValue();
	}

	public void getShopCardList() throws SQLException {
		showBgView();
		pending = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("shopID", shopId);
		RequestHelper.get(mContext, "/action/getShopActionList", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						pending = false;
						Log.d("TAG", response.toString());
						try {
							int status = response.getInt("status");
							if (status == 0) {
								JSONArray ja = response.getJSONArray("list");
								// An empty "list" array shows the no-actions layout; a non-empty
								// one hides it before the items are added.
								if (ja != null && ja.length() > 0) {
									noshopactionlayout.setVisibility(View.GONE);
									List<ShopAction> shopcardlist = new ArrayList<ShopAction>();
									for (int i = 0; i < ja.length(); i++) {
										JSONObject obj = ja.getJSONObject(i);
										ShopAction action = new ShopAction();
										action.setContent(StringUtil
												.nullToString(obj
														.get("Content")));
										action.setTitle(StringUtil
												.nullToString(obj.get("Title")));
										shopcardlist.add(action);
									}
									hideBgView();
									// Items are added to the adapter in server order, then
									// notifyDataSetChanged redraws the list.
									adapter.addAll(shopcardlist);
									adapter.notifyDataSetChanged();
								} else {
									hideBgView();
									noshopactionlayout
											.setVisibility(View.VISIBLE);
								}
							} else {
								hideBgView();
								// A non-zero status shows the server's own "result" text, and
								// dismissing the dialog leaves the screen open, unlike the
								// parse-error path below.
								DialogHelper
										.showDialog(
												ShopActionActivity.this,
												getResources().getString(
														R.string.prompt),
												response.getString("result"),
												getResources().getString(
														R.string.confirm),
												null, null,
												new DialogInterface.OnDismissListener() {

													@Override
													public void onDismiss(
															DialogInterface dialog) {

													}
												});
							}
						} catch (JSONException ex) {
							// Malformed JSON, including a missing "status" or "list", closes the
							// screen once the dialog is dismissed.
							hideBgView();
							DialogHelper.showDialog(ShopActionActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(R.string.json_error),
									getResources().getString(R.string.confirm),
									null, null, new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(
										DialogInterface dialog) {
									ScreenManager.getScreenManager()
									.popActivity(
											ShopActionActivity.this);
								}
							});
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Cleared here as well, so a failed request is not counted as pending and
						// onStop will not schedule a reload for it.
						pending = false;
						hideBgView();
						DialogHelper.showDialog(ShopActionActivity.this, getResources().getString(R.string.prompt), 
								getResources().getString(R.string.load_data_error_text),
								getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										ScreenManager.getScreenManager().popActivity(
												ShopActionActivity.this);
									}
								});
						Log.e("TAG", error.getMessage(), error);
					}
				}, TAG, true);
	}

	protected void onStart() {
		super.onStart();
		// The flag is reset before reloading; getShopCardList then sets pending again for the new
		// request.
		if (reloadOnStart) {
			reloadOnStart = false;
			loadPullValue();
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void initPullView() {
		pullview = (PullToRefreshView) this.findViewById(R.id.pulltorefreshview);
		// Scrolling is switched off on both the pull view and the list before they are linked
		// through the shared ScrollStatus.
		pullview.setCanScroll(false);
		mListView = (ListViewCompat) this.findViewById(R.id.slidlistview);
		mListView.setItemCanScroll(false);
		mListView.setOnItemClickListener(this);
		scrollStatus = new ScrollStatus();
		adapter = new ShopActionAdapter(mContext, scrollStatus);
		mListView.setAdapter(adapter);
		pullview.setOnHeaderRefreshListener(this);
		pullview.setOnFooterRefreshListener(this);
		pullview.setScrollStatus(scrollStatus);
		mListView.setScrollStatus(scrollStatus);
	}

	/**
	 * Wraps getShopCardList so onCreate and onStart share one error path: on SQLException the
	 * overlay is hidden and the screen closes when the dialog is dismissed.
	 */
	private void loadPullValue() {
		try {
			getShopCardList();
		} catch (SQLException e) {
			hideBgView();
			DialogHelper.showDialog(ShopActionActivity.this, getResources().getString(R.string.prompt), 
					getResources().getString(R.string.load_data_error_text),
					getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							ScreenManager.getScreenManager().popActivity(
									ShopActionActivity.this);
						}
					});
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No further page is requested; the footer indicator is simply closed 1000 ms after the
		// pull.
		pullview.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullview.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Like the footer, this does not refetch; the header indicator is closed after 1000 ms.
		pullview.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullview.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int size = adapter.getList().size();
	}
}
