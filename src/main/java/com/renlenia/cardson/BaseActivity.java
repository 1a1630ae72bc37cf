/*
 * Acts as the shared base for the app's screens. onCreate copies login state from a saved Bundle
 * back into the static Constant fields, records the activity in ScreenManager, installs the base
 * layout and registers four login-related receivers that forward to overridable no-op hooks.
 * Subclasses place their title, content and full-screen views in the three containers found by
 * baseInit, and drive one loading overlay through setLoading, showBgView and hideBgView. The
 * static Constant.member feeds the invite overlay, the share popup and the gesture-lock callbacks,
 * which save through DBTool and hand off to LoginHelper. onDestroy reverses the registrations made
 * in onCreate.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Member;
import com.renlenia.cardson.fragment.GestureLockFragment;
import com.renlenia.cardson.interfaces.OnGestureLockInterface;
import com.renlenia.cardson.interfaces.OnGestureSelfCallBackInterface;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.ClickEffectUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.renlenia.cardson.view.CustomPopWindow;
import com.renlenia.cardson.view.ResultToast;
import com.tencent.stat.StatService;
import com.umeng.socialize.media.UMImage;

import java.sql.SQLException;

/**
 * Implements the gesture-lock callbacks and listens for clicks on the invite buttons; subclasses
 * must supply onClickEffective, which receives every click that passes the repeat filter in
 * onClick.
 */
