/*
 * Handles member login, silent re-login, logout and the bookkeeping after a login through static
 * methods that share global state in Constant: isMember, cookieUUID, member and device. A login
 * call builds a string map from Constant.member, Constant.device, location and version info, then
 * posts it through RequestHelper under a tag. The response handler then sets isMember (1 for a
 * guest, 2 for a member) and the cookie, and runs saveMessageCount, upgrade and the database save.
 * It ends by broadcasting a login success or failure intent. Logout runs exitServer, whose finally
 * block always calls exitLocal; exitLocal swaps Constant.member for the stored guest record and
 * sets isMember back to -1. Constant.member and Constant.device must be filled before any login
 * method runs.
 */
package com.renlenia.cardson.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renlenia.cardson.BaseActivity;
import com.renlenia.cardson.LoginActivity;
import com.renlenia.cardson.MainActivity;
import com.renlenia.cardson.R;
import com.renlenia.cardson.ScreenManager;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.view.ResultToast;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {

	/**
	 * 自动登录，链接服务器验证是否是会员登录
	 * 
	 * @param mContext
	 * @param isGotoMainPage
	 *            是否跳转主页
	 * @param isRun
	 *            可以自动执行
	 */
	public static void autoLogin(final Context mContext,
			final boolean isGotoMainPage, boolean isRun) {
		// The request is sent only when isMember is 0 or -1, or when isRun forces it. With
		// isMember at 1 or 2 and isRun false, the call does nothing.
		if (Constant.isMember == 0 || Constant.isMember == -1 || isRun) {
			// Cancels any pending request under the same "autologin" tag used by the post below,
			// so at most one auto-login request is queued.
			RequestHelper.cancelRequest(mContext, "autologin");

			final Map<String, String> map = new HashMap<String, String>();
			// Numeric values are turned into strings by appending them to a StringBuilder; for
			// example, a member id of 42 is sent as "42".
			map.put("memberID",
					new StringBuilder().append(Constant.member.getMemberId())
							.toString());
			map.put("mobile", Constant.member.getMemberTelphone());
			map.put("checkCode", Constant.member.getCode());
			map.put("deviceType",
					new StringBuilder()
							.append(2)
							.toString());
			map.put("OSType", "Android");
			map.put("OSVersion", Constant.device.OSVersion);
			map.put("deviceInfo", Constant.device.deviceInfo);
			map.put("deviceID", Constant.device.deviceID);
			map.put("longitude",
					new StringBuilder().append(LocationTool.getInstance(mContext).getLongitude())
							.toString());
			map.put("latitude",
					new StringBuilder().append(LocationTool.getInstance(mContext).getLatitude())
							.toString());
			map.put("marketType",
					new StringBuilder().append(Constant.device.marketType)
							.toString());
			map.put("versionNum",
					SystemConfig.getVersionInfo(mContext)[1]);

			RequestHelper.post(mContext, "/member/autoLogin", map,
					new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.d("TAG", "autoLogin response received");
							try {
								// 获取显示类型
								int is_display_cardsoncard = response
										.getInt("is_display_cardsoncard");
								// The show type is stored before status is checked, so it changes
								// even when the login is refused. A missing key throws
								// JSONException, and the rest of the handler is skipped.
								SystemConfig.setShowType(mContext,
										is_display_cardsoncard);

								int status = response.getInt("status");
								if (status == 0) {
									String mobile;
									// The top-level "mobile" field wins; only when it is absent is
									// Mobile read from the nested member object.
									if (response.has("mobile")) {
										mobile = StringUtil.nullToString(response.get("mobile"));
									} else {
										JSONObject memberJSONObj = response
												.getJSONObject("member");
										mobile = StringUtil.nullToString(memberJSONObj.get("Mobile"));
									}
									// A non-guest mobile gets isMember 2, a new cookie, message
									// counts, the update check, a database save and forwardAction
									// "autologin". A guest gets isMember 1, only the update check
									// and forwardAction "memberautologin", and cookieUUID is left
									// unchanged.
									if (!Constant.GUEST_MOBILE.equals(mobile)) {
										Constant.isMember = 2;// 正式会员 为2
										Constant.cookieUUID = response
												.getString("GLOBAL_API_UUID");
										Log.d("TAG",
												"response ->cookieUUID received");
										// If saveMessageCount or upgrade throws, isMember and
										// cookieUUID are already set, but the database save and
										// the success broadcast are skipped.
										saveMessageCount(mContext, response);// 保存消息数量
										upgrade(mContext, response);// 检查更新
										DBTool.getInstance().saveOrUpdateMember(response, mContext);
										Intent intent = new Intent(
												"com.renlenia.cardson.login.success");
										Bundle bundle = new Bundle();
										bundle.putString("forwardAction",
												"autologin");
										intent.putExtra("bundle", bundle);
										mContext.sendBroadcast(intent);
									} else {
										Constant.isMember = 1;// 游客 为1
										upgrade(mContext, response);// 检查更新
										Intent intent = new Intent(
												"com.renlenia.cardson.login.success");
										Bundle bundle = new Bundle();
										bundle.putString("forwardAction",
												"memberautologin");
										intent.putExtra("bundle", bundle);
										mContext.sendBroadcast(intent);
									}
									// Navigation needs an Activity, because gotoMainPage starts
									// MainActivity from it and then pops it.
									if (isGotoMainPage
											&& mContext instanceof Activity) {
										gotoMainPage((Activity) mContext);
									}
								} else {
									// A non-zero status is only logged; unlike a network error, it
									// sends no failure broadcast.
									Log.e("TAG",
											"auto login error:"
													+ response.getString("result"));
								}
							} catch (JSONException e) {
								Log.e("TAG",
										"auto login error:"
												+ mContext
														.getResources()
														.getString(
																R.string.user_login_error));
							} catch (SQLException e) {
								Log.e("TAG", "LoginHelper SQLException");
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error sends login.failure with no bundle, so receivers get
							// no forwardAction.
							Log.e("TAG", error.getMessage(), error);
							Intent intent = new Intent(
									"com.renlenia.cardson.login.failure");
							mContext.sendBroadcast(intent);
						}
					}, "autologin", false);
		}
	}

	/**
	 * 在后台自动登录验证
	 * 
	 * @param activity
	 * @param isClose
	 */
	public static void autoLoginBackground(final Activity activity,
			final boolean isClose) {
		// Builds the same parameters as autoLogin, but runs regardless of isMember and cancels no
		// earlier request. It also skips the show type, message counts, database save and success
		// broadcast.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("memberID",
				new StringBuilder().append(Constant.member.getMemberId()).toString());
		map.put("mobile", Constant.member.getMemberTelphone());
		map.put("checkCode", Constant.member.getCode());
		map.put("deviceType",
				new StringBuilder().append(2)
						.toString());
		map.put("OSType", "Android");
		map.put("OSVersion", Constant.device.OSVersion);
		map.put("deviceInfo", Constant.device.deviceInfo);
		map.put("deviceID", Constant.device.deviceID);
		map.put("longitude",
				new StringBuilder().append(LocationTool.getInstance(activity).getLongitude())
						.toString());
		map.put("latitude", new StringBuilder().append(LocationTool.getInstance(activity).getLatitude()).toString());
		map.put("marketType",
				new StringBuilder().append(Constant.device.marketType)
						.toString());
		map.put("versionNum",
				SystemConfig.getVersionInfo(activity)[1]);

		// The boolean returned by post is read as network availability. When it is false and
		// isClose is set, the activity is popped at once below.
		boolean isNetworkAvailable = RequestHelper.post(activity,
				"/member/autoLogin", map, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", "autoLoginBackground response received");
						try {
							int status = response.getInt("status");
							if (status == 0) {
								JSONObject memberJSONObj = response
										.getJSONObject("member");
								// Only the nested member Mobile is checked here. cookieUUID and
								// upgrade are applied for both guests and members.
								if (!Constant.GUEST_MOBILE
										.equals(memberJSONObj.get("Mobile"))) {
									Constant.isMember = 2;// 正式会员 为2
								} else {
									Constant.isMember = 1;// 游客 为1
								}
								Constant.cookieUUID = response
										.getString("GLOBAL_API_UUID");
								Log.d("TAG",
										"response ->cookieUUID received");
								upgrade(activity, response);
								// The activity is closed only after a zero status; a refused login
								// broadcasts failure and leaves it open.
								if (isClose) {
									ScreenManager.getScreenManager()
											.popActivity(activity);
								}
							} else {
								Intent intent = new Intent(
										"com.renlenia.cardson.login.failure");
								activity.sendBroadcast(intent);
							}
						} catch (JSONException e) {
							Log.e("TAG", "json parser error:" + e.getMessage());
						} catch (SQLException e) {
							Log.e("TAG", "LoginHelper error:" + e.getMessage());
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error is only logged: no broadcast is sent and the activity is
						// not closed.
						Log.e("TAG", error.getMessage(), error);
					}

				}, "autologinbackground", true);

		if (!isNetworkAvailable && isClose) {
			ScreenManager.getScreenManager().popActivity(activity);
		}
	}

	/**
	 * 是否有网络，有网络就登录，没有网络就直接进入主页面
	 * 
	 * @param mContext
	 * @param isGotoMainPage
	 */
	public static void startLogin(Activity mContext, boolean isGotoMainPage) {
		// With a network, isRun true forces autoLogin past the isMember check. Without one, the
		// app goes straight to MainActivity and the current activity is popped.
		if (TANetworkStateReceiver.isNetworkAvailable(mContext)) {
			autoLogin(mContext, isGotoMainPage, true);
		} else {
			gotoMainPage(mContext);
		}
	}

	/**
	 * @Title: gotoLoginPage
	 * @param mContext
	 * @param isFinish
	 *            ：是否finish当前的activity
	 * @param forwardAction
	 *            ：查询前一个页面的action，便于跳转到具体前一个页面
	 */
	public static void gotoLoginPage(final Activity mContext,
			boolean isFinish, String forwardAction, boolean isShowBack) {
		// A null activity makes this a no-op.
		if (mContext != null) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("forwardAction", forwardAction);
			bundle.putBoolean("isShowBack", isShowBack);
			// The bundle sits under the "bundle" extra key, the same layout the login success
			// broadcasts use for forwardAction.
			intent.putExtra("bundle", bundle);
			mContext.startActivity(intent);
			if (isFinish) {
				// The current activity is popped only after the login screen has been started.
				ScreenManager.getScreenManager().popActivity(mContext);
			}
		}
	}

	/**
	 * 跳转主页
	 * 
	 * @param mContext
	 */
	public static void gotoMainPage(Activity mContext) {
		// Starts MainActivity first and then pops the caller from ScreenManager's stack.
		Intent intent = new Intent(mContext, MainActivity.class);
		mContext.startActivity(intent);
		ScreenManager.getScreenManager().popActivity(mContext);
	}

	/**
	 * Check if the user is a guest
	 * 
	 * @return true if the user is a guest
	 */
	public static boolean isGuest(Activity mContext, String forwardAction,
			boolean isShowPrompt) {
		boolean isGuest = true; // 游客

		// Only isMember 2 counts as a member; -1, 0 and 1 are all treated as guest.
		if (Constant.isMember == 2) {
			isGuest = false;// 正式会员
		} else {
			if (isShowPrompt && mContext != null) {
				// The prompt opens the login page with a back button and keeps the calling
				// activity open.
				gotoLoginPage(mContext, false, forwardAction, true);
			}
		}
		return isGuest;
	}

	/**
	 * 获取会员是否是自动登录状态
	 * 
	 * @param mContext
	 */
	public static boolean getAutoLoginFlag(Context mContext) {
		boolean isAutoLogin = false;
		// Only the exact value 1 means auto-login; the context argument is not used.
		if (Constant.member.getIsAutoLogin() == 1) {
			isAutoLogin = true;
		}
		return isAutoLogin;
	}

	/**
	 * 保存会员是否自动登录
	 * 
	 * @param mContext
	 * @param isAutoLogin
	 */
	public static void saveAutoLoginFlag(Context mContext, boolean isAutoLogin) {
		// The in-memory flag is set first and then persisted. If the update throws SQLException,
		// it is only logged, and Constant.member keeps the new flag.
		if (isAutoLogin) {
			Constant.member.setIsAutoLogin(1);// 保存会员登录为自动登录
		} else {
			Constant.member.setIsAutoLogin(0);// 保存会员登录为不是自动登录
		}
		try {
			DBTool.getInstance().updateMember(Constant.member, mContext);
		} catch (SQLException e) {
			Log.e("LoginHelper", e.getMessage());
		}
	}

	/**
	 * normal login
	 * 
	 * @param mContext
	 * @param mobile
	 * @param password
	 * @param forwardAction
	 */
	public static void normalLogin(final Activity mContext, String mobile,
			String password, final String forwardAction,
			final boolean isNewMemberInDevice) {
		try {
			// Unlike auto-login, this request sends mobile and passwd instead of memberID and
			// checkCode.
			final Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", mobile);
			map.put("passwd", password);
			map.put("deviceType",
					new StringBuilder()
							.append(2)
							.toString());
			map.put("OSType", "Android");
			map.put("OSVersion", Constant.device.OSVersion);
			map.put("deviceInfo", Constant.device.deviceInfo);
			map.put("deviceID", Constant.device.deviceID);
			map.put("longitude",
					new StringBuilder().append(LocationTool.getInstance(mContext).getLongitude())
							.toString());
			map.put("latitude",
					new StringBuilder().append(LocationTool.getInstance(mContext).getLatitude())
							.toString());
			map.put("marketType",
					new StringBuilder().append(Constant.device.marketType)
							.toString());
			map.put("versionNum",
					SystemConfig.getVersionInfo(mContext)[1]);

			// Posts under the "normallogin" tag through postNormalLogin rather than post.
			RequestHelper.postNormalLogin(mContext, "/member/login", map,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("TAG", "normalLogin response received");
							try {
								// 获取显示类型
								int is_display_cardsoncard = response
										.getInt("is_display_cardsoncard");
								// The show type is stored through setShowType2 with the
								// application context, and it is stored before status is checked.
								SystemConfig.setShowType2(
										mContext.getApplicationContext(),
										is_display_cardsoncard);

								int status = response.getInt("status");
								// On a zero status the caller is always made a full member
								// (isMember 2), with no guest-mobile check.
								if (status == 0) {
									Constant.member
											.setNewMemberInDevice(isNewMemberInDevice);
									// getJSONObject throws when "member" is missing, which sends
									// control to the JSONException branch before isMember changes.
									JSONObject memberJSONObj = response
											.getJSONObject("member");
									Constant.isMember = 2;// 正式会员 为2
									Constant.cookieUUID = response
											.getString("GLOBAL_API_UUID");
									Log.d("TAG",
											"response ->cookieUUID received");
									saveMessageCount(mContext, response);// 保存消息数量
									upgrade(mContext, response);
									DBTool.getInstance().saveOrUpdateMember(response,mContext);
									Intent intent = new Intent(
											"com.renlenia.cardson.login.success");
									Bundle bundle = new Bundle();
									bundle.putString("forwardAction",
											forwardAction);
									intent.putExtra("bundle", bundle);
									mContext.sendBroadcast(intent);
								} else {
									// A refused login shows the server's result text. The failure
									// broadcast is sent only when the dialog is dismissed.
									DialogHelper.showDialog(mContext, mContext
											.getResources().getString(
													R.string.prompt),
											response.getString("result"), mContext
													.getResources().getString(
															R.string.confirm),
											null, null,
											new OnDismissListener() {
												@Override
												public void onDismiss(
														DialogInterface dialog) {
													Intent intent = new Intent(
															"com.renlenia.cardson.login.failure");
													mContext.sendBroadcast(intent);
												}
											});
								}
							} catch (JSONException e) {
								// Parse errors send login.failure at once and again when the
								// dialog is dismissed, so a receiver can get it twice.
								DialogHelper.showDialog(mContext, mContext
										.getResources()
										.getString(R.string.prompt), mContext
										.getResources().getString(
												R.string.user_login_error),
										mContext.getResources().getString(
												R.string.confirm), null, null,
										new OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {
												Intent intent = new Intent(
														"com.renlenia.cardson.login.failure");
												mContext.sendBroadcast(intent);
											}
										});
								Intent intent = new Intent(
										"com.renlenia.cardson.login.failure");
								mContext.sendBroadcast(intent);
								Log.d("TAG",
										"normalLogin error -> "
												+ e.getMessage());
							} catch (SQLException e) {
								// A failed database save is only logged; isMember and cookieUUID
								// are already set, but no success broadcast is sent.
								Log.d("LoginHelper", "LoginHelper error.");
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Same pattern as the parse error: a network message dialog, one
							// failure broadcast now and one on dismiss.
							DialogHelper.showDialog(
									mContext,
									mContext.getResources().getString(
											R.string.prompt),
									mContext.getResources().getString(
											R.string.network_no_connection),
									mContext.getResources().getString(
											R.string.confirm), null, null,
									new OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											Intent intent = new Intent(
													"com.renlenia.cardson.login.failure");
											mContext.sendBroadcast(intent);
										}
									});
							Intent intent = new Intent(
									"com.renlenia.cardson.login.failure");
							mContext.sendBroadcast(intent);
						}
					}, "normallogin", false);
		} catch (Exception e) {
			// Any exception while building the map or posting, such as from getVersionInfo or
			// LocationTool, is reported only as a failure broadcast.
			Intent intent = new Intent("com.renlenia.cardson.login.failure");
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * 退出应用处理本地操作
	 * 
	 * @param mContext
	 * @param isGotoLoginPage
	 * @throws SQLException
	 */
	public static void exitLocal(final BaseActivity mContext,
			boolean isGotoLoginPage) throws SQLException {
		// Push unregistration is tried only with a non-null activity, and any exception it throws
		// is ignored so the local logout still runs.
		if (mContext != null) {
			try {
				// 取消信鸽的注册
				PushMessageProxy.getInstance().unRegisterXG(
						mContext.getApplicationContext());
			} catch (Exception e) {

			}
		}

		try {
			// Resetting to -1 lets a later autoLogin call send its request without isRun.
			Constant.isMember = -1;// 标示初始状态
			Constant.cookieUUID = null;// 置空

			// 保存会员
			Constant.member.setCode("");
			// Persists the emptied code. autoLogin sends getCode() as checkCode, so a stored
			// member now carries an empty code. An SQLException here propagates to the caller.
			DBTool.getInstance().updateMember(Constant.member,mContext);

			// 取临时会员
			double regInvitationGiftMoney = Constant.member
					.getRegInvitationGiftMoney();
			double regShareGiftMoney = Constant.member.getRegShareGiftMoney();
			int isDisplayInviteFriends = Constant.member
					.getIsDisplayInviteFriends();
			String invateShareUrl = Constant.member.getInvateShareUrl();
			String invateShareTitle = Constant.member.getInvateShareTitle();
			String invateShareDesc = Constant.member.getInvateShareDesc();
			String invateSharePic = Constant.member.getInvateSharePic();
			// Constant.member is replaced by the guest record looked up by GUEST_MOBILE. Its head
			// picture is cleared, and its gift and return money are zeroed.
			Constant.member = DBTool.getInstance().getGuestMember(mContext,Constant.GUEST_MOBILE);
			Constant.member.setHeadPic(null);
			// 恢复临时会员
			Constant.member.setRegInvitationGiftMoney(regInvitationGiftMoney);
			Constant.member.setRegShareGiftMoney(regShareGiftMoney);
			Constant.member.setIsDisplayInviteFriends(isDisplayInviteFriends);
			Constant.member.setInvateShareUrl(invateShareUrl);
			Constant.member.setInvateShareTitle(invateShareTitle);
			Constant.member.setInvateShareDesc(invateShareDesc);
			Constant.member.setInvateSharePic(invateSharePic);
			Constant.member.setGiftMoney(0);
			Constant.member.setReturnMoney(0);

			/** 清空消息数量信息 **/
			PushMessageProxy.getInstance().setMessageBillCount(0);

			// Tells receivers the app is back in guest state; this is sent before any navigation.
			Intent intent = new Intent("com.renlenia.cardson.guest.login");
			mContext.sendBroadcast(intent);// 发送系统恢复为游客广播

			if (isGotoLoginPage) {
				// Opens the login page with forwardAction "exitapp" and a back button, and pops
				// mContext.
				gotoLoginPage(mContext, true, "exitapp", true);
			}

			// mContext is popped whether or not the login page was opened.
			ScreenManager.getScreenManager().popActivity(mContext);
		} catch (NullPointerException e) {
			// 出现空指针时关闭其他activity并跳转登录页
			ScreenManager.getScreenManager().popOtherActivity();
			// After other activities are popped, the login page opens with no forwardAction and no
			// back button.
			gotoLoginPage(mContext, true, null, false);
		}
	}

	/**
	 * 退出应用处理服务器端
	 * 
	 * @param mContext
	 * @param isExitApp
	 */
	public static void exitServer(final BaseActivity mContext,
			final boolean isExitApp) {
		// The application context is used for the request and for the failure toasts. The activity
		// itself is used only for hideBgView and for exitLocal.
		Context context = mContext.getApplicationContext();
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The logout request carries an empty parameter map and is tagged "appexit"; its
			// response is only logged.
			RequestHelper.post(context, "/memberinfo/logout", map,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d("LoginHelper",
									"response -> " + response.toString());
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The background view is hidden only on a network error, not on a
							// successful response.
							mContext.hideBgView();
							Log.e("TAG", error.getMessage(), error);
						}
					}, "appexit", true);
		} catch (Exception e) {
			Log.e("LoginHelper", "exitServer post error");
		} finally {
			try {
				// Runs in finally, so the local logout happens even when posting the request
				// throws.
				exitLocal(mContext, isExitApp);
			} catch (SQLException e) {
				ResultToast
						.show(context,
								context.getResources().getString(
										R.string.prompt_exit_save_info_failure),
								-1, 0);
				ScreenManager.getScreenManager().popAllActivity();
				// If local logout fails, all activities are popped after a toast and the process
				// ends with status 1.
				System.exit(1);
			} catch (Exception e) {
				ResultToast
						.show(context,
								context.getResources().getString(
										R.string.prompt_exit_save_info_failure),
								-1, 0);
				ScreenManager.getScreenManager().popAllActivity();
				System.exit(1);
			}
		}
	}

	/**
	 * 保存消息数量
	 * 
	 * @param mContext
	 * @param response
	 * @throws JSONException
	 */
	static void saveMessageCount(Context mContext, JSONObject response)
			throws JSONException {
		// 重设消息数量
		JSONObject messageJsonObj = response.getJSONObject("msgCount");
		// get throws JSONException when payordercount or systemcount is missing, and so does a
		// missing msgCount. opt returns null for a missing recommendcount, and that null is passed
		// to nullToNumber.
		PushMessageProxy.getInstance().setMessageBillCount(StringUtil.nullToNumber(messageJsonObj.get("payordercount")));
		PushMessageProxy.getInstance().setMessageSystemClaimsCount(StringUtil.nullToNumber(messageJsonObj.get("systemcount")));
		PushMessageProxy.getInstance().setMessageRecommendCount(StringUtil.nullToNumber(messageJsonObj.opt("recommendcount")));
	}

	/**
	 * 检查更新
	 * 
	 * @param mContext
	 * @param response
	 * @throws JSONException
	 * @throws SQLException
	 */
	static void upgrade(Context mContext, JSONObject response)
			throws JSONException, SQLException {
		// Each entry is matched on its Key and stores its Val; keys that match no branch are
		// ignored. A missing versions array or Key throws JSONException to the caller.
		JSONArray versionJsonArray = response.getJSONArray("versions");
		for (int i = 0; i < versionJsonArray.length(); i++) {
			JSONObject versionJsonObj = versionJsonArray.getJSONObject(i);
			String key = versionJsonObj.getString("Key");
			if ("version_area".equals(key)) {// 地区
				// The double is narrowed to float; for example, 1.5 stays 1.5, but values with
				// many decimals lose precision.
				Constant.areaVersion = (float) versionJsonObj.getDouble("Val");
			} else if ("version_shoptype".equals(key)) {
				Constant.shopTypeVersion = (float) versionJsonObj
						.getDouble("Val");
			} else if ("version_app_android".equals(key)) {
				Constant.appVersion = StringUtil.nullToString(versionJsonObj.getString("Val"));
			} else if ("currentopencitys".equals(key)) {
				String val = versionJsonObj.getString("Val");
				String appVal = SystemConfig
						.getOpenCityIds(mContext);
				// The open city ids are written only when they differ from the stored value.
				if (!val.equals(appVal)) {
					SystemConfig.setOpenCityIds(mContext, val);
				}
			} else if ("is_display_trade".equals(key)) {
				String showFlag = StringUtil.nullToString(versionJsonObj.getString("Val"));
				SystemConfig.setMarketShowFlag(mContext, showFlag);
			} else if ("min_version_android".equals(key)) {
				Constant.minVersion = StringUtil.nullToString(versionJsonObj.getString("Val"));
			} else if ("is_display_invitefriends".equals(key)) {
				// A null, empty or JSON null Val keeps the previous flag. parseInt still throws
				// NumberFormatException on a non-numeric Val.
				if (versionJsonObj.get("Val") != null && !"".equals(versionJsonObj.get("Val")) && versionJsonObj.get("Val") != JSONObject.NULL) {
					Constant.member.setIsDisplayInviteFriends(Integer
							.parseInt(StringUtil.nullToString(versionJsonObj.get("Val"))));
				}
			} else if ("reg_share_giftmoney".equals(key)) {
				// Same guard as the invite flag above: null, empty and JSON null keep the previous
				// amount, and a non-numeric Val throws NumberFormatException.
				if (versionJsonObj.get("Val") != null && !"".equals(versionJsonObj.get("Val")) && versionJsonObj.get("Val") != JSONObject.NULL) {
					Constant.member.setRegShareGiftMoney(Double
							.parseDouble(StringUtil.nullToString(versionJsonObj.get("Val"))));
				}
			} else if ("reg_invitation_giftmoney".equals(key)) {
				if (versionJsonObj.get("Val") != null && !"".equals(versionJsonObj.get("Val")) && versionJsonObj.get("Val") != JSONObject.NULL) {
					Constant.member.setRegInvitationGiftMoney(Double
							.parseDouble(StringUtil.nullToString(versionJsonObj.get("Val"))));
				}
			}
		}
		// Runs once, after every entry has been applied, and only if no entry threw.
		SystemConfig.setVersionPromptType(mContext);
	}
}
