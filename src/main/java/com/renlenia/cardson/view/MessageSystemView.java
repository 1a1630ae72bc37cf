/*
 * Shows the logged-in member's system messages in a pull-to-refresh list and keeps a local
 * database copy of them. When the network is up, getMessageList sends the largest locally stored
 * message id, turns the returned JSON into MessageSystem objects and hands them to SaveTask.
 * SaveTask inserts them off the UI thread, reloads the member's full stored list and swaps it into
 * the adapter. Offline, on an empty reply or on any failure, loadFromDB shows the stored list
 * instead. Clicking a row marks it read, then opens its URL or expands its detail. setActivity and
 * setChildAction must be called before responses arrive, because dialogs use activity and
 * childAction is called without a null check.
 */
package com.renlenia.cardson.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.MessageActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.WebShowActivity;
import com.renlenia.cardson.adapter.MessageSystemAdapter;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.MessageSystem;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.slideview.ListViewCompat;
import com.renlenia.cardson.slideview.PullToRefreshView;
import com.renlenia.cardson.slideview.ScrollStatus;
import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSystemView extends BaseView implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	private Activity activity;
	
	/**
	 * Passed as the tag of both requests this view sends, so they share one tag with the message
	 * screen.
	 */
	private final String REQUEST_TAG = "MessageActivity";
	
	private final String MESSAGE_TYPE_SYSTEM = "1";
	
	private ImageView gifview;
	private AnimationDrawable frameAnim;
	private Context mContext;
	private PullToRefreshView systempull;
	private ListViewCompat systemlist;
	private MessageSystemAdapter systemadapter;
	/**
	 * One instance is shared by the pull view, the list and the adapter, so onItemClick can tell a
	 * scroll gesture from a tap.
	 */
	private ScrollStatus systemScrollStatus;
	private View nolayout;
	
	/**
	 * Given to the adapter and called with showCircle(0, "all") after messages are saved or marked
	 * read.
	 */
	private MessageActivity.OprateChildAction childAction;
	private View systemView;
	/**
	 * 公共构造器.
	 */
	public MessageSystemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public MessageSystemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	public MessageSystemView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	/**
	 * The activity is the owner of every error dialog shown in getMessageList; without it those
	 * dialogs have no host.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	

	public MessageActivity.OprateChildAction getChildAction() {
		return childAction;
	}

	/**
	 * The adapter is built during construction, while this field is still null, so the value is
	 * forwarded here to replace that null.
	 */
	public void setChildAction(MessageActivity.OprateChildAction childAction) {
		this.childAction = childAction;
		if(systemadapter != null) {
			systemadapter.setChildAction(childAction);
		}
	}
	/**
	 * Empties the list, stops the loading animation and releases the animation view's image.
	 */
	public void destroy(){
		if(systemadapter != null) {
			systemadapter.clear();
			systemadapter.notifyDataSetChanged();
		}
		if(frameAnim != null) {
			frameAnim.stop();
		}
		if(gifview != null) {
			gifview.destroyDrawingCache();
			gifview.setImageBitmap(null);
		}
	}
	
	/**
	 * Each constructor calls this. The layout must be inflated and added first, because every
	 * findViewById below searches the added children.
	 */
	public void init() {
		systemView =  (LayoutInflater.from(mContext)).inflate(R.layout.message_system, null);
		addView(systemView);
		
		initBgView(R.drawable.normal_loading);
		
		// The frame animation is the background of gifview; getMessageList starts it before a
		// request and stops it on each outcome.
		frameAnim = (AnimationDrawable)getResources().getDrawable(R.drawable.pet_anim);
		gifview = (ImageView)findViewById(R.id.gifview);
		gifview.setBackgroundDrawable(frameAnim);
		
		initSystemPullView();
		nolayout = findViewById(R.id.nolayout);
	}
	
	/**
	 * Fetches only when the adapter holds nothing (null or size 0), so repeated calls do not
	 * re-request once rows are shown.
	 */
	public void loadDataIfNull(){
		if (systemadapter.getList() == null || 
				(systemadapter.getList() != null && systemadapter.getList().size() == 0)) {
			getMessageList();
		}
	}
	
	
	private void initSystemPullView(){
		systempull = (PullToRefreshView)findViewById(R.id.systempull);
		systempull.setCanScroll(false);
		
		systemlist = (ListViewCompat)findViewById(R.id.systemlist);
		systemlist.setItemCanScroll(true);
		systemlist.setOnItemClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		systemlist.setLayoutParams(params);
		
		// The adapter receives childAction here while it is still null; setChildAction supplies
		// the real value later.
		systemScrollStatus = new ScrollStatus();
		systemadapter = new MessageSystemAdapter(mContext, systemScrollStatus, systemlist, childAction);
		systemlist.setAdapter(systemadapter);
		
		systempull.setOnHeaderRefreshListener(this);
		systempull.setOnFooterRefreshListener(this);
		systempull.setScrollStatus(systemScrollStatus);
		systemlist.setScrollStatus(systemScrollStatus);
	}

	/**
	 * 进行是否空的处理
	 */
	public void dealEmpty(){
		// Only hides the list when it is empty; showing it again is left to getMessageList and
		// loadFromDB.
		if(systemadapter.getCount() == 0){
			systempull.setVisibility(View.GONE);
			nolayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void getMessageList(){
		// Offline, the cached list is shown straight away and no loading animation is started.
		if(TANetworkStateReceiver.isNetworkAvailable(mContext)){
			showBgView();
			frameAnim.start();
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", "1");
			try {
				// Constant.member is used here without a null check, unlike in loadFromDB. If
				// UTF-8 encoding throws, the key is simply left out of the request.
				map.put("lastlogintime", URLEncoder.encode(Constant.member.getLastLoginTime(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				// The largest message id already stored for this member; on SQLException the
				// request goes out without maxId.
				map.put("maxId", DBTool.getInstance().getMessageSystemMaxId(mContext, Constant.member.getMemberId()));
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			RequestHelper.get(mContext, "/message/getMessages", map, new Response.Listener<org.json.JSONObject>() {
		            @Override
		            public void onResponse(org.json.JSONObject response) {
		            	Log.d("TAG", response.toString());
		            	try{
			    			int status = response.getInt("status");
							// Status 0 is success; any other status falls back to stored data and
							// shows the server's "result" text in a dialog.
							if(status == 0){
								JSONArray jsonArray = response.getJSONArray("list");
								// An empty array saves nothing and falls back to stored messages.
								if(jsonArray != null && jsonArray.length() > 0){
									List<MessageSystem> list = new ArrayList<MessageSystem>();
									for(int i = 0; i < jsonArray.length(); i++){
										JSONObject jsonObj = jsonArray.getJSONObject(i);
										MessageSystem message = new MessageSystem();
										message.setContent(StringUtil.nullToString(jsonObj.get("Content")));
										message.setCreateTime(StringUtil.nullToString(jsonObj.get("CreateTime")));
										message.setIcon(StringUtil.nullToString(jsonObj.get("Icon")));
										message.setId(StringUtil.nullToNumber(jsonObj.get("ID")));
										message.setMemberCardTradeLogId(StringUtil.nullToNumber(jsonObj.get("MemberCardTradeLogID")));
										message.setMemberId(Constant.member.getMemberId());
										message.setMemberShopCardId(StringUtil.nullToNumber(jsonObj.get("MemberShopCardID")));
										message.setContent(StringUtil.nullToString(jsonObj.get("Content")));
										message.setPayOrderId(StringUtil.nullToNumber(jsonObj.get("PayOrderID")));
										message.setShopActionId(StringUtil.nullToNumber(jsonObj.get("ShopActionID")));	
										message.setShopId(StringUtil.nullToNumber(jsonObj.get("ShopID")));
										message.setUrl(StringUtil.nullToString(jsonObj.get("Url")));	
										message.setTitle(StringUtil.nullToString(jsonObj.get("Title")));
										// ReceiverIsRead -1 becomes unread with type "0"; any
										// other value is copied and gives type "1". onItemClick
										// uses the type: "0" is marked read only locally, "1" is
										// also reported to the server. Example: -1 gives isRead 0
										// and type "0"; 1 gives isRead 1 and type "1".
										if(StringUtil.nullToNumber(jsonObj.get("ReceiverIsRead")) == -1){
											message.setReceiverIsRead(0);
											message.setType("0");
										} else{
											message.setReceiverIsRead(StringUtil.nullToNumber(jsonObj.get("ReceiverIsRead")));
											message.setType("1");
										}
										list.add(message);
									}
									// Inserts run on the shared thread pool rather than the UI
									// thread; the adapter is filled later in onPostExecute.
									SaveTask asyncTask = new SaveTask();
									asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
									
									// The list is made visible now, before SaveTask has finished
									// and refilled the adapter.
									systempull.setVisibility(View.VISIBLE);
									nolayout.setVisibility(View.GONE);
									
						            hideBgView();
						            frameAnim.stop();
								} else{
					            	loadFromDB();
					            	hideBgView();
						            frameAnim.stop();
								}
							} else{
				            	loadFromDB();
				            	hideBgView();
					            frameAnim.stop();
				        		DialogHelper.showDialog(activity, getResources().getString(R.string.prompt), 
				        				response.getString("result"),
				        				getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												
											}
										});
							}
		            	}catch(JSONException e){
		            		// Missing keys or wrong types in the reply end up here and get the
		            		// same stored-data fallback as a failed status.
		            		loadFromDB();
			            	hideBgView();
				            frameAnim.stop();
		            		DialogHelper.showDialog(activity, getResources().getString(R.string.prompt), 
	        				getResources().getString(R.string.json_error),
	        				getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									
								}
							});
		            	}
		            }
		    }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	// A failed request also falls back to stored messages before showing the
		            	// load-error dialog.
		            	loadFromDB();
		            	hideBgView();
			            frameAnim.stop();
		        		DialogHelper.showDialog(activity, getResources().getString(R.string.prompt), 
		        				getResources().getString(R.string.load_data_error_text),
		        				getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										
									}
								});
		                Log.e("TAG", error.getMessage(), error);
		            }
		    }, REQUEST_TAG, true);
		} else{
			loadFromDB();
		}
	}
	
	/**
	 * params[0] must be a List of MessageSystem. A failed insert is logged and skipped, so later
	 * items are still saved. The returned value is the member's whole stored list; if no member is
	 * set, or the reload throws, the input list is returned. The push count is reset to 0 only
	 * when the reload succeeds, since it follows the reload in the same try.
	 */
	public class SaveTask extends AsyncTask<Object, Object, Object> {

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			List<MessageSystem> list = (List<MessageSystem>)params[0];
			if(list != null){
				for(int i = 0; i < list.size(); i++){
					MessageSystem messageSystem = list.get(i);
					try {
						DBTool.getInstance().insertMessageSystemCard(mContext, messageSystem);
					} catch (SQLException e) {
						Log.d("SaveTask", "SaveTask error.");
					}
				}
			}
			try {
				if(Constant.member != null){
					list = DBTool.getInstance().getMessageSystemList(mContext, Constant.member.getMemberId());
				}
				PushMessageProxy.getInstance().setMessageSystemClaimsCount(0);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return list;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread, replacing the adapter contents wholesale; childAction must
			// already be set or this call fails.
			childAction.showCircle(0, "all");
			if(result != null){
				systemadapter.clear();
				systemadapter.addAll((List<MessageSystem>)result);
				systemadapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * No more data is loaded; the footer spinner is just closed after 1000 ms.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		systempull.postDelayed(new Runnable() {
            @Override
            public void run() {
                systempull.onFooterRefreshComplete();
            }
        }, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Like the footer, the header refresh loads nothing and only closes its spinner after 1000
		// ms.
		systempull.postDelayed(new Runnable() {
            @Override
            public void run() {
                systempull.onHeaderRefreshComplete();
            }
        }, 1000);
	}
	
	/**
	 * 点击消息的时候切换成已读状态
	 * @param message
	 */
	public void setIsRead(final MessageSystem message){
		// The id is sent as a string under messageIDs; the local copy changes only when the server
		// answers with status 0.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("messageIDs", message.getId() + "");
		
		RequestHelper.get(mContext, "/message/setIsRead", map, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
            	Log.d("TAG", response.toString());
            	try{
	    			int status = response.getInt("status");
					if(status == 0){
						setLocalIsRead(message);
					} else{
						ResultToast.show(mContext, getResources().getString(R.string.prompt_set_isread_failure), -1, 0);
					}
            	}catch(JSONException e){
            		ResultToast.show(mContext, getResources().getString(R.string.prompt_set_isread_failure), -1, 0);
            	}
            }
    }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
    			ResultToast.show(mContext, getResources().getString(R.string.prompt_set_isread_failure), -1, 0);
            }
    }, REQUEST_TAG, true);
	}
	
	/**
	 * 在本地将消息标记为已读并保存到数据库
	 * @param message
	 */
	private void setLocalIsRead(MessageSystem message){
		// The object changed here is the one the adapter holds, so notifying redraws it as read.
		// showCircle runs only if the database save succeeds.
		message.setReceiverIsRead(1);
		systemadapter.notifyDataSetChanged();
		try {
			DBTool.getInstance().saveOrUpdateMessageSystem(mContext, message);
			childAction.showCircle(0, "all");
		} catch (SQLException e) {
			Log.e("MessageRecommendView", "messageRecommend update error.");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// Acts only when no scroll was recorded and the list's slide status is 0, so a drag or an
		// open slide does not count as a click.
		if(!systemScrollStatus.isHasScrolled() && systemlist.getSlideStatus() == 0){
			MessageSystem messageSystem = (MessageSystem)systemadapter.getItem(position);
			if(messageSystem != null){
				if("0".equals(messageSystem.getType())){
					setLocalIsRead(messageSystem);
				} else{
					setIsRead(messageSystem);
				}
				
				// First pass: collapse whichever visible row is expanded and remember its detail
				// view in showlayout; at most one is handled.
				View showlayout = null;
				for(int i = 0; i < systemlist.getChildCount(); i++){
					SlideView listview = ((SlideView)systemlist.getChildAt(i));
					View contentdetaillayout = listview.findViewById(R.id.contentdetaillayout);
					if(contentdetaillayout.getVisibility() == VISIBLE){
						contentdetaillayout.setVisibility(GONE);
						listview.findViewById(R.id.messagecontentview).setVisibility(VISIBLE);
						listview.findViewById(R.id.messagecontentdesc).setVisibility(GONE);
						listview.findViewById(R.id.arrawup).setVisibility(GONE);
						showlayout = contentdetaillayout;
						break;
					}
				}
				
				// Second pass: find the visible row whose slide tag equals the clicked message. A
				// non-empty URL opens WebShowActivity; otherwise the row expands unless it was
				// just collapsed. Example: with row A open, tapping A closes it, while tapping B
				// closes A and opens B.
				for(int i = 0; i < systemlist.getChildCount(); i++){
					SlideView listview = ((SlideView)systemlist.getChildAt(i));
					Object obj = listview.getSlideTag();
					if(obj != null && obj.equals(messageSystem)){
						if(messageSystem.getUrl() != null && !"".equals(messageSystem.getUrl())){
							Intent nIntent = new Intent(mContext, WebShowActivity.class);
							Bundle nBundle = new Bundle();
							nBundle.putString("share", "0");
							nBundle.putString("weburl", messageSystem.getUrl());
							nBundle.putString("title", getResources().getString(R.string.bill_detail_title));
							nIntent.putExtra("bundle", nBundle);
							mContext.startActivity(nIntent);
						} else{
							View contentdetaillayout = listview.findViewById(R.id.contentdetaillayout);
							
							if(!contentdetaillayout.equals(showlayout)){
								contentdetaillayout.setVisibility(VISIBLE);
								listview.findViewById(R.id.messagecontentview).setVisibility(GONE);
								listview.findViewById(R.id.messagecontentdesc).setVisibility(VISIBLE);
								listview.findViewById(R.id.arrawup).setVisibility(VISIBLE);
							}
						}
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void onClickEffective(View view) {
		// Clicks routed here trigger no action.
		view.getId();
	}
	
	/**
	 * Reads the database only when the adapter is empty and a member is set. Otherwise dealEmpty
	 * runs, so rows already shown are kept. An SQLException is only logged and leaves the views
	 * unchanged.
	 */
	public void loadFromDB(){
		try {
			if(systemadapter.getCount() == 0 && Constant.member != null){
				List<MessageSystem> list = DBTool.getInstance().getMessageSystemList(mContext, Constant.member.getMemberId());
				if(list != null && list.size() > 0){
					systempull.setVisibility(View.VISIBLE);
					nolayout.setVisibility(View.GONE);
					
					systemadapter.clear();
					systemadapter.addAll(list);
					systemadapter.notifyDataSetChanged();
				} else{
					systempull.setVisibility(View.GONE);
					nolayout.setVisibility(View.VISIBLE);
				}
			} else{
				dealEmpty();
			}
		} catch (SQLException e) {
			Log.d("CardView", "load cards from db error.");
		}
	}
}
