/*
 * Splash screen that prepares local data and then routes to the guide or to login. When started
 * from a push bundle or a data URI, onCreate queues a matching task. If Constant.isMember is 2, it
 * wakes the queue and closes immediately; otherwise it leaves the task queued and runs startup.
 * During startup, SaveBaseDataTask builds or refreshes the local database off the main thread. Its
 * onPostExecute loads the last logged-in member, registers push, may post device details and calls
 * turnToPage. turnToPage posts a delayed handler message. The handler holds that message while the
 * activity is stopped and replays it from onStart.
 */
package com.renlenia.cardson;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.entity.DataConfig;
import com.renlenia.cardson.entity.Member;
import com.renlenia.cardson.entity.ShopType;
import com.renlenia.cardson.fragment.GestureLockFragment;
import com.renlenia.cardson.fragment.GuideFragment;
import com.renlenia.cardson.interfaces.OnFrontCoverFinishInterface;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.thread.HandlePushMessageTask;
import com.renlenia.cardson.thread.ShareParserTask;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RequestHelper;
import com.tencent.android.tpush.service.XGPushService;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FrontPageActivity extends BaseActivity implements OnFrontCoverFinishInterface,View.OnClickListener {
	private static final String TAG = "FrontPageActivity";
	/**
	 * 进入loading界面多久开始验证
	 */
	private static final long FRONT_PAGE_SHOW_DELAY_MILLIS = 1000;

	/**
	 * Handler message codes. Both are non-zero, so a pendingPage of 0 means nothing is waiting.
	 */
	private static final int GOTO_LOGIN = 1000;
	private static final int GOTO_GUIDE = 1001;
	private GestureLockFragment gestureLockFragment;
	private GuideFragment guideFragment;
	private TextView developtext;
	private Member currentMember;
	private ImageView frontimage;
	/**
	 * Set in turnToPage from preferences, defaulting to true when the flag was never stored.
	 */
	boolean isFirstIn = false;
	/**
	 * isStopped is set in onStop and cleared in onStart. pendingPage keeps a navigation code that
	 * arrived in between.
	 */
	private boolean isStopped = false;
	private int pendingPage = 0;

	/**
	 * Created with no Looper argument during activity construction, so messages are handled on the
	 * main thread. A message arriving while stopped is only remembered. This avoids committing a
	 * fragment transaction after the activity's state has been saved, which the support
	 * FragmentManager rejects.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isStopped) {
				pendingPage = msg.what;
				return;
			}

			switch (msg.what) {
			case GOTO_LOGIN:
				prepareGotoMainPage();
				break;
			case GOTO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Publishes the member globally first. A member whose gesture flag is 1 gets the gesture lock
	 * fragment in "open" mode in place of the content. Any other case, including no member, goes
	 * through LoginHelper.startLogin.
	 */
	private void prepareGotoMainPage() {
		Constant.member = currentMember;
		if(Constant.member !=null && Constant.member.getGesturePasswordUsedFlag() == 1){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			gestureLockFragment = new GestureLockFragment();
			gestureLockFragment.setAction("open");
			gestureLockFragment.setFrom("frontpage");
			transaction.replace(R.id.content, gestureLockFragment);
			transaction.commit();
			frontimage.setVisibility(View.GONE);
		}else{
			LoginHelper.startLogin(this, true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		isStopped = false;
		// Re-sends the stored code now that isStopped is false, then resets it so the page is
		// replayed only once.
		if (pendingPage != 0) {
			mHandler.sendEmptyMessage(pendingPage);
			pendingPage = 0;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		isStopped = true;
		// Also cancels the addDevice post, which is sent with this TAG.
		RequestHelper.cancelRequest(mContext, TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any delayed navigation message still queued, so it cannot act on a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
		if(guideFragment !=null){
			guideFragment.dismiss();
		}
		if (frontimage != null) {
			frontimage.destroyDrawingCache();
			frontimage.setImageBitmap(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.front_page);
		TANetworkStateReceiver.initNetworkStatus(mContext);
		this.setLoading(R.drawable.normal_loading);
		developtext = (TextView) findViewById(R.id.developtext);
		if (!"http://203.0.113.78:58090/app/api".equals("http://api.app.example")) {
			developtext.setVisibility(View.GONE);
		} else {
			developtext.setVisibility(View.VISIBLE);
		}
		Intent intent = getIntent();
		Bundle bundle = getIntent().getBundleExtra("bundle");
		
		// A push bundle is turned into a HandlePushMessageTask. With isMember equal to 2, the
		// queue is notified and this screen closes without running startup. Otherwise the task is
		// left queued without notification and the normal startup runs.
		if (bundle != null) {
			if(Constant.isMember == 2){
				synchronized (PushMessageProxy.pushMessageQueue) {
					PushMessageProxy.pushMessageQueue.add(new HandlePushMessageTask(mContext, bundle));
					PushMessageProxy.pushMessageQueue.notifyAll();
				}
				ScreenManager.getScreenManager().popActivity(FrontPageActivity.this);
			}else{
				Log.d("FrontPageActivity","pushMessageQueue:"+PushMessageProxy.pushMessageQueue);
				synchronized (PushMessageProxy.pushMessageQueue) {
					Log.d("FrontPageActivity","bundle:"+bundle);
					PushMessageProxy.pushMessageQueue.add(new HandlePushMessageTask(mContext, bundle));
				}
				gotoLogin();
			}
		} else if (intent.getData() != null) {
			if(Constant.isMember == 2){
				synchronized (Constant.shareQueue) {
					Constant.shareQueue.add(new ShareParserTask(mContext, intent.getData()));
					Constant.shareQueue.notifyAll();
				}
				ScreenManager.getScreenManager().popActivity(FrontPageActivity.this);
			}else{
				synchronized (Constant.shareQueue) {
					Constant.shareQueue.add(new ShareParserTask(mContext, intent.getData()));
				}
				gotoLogin();
			}
		} else {
			gotoLogin();
		}
	}

	/**
	 * frontimage is looked up only here, yet goGuide and prepareGotoMainPage both hide it. The
	 * thread-pool executor lets this task run alongside other AsyncTasks rather than waiting on
	 * the default serial executor.
	 */
	private void gotoLogin() {
		frontimage = (ImageView)findViewById(R.id.frontimage);
		
		SaveBaseDataTask asyncTask = new SaveBaseDataTask();
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class SaveBaseDataTask extends AsyncTask<Object, Object, Object> {
			@Override
			protected Object doInBackground(Object... args) {
				try {
					// First run: copies the packaged database, stores a bitmap for each top-level
					// shop type (parent id 0), and sets the open city ids to "1".
					if (!DBTool.getInstance().isDatabaseExist(mContext)) {
						DBTool.getInstance().copyDatabase(mContext);
						List<ShopType> shopTypeList = DBTool.getInstance()
								.getShopTypeListByParentId(mContext, 0);
						for (int i = 0; i < shopTypeList.size(); i++) {
							DBTool.getInstance().pushBitmapToDB(mContext,
									shopTypeList.get(i));
						}
						SystemConfig.setOpenCityIds(mContext, "1");
					} else {
						// Existing database: if the guest member is missing, it is taken from a
						// fresh temporary copy and written back.
						Member guestMember = DBTool.getInstance()
								.getGuestMember(mContext, Constant.GUEST_MOBILE);
						if (guestMember == null) {
							DBTool.getInstance().removeCardsOnDBTemp(mContext);
							DBTool.getInstance().copyDatabaseTemp(mContext);
							guestMember = DBTool.getInstance()
									.getGuestMemberTemp(mContext,
											Constant.GUEST_MOBILE);
							DBTool.getInstance().updateMember(guestMember,
									mContext);
						}
						// An empty data config table triggers a full refresh of shop types, areas
						// and data configs from the temporary copy. publishProgress first shows
						// the upgrade notice on the main thread.
						if (DBTool.getInstance().getDataConfigCount(mContext) == 0) {
							publishProgress("0");
							
							DBTool.getInstance().removeCardsOnDBTemp(mContext);
							DBTool.getInstance().copyDatabaseTemp(mContext);

							List<ShopType> shopTypeList = DBTool.getInstance()
									.getShopTypeListTemp(mContext);
							DBTool.getInstance().saveOrUpdateShopTypeBanch(
									shopTypeList, mContext);
							shopTypeList = DBTool.getInstance()
									.getShopTypeListByParentId(mContext, 0);
							for (int i = 0; i < shopTypeList.size(); i++) {
								DBTool.getInstance().pushBitmapToDB(mContext,
										shopTypeList.get(i));
							}

							List<Area> areaList = DBTool.getInstance()
									.getAreaTemp(mContext);
							DBTool.getInstance().saveOrUpdateAreaBanch(areaList, mContext);
							
							List<DataConfig> list = DBTool.getInstance().getDataConfigListTemp(mContext);
							if(list != null){
								for (int i=0;i<list.size();i++) {
									DBTool.getInstance().createOrUpdateDataConfig(mContext, list.get(i));
								}
							}
						}
					}

					// The temporary copy is removed on both the success path and the SQLException
					// path.
					DBTool.getInstance().removeCardsOnDBTemp(mContext);
				} catch (SQLException e) {
					DBTool.getInstance().removeCardsOnDBTemp(mContext);
					e.printStackTrace();
				}

				return null;
			}

		@Override
		protected void onPostExecute(Object result) {
			try {
				hideBgView();
				// The device post is sent only when the member's edit time equals the current time
				// in this exact second-resolution text format.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentDate = df.format(new Date());

				currentMember = DBTool.getInstance().getLastedLoginMember(mContext);
				if(currentMember !=null){
					currentMember.setHeadPic(currentMember.getMemberHeadPrefix());
				}
				// Push registration and the push service start run on every launch, whether or not
				// a member was found.
				PushMessageProxy.getInstance().registerXG(mContext);
				PushMessageProxy.getInstance().registerTag(mContext, "cardson.allmember");

				Intent service = new Intent(mContext,XGPushService.class);
				mContext.startService(service);
				if(currentMember != null && currentDate.equals(currentMember.getEditTime())){
					// deviceType is the text "2", and versionNum is element 1 of the version info
					// array.
					Map postParams = new HashMap();
					postParams.put("deviceType", new StringBuilder().append(2).toString());
					postParams.put("OSType", "Android");
					postParams.put("OSVersion", Constant.device.OSVersion);
					postParams.put("deviceInfo", Constant.device.deviceInfo);
					postParams.put("deviceID", Constant.device.deviceID);
					postParams.put("longitude", new StringBuilder().append(LocationTool.getInstance(mContext).getLongitude()).toString());
					postParams.put("latitude", new StringBuilder().append(LocationTool.getInstance(mContext).getLatitude()).toString());
					postParams.put("marketType", new StringBuilder().append(Constant.device.marketType).toString());
					postParams.put("versionNum", SystemConfig.getVersionInfo(FrontPageActivity.this)[1]);
					RequestHelper.post(FrontPageActivity.this, "/member/addDevice", postParams,
							new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("TAG", "response -> " + response.toString());
							try {
								response.getInt("status");
							} catch (JSONException e) {
								Log.d(TAG, "json parse error.");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
						}
					}, TAG, false);
				}
				// Navigation does not wait for the device request. An SQLException above still
				// leads to this call from the catch block.
				turnToPage();
			} catch (SQLException e) {
				e.printStackTrace();
				turnToPage();
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			setBgText(getResources().getString(R.string.app_data_upgrade_text));
			showBgView();
			Log.d(TAG, "id:" + Thread.currentThread().getId() + " name:"+ Thread.currentThread().getName());
		}
	}

	/**
	 * Reads the first-run flag, defaulting to true. A first run posts GOTO_GUIDE and any later run
	 * posts GOTO_LOGIN, both after 1000 ms.
	 */
	private void turnToPage() {
		isFirstIn = getSharedPreferences(Constant.CARDSON, MODE_PRIVATE).getBoolean(SystemConfig.IS_FIRST_IN, true);
		if (!isFirstIn) {
			mHandler.sendEmptyMessageDelayed(GOTO_LOGIN, FRONT_PAGE_SHOW_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GOTO_GUIDE, FRONT_PAGE_SHOW_DELAY_MILLIS);
		}
	}

	/**
	 * Replaces the content with the guide fragment and hides the splash image. The member is
	 * published only when one was found.
	 */
	private void goGuide() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		guideFragment = new GuideFragment();
		transaction.replace(R.id.content, guideFragment);
		transaction.commit();
		frontimage.setVisibility(View.GONE);
		if (currentMember != null) {
			currentMember.setHeadPic(currentMember.getMemberHeadPrefix());
			Constant.member = currentMember;
		}
	}

	@Override
	public void startPasswordLogin() {
		SystemConfig.setGuided(mContext);
		prepareGotoMainPage();
	}

	@Override
	public void onClickEffective(View arg0) {

	}

}
