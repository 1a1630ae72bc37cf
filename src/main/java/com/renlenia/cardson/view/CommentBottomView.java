/*
 * Loads comments page by page from /comments/comments into a pull-to-refresh list, for the id and
 * shopOrCard values supplied by childAction, and passes the rating counts from the response's
 * stats back through childAction. currentPageIndex carries the paging state: a pull-down resets it
 * to 0 and clears the list, while a pull-up requests the next page and appends it. A status of 0
 * fills the list and advances the page. A status of 1 on the first page shows the empty layout.
 * Other statuses, JSON errors and request failures show a dialog whose dismissal pops the host
 * activity. setChildAction and setActivity must be called before the first load.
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
 * @ClassName: CommentBottomView 
 * @Description: 评论列表
 */
public class CommentBottomView extends BaseView implements AdapterView.OnItemClickListener,View.OnClickListener{
	/**
	 * Used as the owner of error dialogs and popped from ScreenManager when one of them is
	 * dismissed.
	 */
	private Activity activity;
	/**
	 * Passed with every comment request as its tag.
	 */
	private final String REQUEST_TAG = "CommentListActivity";
	private CommentAdapter adapter;
	private CommentListActivity.OprateChildAction childAction;
	/**
	 * Assigned in each constructor before init(), because init inflates the layout with it.
	 */
	private Context mContext;
	private PullToRefreshListView pullrefreshview;
	/**
	 * Zero-based page to request next; it is incremented only after a response with status 0.
	 */
	private int currentPageIndex=0;
	private AnimationDrawable frameAnim;
	private ImageView gifview;
	private View rootview;
	private View nolayout;

	public CommentBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public CommentBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CommentBottomView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Empties the list, stops the frame animation and drops the loading image's bitmap and drawing
	 * cache.
	 */
	public void destroy(){
		if(adapter!=null){
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		if(frameAnim!=null)
			frameAnim.stop();
		if(gifview!=null){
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
	
	public void init() {
		rootview = LayoutInflater.from(mContext).inflate(R.layout.comment_list, null);
		this.addView(rootview);
		
		initBgView(R.drawable.normal_loading);
		
		// The frame animation is set as the background of gifview; destroy stops it.
		frameAnim = (AnimationDrawable) this.getResources().getDrawable(R.drawable.pet_anim);
		gifview = (ImageView) this.findViewById(R.id.gifview);
		gifview.setBackgroundDrawable(frameAnim);
		 
		initPullView();

		nolayout = this.findViewById(R.id.nolayout);
	}

	private void initPullView(){
		pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
		pullrefreshview.setOnItemClickListener(this);
		pullrefreshview.setShowIndicator(false);
		pullrefreshview.setPullToRefreshOverScrollEnabled(false);
		
		// OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
		pullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新上一次刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down restarts at page 0 and replaces the list when the answer arrives,
				// without the full-screen loading view.
				resetPullValue(true,false);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新上一次刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-up keeps the index, so it fetches the page after the last loaded one and
				// appends it; for example, after two successful pages it requests pageIndex 2.
				getCommentList(false,false);
			}
		});
		
		pullrefreshview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		ListView actualListView = pullrefreshview.getRefreshableView();
		adapter = new CommentAdapter(mContext);
		actualListView.setAdapter(adapter);
	}
	
	public void loadDataIfNull(){
		// The first load clears the list and shows the background loading view; it is skipped once
		// the list holds comments.
		if (adapter.getList() == null){
			resetPullValue(true,true);
		} else if (adapter.getList() != null && adapter.getList().size() == 0){
			resetPullValue(true,true);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}
	
	/**
	 * @Description: 刷新时会重置
	 */
	private void resetPullValue(boolean isClear,boolean isShowLoading) {
		currentPageIndex = 0;
		getCommentList(isClear,isShowLoading);
	}

	/**
	 * 获取评论信息
	 */
	public void getCommentList(final boolean isClear, boolean isShowLoading) {
		// The background view is shown only for the first load; pull refreshes rely on the list's
		// own indicator.
		if (isShowLoading) {
			this.showBgView();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", currentPageIndex+"");
		params.put("pageSize", String.valueOf(Constant.PAGE_COUNT));
		// childAction is dereferenced here, so calling this before setChildAction throws a
		// NullPointerException.
		params.put("id", childAction.getId()+"");
		params.put("shopOrCard", childAction.getShopOrCard()+"");
		params.put("type", CommentType.COMMENT_TYPE_BOTTOM+"");
		RequestHelper.get(mContext,"/comments/comments", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", response.toString());
				// Loading and refresh indicators end for every parsed response, before status is
				// checked.
				hideBgView();
				pullrefreshview.onRefreshComplete();
				try {
					int status = response.getInt("status");
					if (status == 0) {
						nolayout.setVisibility(View.GONE);
						pullrefreshview.setVisibility(View.VISIBLE);
						// Advanced as soon as status is 0, before the stats and comments are read.
						currentPageIndex++;
						//生成评价顶部区域
						JSONObject statsJsonObj = response.getJSONObject("stats");
						childAction.setCommentCount(StringUtil.nullToNumber(statsJsonObj.get("TotalCount")),
								StringUtil.nullToNumber(statsJsonObj.get("PraiseCount")),
								StringUtil.nullToNumber(statsJsonObj.get("MediumCount")),
								StringUtil.nullToNumber(statsJsonObj.get("LowCount")),
								StringUtil.nullToNumber(statsJsonObj.get("ShowCount")));
						List<PublishedComment> commentsList = CommentUtil.parserComments(response, "comments");

						// isClear is true only for resets, so a fresh first page replaces the old
						// entries; otherwise the page is appended.
						if (isClear) {
							adapter.clear();
						}
						if (commentsList != null) {
							adapter.addAll(commentsList);
						}
						adapter.notifyDataSetChanged();
					}else if (status == 1) {
						// A status of 1 on a later page leaves the loaded comments showing; only
						// the first page switches to nolayout.
						if (currentPageIndex == 0) { // 第一页则显示暂无数据信息
							nolayout.setVisibility(View.VISIBLE);
							pullrefreshview.setVisibility(View.GONE);
						}
					} else {
						// Any other status shows the server's result text, and dismissing the
						// dialog pops the activity and closes the screen.
						DialogHelper.showDialog(activity,getResources().getString(R.string.prompt),response.getString("result"),getResources().getString(R.string.confirm),null, null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								ScreenManager.getScreenManager().popActivity(activity);
							}
						});
					}
				} catch (JSONException e) {
					hideBgView();
					DialogHelper.showDialog(activity,getResources().getString(R.string.prompt),getResources().getString(R.string.json_error),getResources().getString(R.string.confirm),null, null, new DialogInterface.OnDismissListener() {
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
				DialogHelper.showDialog(activity,getResources().getString(R.string.prompt),getResources().getString(R.string.load_data_error_text),getResources().getString(R.string.confirm),null, null, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						ScreenManager.getScreenManager().popActivity(activity);
					}
				});
				Log.e("TAG", error.getMessage(), error);
			}
		},REQUEST_TAG,true);
		// Checked right after the request call; when offline, the pull indicator ends immediately
		// instead of waiting for a callback.
		if(!TANetworkStateReceiver.isNetworkAvailable(mContext)){
			pullrefreshview.onRefreshComplete();
		}
	}
	
	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
