/*
 * Runs the settings screen. It loads two stored flags into toggle switches and writes each change
 * back, shows the disk cache size and clears it, and opens sub-pages as fragments in the content
 * container. It also asks the server whether an app upgrade exists. Row clicks are routed through
 * onClickEffective by view id. The version check shows a loading view, parses the JSON reply, and
 * either says the app is current or lists the changelog and offers a download. onStop cancels the
 * requests tagged "AppUpgrade" and "advance" so they stop once the screen is no longer visible.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.entity.AppVersionInfo;
import com.renlenia.cardson.fragment.AboutFragment;
import com.renlenia.cardson.fragment.AdvanceFragment;
import com.renlenia.cardson.fragment.ServiceCenterFragment;
import com.renlenia.cardson.interfaces.OnMemberInfoInterface;
import com.renlenia.cardson.interfaces.OnSoftSettingInterface;
import com.renlenia.cardson.request.AppUpgradeRequest;
import com.renlenia.cardson.thread.DownloadAppTask;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DataCleanManager;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.FileUtil;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;
import com.renlenia.cardson.view.UISwitchButton;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftSettingActivity extends BaseActivity implements View.OnClickListener,OnSoftSettingInterface{

	private CardsOnProtocolActivity cardsOnProtocolFragment;
	private OnMemberInfoInterface callback;
	private UISwitchButton wifiswitch;
	private View clearcachelayout;
	private View advancelayout;
	private View servicecenterlayout;
	private View versionchecklayout;
	private View cardsaboutlayout;
	private ServiceCenterFragment serviceCenterFragment;
	private AboutFragment aboutFragment;
	/**
	 * Points at whichever of the three sub-page fragments was shown last; each show method
	 * overwrites it.
	 */
	private Fragment currentFragment;
	private AdvanceFragment advanceFragment;
	private TextView clearcachevaluetext;
	private UISwitchButton messagereminderswitch;
	private TitleView title;
	/**
	 * Badge on the version-check row; onCreate shows it only when Constant.appUpgradeType is
	 * nonzero.
	 */
	private View upgradecircle;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared ResultToast when the screen is torn down.
		ResultToast.cancelToast();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.soft_setting);
		
		setLoading(R.drawable.normal_loading);
		
		wifiswitch = (UISwitchButton) findViewById(R.id.wifiswitch);
		// The stored flag is applied before the listener is attached below, so this initial
		// setChecked does not write the same value straight back.
		if(SoftSettingHelper.getWifiShowImageFlag(mContext)){
			wifiswitch.setChecked(true);
		}else {
			wifiswitch.setChecked(false);
		}
		
		wifiswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					// Checked is stored as 1 and unchecked as 0. An SQLException is only printed,
					// so the switch keeps its new position even when the save fails.
					if(isChecked){
						SoftSettingHelper.setWifiShowImageFlag(mContext, 1);
					}else {
						SoftSettingHelper.setWifiShowImageFlag(mContext, 0);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		
		messagereminderswitch = (UISwitchButton) findViewById(R.id.messagereminderswitch);
		if(SoftSettingHelper.getMessageReminderFlag(mContext)){
			messagereminderswitch.setChecked(true);
		}else {
			messagereminderswitch.setChecked(false);
		}
		
		messagereminderswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					// Turning message reminders on or off writes the push flag with the same
					// value, so the two settings always change together.
					if(isChecked){
						SoftSettingHelper.setMessageReminderFlag(mContext, 1);
						SoftSettingHelper.setPushFlag(mContext, 1);
					}else {
						SoftSettingHelper.setMessageReminderFlag(mContext, 0);
						SoftSettingHelper.setPushFlag(mContext, 0);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		
		clearcachelayout = findViewById(R.id.clearcachelayout);
		clearcachelayout.setOnClickListener(this);
		
		clearcachevaluetext = (TextView) findViewById(R.id.clearcachevaluetext);
		// The cache size is measured in the folder returned for the package code path; the same
		// expression is recomputed after clearing, so both places must change together.
		String sizeStr = FileUtil.getFormatSize(FileUtil.getFolderSize(FileUtil.getDiskCacheDir(mContext, mContext.getPackageCodePath())));
		
		clearcachevaluetext.setText(sizeStr);
		
		
		advancelayout = findViewById(R.id.advancelayout);
		advancelayout.setOnClickListener(this);
		
		servicecenterlayout = findViewById(R.id.servicecenterlayout);
		servicecenterlayout.setOnClickListener(this);
		
		versionchecklayout = findViewById(R.id.versionchecklayout);
		versionchecklayout.setOnClickListener(this);
		
		cardsaboutlayout = findViewById(R.id.cardsaboutlayout);
		cardsaboutlayout.setOnClickListener(this);
		
		title = (TitleView) findViewById(R.id.title);
		title.setTitle(getResources().getString(R.string.soft_setting_title));
		title.showBack();
		title.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(SoftSettingActivity.this);
			}
		});
		
		upgradecircle = findViewById(R.id.upgradecircle);
		// Any nonzero appUpgradeType counts as an upgrade being available; zero hides the badge
		// entirely (GONE, not INVISIBLE).
		if(Constant.appUpgradeType != 0){
			upgradecircle.setVisibility(View.VISIBLE);
		}else {
			upgradecircle.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued requests by tag, so an upgrade check still in flight does not call back
		// into a screen that has stopped.
		RequestHelper.cancelRequest(mContext, "AppUpgrade");
		RequestHelper.cancelRequest(mContext, "advance");
	}
	
	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.clearcachelayout:
			// After clearing, the size is measured again from the same folder, so the label shows
			// what remains rather than a fixed zero.
			DataCleanManager.cleanInternalDefinedCache(mContext);
			clearcachevaluetext.setText(FileUtil.getFormatSize(FileUtil.getFolderSize(FileUtil.getDiskCacheDir(mContext, mContext.getPackageCodePath()))));
			ResultToast.show(getApplicationContext(),
					getResources().getString(R.string.prompt_clear_cache_success), -1, 0);
			break;
			
		case R.id.advancelayout:
			showAdvanceFragment();
			break;
			
		case R.id.servicecenterlayout:
			showServiceCenterFragment();
			break;
			
		case R.id.versionchecklayout:
			// The loading view is shown before the request is sent. The success and error
			// callbacks each hide it first.
			setBgText(getResources().getString(R.string.app_upgrade_text));
			showBgView();
			AppUpgradeRequest.getInstance().getAppUpgradeInfo(mContext, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.d("TAG", response.toString());
					hideBgView();
					try {
						// "version" and its "Version" field are required; if either is missing a
						// JSONException jumps to the catch, which shows the JSON error dialog.
						// "DownloadUrl" is optional and stays "" when absent.
						JSONObject versionJsonObj = response.getJSONObject("version");
						
						String appUrl = "";
						if(versionJsonObj.has("DownloadUrl")){
							appUrl = StringUtil.nullToString(versionJsonObj.get("DownloadUrl"));
						}
						
						// needUpgrade is given only the context, so the server version is stored
						// in Constant.appVersion before that call.
						Constant.appVersion = StringUtil.nullToString(versionJsonObj.getString("Version"));
						
						if(!SystemConfig.needUpgrade(mContext)){
							DialogHelper.showDialog(SoftSettingActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.app_new_version), 
									getResources().getString(R.string.confirm),
									null,null,
									new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
						}else {
							
							// Build the changelog text from every entry of the version log
							StringBuffer contents = new StringBuffer();
							// Example: entries {Version "2.1", VersionContent "a|b"} then {Version
							// "2.0", VersionContent ""} give "V2.1" + version_log_text + "\n" +
							// "a|b\n\n" + "V2.0" + version_log_text + "\n" + the no-text string;
							// the "|" is turned into a newline further down.
							if(response.has("versionLog")){
								JSONArray versionArray = response.getJSONArray("versionLog");
								
								for(int i=0;i<versionArray.length();i++){
									JSONObject versionJSONObj = versionArray.getJSONObject(i);
									contents.append("V" + StringUtil.nullToString(versionJSONObj.get("Version")) + mContext.getResources().getString(R.string.version_log_text) + "\n");
									String content = StringUtil.nullToString(versionJSONObj.get("VersionContent"));
									// An entry with an empty description gets the no-text
									// placeholder, so its heading never stands alone.
									if(content == null || "".equals(content)){
										content = mContext.getResources().getString(R.string.version_log_no_text);
									}
									// Entries are separated by a blank line, with nothing after
									// the last one, so the dialog text has no trailing whitespace.
									if(i != versionArray.length() - 1){
										contents.append(content+"\n\n");
									}else {
										contents.append(content);
									}
								}
							}
							String versionContent = contents.toString();
							contents.setLength(0);
							
							// When "versionLog" is missing or is an empty array, the buffer is
							// empty and the whole body falls back to the placeholder text.
							if(versionContent == null || "".equals(versionContent)){
								versionContent = mContext.getResources().getString(R.string.version_log_no_text);
							}else {
								// The server separates lines within a description with "|"; each
								// one is turned into a line break for the dialog.
								versionContent = versionContent.replace("|", "\n");
							}
							
							// Holds the URL and the finished text; the confirm listener below
							// reads the URL back from this object when the user accepts.
							AppVersionInfo appVersionInfo = new AppVersionInfo();
							appVersionInfo.setAppUrl(appUrl);
							appVersionInfo.setVersionContent(versionContent);
							
							DialogHelper.showConfirmTextDialog(SoftSettingActivity.this, getResources().getString(R.string.app_upgrade_prompt_text),
									appVersionInfo.getVersionContent(),
									getResources().getString(R.string.confirm), getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// The dialog is dismissed and a toast is shown before
											// the download task starts, so the user sees at once
											// that the download has begun.
											ResultToast.show(mContext, getResources().getString(R.string.app_is_loading_text), -1, 1);
											DownloadAppTask downloadAppTask = new DownloadAppTask(appVersionInfo.getAppUrl(), mContext, null);
											downloadAppTask.execute();
										}
									}, 
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											arg0.dismiss();
										}
									}, null, null, false, true, 0);
						}
					} catch (JSONException e) {
						// Hides the loading view again, because the exception may come from the
						// "version" lookup and the dialog must not show over the spinner.
						hideBgView();
						DialogHelper.showDialog(SoftSettingActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.json_error), 
								getResources().getString(R.string.confirm),
								null, null,
								new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								
							}
						});
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// The failure dialog is shown first, and the Volley error is logged with its
					// stack trace afterwards.
					hideBgView();
					DialogHelper.showDialog(SoftSettingActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.check_app_upgrade_failure), 
							getResources().getString(R.string.confirm),
							null, null,
							new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							
						}
					});
					Log.e("TAG", error.getMessage(), error);
				}
			});
			break;
		case R.id.cardsaboutlayout:
			showAboutFragment();
			break;

		default:
			break;
		}
	}
	/**
	 * Each call builds a new AdvanceFragment and replaces whatever is in R.id.content. Adding the
	 * change to the back stack lets the back key return to the settings list instead of closing
	 * the activity.
	 */
	private void showAdvanceFragment(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		advanceFragment = new AdvanceFragment();
		currentFragment = advanceFragment;
		transaction.replace(R.id.content, advanceFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	/**
	 * Same pattern as the advance page: a new instance each time, replacing the container and
	 * pushed onto the back stack.
	 */
	private void showServiceCenterFragment(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		serviceCenterFragment = new ServiceCenterFragment();
		currentFragment = serviceCenterFragment;
		transaction.replace(R.id.content, serviceCenterFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	/**
	 * Same pattern again for the about page; repeated taps stack further entries on the back
	 * stack.
	 */
	private void showAboutFragment(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		aboutFragment = new AboutFragment();
		currentFragment = aboutFragment;
		transaction.replace(R.id.content, aboutFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void openCardsOnProtocolFragment() {
		// Called through OnSoftSettingInterface; the protocol opens as a separate activity, not in
		// the fragment container the other sub-pages share.
		Intent intent = new Intent(this, CardsOnProtocolActivity.class);
		startActivity(intent);
	}
}
