/*
 * Shows the "top" type comments for the item named by the host's OprateChildAction, one page at a
 * time, in a pull-to-refresh list. Each constructor stores the context and calls init, which
 * inflates the layout, attaches the frame animation and builds the CommentAdapter. loadDataIfNull
 * or a pull gesture then calls getCommentList, whose JSON callback fills the adapter, toggles the
 * empty view and reports counts back through childAction. setChildAction must be called before any
 * load, and setActivity before any reply can fail, since those paths read the two fields.
 * currentPageIndex is reset to 0 on a pull down and grows by one on each successful reply.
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

public class CommentTopView extends BaseView implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Hosts the error dialogs and is the screen ScreenManager pops when one is dismissed; it stays
	 * null until setActivity is called.
	 */
	private Activity activity;
	
	private PullToRefreshListView pullrefreshview;
	private View nolayout;
	private CommentAdapter adapter;
	private AnimationDrawable frameAnim;
	private View rootview;
	private ImageView gifview;
	/**
	 * Passed with every request built in getCommentList; CommentTotalView sends the same value.
	 */
	private final String REQUEST_TAG = "CommentListActivity";
	/**
	 *评论动作接口
	 */
	private CommentListActivity.OprateChildAction childAction;
	
	private Context mContext;
	
	public CommentTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stored before init() because init inflates the layout and creates the adapter from
		// mContext; all three constructors keep this order.
		this.mContext = context;
		init();
	}
	
	public CommentTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public CommentTopView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	/**
	 * Empties the adapter and refreshes the list, stops the frame animation and clears the image
	 * view's bitmap. The adapter and listeners stay attached, so a later load fills the same list.
	 */
	public void destroy(){
		if(this.adapter != null){
			this.adapter.clear();
			this.adapter.notifyDataSetChanged();
		}
		if(frameAnim != null){
			frameAnim.stop();
		}
		if(gifview != null){
			gifview.destroyDrawingCache();
			gifview.setImageBitmap(null);
		}
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		//通过layoutinflater解析布局
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with no parent and then added through addView, so the findViewById calls below
		// search this view's own tree for its children.
		rootview = inflater.inflate(R.layout.comment_list, null);
		//加入到该contentment中
		this.addView(rootview);
		//添加显示的加载框
		this.initBgView(R.drawable.normal_loading);
		//帧动画
		this.frameAnim = (AnimationDrawable)getResources().getDrawable(R.drawable.pet_anim);
		gifview = (ImageView)findViewById(R.id.gifview);
		// The animation is set as the image view's background rather than its image; destroy stops
		// it.
		gifview.setBackgroundDrawable(frameAnim);
		//获取显示控制
		this.initPullView();
		//获取无数据提示框
		nolayout = findViewById(R.id.nolayout);
	}
	/***
	 * 初始化上拉刷新功能控件
	 */
	private void initPullView(){
		pullrefreshview = (PullToRefreshListView) findViewById(R.id.pullrefreshview);
		pullrefreshview.setOnItemClickListener(this);
		pullrefreshview.setShowIndicator(false);
		pullrefreshview.setPullToRefreshOverScrollEnabled(false);

		// 设置上拉/下拉时的文本
		pullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Stamps the header with the current date and time. It then restarts at page 0
				// with clearing on, so the reply replaces the rows. isShowLoading is false, so the
				// overlay stays hidden during a pull.
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 下拉刷新
				resetPullValue(true,false);
			}

			// 上拉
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
				
				// Requests currentPageIndex as left by the last successful reply and keeps the old
				// rows, so the page is appended. For example, once page 0 has succeeded the index
				// is 1, so this sends pageIndex=1.
				getCommentList(false, false);
			}

		});
		pullrefreshview
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		// set a adapter
		ListView actualListView = pullrefreshview.getRefreshableView();
		// Created once here and reused by every load; destroy empties it but never replaces it.
		adapter = new CommentAdapter(mContext);
		actualListView.setAdapter(adapter);
	}
	/**
	 * 初始化数据
	 */
	public void loadDataIfNull() {
		// Loads only when the adapter has no rows, clearing and showing the overlay. It resets
		// currentPageIndex, so it always asks for page 0.
		if (adapter.getList() == null){
			resetPullValue(true, true);
		}else if(adapter.getList() != null && adapter.getList().size() == 0){
			resetPullValue(true, true);
		}
	}
	
	//数据基页
	private int currentPageIndex = 0;
	/***
	 * 重置分页数据
	 */
	private void resetPullValue(boolean isClear, boolean isShowLoading) {
		// This reset is what makes a pull down and loadDataIfNull start over at page 0 rather than
		// continue paging.
		currentPageIndex = 0;
		getCommentList(isClear, isShowLoading);
	}
	/**
	 * 获取评论列表
	 * @param isClear 是否清空列表
	 * @param isShowLoading 是否显示遮盖层
	 */
	public void getCommentList(final boolean isClear,boolean isShowLoading){
		// The overlay is shown only on request, and the reply and error paths hide it again.
		if(isShowLoading){
			this.showBgView();
		}
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("pageIndex", currentPageIndex+"");
		parms.put("pageSize", String.valueOf(Constant.PAGE_COUNT));
		// childAction supplies id and shopOrCard, so this throws NullPointerException if
		// setChildAction has not been called.
		parms.put("id", this.childAction.getId() + "");
		parms.put("shopOrCard", this.childAction.getShopOrCard() + "");
		// This is the only request value that differs from CommentTotalView, which sends
		// COMMENT_TYPE_TOTAL.
		parms.put("type", CommentType.COMMENT_TYPE_TOP + "");
		
		RequestHelper.get(mContext, "/comments/comments", parms,
		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", response.toString());
				// Runs before status is read, so the overlay and the pull spinner end on success,
				// on the empty status and on the error status alike.
				CommentTopView.this.hideBgView();
				//刷新完成关闭刷新
				CommentTopView.this.pullrefreshview.onRefreshComplete();
				//解析结果数据
				int status;
				try {
					status = response.getInt("status");
					//成功返回
					if(status ==0){
						// Status 0 is success. The list is made visible again in case an earlier
						// empty reply hid it.
						CommentTopView.this.nolayout.setVisibility(View.GONE);
						CommentTopView.this.pullrefreshview.setVisibility(View.VISIBLE);
						
						// Advanced before stats and comments are parsed, so the next pull up asks
						// for the following page. A JSONException from those later reads still
						// leaves the index advanced.
						CommentTopView.this.currentPageIndex++;
						//汇总信息
						JSONObject statsJsonObj = (JSONObject)response.getJSONObject("stats");
						//设置评论总量信息
						CommentTopView.this.childAction.setCommentCount(StringUtil.nullToNumber(statsJsonObj.get("TotalCount")), 
								StringUtil.nullToNumber(statsJsonObj.get("PraiseCount")), 
								StringUtil.nullToNumber(statsJsonObj.get("MediumCount")), 
								StringUtil.nullToNumber(statsJsonObj.get("LowCount")), 
								StringUtil.nullToNumber(statsJsonObj.get("ShowCount")));
						//解析评论列表
						List<PublishedComment> commentsList = CommentUtil.parserComments(response, "comments");
						//匹配加载方式
						if(isClear){
							// Clearing happens only after a successful reply, so on a failed pull
							// down the old rows stay until the dialog closes the screen.
							CommentTopView.this.adapter.clear();
						}
						// A null parse result adds nothing, so with isClear set the list can end
						// up empty even though the status was 0.
						if(commentsList != null){
							CommentTopView.this.adapter.addAll(commentsList);
						}
						CommentTopView.this.adapter.notifyDataSetChanged();
					}else if(status ==1){
						// Status 1 shows the empty view only when no page has succeeded since the
						// last reset, checked against the field at callback time. On later pages
						// it changes nothing and keeps the loaded rows. For example, after pages 0
						// and 1 the index is 2, so a status 1 reply is ignored.
						if(currentPageIndex==0){
							CommentTopView.this.nolayout.setVisibility(View.VISIBLE);
							CommentTopView.this.pullrefreshview.setVisibility(View.GONE);
						}
					}else{
						// Any other status shows the server's result text, and dismissing the
						// dialog pops the host activity through ScreenManager.
						DialogHelper.showDialog(activity, CommentTopView.this.getResources().getString(R.string.prompt), response.getString("result"),
								CommentTopView.this.getResources().getString(R.string.confirm), null, null,new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								ScreenManager.getScreenManager().popActivity(activity);
							}
						});
					}
					
				} catch (JSONException e) {
					// Covers a missing or unreadable status, stats or result field: a generic JSON
					// error dialog that also closes the activity on dismiss.
					CommentTopView.this.hideBgView();
					DialogHelper.showDialog(activity, CommentTopView.this.getResources().getString(R.string.prompt), CommentTopView.this.getResources().getString(R.string.json_error),
							CommentTopView.this.getResources().getString(R.string.confirm), null, null,new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							ScreenManager.getScreenManager().popActivity(activity);
						}
					});
				}
			}
		} , new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures hide the overlay, show a load error dialog and pop the
				// activity when it is dismissed.
				CommentTopView.this.hideBgView();
				DialogHelper.showDialog(activity, CommentTopView.this.getResources().getString(R.string.prompt), CommentTopView.this.getResources().getString(R.string.load_data_error_text),
						CommentTopView.this.getResources().getString(R.string.confirm), null, null,new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						ScreenManager.getScreenManager().popActivity(activity);
					}
				});
				Log.e("TAG", error.getMessage(), error);
			}

		}, REQUEST_TAG,true);
		// With no network, the pull indicator is released right after the request is handed to
		// RequestHelper instead of waiting for a callback.
		if (!TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			this.pullrefreshview.onRefreshComplete();
		}
	}

	@Override
	public void onClickEffective(View v) {
		int id = v.getId();
		switch (id) {
			default:break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public CommentListActivity.OprateChildAction getChildAction() {
		return childAction;
	}

	public void setChildAction(CommentListActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}
}
