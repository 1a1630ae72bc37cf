/*
 * Lets the user pick a bank from a server-supplied list and returns the choice to the calling
 * activity. onCreate builds the title and list, then getBankList sends a GET tagged with TAG, and
 * onStop cancels requests under that same tag. The response is parsed into Bank objects and added
 * to the adapter. A JSON error or a network error shows a dialog that closes the screen when it is
 * dismissed. A ScrollStatus is shared by the pull view, the list and the adapter, so taps that end
 * a scroll or slide are ignored. A valid tap puts the chosen Bank into the result and pops the
 * activity.
 */
package com.renlenia.cardson;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.BankListAdapter;
import com.renlenia.cardson.entity.Bank;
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

/**
 * 
 * 银行列表
 * 
 */
public class BankListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private String memberCardId;// 会员卡ID

	private TitleView title;

	private PullToRefreshView pullview;
	private ListViewCompat mListView;
	private BankListAdapter adapter;

	/**
	 * The same instance goes to the adapter, the pull view and the list view. onItemClick reads
	 * isHasScrolled from it to tell a tap from the end of a scroll.
	 */
	private ScrollStatus scrollStatus;

	private final String TAG = "BankListActivity";

	@Override
	public void onStop() {
		// Volley never delivers a response for a cancelled request, so callbacks cannot reach this
		// stopped activity.
		super.onStop();
		// 取消网络请求
		RequestHelper.cancelRequest(mContext, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view and title view must be set before the findViewById calls below, or they
		// return null.
		baseSetContentView(R.layout.bank_list);
		// 设置标题
		baseSetTitleView(R.layout.title_normal);
		setLoading(R.drawable.normal_loading);

		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.bank_select_title));

		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(
						BankListActivity.this);
			}
		});

		// This must run before getBankList, because the response handler writes into adapter,
		// which is created here.
		initPullView();

		// getBankList declares SQLException. The error path shows the load-error dialog and closes
		// the screen when the dialog is dismissed.
		try {
			getBankList();
		} catch (SQLException e) {
			hideBgView();
			DialogHelper.showDialog(
					BankListActivity.this,
					getResources().getString(R.string.prompt),
					getResources().getString(R.string.load_data_error_text),
					getResources().getString(R.string.confirm), null, null,
					new android.content.DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							ScreenManager.getScreenManager().popActivity(
									BankListActivity.this);
						}

					});
		}
	}

	/**
	 * 获取银行列表
	 */
	public void getBankList() throws SQLException {
		// Shows the loading background. Every outcome below (data, empty list, JSON error, network
		// error) hides it again.
		showBgView();

		// The parameter map is empty, so the request carries no parameters.
		Map<String, Object> requestParam = new HashMap<String, Object>();

		RequestHelper.get(mContext, "/config/getBankList", requestParam,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());

						try {
							// getJSONArray throws rather than returning null when "list" is absent
							// or is not an array. That case goes to the JSON-error dialog, and
							// only an empty array reaches the no-data branch.
							JSONArray bankJsonArray = response.getJSONArray("list");

							if (bankJsonArray != null
									&& bankJsonArray.length() > 0) {
								List<Bank> bankList = new ArrayList<Bank>();

								for (int i = 0; i < bankJsonArray.length(); i++) {
									JSONObject bankJsonObj = bankJsonArray
											.getJSONObject(i);

									// get throws JSONException when a key is missing, so a single
									// incomplete entry drops the whole list and closes the screen
									// through the catch block.
									Bank bank = new Bank();
									bank.setId(StringUtil
											.nullToNumber(bankJsonObj.get("ID")));
									bank.setBankName(StringUtil.nullToString(bankJsonObj
											.get("BankName")));
									bank.setLogo(StringUtil.nullToString(bankJsonObj
											.get("Logo")));
									bank.setOrderNum(StringUtil.nullToNumber(bankJsonObj
											.get("OrderNum")));

									bankList.add(bank);
								}

								hideBgView();

								// addAll appends to whatever the adapter already holds, and
								// notifyDataSetChanged redraws the list.
								adapter.addAll(bankList);
								adapter.notifyDataSetChanged();
							} else {
								hideBgView();
								DialogHelper
										.showDialog(
												BankListActivity.this,
												getResources()
														.getString(
																R.string.prompt),
												getResources()
														.getString(
																R.string.load_no_data_text),
												getResources()
														.getString(
																R.string.confirm),
												null,
												null,
												new android.content.DialogInterface.OnDismissListener() {
													// Left empty, so after the no-data prompt the user
													// stays on the empty list.
													@Override
													public void onDismiss(
															DialogInterface arg0) {
													}

												});
							}

						} catch (JSONException e) {
							hideBgView();
							DialogHelper.showDialog(
									BankListActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(R.string.json_error),
									getResources().getString(R.string.confirm),
									null,
									null,
									new android.content.DialogInterface.OnDismissListener() {
										// A malformed response closes the screen, the same as a
										// network failure.
										@Override
										public void onDismiss(
												DialogInterface arg0) {
											ScreenManager
													.getScreenManager()
													.popActivity(
															BankListActivity.this);
										}
									});
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure shows the load-error dialog and pops the activity when
						// the dialog is dismissed.
						hideBgView();

						DialogHelper
								.showDialog(
										BankListActivity.this,
										getResources().getString(
												R.string.prompt),
										getResources().getString(
												R.string.load_data_error_text),
										getResources().getString(
												R.string.confirm),
										null,
										null,
										new android.content.DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface arg0) {
												ScreenManager
														.getScreenManager()
														.popActivity(
																BankListActivity.this);
											}
										});

						Log.e("TAG", error.getMessage(), error);
					}
				}, TAG, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClickEffective(View v) {
		// Only the default case exists, so no view click is handled here.
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * Left empty, so results from activities started from here are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 下拉刷新列表初始化
	 */
	private void initPullView() {
		pullview = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		pullview.setCanScroll(false);

		mListView = (ListViewCompat) findViewById(R.id.slidlistview);
		mListView.setItemCanScroll(false);
		mListView.setOnItemClickListener(this);

		scrollStatus = new ScrollStatus();

		// The adapter receives the same ScrollStatus and list view that are wired below.
		adapter = new BankListAdapter(BankListActivity.this, scrollStatus,
				mListView);

		mListView.setAdapter(adapter);

		pullview.setOnHeaderRefreshListener(this);
		pullview.setOnFooterRefreshListener(this);
		pullview.setScrollStatus(scrollStatus);

		mListView.setScrollStatus(scrollStatus);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No data is reloaded. The footer spinner is simply closed after 1000 ms.
		pullview.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullview.onFooterRefreshComplete();
			}

		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// As with the footer, the header refresh only ends the spinner after 1000 ms.
		pullview.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullview.onHeaderRefreshComplete();

			}

		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A tap is ignored if it ended a scroll or if a row is slid open (a slide status other
		// than 0).
		if (scrollStatus.isHasScrolled())
			return;
		if (mListView.getSlideStatus() != 0)
			return; // 滑动状态不响应点击

		Bank bank = (Bank) adapter.getItem(arg2);

		if (bank != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			// The caller finds the Bank under the key "bank" inside the Bundle stored as the
			// "bundle" extra. Bank must be Serializable for this call to accept it.
			bundle.putSerializable("bank", bank);
			intent.putExtra("bundle", bundle);

			// The result is set before the pop so that it is delivered to the caller when this
			// activity finishes.
			setResult(Activity.RESULT_OK, intent);
			ScreenManager.getScreenManager().popActivity(BankListActivity.this);
		}

	}
}
