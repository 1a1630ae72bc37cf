/*
 * Shows one paged list of comments for the shop or card that childAction identifies, sending
 * COMMENT_TYPE_MIDDLE as the type, inside a pull-to-refresh list. A pull-down, or loadDataIfNull
 * on an empty adapter, rewinds currentPageIndex to 0 and replaces the rows; a pull-up requests the
 * page at currentPageIndex and appends. Each status-0 response advances the page index, refreshes
 * the adapter and passes the five stats counts to childAction. setChildAction and setActivity must
 * be called before the first request, because the request parameters read childAction and every
 * error dialog is shown on activity and passes it to ScreenManager's popActivity when dismissed.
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
public class CommentMiddleView extends BaseView implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private final String REQUEST_TAG = "CommentListActivity";
	private View rootview;
	private View nolayout;
	private PullToRefreshListView pullrefreshview;
	private CommentAdapter adapter;
	/**
	 * Zero-based page to request next. Only a status-0 response advances it and only
	 * resetPullValue rewinds it, so after two loaded pages it is 2 and a pull-up sends pageIndex
	 * 2.
	 */
	private int currentPageIndex = 0;// 当前页码
	private Context mContext;
	private Activity activity;
	private ImageView gifview;// 加载动画
	private AnimationDrawable frameAnim;
	/**
	 * Supplies the id and shopOrCard request parameters and receives the comment counts; it stays
	 * null until setChildAction, and getCommentList dereferences it without a check.
	 */
	private CommentListActivity.OprateChildAction childAction;

	public CommentMiddleView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CommentMiddleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CommentMiddleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Empties the adapter and notifies it so the list drops its rows, then stops the frame
	 * animation and clears the loading image; a null field is skipped.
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
	 * Every constructor runs this. The layout is inflated and added before any findViewById,
	 * because gifview, pullrefreshview and nolayout are looked up in it.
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

		// OnRefreshListener2 separates the two pull directions: down starts over from page 0, up
		// fetches the next page.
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
				// Rewinds to page 0 with isClear set but no loading background; old rows stay
				// visible until the response arrives and clears them.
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
				// Keeps currentPageIndex as it is, so the response appends the next page after the
				// existing rows.
				getCommentList(false, false);
			}
		});

		pullrefreshview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});

		ListView actualListView = pullrefreshview.getRefreshableView();

		// The adapter exists once construction finishes, which loadDataIfNull relies on when it
		// calls getList without a null check.
		adapter = new CommentAdapter(mContext);
		actualListView.setAdapter(adapter);
	}

	/**
	 * Loads with the loading background only when the adapter has no rows. It resets
	 * currentPageIndex, so it always asks for page 0.
	 */
	public void loadDataIfNull() {
		// A null list and an empty list both count as having no rows.
		if (adapter.getList() == null
				|| (adapter.getList() != null && adapter.getList().size() == 0)) {
			resetPullValue(true, true);
		}
	}

	/**
	 * Rewinding first makes the request ask for page 0, and lets a status-1 reply show the
	 * empty-state layout.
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
		// These calls throw NullPointerException if setChildAction has not been called.
		map.put("id", childAction.getId() + "");
		map.put("shopOrCard", childAction.getShopOrCard() + "");
		map.put("type", CommentType.COMMENT_TYPE_MIDDLE + "");
		RequestHelper.get(mContext, "/comments/comments", map, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						Log.d("TAG", response.toString());
						hideBgView();
						// The pull animation ends on every server reply, before the status is
						// read, so a pull never stays open once an answer arrives.
						pullrefreshview.onRefreshComplete();
						try {
							int state = response.getInt("status");
							switch (state) {
							case 0: // 成功
								nolayout.setVisibility(View.GONE);
								pullrefreshview.setVisibility(View.VISIBLE);
								// The index advances before stats is read. If stats or one of its
								// keys is missing, the JSONException path runs with the index
								// already moved on.
								currentPageIndex += 1;
								JSONObject statsJsonObj = response.getJSONObject("stats");
								// JSONObject.get throws JSONException for a missing key, so all
								// five keys must be present. Each value goes through
								// StringUtil.nullToNumber before being passed on.
								childAction.setCommentCount(StringUtil.nullToNumber(statsJsonObj.get("TotalCount")), 
										StringUtil.nullToNumber(statsJsonObj.get("PraiseCount")), 
										StringUtil.nullToNumber(statsJsonObj.get("MediumCount")), 
										StringUtil.nullToNumber(statsJsonObj.get("LowCount")), 
										StringUtil.nullToNumber(statsJsonObj.get("ShowCount")));
								List<PublishedComment> dataList = CommentUtil.parserComments(response, "comments");
								// Rows are cleared only here, after a successful reply, and not
								// when the request starts.
								if (isClear) {
									adapter.clear();
								}
								// A null list leaves the rows unchanged; an empty list adds
								// nothing but still triggers the notify below.
								if (dataList != null) {
									adapter.addAll(dataList);
								}
								adapter.notifyDataSetChanged();
								break;
							case 1:
								// Status 1 at index 0 means the first page is empty, so the
								// empty-state layout replaces the list. At a later index, such as
								// 3, the loaded rows stay and the list stays visible.
								if (currentPageIndex == 0) {// 暂无数据
									nolayout.setVisibility(View.VISIBLE);
									pullrefreshview.setVisibility(View.GONE);
								}
								break;
							default:
								// Any other status shows the server's result text. If result
								// itself is missing, getString throws and the catch below shows
								// json_error instead.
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
							// Reached when status, stats, a stats key, or result for an unknown
							// status is absent or of the wrong type.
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
		// Checked right after the request is handed to RequestHelper. Without a network the pull
		// header closes at once instead of waiting for a callback.
		if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			pullrefreshview.onRefreshComplete();
		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onClickEffective(View v) {
		// The switch has only a default branch, so every click leaves the view unchanged.
		switch (v.getId()) {

		default:
			break;
		}
	}
}