public abstract class BaseActivity extends FragmentActivity implements
		OnGestureLockInterface, View.OnClickListener {
	/**
	 * Receivers are kept as fields so onDestroy can unregister the same instances that
	 * registerBroaderReceiver registered.
	 */
	private GuestLoginReceiver guestLoginReceiver;
	private LoginFailureReceiver loginFailureReceiver;
	private LoginSuccessReceiver loginSuccessReceiver;
	private RegisterSuccessReceiver registerSuccessReceiver;
	/**
	 * inviteview is the whole invite overlay; inviteshowlayout and inviteendlayout are two panes
	 * inside it that onClick swaps.
	 */
	private View inviteview, inviteshowlayout, inviteendlayout;
	private View invitebtn, inviteendbtn, leavebtn;
	private OnGestureSelfCallBackInterface gestureCallBack;

	/**
	 * Returns false until initInviteView has found the overlay, so it is safe to call before
	 * onCreate finishes.
	 */
	protected boolean isInviteViewDisplay() {
		if (inviteview != null) {
			return inviteview.getVisibility() == View.VISIBLE;
		} else {
			return false;
		}
	}

	/**
	 * Holds the application context, not the activity, and is used for the network check in
	 * showBgView.
	 */
	protected Context mContext;
	/**
	 * Found lazily by the first setLoading call; showBgView, hideBgView, setBgViewAlpha and
	 * setBgText do nothing until then.
	 */
	protected View bgview;
	/**
	 * Subclasses can set this to false to keep checkDisplayInviteView from showing the overlay on
	 * their screen.
	 */
	protected Boolean inviteviewCanShow = true;
	/**
	 * Created by initShare only when a member exists, and released and cleared in onDestroy.
	 */
	private CustomPopWindow popupWindow;
	private String shareName, shareUrl, sharePic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this has to stay ahead
		// of setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this.getApplicationContext();
		Log.d("BaseActivity", ">>>onCreate-savedInstanceState:"
				+ savedInstanceState);
		// State is restored only when the Bundle holds a "member" entry; otherwise the static
		// Constant values are left as they are.
		if (savedInstanceState != null) {
			if (savedInstanceState.getSerializable("member") != null) {
				Constant.member = (Member) savedInstanceState
						.getSerializable("member");
				Constant.isMember = savedInstanceState.getInt("islogin");
				Constant.cookieUUID = savedInstanceState.getString("uuid");
				Constant.smallHeadPath = savedInstanceState
						.getString("smallheadpath");
				Constant.largeHeadPath = savedInstanceState
						.getString("largeheadpath");
				Constant.shopTypeVersion = savedInstanceState
						.getFloat("shoptypeversion");
				Constant.areaVersion = savedInstanceState
						.getFloat("areaversion");
				Constant.appVersion = savedInstanceState
						.getString("appversion");
				Constant.minVersion = savedInstanceState
						.getString("minversion");
			}
		}
		// Paired with popActivity in onDestroy; isOpenGestureLock later asks ScreenManager for the
		// current activity name.
		ScreenManager.getScreenManager().pushActivity(this);
		setContentView(R.layout.base);
		// baseInit looks up ids inside R.layout.base, so it must run after setContentView.
		baseInit();
		registerBroaderReceiver();
	}

	/**
	 * 注册广播接收器
	 */
	private void registerBroaderReceiver() {
		// Each action gets its own receiver and filter, so each broadcast maps to exactly one hook
		// method.
		loginSuccessReceiver = new LoginSuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.login.success");
		registerReceiver(loginSuccessReceiver, filter);
		loginFailureReceiver = new LoginFailureReceiver();
		IntentFilter filterFailure = new IntentFilter();
		filterFailure.addAction("com.renlenia.cardson.login.failure");
		registerReceiver(loginFailureReceiver, filterFailure);
		guestLoginReceiver = new GuestLoginReceiver();
		IntentFilter filterGuest = new IntentFilter();
		filterGuest.addAction("com.renlenia.cardson.guest.login");
		registerReceiver(guestLoginReceiver, filterGuest);
		registerSuccessReceiver = new RegisterSuccessReceiver();
		IntentFilter filterRegister = new IntentFilter();
		filterRegister.addAction("com.renlenia.cardson.register.success");
		registerReceiver(registerSuccessReceiver, filterRegister);

	}

	/**
	 * 本应用的广播只收应用自己发出的：Android 13起注册时带RECEIVER_NOT_EXPORTED，别的应用发同名广播收不到
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Calls of the two-argument form from this class and its subclasses, including
		// registerBroaderReceiver, come through here.
		if (Build.VERSION.SDK_INT >= 33) {
			return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return super.registerReceiver(receiver, filter);
	}

	private LinearLayout baseContentLayout, baseTitleLayout,
			baseTotalScreenLayout;

	/**
	 * The three containers found here receive the views added by baseSetTitleView,
	 * baseSetContentView and baseSetTotalScreenView, so those must be called after super.onCreate.
	 */
	private void baseInit() {
		baseContentLayout = (LinearLayout) findViewById(R.id.basecontentlayout);
		baseTitleLayout = (LinearLayout) findViewById(R.id.basetitlelayout);
		baseTotalScreenLayout = (LinearLayout) findViewById(R.id.baseTotalScreenlayout);
		initInviteView();
	}

	/**
	 * 初始化显示邀请小红帽的邀请四处界面
	 */
	private void initInviteView() {
		// Each button uses the activity as its listener, so onClick handles it before passing the
		// click on to onClickEffective.
		invitebtn = findViewById(R.id.invitebtn);
		invitebtn.setOnClickListener(this);
		inviteendbtn = findViewById(R.id.inviteendbtn);
		inviteendbtn.setOnClickListener(this);
		leavebtn = findViewById(R.id.leavebtn);
		leavebtn.setOnClickListener(this);
		inviteshowlayout = findViewById(R.id.inviteshowlayout);
		inviteendlayout = findViewById(R.id.inviteendlayout);
		inviteview = findViewById(R.id.inviteview);
		// Returning true consumes every touch, so views under the overlay cannot react while it is
		// visible.
		inviteview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				return true;
			}
		});
		// Builds the share popup now if a member is already known; otherwise showShare builds it
		// on first use.
		initShare();
	}

	/**
	 * Shows the overlay at most once per new registration: it needs newRegister true, the display
	 * flag equal to 1 and isMember equal to 2, then clears newRegister and sets the flag to 0 so
	 * the next onResume skips it.
	 */
	protected void checkDisplayInviteView() {
		if (inviteview != null && inviteviewCanShow) {
			if (Constant.member.isNewRegister()
					&& Constant.member.getIsDisplayInviteFriends() == 1
					&& Constant.isMember == 2) {
				Constant.member.setNewRegister(false);
				inviteview.setVisibility(View.VISIBLE);
				Constant.member.setIsDisplayInviteFriends(0);
			}
		}
	}

	/**
	 * 获取titleview布局
	 * 
	 * @param titleView_id
	 */
	public void baseSetTitleView(int titleView_id) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the root's XML layout params, so full-width params
		// are set explicitly and the height is forced to the title_height dimension.
		View view = inflater.inflate(titleView_id, null);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp2.height = this.getResources().getDimensionPixelSize(
				R.dimen.title_height);
		view.setLayoutParams(lp2);
		baseTitleLayout.addView(view);
	}

	/**
	 * 设置titleview
	 * 
	 * @param view
	 */
	public void baseSetTitleView(View view) {
		// Adds the view with whatever layout params it already carries; the null check covers
		// calls made before baseInit.
		if (baseTitleLayout != null) {
			baseTitleLayout.addView(view);
		}
	}

	/**
	 * 获取至于最外层的view
	 * 
	 * @param totalScreenView_id
	 * @return
	 */
	public View baseSetTotalScreenView(int totalScreenView_id) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Returns the inflated view so the caller can find its children; there is no null guard,
		// so call it only after onCreate.
		View view = inflater.inflate(totalScreenView_id, null);
		baseTotalScreenLayout.addView(view);
		return view;
	}

	/**
	 * 获取view
	 * 
	 * @param layout_id
	 */
	public View baseSetContentView(int layout_id) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Adds to the content container below the title; the inflated view is returned for the
		// caller to wire up.
		View view = inflater.inflate(layout_id, null);
		baseContentLayout.addView(view);
		return view;
	}

	/**
	 * 销毁前执行
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the popup before the receivers are unregistered and the activity is removed
		// from ScreenManager.
		if (popupWindow != null) {
			popupWindow.destroy();
			popupWindow = null;
		}
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// these four lines rely on registerBroaderReceiver having run in onCreate.
		unregisterReceiver(loginSuccessReceiver);
		unregisterReceiver(loginFailureReceiver);
		unregisterReceiver(guestLoginReceiver);
		unregisterReceiver(registerSuccessReceiver);
		ResultToast.cancelToast();
		ScreenManager.getScreenManager().popActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns: invite check first, then the statistics service, then
		// the gesture-lock check.
		checkDisplayInviteView();
		StatService.onResume(this);
		isOpenGestureLock();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the statistics call in onResume.
		StatService.onPause(this);
	}

	/**
	 * 显示popupwindow前调用
	 */
	protected void showShare() {
		// Builds the popup lazily when no member existed at initShare time; if there is still no
		// member the popup stays null and nothing is shown.
		if (popupWindow == null) {
			initShare();
		}
		if (popupWindow != null) {
			// Share fields are read again on every show because the member may have changed since
			// initShare; the URL is passed as both the first and third argument.
			shareUrl = Constant.member.getInvateShareUrl();
			shareName = Constant.member.getInvateShareTitle();
			sharePic = Constant.member.getInvateSharePic();
			popupWindow.setShareContent(shareUrl, shareName, shareUrl,
					new UMImage(this, sharePic));
			popupWindow.showPopupwindow(findViewById(R.id.root));
		}
	}

	private void initShare() {
		if (Constant.member != null) {
			shareUrl = Constant.member.getInvateShareUrl();
			shareName = Constant.member.getInvateShareTitle();
			sharePic = Constant.member.getInvateSharePic();
			popupWindow = new CustomPopWindow(this);
			popupWindow.setShareContent(shareUrl, shareName, shareUrl,
					new UMImage(this, sharePic));

		}
	}

	/**
	 * 如果当前界面为后台界面，则发送广播
	 */
	private synchronized void isOpenGestureLock() {
		// Broadcasts the gesture-lock open action only when this activity's name matches the
		// background-top name ScreenManager recorded. For example, if both are "MainActivity", the
		// broadcast goes out and the record is cleared to null, so a later onResume of the same
		// screen does not send it again.
		String currentActivityName = ScreenManager.getScreenManager()
				.getCurrentActivityName();
		Log.d("BaseActivity", "------>currentActivityName:"
				+ currentActivityName);
		Log.d("BaseActivity", "------>getBackgroundTopActivityName:"
				+ ScreenManager.getScreenManager()
						.getBackgroundTopActivityName());
		if (currentActivityName != null
				&& currentActivityName.equals(ScreenManager.getScreenManager()
						.getBackgroundTopActivityName())) {
			Log.d("BaseActivity", "send gesture lock open broadcast");
			ScreenManager.getScreenManager().setBackgroundTopActivityName(null);
			Intent gestureIntent = new Intent(
					"com.renlenia.cardson.gesture.lock.open");
			sendBroadcast(gestureIntent);
		}
	}

	/**
	 * Created once from the first loadId passed to setLoading; later calls with another id keep
	 * the first animation because of the null check.
	 */
	private AnimationDrawable frameAnim;

	/**
	 * loading动画通用方法
	 * 
	 * @param loadId
	 */
	public void setLoading(int loadId) {
		// normal_loading and any unknown id produce the same result: a transparent backdrop with
		// the loading_color_bg circle. pet_anim instead uses an opaque main_bg backdrop and
		// resizes gifview to gif_width by gif_height.
		if (bgview == null) {
			bgview = findViewById(R.id.bgview);
		}
		if (bgview != null) {
			if (loadId == R.drawable.normal_loading) {
				bgview.setBackgroundColor(Color.TRANSPARENT);
				bgview.findViewById(R.id.giflayout).setBackgroundResource(
						R.drawable.loading_color_bg);
			} else if (loadId == R.drawable.pet_anim) {
				bgview.setBackgroundResource(R.color.main_bg);
				setBgViewAlpha(1f);
				ImageView imageView = (ImageView) bgview
						.findViewById(R.id.gifview);
				if (imageView != null) {
					// RelativeLayout params assume gifview sits in a RelativeLayout; the
					// WRAP_CONTENT size is replaced at once by the two dimensions.
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp1.width = this.getResources().getDimensionPixelSize(
							R.dimen.gif_width);
					lp1.height = this.getResources().getDimensionPixelSize(
							R.dimen.gif_height);
					imageView.setLayoutParams(lp1);
				}
			} else {
				bgview.setBackgroundColor(Color.TRANSPARENT);
				bgview.findViewById(R.id.giflayout).setBackgroundResource(
						R.drawable.loading_color_bg);
			}
			// Consuming touches keeps the content beneath the loading overlay from being tapped
			// while it shows.
			bgview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {

					return true;
				}
			});
			View gview = bgview.findViewById(R.id.gifview);
			if (gview != null) {
				ImageView gifview = (ImageView) gview;
				if (frameAnim == null) {
					frameAnim = (AnimationDrawable) getResources().getDrawable(
							loadId);
					gifview.setBackgroundDrawable(frameAnim);
				}
			}
		}
	}

	/**
	 * Lets the caller choose the backdrop resource, the circle resource and an alpha from 0
	 * (invisible) to 1 (opaque).
	 */
	public void setLoading(int loadId, int bgResourceId, int circleResourceId,
			float alpha) {
		if (bgview == null) {
			bgview = findViewById(R.id.bgview);
		}
		if (bgview != null) {
			bgview.setBackgroundResource(bgResourceId);
			bgview.setAlpha(alpha);
			bgview.findViewById(R.id.giflayout).setBackgroundResource(
					circleResourceId);
			bgview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {

					return true;
				}
			});
			View gview = bgview.findViewById(R.id.gifview);
			if (gview != null) {
				ImageView gifview = (ImageView) gview;
				if (frameAnim == null) {
					frameAnim = (AnimationDrawable) getResources().getDrawable(
							loadId);
					gifview.setBackgroundDrawable(frameAnim);
				}
			}
		}
	}

	/**
	 * 显示加载图标
	 * 
	 * @return
	 */
	public boolean showBgView() {
		// Shows the overlay and starts the animation only when the network is available, and
		// returns that result. Offline, the overlay stays hidden and false comes back, so a caller
		// can skip its request.
		boolean isNetWorkAvailiable = false;
		if (bgview != null
				&& TANetworkStateReceiver.isNetworkAvailable(this.mContext)) {
			bgview.setVisibility(View.VISIBLE);
			if (frameAnim != null) {
				frameAnim.start();
			}
			isNetWorkAvailiable = true;
		}
		return isNetWorkAvailiable;

	}

	/**
	 * 1f is fully opaque; setLoading with pet_anim uses this to undo any earlier transparency.
	 */
	public void setBgViewAlpha(float alpha) {
		if (bgview != null) {
			bgview.setAlpha(alpha);
		}
	}

	/**
	 * 隐藏加载图标
	 */
	public void hideBgView() {
		// Stops the frame animation so it does not keep running while the overlay is hidden.
		if (bgview != null) {
			bgview.setVisibility(View.GONE);
			if (frameAnim != null) {
				frameAnim.stop();
			}
		}
	}

	/**
	 * 设置加载图标文本
	 * 
	 * @param text
	 */

	public void setBgText(String text) {
		if (bgview != null) {
			// The text view is optional in the overlay layout, so a missing one is ignored.
			TextView loadview = (TextView) bgview.findViewById(R.id.loadingtext);
			if (loadview != null) {
				loadview.setText(text);
			}
		}
	}

	/**
	 * login receiver
	 */
	class LoginSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards to the enclosing activity's hook, which does nothing unless a subclass
			// overrides it.
			onLoginSuccess(context, intent);
		}
	}

	class LoginFailureReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			onLoginFailure(context, intent);
		}
	}

	class GuestLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			onGuestLogin(context, intent);
		}

	}

	class RegisterSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			onRegisterSuccess(context, intent);
		}
	}

	/**
	 * The four hooks default to doing nothing; subclasses override only the events they care
	 * about.
	 */
	protected void onRegisterSuccess(Context context, Intent intent) {

	}

	protected void onLoginSuccess(Context context, Intent intent) {

	}

	protected void onLoginFailure(Context context, Intent intent) {

	}

	protected void onGuestLogin(Context context, Intent intent) {

	}

	@Override
	public void gestureLockOpenSuccess(String from) {
		// The login-start broadcast goes out first. "openpage" uses the background auto login,
		// while "frontpage" and any other value take the same autoLogin path with both flags true.
		sendStartLoginBroadcast();
		if ("frontpage".equals(from)) { // 由前端界面调用
			LoginHelper.autoLogin(BaseActivity.this, true, true);
		} else if ("openpage".equals(from)) { // 由开机界面调用
			LoginHelper.autoLoginBackground(BaseActivity.this, true);
		} else { // 由其他界面调用
			LoginHelper.autoLogin(BaseActivity.this, true, true);
		}
	}

	/**
	 * The action string must match whatever receivers listen for the start of login.
	 */
	private void sendStartLoginBroadcast() {
		Intent broadIntent = new Intent("com.renlenia.cardson.login.start");
		sendBroadcast(broadIntent);
	}

	/**
	 * A failed unlock needs no action here; gestureLockOutOfMaxCount covers the limit case.
	 */
	@Override
	public void gestureLockOpenError(String from) {
	}

	@Override
	public void gestureLockPwdSetSuccess(String from) {
		// Relays the event as a broadcast so any component registered for this action can react.
		Intent commandIntent = new Intent();
		commandIntent.setAction(StaticNotification.GESTURE_LOCK_SET_SUCCESS);
		sendBroadcast(commandIntent);
	}

	/**
	 * Shows the number as the dialog message; confirming dials it straight away, with dashes
	 * stripped, so "010-1234" becomes "tel:0101234". ACTION_CALL needs the CALL_PHONE permission.
	 * Cancel only dismisses.
	 */
	protected void ringUp(final String phone) {
		DialogHelper
				.showConfirmDialog(
						this,
						getResources().getString(R.string.prompt),
						phone,
						getResources().getString(R.string.ring_up_btn_text),
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										"android.intent.action.CALL",
										Uri.parse("tel:"
												+ phone.replace("-", "")));
								startActivity(intent);
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}, null, null, false, true, 0);
	}

	/**
	 * Turns gesture login off and saves the member before logging out. If updateMember throws
	 * SQLException, the logout step never runs. "frontpage" exits locally; every other value exits
	 * through the server.
	 */
	@Override
	public void gestureLockPwdForget(String from) throws SQLException {
		// 设置不使用手势密码登录
		Constant.member.setCode("");
		Constant.member.setGesturePasswordFirstFlag(1);
		Constant.member.setGesturePasswordUsedFlag(0);
		DBTool.getInstance().updateMember(Constant.member, this);
		if ("frontpage".equals(from)) {
			LoginHelper.exitLocal(BaseActivity.this, true);
		} else {
			LoginHelper.exitServer(BaseActivity.this, true);
		}
	}

	/**
	 * The dialog's only button is confirm, and the forget flow runs on dismiss, so closing the
	 * dialog in any way logs out with the same from value. SQLException is caught and logged here.
	 */
	@Override
	public void gestureLockOutOfMaxCount(final String from,
			GestureLockFragment gestureCallBack) throws SQLException {
		DialogHelper
				.showDialog(
						this,
						getResources().getString(
								R.string.gesture_lock_pwd_max_count_title),
						getResources().getString(
								R.string.gesture_lock_pwd_max_count_content),
						getResources().getString(R.string.confirm), null,
						null, new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								try {
									gestureLockPwdForget(from);
								} catch (SQLException e) {
									Log.e("BaseActivity",
											"gestureLockOutOfMaxCount error");
								}
							}
						});

	}

	/**
	 * The cleared code is saved before navigation, so a SQLException leaves the stack untouched.
	 * After saving, every other activity is popped and the login page opens, tagged "gesturelock".
	 */
	@Override
	public void gestureLockOtherLoginMethod(String from) throws SQLException {
		// 返回登录界面
		Constant.member.setCode("");
		DBTool.getInstance().updateMember(Constant.member, this);
		ScreenManager.getScreenManager().popOtherActivity();
		LoginHelper.gotoLoginPage(this, true,
				"gesturelock", false);
	}

	@Override
	public void gestureLockSetSkip(String from) {
		// Relays the skip as a broadcast for whichever screen started the gesture setup.
		Intent commandIntent = new Intent();
		commandIntent.setAction(StaticNotification.GESTURE_LOCK_SET_SKIP);
		sendBroadcast(commandIntent);
	}

	/**
	 * An unlock pattern that is too short needs no action at this level.
	 */
	@Override
	public void gestureLockLessCount(String from) {
	}

	@Override
	public void gestureLockCancelSetting(String from,
			GestureLockFragment gestureCallBack) {
		// Relays the cancel as a broadcast; the fragment argument is not needed for that.
		Intent commandIntent = new Intent();
		commandIntent.setAction(StaticNotification.GESTURE_LOCK_SET_CANCEL);
		sendBroadcast(commandIntent);
	}

	/**
	 * Empty network hooks for subclasses to override.
	 */
	public void onDisConnect() {

	}

	public void onConnect(TANetWorkUtil.netType type) {

	}

	@Override
	public void onClick(View v) {
		// A repeated click is dropped entirely, so neither the invite handling nor
		// onClickEffective runs for it.
		if (ClickEffectUtil.isRepeatedClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.invitebtn:
			inviteview.setVisibility(View.GONE);
			showShare();

			break;
		case R.id.leavebtn:
			inviteshowlayout.setVisibility(View.GONE);
			inviteendlayout.setVisibility(View.VISIBLE);
			break;
		// Resets the panes to the show state so the next time the overlay appears it starts on the
		// first pane.
		case R.id.inviteendbtn:
			inviteview.setVisibility(View.GONE);
			inviteshowlayout.setVisibility(View.VISIBLE);
			inviteendlayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Reached for every accepted click, invite buttons included, so subclasses see those
		// clicks too.
		onClickEffective(v);
	}

	public abstract void onClickEffective(View v);

	/**
	 * Uses the top of the window's visible frame as the status bar height, which is meaningful
	 * only after the window is laid out.
	 */
	public int getStatusBarHeight() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.d("BaseActivity", ">>>onSaveInstanceState:" + this.getClass().getName());
		// These keys must match the ones read in onCreate and onRestoreInstanceState; adding a
		// field means updating all three.
		savedInstanceState.putSerializable("member", Constant.member);
		savedInstanceState.putInt("islogin", Constant.isMember);
		savedInstanceState.putString("uuid", Constant.cookieUUID);
		savedInstanceState.putString("smallheadpath", Constant.smallHeadPath);
		savedInstanceState.putString("largeheadpath", Constant.largeHeadPath);
		savedInstanceState.putFloat("shoptypeversion", Constant.shopTypeVersion);
		savedInstanceState.putFloat("areaversion", Constant.areaVersion);
		savedInstanceState.putString("appversion", Constant.appVersion);
		savedInstanceState.putString("minversion", Constant.minVersion);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and restores without checking for the member key, so it overwrites
		// whatever onCreate set. Missing int and float keys read back as 0.
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("BaseActivity", ">>>onRestoreInstanceState:" + this.getClass().getName());
		Constant.member = (Member) savedInstanceState
				.getSerializable("member");
		Constant.isMember = savedInstanceState.getInt("islogin");
		Constant.cookieUUID = savedInstanceState.getString("uuid");
		Constant.smallHeadPath = savedInstanceState.getString("smallheadpath");
		Constant.largeHeadPath = savedInstanceState.getString("largeheadpath");
		Constant.shopTypeVersion = savedInstanceState
				.getFloat("shoptypeversion");
		Constant.areaVersion = savedInstanceState.getFloat("areaversion");
		Constant.appVersion = savedInstanceState.getString("appversion");
		Constant.minVersion = savedInstanceState.getString("minversion");
	}
}
