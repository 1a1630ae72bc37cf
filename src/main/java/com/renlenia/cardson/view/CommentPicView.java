/*
 * Shows a paged, pull-to-refresh list of comments for the shop or card named by childAction,
 * sending COMMENT_TYPE_IMAGE as the type parameter. A pull-down, or loadDataIfNull on an empty
 * adapter, sets currentPageIndex back to 0 and replaces the rows; a pull-up asks for the current
 * page and appends it. A status-0 reply moves the page index forward, updates the adapter and
 * hands the stats counts to childAction. childAction and activity must be set before any request:
 * the parameters come from childAction, and every error dialog uses activity and passes it to
 * ScreenManager's popActivity on dismiss.
 */
package com.renlenia.cardson.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.CommentListActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.ScreenManager;
import com.renlenia.cardson.adapter.CommentAdapter;
import com.renlenia.cardson.entity.CommentType;
import com.renlenia.cardson.entity.PublishedComment;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.CommentUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 * 
 */
public class CommentPicView extends BaseView implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private final String REQUEST_TAG = "CommentListActivity";
	private View rootview;
	private View nolayout;
	private PullToRefreshListView pullrefreshview;
	private CommentAdapter adapter;
	/**
	 * Next page to request, counted from 0. It moves forward only on a status-0 reply and goes
	 * back to 0 only in resetPullValue; with three pages loaded it is 3, and a pull-up sends
	 * pageIndex 3.
	 */
	private int currentPageIndex = 0;// 当前页码
	private Context mContext;
	private Activity activity;
	private ImageView gifview;// 加载动画
	private AnimationDrawable frameAnim;
	/**
	 * Source of the id and shopOrCard parameters and target of setCommentCount. It is null until
	 * setChildAction runs, and getCommentList uses it with no null check.
	 */
	private CommentListActivity.OprateChildAction childAction;

	public CommentPicView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CommentPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CommentPicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Clears the adapter and notifies the list, stops the frame animation and removes the loading
	 * image, skipping any field still null.
	 */
	public void destroy() {
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}

		if (frameAnim != null) {
			frameAnim.stop();
		}
		if (gifview != null) {
			gifview.destroyDrawingCache();
			gifview.setImageBitmap(null);
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public CommentListActivity.OprateChildAction getChildAction() {
		return childAction;
	}

	public void setChildAction(CommentListActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}

	/**
	 * Shared by all three constructors. The layout must be added before the findViewById calls,
	 * which look up gifview, pullrefreshview and nolayout inside it.
	 */
	public void init() {
		rootview = LayoutInflater.from(mContext).inflate(
				R.layout.comment_list, null);
		addView(rootview);
		initBgView(R.drawable.normal_loading);
		frameAnim = (AnimationDrawable) getResources().getDrawable(
				R.drawable.pet_anim);
		gifview = (ImageView) findViewById(R.id.gifview);
		gifview.setBackgroundDrawable(frameAnim);

		initPullView();
		nolayout = findViewById(R.id.nolayout);
	}

	private void initPullView() {
		pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
		pullrefreshview.setOnItemClickListener(this);

		pullrefreshview.setShowIndicator(false);
		pullrefreshview.setPullToRefreshOverScrollEnabled(false);

		// The two callbacks split the gestures: pulling down reloads from the first page, pulling
		// up loads the following one.
		pullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Starts again at page 0 and clears on reply, with no loading background; the
				// previous rows remain on screen until the reply replaces them.
				resetPullValue(true, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// currentPageIndex is left unchanged, so the reply's rows are added after those
				// already shown.
				getCommentList(false, false);
			}
		});

		pullrefreshview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});

		ListView actualListView = pullrefreshview.getRefreshableView();

		// Created during construction, so loadDataIfNull can call getList on it directly.
		adapter = new CommentAdapter(mContext);
		actualListView.setAdapter(adapter);
	}

	/**
	 * First load with the loading background, only when the adapter holds no rows.
	 * currentPageIndex is reset to 0 first.
	 */
	public void loadDataIfNull() {
		// Treats a null list the same as a list of size 0.
		if (adapter.getList() == null
				|| (adapter.getList() != null && adapter.getList().size() == 0)) {
			resetPullValue(true, true);
		}
	}

	/**
	 * Setting the index to 0 before the request makes it fetch the first page, and makes a
	 * status-1 reply show the empty layout.
	 */
	private void resetPullValue(boolean isClear, boolean isShowLoading) {
		currentPageIndex = 0;
		getCommentList(isClear, isShowLoading);
	}

	/**
	 * 获取评论列表
	 */
	public void getCommentList(final boolean isClear,
			final boolean isShowLoading) {
		if (isShowLoading) {
			showBgView();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageIndex", currentPageIndex + "");
		map.put("pageSize", String.valueOf(Constant.PAGE_COUNT));
		// childAction must be non-null here, or these calls throw NullPointerException.
		map.put("id", childAction.getId() + "");
		map.put("shopOrCard", childAction.getShopOrCard() + "");
		map.put("type", CommentType.COMMENT_TYPE_IMAGE + "");
		RequestHelper.get(mContext, "/comments/comments", map, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						Log.d("TAG", response.toString());
						hideBgView();
						// Closes the pull header for any server reply, before the status is
						// checked.
						pullrefreshview.onRefreshComplete();
						try {
							int state = response.getInt("status");
							switch (state) {
							case 0: // 成功
								nolayout.setVisibility(View.GONE);
								pullrefreshview.setVisibility(View.VISIBLE);
								// Incremented before stats is parsed. A missing stats object or
								// key then throws JSONException with the index already one page
								// ahead.
								currentPageIndex += 1;
								JSONObject statsJsonObj = response.getJSONObject("stats");
								// JSONObject.get throws JSONException when a key is absent, so
								// TotalCount, PraiseCount, MediumCount, LowCount and ShowCount
								// must all be present; each is passed through
								// StringUtil.nullToNumber.
								childAction.setCommentCount(StringUtil.nullToNumber(statsJsonObj.get("TotalCount")), 
										StringUtil.nullToNumber(statsJsonObj.get("PraiseCount")), 
										StringUtil.nullToNumber(statsJsonObj.get("MediumCount")), 
										StringUtil.nullToNumber(statsJsonObj.get("LowCount")), 
										StringUtil.nullToNumber(statsJsonObj.get("ShowCount")));
								List<PublishedComment> dataList = CommentUtil.parserComments(response, "comments");
								// Clearing waits for a successful reply; a failed pull-down leaves
								// the old rows in place.
								if (isClear) {
									adapter.clear();
								}
								// Both a null list and an empty list skip addAll;
								// notifyDataSetChanged still runs below.
								if (dataList!=null &&dataList.size() > 0) {
									adapter.addAll(dataList);
								}
								adapter.notifyDataSetChanged();
								break;
							case 1:
								// Status 1 at index 0 means nothing has loaded since the last
								// reset, so the empty layout is shown instead of the list. At
								// index 2, status 1 keeps the two loaded pages visible.
								if (currentPageIndex == 0) {// 暂无数据
									nolayout.setVisibility(View.VISIBLE);
									pullrefreshview.setVisibility(View.GONE);
								}
								break;
							default:
								// Unknown statuses show the server's result message. A missing
								// result makes getString throw, and the catch shows json_error
								// instead.
								DialogHelper.showDialog(
										activity,
										getResources().getString(R.string.prompt),
										response.getString("result"),
										getResources().getString(R.string.confirm),
										null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												ScreenManager.getScreenManager().popActivity(activity);
											}
										});
								break;
							}
						} catch (JSONException e) {
							// Runs when any required key (status, stats, a count, or result) is
							// absent or has the wrong type.
							hideBgView();
							DialogHelper.showDialog(activity,getResources().getString(R.string.prompt),
									getResources().getString(R.string.json_error),
									getResources().getString(R.string.confirm),
									null, null,
									new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											ScreenManager.getScreenManager().popActivity(activity);
										}
									});
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideBgView();
						DialogHelper.showDialog(
								activity,
								getResources().getString(R.string.prompt),
								getResources().getString(
										R.string.load_data_error_text),
								getResources().getString(R.string.confirm),
								null, null, new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(
											DialogInterface dialog) {
										ScreenManager.getScreenManager()
												.popActivity(activity);
									}
								});
						Log.e("TAG", error.getMessage(), error);
					}
				}, REQUEST_TAG, true);
		// Runs once the request has been passed to RequestHelper. If there is no network, the pull
		// header closes immediately rather than waiting for a reply.
		if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			pullrefreshview.onRefreshComplete();
		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onClickEffective(View v) {
		// Only the default branch exists, so a click has no effect.
		switch (v.getId()) {

		default:
			break;
		}
	}
}
