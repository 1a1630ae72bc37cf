/*
 * Shows the card's consumption records in a list. On creation a request to "/gold/buylog" returns
 * a BuyList array, which fastjson turns into PingAnConsumRecord objects that are added to
 * recordsList before the adapter is told to redraw. An empty array or a non-zero status shows a
 * "no records" image, but only while the adapter holds no rows. Tapping a row opens
 * PayOrderDetailActivity on that record's apiUrl. Bad JSON or a network error shows a dialog whose
 * dismissal closes the screen.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.adapter.PingAnConsumRecordAdapter;
import com.renlenia.cardson.entity.PingAnConsumRecord;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingAnConsumRecordActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private String TAG = "PingAnConsumRecordActivity";
	private TitleView title;

	// 滑动组件
	private PullToRefreshView pullview;
	private PingAnConsumRecordAdapter pAdapter;
	// 滑动控件
	private ListViewCompat mListView;
	// 滑动类
	private ScrollStatus scrollStatus;

	// =================================自定义字段=====================================
	private List<PingAnConsumRecord> recordsList = new ArrayList<PingAnConsumRecord>();

	/**
	 * When false, a successful response clears recordsList before adding, replacing rows instead
	 * of appending them.
	 */
	private boolean isClear = true;
	private RelativeLayout layout_noBg;
	private ImageView iv_noBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetTitleView(R.layout.title_normal);
		baseSetContentView(R.layout.pingan_consum_record);
		setLoading(R.drawable.normal_loading);

		initViews();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		title = (TitleView) findViewById(R.id.title);
		title.setOnClickListener(this);
		title.setTitle(getResources()
				.getString(R.string.text_consum_record));
		title.showBack();
		layout_noBg = (RelativeLayout) findViewById(R.id.layout_noBg);
		iv_noBg = (ImageView) findViewById(R.id.iv_noBg);

		// 初始化listview区域
		pullview = (PullToRefreshView) findViewById(R.id.pullView_pingan);
		mListView = (ListViewCompat) findViewById(R.id.slidView_pingan);
		mListView.setItemCanScroll(false);
		mListView.setOnItemClickListener(this);
		// 初始化ScrollStatus类
		scrollStatus = new ScrollStatus();

		pAdapter = new PingAnConsumRecordAdapter(this, recordsList);
		mListView.setAdapter(pAdapter);
		// 双向设置
		pullview.setScrollStatus(scrollStatus);
		mListView.setScrollStatus(scrollStatus);

		// 给自定义设置监听下拉事件
		pullview.setOnHeaderRefreshListener(this);
		// 给自定义设置监听上拉事件
		pullview.setOnFooterRefreshListener(this);
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		showBgView();
		RequestHelper.get(mContext, "/gold/buylog", null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i("TAG", response.toString());
				try {
					int status = response.getInt("status");
					if (status == 0) {// 请求成功
						// 获取消费记录
						JSONArray array = response.getJSONArray("BuyList");
						if (array != null && array.length() > 0) {
							// fastjson maps each array element onto PingAnConsumRecord through the
							// array's JSON text, so field names must match the record class.
							List<PingAnConsumRecord> listRecordss = JSON.parseArray(array.toString(), PingAnConsumRecord.class);
							if (!isClear) {
								recordsList.clear();
							}
							recordsList.addAll(listRecordss);
							hideBgView();
							pullview.setVisibility(View.VISIBLE);
							layout_noBg.setVisibility(View.GONE);
							pAdapter.notifyDataSetChanged();
						} else {
							// 无消费记录
							hideBgView();
							// The empty-state image replaces the list only when nothing is shown
							// yet; an empty reply leaves existing rows visible.
							if (pAdapter.getCount() == 0) {
								pullview.setVisibility(View.GONE);
								layout_noBg.setVisibility(View.VISIBLE);
								iv_noBg.setBackgroundResource(R.drawable.no_consum_record);
							}
						}
					} else {// 请求失败
						hideBgView();
						// A non-zero status is handled quietly with the empty-state image, unlike
						// JSON and network errors, which show a dialog and close the screen.
						if (pAdapter.getCount() == 0) {
							pullview.setVisibility(View.GONE);
							layout_noBg.setVisibility(View.VISIBLE);
							iv_noBg.setBackgroundResource(R.drawable.no_consum_record);
						}
					}
				} catch (JSONException e) {
					hideBgView();
					DialogHelper.showDialog(
							PingAnConsumRecordActivity.this,
							getResources().getString(R.string.prompt),
							getResources().getString(R.string.json_error),
							getResources().getString(R.string.confirm), null,
							null, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									ScreenManager.getScreenManager()
											.popActivity(
													PingAnConsumRecordActivity.this);
								}
							});
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideBgView();
				DialogHelper.showDialog(
						PingAnConsumRecordActivity.this,
						getResources().getString(R.string.prompt),
						getResources()
								.getString(R.string.load_data_error_text),
						getResources().getString(R.string.confirm), null,
						null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								ScreenManager.getScreenManager().popActivity(
										PingAnConsumRecordActivity.this);
							}
						});
				Log.e("TAG", error.getMessage(), error);
			}
		}, TAG,true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.title:
			ScreenManager.getScreenManager().popActivity(this);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The position comes from the list view and indexes the adapter's rows, which are the
		// entries of recordsList.
		PingAnConsumRecord pingAnConsumRecord = (PingAnConsumRecord) pAdapter
				.getItem(position);
		String apiUrl = pingAnConsumRecord.getApiUrl();
		Intent intent = new Intent(mContext, PayOrderDetailActivity.class);
		// PayOrderDetailActivity reads its URL, title and "share" flag from a nested Bundle under
		// the "bundle" extra; "share" is always sent as "0" here.
		Bundle bundle = new Bundle();
		bundle.putString("weburl", apiUrl);
		bundle.putString("title", getResources().getString(R.string.pay_record_detail_title));
		bundle.putString("share", "0");
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		
	}

	

}
