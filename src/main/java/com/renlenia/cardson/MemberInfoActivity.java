/*
 * Shows the signed-in member's profile (head picture, name, sex, birthday, province and city,
 * bound phone, and the login, pay and gesture password entries) and lets the user edit each one.
 * Row clicks arrive in onClickEffective, which opens an action sheet or a dialog, or pushes an
 * editing fragment into R.id.content on the back stack. Those fragments call back through the
 * OnMemberInfoInterface and OnPayPasswordInterface methods here. A successful save copies the
 * response's GLOBAL_API_UUID into Constant.cookieUUID, updates the shared Constant.member,
 * persists it with DBTool and refreshes the row. Two broadcast receivers are registered in
 * onCreate and unregistered in onDestroy, and they react when the gesture-lock screen succeeds or
 * is cancelled.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.fragment.ActionSheetFragment;
import com.renlenia.cardson.fragment.BindPhoneEditFragment;
import com.renlenia.cardson.fragment.CitySelectFragment;
import com.renlenia.cardson.fragment.GestureLockFragment;
import com.renlenia.cardson.fragment.GestureLockSwitchFragment;
import com.renlenia.cardson.fragment.LoginPasswordEditFragment;
import com.renlenia.cardson.fragment.MemberBirthdayFragment;
import com.renlenia.cardson.fragment.MemberLargeHeadFragment;
import com.renlenia.cardson.fragment.MemberNameEditFragment;
import com.renlenia.cardson.fragment.PayPasswordCheckCodeFragment;
import com.renlenia.cardson.fragment.PayPasswordFragment;
import com.renlenia.cardson.fragment.PayPasswordOldInputFragment;
import com.renlenia.cardson.fragment.PayPasswordOptionFragment;
import com.renlenia.cardson.fragment.PayPasswordRepeatFragment;
import com.renlenia.cardson.fragment.ProvinceSelectFragment;
import com.renlenia.cardson.gallery.FileUtils;
import com.renlenia.cardson.interfaces.OnMemberInfoInterface;
import com.renlenia.cardson.interfaces.OnPayPasswordInterface;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.notification.NotificationHelper;
import com.renlenia.cardson.notification.StaticNotification;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.FileUploader;
import com.renlenia.cardson.util.GestureLockUtil;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.ResourceUtil;
import com.renlenia.cardson.util.Trans2PinYin;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;
import com.renlenia.cardson.view.UIButton;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员基本信息展示界面
 */
public class MemberInfoActivity extends BaseActivity implements ActionSheetFragment.ActionSheetListener,
		View.OnClickListener, OnMemberInfoInterface, OnPayPasswordInterface {
	
	/**
	 * Used as the log tag only by the name-encoding error path in setMemberName; the other log
	 * calls pass the literal "TAG", "FileUploader" or the Volley error.
	 */
	private final String TAG = "MemberInfoActivity";
	
	/**
	 * Request codes for startActivityForResult, read back in onActivityResult. FROM_CAMERA and
	 * FROM_GALLERY both lead into cropImageUri, and COVER_CUT marks the cropped file that is then
	 * uploaded. They only need to differ from each other and from any other request code this
	 * activity uses.
	 */
	private static final int FROM_CAMERA = 5;
	private static final int FROM_GALLERY = 6;
	private static final int COVER_CUT = 7;
	
	/**
	 * MIME type sent with both the crop intent and the gallery pick intent, so that either one
	 * accepts any image format.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	private UIButton shareApp;
	
	private TitleView title;
	private PopupWindow setUserNamePopupWindow;
	private ImageView headIcon;
	private int set;
	private View settingView;
	private String currentAction;
	private MemberInfoActivity memberInfoFragment;

	private ImageView memberheadlogo;
	private View memberheadlayout;
	private TextView bindphonevalue;
	private View bindphonelayout;
	private TextView paypwdinputtext;
	private View paypwdlayout;
	private View gesturepwdlayout;
	private TextView membernametext;
	private View membernamelayout;
	private View loginpwdlayout;
	private TextView membersextext;
	private View membersexlayout;
	private TextView memberbirthdaytext;
	private View memberbirthdaylayout;
	private TextView memberadresstext;
	private View memberaddresslayout;
	
	private View exitappbtn;
	
	private CitySelectFragment citySelectFragment;
	private ProvinceSelectFragment provinceSelectFragment;
	
	private MemberBirthdayFragment birthdayFragment;
	
	private MemberLargeHeadFragment memberLargeHeadFragment;
	
	private BindPhoneEditFragment bindPhoneEditFragment;
	
	private MemberNameEditFragment nameEditFragment;
	
	private GestureLockSwitchFragment gestureLockSwitchFragment;
	
	/**
	 * The overlay fragment shown most recently. Every show and open method, and both gesture
	 * receivers, reassign it, because onKeyDown compares it with gestureLockFragment to decide
	 * whether Back must first confirm cancelling gesture setup.
	 */
	private Fragment currentFragment;
	
	private MainActivity.OprateChildAction childAction;
	
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; the two steps must stay
	 * paired or unregisterReceiver fails.
	 */
	private GestureLockSetSuccessReceiver gestureLockSetSuccessReceiver;
	
	private GestureLockSetCancelReceiver gestureLockSetCancelReceiver;
	
	/**
	 * Each step of the pay-password flow gets a fresh instance whenever it opens. The field keeps
	 * that instance so setPayPassword can dismiss the steps once the flow finishes.
	 */
	private PayPasswordFragment payPasswordFragment;
	private PayPasswordRepeatFragment payPasswordRepeatFragment;
	private PayPasswordCheckCodeFragment checkCodeFragment;
	private PayPasswordOptionFragment payPasswordOptionFragment;
	private PayPasswordOldInputFragment payPasswordOldInputFragment;
	
	private GestureLockFragment gestureLockFragment;
	private LoginPasswordEditFragment loginPasswordEditFragment;

	@Override
	public void onStop() {
		super.onStop();
		// Cancels pending requests under each tag this screen or its fragments post with. Every
		// profile save in this class posts under "MemberInfoActivity", so leaving the screen drops
		// any save still in flight.
		RequestHelper.cancelRequest(mContext, "MemberInfoActivity");
		RequestHelper.cancelRequest(mContext, "bindphone");
		RequestHelper.cancelRequest(mContext, "gesturelockswitch");
		RequestHelper.cancelRequest(mContext, "paypasswordcheckcode");
		RequestHelper.cancelRequest(mContext, "paypasswordoldinput");
		RequestHelper.cancelRequest(mContext, "appexit");
	}

	public MainActivity.OprateChildAction getChildAction() {
		return childAction;
	}

	public void setChildAction(MainActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds every row to this activity as its click listener and fills the rows from
		// Constant.member, which must be non-null before this screen opens because it is
		// dereferenced without a check.
		baseSetContentView(R.layout.member_info_show);
		
		setLoading(R.drawable.normal_loading);
		
		exitappbtn = findViewById(R.id.exitappbtn);
		exitappbtn.setOnClickListener(this);
		
		memberheadlogo = (ImageView)findViewById(R.id.memberheadlogo);
		// The cache key is the measured-size prefix followed by Constant.smallHeadPath. The upload
		// thread in onActivityResult writes to this same key, so a head uploaded during this
		// session shows from memory without a network fetch.
		int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.SOURCE_WIDTH, BitmapMeasurement.SOURCE_HEIGHT);
		if(VolleyTool.getInstance(mContext).getBitmapCache().containsKey(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + Constant.smallHeadPath)) {
			memberheadlogo.setImageBitmap(VolleyTool.getInstance(mContext).getBitmapCache().getBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + Constant.smallHeadPath));
		} else {
			// With no cached bitmap and no known small head path, nothing is requested and the
			// layout's own image stays. Otherwise head_default is used both as the placeholder and
			// on error.
			if(Constant.smallHeadPath != null) {
				RequestHelper.getImage(mContext, memberheadlogo, Constant.smallHeadPath, R.drawable.head_default, R.drawable.head_default);
			}
		}
		memberheadlogo.setOnClickListener(this);
		
		memberheadlayout = findViewById(R.id.memberheadlayout);
		memberheadlayout.setOnClickListener(this);
		
		memberbirthdaylayout = findViewById(R.id.memberbirthdaylayout);
		memberbirthdaylayout.setOnClickListener(this);
		
		membernamelayout = findViewById(R.id.membernamelayout);
		membernamelayout.setOnClickListener(this);
		
		membersexlayout = findViewById(R.id.membersexlayout);
		membersexlayout.setOnClickListener(this);
		
		loginpwdlayout = findViewById(R.id.loginpwdlayout);
		loginpwdlayout.setOnClickListener(this);
		
		paypwdlayout = findViewById(R.id.paypwdlayout);
		paypwdlayout.setOnClickListener(this);
		
		bindphonelayout = findViewById(R.id.bindphonelayout);
		bindphonelayout.setOnClickListener(this);
		
		gesturepwdlayout = findViewById(R.id.gesturepwdlayout);
		gesturepwdlayout.setOnClickListener(this);
		
		memberaddresslayout = findViewById(R.id.memberaddresslayout);
		memberaddresslayout.setOnClickListener(this);
		
		bindphonevalue = (TextView)findViewById(R.id.bindphonevalue);
		// Shows the bound phone as stored; setBindMobile rewrites this row after a successful
		// rebinding.
		bindphonevalue.setText(Constant.member.getMemberTelphone());
		
		paypwdinputtext = (TextView)findViewById(R.id.paypwdinputtext);
		// A flag of 0 means no pay password has been set, so the prompt text is shown.
		// setPayPassword later stores 2 and hides the prompt, and any non-zero value also sends
		// the pay row to the option screen.
		if(Constant.member.getIsSetPayPasswd() == 0) {
			paypwdinputtext.setVisibility(View.VISIBLE);
		} else {
			paypwdinputtext.setVisibility(View.GONE);
		}
		
		membernametext = (TextView)findViewById(R.id.membernametext);
		// A null name or sex leaves the layout's default text in place rather than showing "null".
		if(Constant.member.getMemberName() != null) {
			membernametext.setText(Constant.member.getMemberName());
		}
		
		membersextext = (TextView)findViewById(R.id.membersextext);
		if(Constant.member.getMemberSex() != null) {
			membersextext.setText(Constant.member.getMemberSex());
		}
		
		memberbirthdaytext = (TextView)findViewById(R.id.memberbirthdaytext);
		// A null year, or the year "0", counts as no birthday. Otherwise the three parts are
		// joined as stored with dashes, so year "1990", month "5" and day "12" display as
		// "1990-5-12" with no zero padding.
		if(Constant.member.getMemberBirthdayYear() != null && !"0".equals(Constant.member.getMemberBirthdayYear())) {
			memberbirthdaytext.setText(Constant.member.getMemberBirthdayYear() + "-" + Constant.member.getMemberBirthdayMonth() + "-" + Constant.member.getMemberBitthdayDay());
		}
		
		memberadresstext = (TextView)findViewById(R.id.memberadresstext);
		// The address row is filled only when a non-empty province is stored, in the form
		// province-city; the city itself is not checked.
		if(Constant.member.getMemberProvince() != null && !"".equals(Constant.member.getMemberProvince())) {
			memberadresstext.setText(Constant.member.getMemberProvince() + "-" + Constant.member.getMemberCity());
		}
		
		title = (TitleView)findViewById(R.id.title);
		
		title.showBack();
		title.setTitle(getResources().getString(R.string.user_info_title));
		title.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Back on the title bar removes this activity through ScreenManager rather than
				// calling finish directly.
				ScreenManager.getScreenManager().popActivity(MemberInfoActivity.this);
			}
		});
		
		// Each receiver gets its own filter for a single action: one for gesture set success and
		// one for gesture set cancel.
		gestureLockSetSuccessReceiver = new GestureLockSetSuccessReceiver();
		IntentFilter filter = new IntentFilter();  
        filter.addAction(StaticNotification.GESTURE_LOCK_SET_SUCCESS);  
        registerReceiver(gestureLockSetSuccessReceiver, filter); 
        
        gestureLockSetCancelReceiver = new GestureLockSetCancelReceiver();
        IntentFilter filter1 = new IntentFilter();  
        filter1.addAction(StaticNotification.GESTURE_LOCK_SET_CANCEL);  
        registerReceiver(gestureLockSetCancelReceiver, filter1); 
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregisters both receivers registered in onCreate; this runs on every destroy, matching
		// the unconditional registration there.
		this.unregisterReceiver(gestureLockSetSuccessReceiver);
		this.unregisterReceiver(gestureLockSetCancelReceiver);
	}
	
	/** 
	 * Constructs an intent for image cropping. 调用图片剪辑程序 
	 */  
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {  
		// Asks a cropping activity for a 1:1 crop scaled to outputX by outputY. The result is
		// written as JPEG to Constant.tempHeadPath instead of being returned in the intent. Both
		// callers pass the screen width for each side, so a 1080-pixel-wide screen asks for a
		// 1080x1080 crop. The result arrives in onActivityResult under requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// The output goes to the same temp file the camera wrote to, so cropping a camera photo
		// overwrites it in place. COVER_CUT then reads the crop from this path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + Constant.tempHeadPath));
		intent.putExtra("return-data", false);  
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);  
	}  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera, gallery or crop leaves the current
		// head and the temp file's use unchanged.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
                case FROM_CAMERA:
                		if(resultCode == RESULT_OK) {
                			// onOtherButtonClick told the camera to write its photo to
                			// Constant.tempHeadPath, so the crop reads from that file rather than
                			// from the returned intent.
                			cropImageUri(Uri.fromFile(new File(Constant.tempHeadPath)), SystemConfig.getScreenWidth(mContext), SystemConfig.getScreenWidth(mContext), COVER_CUT);
                		}
                		break;
                case FROM_GALLERY:  
                		if(resultCode == RESULT_OK) {
                			// A gallery pick returns a content URI. It is turned into a file path
                			// through the MediaStore DATA column, because cropImageUri is given a
                			// file URI.
                			Uri originalUri = data.getData();			// 获得图片的uri 
                            String[] proj = {MediaStore.Images.Media.DATA}; 
                            // 好像是android多媒体数据库的封装接口，具体的看Android文档 
                            Cursor cursor = managedQuery(originalUri, proj, null, null, null); 
                            // 获得用户选择的图片的索引值 
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // 将光标移至开头 ，这个很重要，不小心很容易引起越界 
                            cursor.moveToFirst();
                            //最后根据索引值获取图片路径 
                            String filepath = cursor.getString(column_index);
                            // A null or empty path skips cropping silently, and the head stays as
                            // it was.
                            if(filepath != null && !"".equals(filepath)) {
                            	cropImageUri(Uri.fromFile(new File(filepath)), SystemConfig.getScreenWidth(mContext), SystemConfig.getScreenWidth(mContext), COVER_CUT);
                            }
                		}
                		break;  
                case COVER_CUT:
                		// The Handler is built here on the UI thread so that the bitmap sent from
                		// the upload callback is set on memberheadlogo on that thread.
                		final Handler galleryHandler = new Handler() {
								
                				@Override
								public void handleMessage(Message msg) {
                					Bitmap bitmap = (Bitmap)msg.obj;
                					if(bitmap != null) {
                						memberheadlogo.setImageBitmap(bitmap);
                					}
								}
						};
                		// Decodes a small thumbnail of the cropped file. Only a non-null thumbnail
                		// leads to the uploading overlay and the upload, so a failed decode does
                		// nothing visible.
                		final Bitmap scaleBitmap = BitmapUtil.getImageThumbnail(Constant.tempHeadPath, BitmapUtil.IMG_WIDTH_SMALL, BitmapUtil.IMG_HEIGHT_SMALL);
                		try {
                			if(scaleBitmap != null) {
                				setBgText(getResources().getString(R.string.uploading_text));
                    			showBgView();
                    			// Uploads the full cropped file, not the thumbnail. The thumbnail
                    			// is captured as final so that the success callback can display
                    			// and cache it.
                    			FileUploader.postFile(mContext, Constant.tempHeadPath, new AsyncHttpResponseHandler() {
                    				
                    				@Override
                    				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
                    					// 请求结果
                    					String responseStr = new String(responseBody);
                    					try {
                    						JSONObject jsonObj = new JSONObject(responseStr);
                    						// getString throws when picUrl is missing, which sends
                    						// the response to the JSONException branch and its
                    						// upload-failure dialog, and the head stays unchanged.
                    						String picUrl = jsonObj.getString("picUrl");

                    						// The new URL goes into the in-memory member at once.
                    						// It reaches the database only later, in the
                    						// background thread, after the head prefix is also
                    						// set.
                    						Constant.member.setHeadPic(picUrl);
                    						
                    						// Posts the thumbnail to galleryHandler, so the
                    						// visible head changes as soon as the server accepts
                    						// the upload.
                    						Message msg = new Message();
                    						msg.obj = scaleBitmap;
                    						galleryHandler.sendMessage(msg);
                    						
                    						hideBgView();
                    						
                    						final String httpHead = picUrl;
                    						
                    						// Caching, notification and the database write run off
                    						// the UI thread. The thumbnail and the full cropped
                    						// image go into the Volley bitmap cache under the
                    						// size-prefixed small and large head keys. onCreate
                    						// reads the small key, so a later visit shows the new
                    						// head without downloading.
                    						new Thread(new Runnable() {
												
												@Override
												public void run() {
													int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.SOURCE_WIDTH, BitmapMeasurement.SOURCE_HEIGHT);
													VolleyTool.getInstance(mContext).getBitmapCache().putBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + Constant.smallHeadPath, scaleBitmap);
													Bitmap largeBitmap = BitmapUtil.loadImageFromDisk(Constant.tempHeadPath);
													VolleyTool.getInstance(mContext).getBitmapCache().putBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + Constant.largeHeadPath, largeBitmap);
													// Listeners are told the head changed only after
													// both cache entries are written, so a reader that
													// looks up the cache then finds the new images.
													NotificationHelper.notifyHeadChanged(mContext);
													try {
														
														// The same picUrl is stored both as head picture and
														// as head prefix. A SQLException on save is only
														// printed, which leaves memory updated but the
														// stored row stale.
														Constant.member.setMemberHeadPrefix(httpHead);
														DBTool.getInstance().updateMember(Constant.member,mContext);
													} catch (SQLException e) {
														e.printStackTrace();
													}
												}
											}).start();
                    					} catch (JSONException e) {
                    						// A response that is not valid JSON, or that lacks
                    						// picUrl, hides the overlay and shows the
                    						// upload-failure dialog; the dialog's dismiss listener
                    						// does nothing.
                    						hideBgView();
                    						DialogHelper.showDialog(MemberInfoActivity.this, getResources()
                    								.getString(R.string.prompt), getResources()
                    								.getString(R.string.file_upload_head_failure),
                    								getResources().getString(R.string.confirm), null, null,
                    								new DialogInterface.OnDismissListener() {

                    									@Override
                    									public void onDismiss(DialogInterface arg0) {


                    									}
                    								});
                    						Log.d("FileUploader", "postFile error...");
                    					}
                    				}
                    				
                    				@Override
                    				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
                    					// A failed HTTP upload only hides the overlay and shows no
                    					// message, and the head keeps its old picture.
                    					hideBgView();
                    				}
                    			});
                			}
                			
						} catch (Exception e) {
							// Any exception thrown while starting the upload also just hides the
							// overlay.
							hideBgView();
						}
                		
                		break;
                default:  
                    break;  
            }  
		}
	}
	
	/** 
	 * 点击屏幕，软键盘消失。
	 */  
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
        // When some view has focus, the touch is consumed by hiding the soft keyboard, and the
        // method returns whether hiding succeeded. Default touch handling runs only when there is
        // no focus or no input service.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        return imm != null && getCurrentFocus() != null ? imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0) :
          super.onTouchEvent(event);
    }
	
	/**
	 * The sheet's tag records which sheet is open, "photo" or "sex", and onOtherButtonClick reads
	 * it back from ActionSheetFragment.getBuilder() to interpret the button index. Any action
	 * other than "photo" builds the sex sheet.
	 */
	public void showActionSheet(String action) {
		currentAction = action;
        // 设置actionsheet的风格，这里设置IOS风格。
        this.setTheme(R.style.ActionSheetStyleIOS7);
        FragmentManager fm = getSupportFragmentManager();

        
        // Button order matters: index 0 is camera and index 1 is gallery, as onOtherButtonClick
        // expects.
        if("photo".equals(action)) {
        	currentFragment = 
                ActionSheetFragment.createBuilder(mContext, fm)
                    .setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles(getResources().getString(R.string.camera), getResources().getString(R.string.gallery))
                    .setCancelButtonTitle(R.string.cancel)
                    .setCancelableOnTouchOutside(true)
                    .setListener(this)
                    .setTag(action)
                    .show();
        	
        } else {
        	// Index 0 is male and index 1 is female. onOtherButtonClick maps these indices to
        	// labels and push tags, so reordering the titles here would swap them.
        	currentFragment =
        			ActionSheetFragment.createBuilder(mContext, fm)
	                    .setCancelButtonTitle("Cancel")
	                    .setOtherButtonTitles(getResources().getString(R.string.user_info_sex_male), getResources().getString(R.string.user_info_sex_female))
	                    .setCancelButtonTitle(R.string.cancel)
	                    .setCancelableOnTouchOutside(true)
	                    .setListener(this)
	                    .setTag(action)
	                    .show();
        }
    }
	
	@Override
    public void onDismiss(ActionSheetFragment actionSheet, boolean isCancel) {
    }

	@Override
	public void onOtherButtonClick(ActionSheetFragment actionSheet, final int index) {
		// The action is chosen by the builder's tag rather than by the actionSheet argument. Tags
		// other than "photo" and "sex" are ignored.
		if("photo".equals(ActionSheetFragment.getBuilder().getTag())) {
			// When FileUtils.isAvailable returns false, neither the camera nor the gallery opens
			// and no message is shown.
			if(FileUtils.isAvailable(mContext)) {
				if(index == 0) {
					// The camera writes its full photo to Constant.tempHeadPath. The result comes
					// back as FROM_CAMERA and is then cropped from that same file.
					Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Constant.tempHeadPath)));
					cameraIntent.putExtra("camerasensortype", 2);		// 调用前置摄像头 
					cameraIntent.putExtra("autofocus", true);			// 自动对焦 
					cameraIntent.putExtra("fullScreen", false);
					cameraIntent.putExtra("showActionIcons", false); 
					startActivityForResult(cameraIntent, FROM_CAMERA);
				} else if(index == 1) {
					// The gallery pick returns a content URI as FROM_GALLERY, which
					// onActivityResult resolves to a file path before cropping.
					Intent galleryintent = new Intent(Intent.ACTION_PICK, null);
					galleryintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					startActivityForResult(galleryintent, FROM_GALLERY);
				}
			}
			
		} else if("sex".equals(ActionSheetFragment.getBuilder().getTag())) {
			// The sex value sent and stored is the localized label itself. The index only picks
			// which label is used, so the server and the database hold display text.
			String sex = null;
			if(index == 0) {
				sex = getResources().getString(R.string.user_info_sex_male);
			} else if(index == 1) {
				sex = getResources().getString(R.string.user_info_sex_female);
			}
			
			// A request goes out only when the chosen label differs from the one shown, so
			// choosing the current sex does nothing. The label is URL-encoded as UTF-8; if
			// encoding failed, the map would be sent without "sex".
			if(sex != null && !"".equals(sex) && !sex.equals(this.membersextext.getText().toString())) {
				final String fsex = sex;
				Map<String,String> map = new HashMap<String,String>();
				try {
					map.put("sex", URLEncoder.encode(sex, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// The overlay shows before posting, and both the success and error listeners hide
				// it first, so it never stays up after a reply.
				setBgText(getResources().getString(R.string.submit_text));
				showBgView();
				
				// Posted under the "MemberInfoActivity" tag, the same tag onStop cancels, so
				// leaving the screen drops the save.
				RequestHelper.post(MemberInfoActivity.this, "/memberinfo/saveUserInfo", map, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						hideBgView();
						Log.d("TAG", "response -> " + response.toString());
						try {
							int status = response.getInt("status");
							if(status == 0) {
								// The cookie UUID is replaced before anything else. If the key is
								// missing, the JSONException is only printed and neither the row
								// nor the member changes, although the request already succeeded
								// on the server.
								Constant.cookieUUID = response.getString("GLOBAL_API_UUID");
								Log.d("TAG", "response ->cookieUUID updated");
								ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_member_name_save_success), -1, 0);
								membersextext.setText(fsex);
								Constant.member.setMemberSex(fsex);
								DBTool.getInstance().updateMember(Constant.member, mContext);
								// The push tags are swapped so that only the tag for the new sex
								// stays registered. Index 0 deletes the woman tag and registers
								// the man tag, and index 1 does the reverse.
								if(index == 0) {
									PushMessageProxy.getInstance().deleteTag(mContext, "cardson.sex.woman");
									PushMessageProxy.getInstance().registerTag(mContext, "cardson.sex.man");
								} else if(index == 1) {
									PushMessageProxy.getInstance().deleteTag(mContext, "cardson.sex.man");
									PushMessageProxy.getInstance().registerTag(mContext, "cardson.sex.woman");
								}
							} else {
								// A non-zero status shows the server's "result" text in a dialog
								// and leaves the row unchanged.
								DialogHelper.showDialog(MemberInfoActivity.this, getResources()
										.getString(R.string.prompt), 
										response.getString("result"),
										getResources().getString(R.string.confirm), 
										null, null, new DialogInterface.OnDismissListener() { 
											
											@Override
											public void onDismiss(DialogInterface arg0) { 
											
						
											}
															});
							}
						} catch (JSONException e) {
							// JSON and database errors are only printed; the overlay was already
							// hidden at the start of onResponse.
							e.printStackTrace();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
							
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					// A network error hides the overlay and logs the error without telling the
					// user, and the shown sex stays as it was.
					hideBgView();
					Log.e("TAG", error.getMessage(), error);
					}
				}, "MemberInfoActivity", true);
			}
			
			
		}
	}
	
	/**
	 * Unlike most editors here, the birthday picker is added on top of the profile instead of
	 * replacing it. Like every editor, it goes on the back stack so that Back removes it. The
	 * chosen date returns through setMemberBirthday.
	 */
	public void selectMemberBirthday() {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		birthdayFragment = new MemberBirthdayFragment();
		currentFragment = birthdayFragment;
        transaction.add(R.id.content, birthdayFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}
	
	public void showNameEditFragment() {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The editor is pre-filled with the name currently shown. setMemberName later dismisses
		// this same instance, so the field must not be replaced while a save is pending.
		nameEditFragment = new MemberNameEditFragment();
		nameEditFragment.setName(this.membernametext.getText().toString());
		currentFragment = nameEditFragment;
        transaction.replace(R.id.content, nameEditFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}
	
	/**
	 * The province list starts the address flow: picking a province calls openCityFragment, and
	 * picking a city calls selectCity, which closes both pickers.
	 */
	public void showProvinceSelectFragment() {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		provinceSelectFragment = new ProvinceSelectFragment();
		currentFragment = provinceSelectFragment;
        transaction.replace(R.id.content, provinceSelectFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}
	
	/**
	 * pay password
	 */
	private void showPayPasswordFragment(String oldPayPwd, String action) {
		// oldPayPwd is "" when first setting or recovering a password, and holds the entered old
		// password when editing. action is "setpaypwd", "editpaypwd" or "findeditpaypwd". The
		// later steps receive an action argument and hand it on to the next screen, ending in
		// setPayPassword, which uses it to decide which screens to close.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		payPasswordFragment = new PayPasswordFragment();
		payPasswordFragment.setmContext(mContext);
		payPasswordFragment.setOldPayPwd(oldPayPwd);
		payPasswordFragment.setAction(action);
		currentFragment = payPasswordFragment;
        transaction.replace(R.id.content, payPasswordFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}
	
	/**
	 * Opened from the pay row once a pay password exists (flag not 0), in place of the set flow.
	 */
	private void showPayPasswordOptionFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		payPasswordOptionFragment = new PayPasswordOptionFragment();
		currentFragment = payPasswordOptionFragment;
        transaction.replace(R.id.content, payPasswordOptionFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}

	@Override
	public void onClickEffective(View v) {
		// Handles clicks on the rows bound in onCreate by view id; any id not listed is ignored.
		switch (v.getId()) {
		case R.id.loginpwdlayout:
			openLoginPasswordEditFragment();
			break;
		case R.id.bindphonelayout:
			// Without a pay password, the phone cannot be rebound here. The user is offered the
			// "setpaypwd" flow first, and the other button only closes the dialog. setBindMobile
			// sends the pay password with the new phone.
			if(Constant.member.getIsSetPayPasswd() == 0) {
				DialogHelper.showConfirmDialog(this, getResources().getString(R.string.prompt),
						getResources().getString(R.string.pay_pwd_no_set_prompt), getResources().getString(R.string.pay_pwd_goto_set_prompt), 
						getResources().getString(R.string.pay_pwd_cancen_set_prompt), 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						showPayPasswordFragment("", "setpaypwd");
						arg0.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}, null, null, false, false, 0);
				
			} else {
				showBindPhoneEditFragment();
			}
			
			break;
		case R.id.memberheadlayout:
			// Tapping the head row opens the camera/gallery sheet, while tapping the head image
			// itself (below) opens the enlarged view.
			showActionSheet("photo");
			break;
		case R.id.memberheadlogo:
			// The enlarged head opens only when a large head path is known; otherwise a dialog
			// reports that there is no head.
			if(Constant.largeHeadPath != null) {
				showMemberLargeHeadFragment();
			} else {
				DialogHelper.showDialog(this, getResources().getString(R.string.prompt), 
						getResources().getString(R.string.member_head_null), getResources().getString(R.string.confirm), 
						null, null, new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						
					}
				});
			}
			break;
		case R.id.membernamelayout:
			showNameEditFragment();
			break;
		case R.id.membersexlayout:
			// Opens the sex sheet, whose choice is handled in the "sex" branch of
			// onOtherButtonClick.
			showActionSheet("sex");
			break;
		case R.id.memberbirthdaylayout:
			selectMemberBirthday();
			break;
		case R.id.memberaddresslayout:
			showProvinceSelectFragment();
			break;
		case R.id.paypwdlayout:
			// Pay flag 0 starts the first-time set flow with an empty old password; any other
			// value opens the option screen.
			if(Constant.member.getIsSetPayPasswd() == 0) {
				showPayPasswordFragment("", "setpaypwd");
			} else {
				showPayPasswordOptionFragment();
			}
			break;
		case R.id.gesturepwdlayout:
			openGestureLockSwitchFragment();
			break;
		case R.id.exitappbtn:
			//退出
			DialogHelper.showConfirmDialog(this, getResources().getString(R.string.app_exit_confirm), 
					getResources().getString(R.string.app_exit_click_content), 
					getResources().getString(R.string.confirm), 
					getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Logs out through LoginHelper, then replaces the shared member with
							// the stored guest member, so later screens see no login information.
							LoginHelper.exitServer(MemberInfoActivity.this, false);
							
							//set guest member which have no login info
							try {
								// If loading the guest member throws SQLException, the exception
								// is only printed and Constant.member stays the logged-in member.
								// The dialog is dismissed either way.
								Constant.member = DBTool.getInstance().getGuestMember(mContext, Constant.GUEST_MOBILE);
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// The guest row is stamped with the current local time in
								// yyyy-MM-dd HH:mm:ss form, for example 2 s past 14:05 appears as
								// "... 14:05:02", and is then saved.
								Constant.member.setEditTime(df.format(new Date()));
								DBTool.getInstance().updateMember(Constant.member, mContext);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							arg0.dismiss();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}, null, null, false, true, 0);
		
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the edited name. A null or empty name only shows a not-empty toast. A name equal to
	 * the stored one closes the editor without a request. A new name is URL-encoded and posted.
	 */
	@Override
	public void setMemberName(final String name) {
		if(name != null && !"".equals(name)) {
			if(!name.equals(Constant.member.getMemberName())) {
				//修改会员名
				setBgText(getResources().getString(R.string.submit_text));
				showBgView();
				Map<String,String> map = new HashMap<String,String>();
				try {
					// If UTF-8 encoding failed, the error is logged and the request is still sent,
					// without a "name" entry.
					map.put("name", URLEncoder.encode(name, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, "encode error.");
				}
				RequestHelper.post(MemberInfoActivity.this, "/memberinfo/saveUserInfo", map, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", "response -> " + response.toString());
						hideBgView();
						try {
							int status = response.getInt("status");
							if(status == 0) {
								// On status 0, the row, Constant.member, the database and a
								// name-change broadcast are updated in that order, and only then
								// does the editor close.
								Constant.cookieUUID = response.getString("GLOBAL_API_UUID");
								Log.d("TAG", "response ->cookieUUID updated");
								membernametext.setText(name);
								Constant.member.setMemberName(name);
								DBTool.getInstance().updateMember(Constant.member, mContext);
								{
									// Receivers of this action find the new name as "name" inside
									// the Bundle stored under the "bundle" extra.
									Intent intent = new Intent("com.renlenia.cardson.member.change.name");
									Bundle bundle = new Bundle();
									bundle.putString("name", name);
									intent.putExtra("bundle", bundle);
									mContext.sendBroadcast(intent);
								}
								// The editor closes only after a successful save, so a failed save
								// leaves it open for another try.
								nameEditFragment.dismiss();
								ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_member_name_save_success), -1, 0);
							} else {
								// A non-zero status shows a generic failure toast here, unlike the
								// other saves, which show the server's "result" text.
								ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_member_name_save_failure), -1, 0);
							}
						} catch (JSONException e) {
							ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_member_name_save_failure), -1, 0);
						} catch (SQLException e) {
							ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_member_name_save_failure), -1, 0);
						}
						
						
							
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					hideBgView();
					Log.e("TAG", error.getMessage(), error);
					}
				}, "MemberInfoActivity", true);
				
			} else {
				// An unchanged name closes the editor without any request or toast.
				nameEditFragment.dismiss();
			}
			
		} else {
			hideBgView();
			ResultToast.show(this, getResources().getString(R.string.prompt_member_name_not_null), -1, 0);
		}
	}
	
	@Override
	public void setMemberBirthday(final String birthdayDate) {
		// Expects a non-empty "year-month-day" string with at least three dash-separated parts.
		// For example, "1990-5-12" splits into year 1990, month 5 and day 12. A request goes out
		// only when some part differs from the stored member.
		if(birthdayDate != null && !"".equals(birthdayDate)) {
			final String[] barray = birthdayDate.split("-");
			if(!barray[0].equals(Constant.member.getMemberBirthdayYear())
					|| !barray[1].equals(Constant.member.getMemberBirthdayMonth())
					|| !barray[2].equals(Constant.member.getMemberBitthdayDay())) {
				Map<String,String> map = new HashMap<String,String>();
				// The parts are posted as strings exactly as split, with no URL encoding and no
				// zero padding.
				map.put("birthdayYear", barray[0]);
				map.put("birthdayMonth", barray[1]);
				map.put("birthdayDay", barray[2]);
				setBgText(getResources().getString(R.string.submit_text));
				showBgView();
				
				RequestHelper.post(MemberInfoActivity.this, "/memberinfo/saveUserInfo", map, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						hideBgView();
						Log.d("TAG", "response -> " + response.toString());
						try {
							int status = response.getInt("status");
							if(status == 0) {
								ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_birthday_save_success), -1, 0);
								Constant.cookieUUID = response.getString("GLOBAL_API_UUID");
								Log.d("TAG", "response ->cookieUUID updated");
								memberbirthdaytext.setText(birthdayDate);
								
								// The tag for the old birth year is deleted before the member's
								// year is overwritten, because the old year is read from
								// Constant.member. Reversing the order would delete the new tag
								// and leave the old one registered.
								PushMessageProxy.getInstance().deleteTag(mContext, "cardson.birthday." + Constant.member.getMemberBirthdayYear());
								
								Constant.member.setMemberBirthdayYear(barray[0]);
								Constant.member.setMemberBirthdayMonth(barray[1]);
								Constant.member.setMemberBitthdayDay(barray[2]);
								
								PushMessageProxy.getInstance().registerTag(mContext, "cardson.birthday." + barray[0]);
								
								// A SQLException here is only printed, after the row, the push
								// tags and the in-memory member have already changed.
								DBTool.getInstance().updateMember(Constant.member, mContext);
								
							} else {

								DialogHelper.showDialog(MemberInfoActivity.this, getResources()
										.getString(R.string.prompt), 
										response.getString("result"),
										getResources().getString(R.string.confirm), 
										null, null, new DialogInterface.OnDismissListener() { 
											
											@Override
											public void onDismiss(DialogInterface arg0) {

											
						
											}
															});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
							
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					hideBgView();
					Log.e("TAG", error.getMessage(), error);
					}
				}, "MemberInfoActivity", true);
				
			}
		}
	}
	
	@Override
	public void openCityFragment(String city) {
		// city arrives as "province,area" and must contain at least two comma-separated parts. The
		// second part names a string-array resource listing that area's cities, and the first part
		// becomes the picker's province name.
		final String[] array = city.split(",");
		String areaName = array[1];
		// getResId returns 0 when no array resource has that name. In that case the method returns
		// without opening a picker and with no message.
		int areaArrayId = ResourceUtil.getResId(this, areaName, "array");
		final List<String> areaList;
		if(areaArrayId != 0) {
			areaList = filledData(getResources().getStringArray(areaArrayId));
		} else {
			return;
		}
		
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		citySelectFragment = new CitySelectFragment();
		citySelectFragment.setmContext(mContext);
		// The city picker receives the province name and the city list; its choice comes back
		// through selectCity together with the province.
		citySelectFragment.setProvinceName(array[0]);
		citySelectFragment.setAreaList(areaList);
		currentFragment = citySelectFragment;
        transaction.replace(R.id.content, citySelectFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}
	
	/**
	 * Copies the resource array into a new modifiable list in the same order; an empty array gives
	 * an empty list.
	 */
	private List<String> filledData(String [] date){  
        List<String> mList = new ArrayList<String>();  
          
        for(int i=0;i<date.length;i++){  
            mList.add(date[i]);  
        }  
        return mList;  
          
    }  
	
	@Override
	public void selectCity(final String province, final String city) {
		// When both the province and the city equal the stored ones, both pickers close and
		// nothing is sent.
		if(province.equals(Constant.member.getMemberProvince()) && city.equals(Constant.member.getMemberCity())) {
			provinceSelectFragment.dismiss();
			citySelectFragment.dismiss();
		} else {
			// On a real change, each picker that exists is closed before posting, so the profile
			// shows beneath the loading overlay.
			if(provinceSelectFragment != null) {
				provinceSelectFragment.dismiss();
			}
			if(citySelectFragment != null) {
				citySelectFragment.dismiss();
			}
			
			Map<String, String> map = new HashMap<String, String>();
			try {
				// Both names are URL-encoded as UTF-8. If encoding failed, whatever had already
				// been put into the map is still sent.
				map.put("areaProvince", URLEncoder.encode(province, "UTF-8"));
				map.put("areaCity", URLEncoder.encode(city, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			setBgText(getResources().getString(R.string.submit_text));
			showBgView();

			RequestHelper.post(MemberInfoActivity.this,
					"/memberinfo/saveUserInfo", map,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							hideBgView();
							Log.d("TAG", "response -> " + response.toString());
							try {
								int status = response.getInt("status");
								if (status == 0) {
									ResultToast.show(getApplicationContext(), 
											getResources().getString(R.string.prompt_address_save_success), -1, 0);
									Constant.cookieUUID = response.getString("GLOBAL_API_UUID");
									Log.d("TAG","response ->cookieUUID updated");
									
									//删除完区域推送消息标签
									PushMessageProxy.getInstance().deleteTag(mContext, "cardson.province." + Trans2PinYin.trans2PinYin(Constant.member.getMemberCity()));
									
									memberadresstext.setText(province + "-" + city);
									Constant.member.setMemberProvince(province);
									Constant.member.setMemberCity(city);
									DBTool.getInstance().updateMember(Constant.member, mContext);
									
									//设置完区域推送消息标签
									PushMessageProxy.getInstance().registerTag(mContext, "cardson.province." + Trans2PinYin.trans2PinYin(city));
								} else {
									DialogHelper.showDialog(MemberInfoActivity.this, getResources()
											.getString(R.string.prompt), 
											response.getString("result"),
											getResources().getString(R.string.confirm), 
											null, null, 
											new DialogInterface.OnDismissListener() {
												
												@Override
												public void onDismiss(DialogInterface arg0) {
								
								
												}
												});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideBgView();
							Log.e("TAG", error.getMessage(), error);
						}
					}, "MemberInfoActivity", true);
		}
		
		
	}
	
	/**
	 *  pay password
	 */

	@Override
	public void repeatPayPassword(String newPayPwd, String oldPayPwd,
			String action) {
		// Second pay-password step. The confirmation screen receives the first entry as its
		// previous password, together with the old password and the action, for the steps that
		// follow.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		payPasswordRepeatFragment = new PayPasswordRepeatFragment();
		payPasswordRepeatFragment.setmContext(mContext);
		payPasswordRepeatFragment.setPreviousPwd(newPayPwd);
		payPasswordRepeatFragment.setOldPayPwd(oldPayPwd);
		payPasswordRepeatFragment.setAction(action);
		currentFragment = payPasswordRepeatFragment;
        transaction.replace(R.id.content, payPasswordRepeatFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}

	@Override
	public void startCheckCodeInputFragment(String payPassword,String oldPayPwd, String action) {
		// Third step. The check-code screen receives the member's bound phone, plus the new
		// password, the old password and the action collected so far.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		checkCodeFragment = new PayPasswordCheckCodeFragment();
		currentFragment = checkCodeFragment;
		checkCodeFragment.setPhone(Constant.member.getMemberTelphone());
		checkCodeFragment.setPayPassword(payPassword);
		checkCodeFragment.setOldPayPwd(oldPayPwd);
		checkCodeFragment.setAction(action);
        transaction.replace(R.id.content, checkCodeFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}

	@Override
	public void setPayPassword(String oldPayPasswd, String payPasswd,
			String checkCode, String action) {
		// Records locally that a pay password exists. Flag 2 is non-zero, so the prompt hides and
		// the pay row opens the option screen from now on. The check code is kept on the member; a
		// SQLException on save is only printed.
		Constant.member.setIsSetPayPasswd(2);
		Constant.member.setCode(checkCode);
		try {
			DBTool.getInstance().updateMember(Constant.member, mContext);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		paypwdinputtext.setVisibility(View.GONE);
		
		// Which screens close depends on action. "editpaypwd" also closes the old-password, option
		// and check-code screens. "findeditpaypwd" closes the option and check-code screens. Any
		// other value closes none of these. Each screen dismissed here must have been opened in
		// this flow, since the fields are used without null checks.
		if(action.equals("editpaypwd")) {
			payPasswordOldInputFragment.dismiss();
			payPasswordOptionFragment.dismiss();
			ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_pay_pwd_edit_success), -1, 0);
			checkCodeFragment.dismiss();
		} else if(action.equals("findeditpaypwd")) {
			payPasswordOptionFragment.dismiss();
			ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_pay_pwd_find_success), -1, 0);
			checkCodeFragment.dismiss();
		} else {
			ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_pay_pwd_set_success), -1, 0);
		}
		
		// Every path closes the entry and repeat screens last, so the profile is visible again
		// once all toasts and dismissals have run.
		payPasswordFragment.dismiss();
		payPasswordRepeatFragment.dismiss();
	}

	@Override
	public void checkOldPayPassword(String oldPayPwd) {
		// Receives the old password entered on the old-password screen and restarts the entry step
		// in edit mode, carrying that password forward.
		showPayPasswordFragment(oldPayPwd, "editpaypwd");
	}

	@Override
	public void inputOldPayPassword() {
		// This instance is the one setPayPassword later dismisses in the "editpaypwd" path.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		payPasswordOldInputFragment = new PayPasswordOldInputFragment();
		payPasswordOldInputFragment.setmContext(mContext);
		currentFragment = payPasswordOldInputFragment;
        transaction.replace(R.id.content, payPasswordOldInputFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}

	@Override
	public void findPayPassword() {
		// The recovery flow uses the same entry, repeat and check-code steps with an empty old
		// password; only the closing screens and the toast differ in setPayPassword.
		showPayPasswordFragment("", "findeditpaypwd");
	}

	@Override
	public void openFindPayPasswordByOtherMethod() {
		// Hands recovery to a separate activity; nothing here waits for its result.
		Intent intent = new Intent(MemberInfoActivity.this, PasswordFindOtherMethodActivity.class);
		startActivity(intent);
	}

	/**
	 * 打开登录密码编辑界面
	 */
	public void openLoginPasswordEditFragment() {
		// The login-password editor reports back through setLoginPassword, which dismisses this
		// instance on success.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		loginPasswordEditFragment = new LoginPasswordEditFragment();
		currentFragment = loginPasswordEditFragment;
        transaction.replace(R.id.content, loginPasswordEditFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}
	
	/**
	 * 打开手势密码开关设置界面
	 */
	public void openGestureLockSwitchFragment() {
		// This instance is the one both gesture receivers and cancelGestureLockSetConfirm update,
		// so it must be the switch screen currently shown.
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		gestureLockSwitchFragment = new GestureLockSwitchFragment();
		currentFragment = gestureLockSwitchFragment;
        transaction.replace(R.id.content, gestureLockSwitchFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}

	@Override
	public void setLoginPassword(String oldLoginPwd, String newLoginPwd) {
		// The old and new login passwords are posted as given, without the URL encoding the
		// profile fields use, under the keys "oldPasswd" and "Passwd".
		Map<String, String> map = new HashMap<String, String>();
		map.put("oldPasswd", oldLoginPwd);
		map.put("Passwd", newLoginPwd);
		setBgText(getResources().getString(R.string.submit_text));
		showBgView();
		
		RequestHelper.post(this, "/memberinfo/setLoginPassword", map, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", "response -> " + response.toString());
				hideBgView();
				try {
					int status = response.getInt("status");
					if(status == 0) {
						Constant.cookieUUID = response.getString("GLOBAL_API_UUID");
						Log.d("TAG", "response ->cookieUUID updated");
						// Success closes the editor and shows a toast. A non-zero status shows the
						// server's "result" as a toast and leaves the editor open; a JSON error is
						// only printed.
						loginPasswordEditFragment.dismiss();
						ResultToast.show(getApplicationContext(), getResources().getString(R.string.prompt_login_pwd_edit_success), -1, 0);
					} else {
						ResultToast.show(getApplicationContext(), response.getString("result"), -1, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideBgView();
				Log.e("TAG", error.getMessage(), error);
			}
		}, "MemberInfoActivity", true);
	}

	@Override
	public void showBindPhoneEditFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		bindPhoneEditFragment = new BindPhoneEditFragment();
		currentFragment = bindPhoneEditFragment;
        transaction.replace(R.id.content, bindPhoneEditFragment);
        transaction.addToBackStack(null);
        transaction.commit();
		
	}

	@Override
	public void setBindMobile(final String phone, String checkCode, String payPasswd) {
		// Posts the phone, check code and pay password, with no loading overlay. A successful save
		// clears the stored check code and saves the new phone to the member and the database
		// before the row refreshes.
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("checkCode", checkCode);
		map.put("payPasswd", payPasswd);
		RequestHelper.post(this, "/memberinfo/setBindMobile", map, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG", "response -> " + response.toString());
				try {
					int status = response.getInt("status");
					if(status == 0) {
						Constant.cookieUUID = response.getString("GLOBAL_API_UUID");
						Log.d("TAG", "response ->cookieUUID updated");
						
						// The code kept by setPayPassword is cleared once the phone binding
						// succeeds.
						Constant.member.setCode("");
						Constant.member.setMemberTelphone(phone);
						DBTool.getInstance().updateMember(Constant.member, mContext);
						bindphonevalue.setText(Constant.member.getMemberTelphone());
						//发送通知，绑定手机变更
						Intent intent = new Intent(StaticNotification.BIND_PHONE_CHANGE);
						Bundle bundle = new Bundle();
						bundle.putString("phone", phone);
						intent.putExtra("bundle", bundle);
						mContext.sendBroadcast(intent);
						
						DialogHelper.showDialog(MemberInfoActivity.this, getResources()
								.getString(R.string.prompt), 
								getResources().getString(R.string.bind_phone_success),
								getResources().getString(R.string.confirm), 
								null, null, new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface arg0) {
										bindPhoneEditFragment.dismiss();
		
									}
								});
					} else {
						DialogHelper.showDialog(MemberInfoActivity.this, getResources()
								.getString(R.string.prompt), 
								response.getString("result"),
								getResources().getString(R.string.confirm), 
								null, null, new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface arg0) {
		
		
									}
								});
					}
				} catch (JSONException e) {
					// A JSON error, a database error and a network error each show a dialog that
					// closes the bind editor when dismissed. Only a non-zero status leaves the
					// editor open for another try.
					DialogHelper.showDialog(MemberInfoActivity.this, getResources()
							.getString(R.string.prompt), 
							getResources().getString(R.string.json_error),
							getResources().getString(R.string.confirm), 
							null, null, new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface arg0) {
									bindPhoneEditFragment.dismiss();
	
								}
							});
				} catch (SQLException e) {
					DialogHelper.showDialog(MemberInfoActivity.this, getResources()
							.getString(R.string.prompt), 
							getResources().getString(R.string.submit_failure_text),
							getResources().getString(R.string.confirm), 
							null, null, new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface arg0) {
									bindPhoneEditFragment.dismiss();
	
								}
							});
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures show the generic submit-failure dialog and log the Volley error
				// after the dialog is shown.
				DialogHelper.showDialog(MemberInfoActivity.this, getResources()
						.getString(R.string.prompt), 
						getResources().getString(R.string.submit_failure_text),
						getResources().getString(R.string.confirm), 
						null, null, new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface arg0) {
								bindPhoneEditFragment.dismiss();

							}
						});
				Log.e("TAG", error.getMessage(), error);
			}
		}, "MemberInfoActivity", true);
		
	}
	
	/**
	 * 显示会员大头像
	 */
	public void showMemberLargeHeadFragment() {
		// The enlarged head replaces the profile on the back stack; onClickEffective opens it only
		// when a large head path is known.
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		memberLargeHeadFragment = new MemberLargeHeadFragment();
		currentFragment = memberLargeHeadFragment;
        transaction.replace(R.id.content, memberLargeHeadFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}

	@Override
	public void openGestureLockPassword() {
		// Adds the gesture drawing screen over the switch screen in "set" mode, marked as coming
		// from "setpage". The receivers below handle the set-success and set-cancel broadcasts.
		// While this screen is currentFragment, onKeyDown treats Back specially.
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		gestureLockFragment = new GestureLockFragment();
		gestureLockFragment.setAction("set");
		gestureLockFragment.setFrom("setpage");
		currentFragment = gestureLockFragment;
        transaction.add(R.id.content, gestureLockFragment);
        transaction.addToBackStack(null);
        transaction.commit();
	}
	
	/**
	 * Runs when the GESTURE_LOCK_SET_SUCCESS broadcast arrives.
	 */
	class GestureLockSetSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Focus returns to the switch screen, which is told the lock is open, and the used
				// flag is then stored as 1. A SQLException from storing the flag is only printed.
				currentFragment = gestureLockSwitchFragment;
				gestureLockSwitchFragment.responseGestureLockOpen();
				GestureLockUtil.setGestureLockUsedFlag(mContext, 1);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Runs when the GESTURE_LOCK_SET_CANCEL broadcast arrives.
	 */
	class GestureLockSetCancelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Before the gesture lock has ever been used (flag not 1), cancelling needs
			// confirmation because it turns the switch off. Otherwise the gesture screen just
			// closes and focus returns to the switch screen.
			if(!(Constant.member.getGesturePasswordUsedFlag() == 1)) {
				cancelGestureLockSetConfirm();
			} else {
				if(gestureLockFragment != null) {
					currentFragment = gestureLockSwitchFragment;
					gestureLockFragment.dismiss();
				}
			}
		}
		
	}
	
	
	/**
	 * Confirm stops the switch's run state, turns the switch off, reports the lock closed and then
	 * closes the gesture screen. Cancel only dismisses the dialog and keeps the gesture screen
	 * open.
	 */
	private void cancelGestureLockSetConfirm() {
		DialogHelper.showConfirmDialog(this, getResources().getString(R.string.user_gesture_cancel_setting_title),
				getResources().getString(R.string.user_gesture_cancel_setting_content), 
				getResources().getString(R.string.confirm), 
				getResources().getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						if(gestureLockSwitchFragment != null) {
							// Ordered so that the switch is off and reports closed before the
							// gesture screen above it is dismissed.
							gestureLockSwitchFragment.setRun(false);
							gestureLockSwitchFragment.setSwitch(false);
							gestureLockSwitchFragment.responseGestureLockClose();
						}
						currentFragment = gestureLockSwitchFragment;
						gestureLockFragment.dismiss();
	                }
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}, null, null, false, true, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back over the gesture screen, before any gesture lock is in use, asks for confirmation
		// and returns false without closing anything. Every other Back press gets default
		// handling. Keys other than Back return false without default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(currentFragment != null && currentFragment.equals(gestureLockFragment)) {
				if(!(Constant.member.getGesturePasswordUsedFlag() == 1)) {
					cancelGestureLockSetConfirm();
					return false;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}
	
	@Override
	public void showLoading(String showText) {
		// Lets the fragments show this activity's loading overlay with their own text and hide it
		// again.
		setBgText(showText);
		showBgView();
	}

	@Override
	public void hidelLoading() {
		hideBgView();
	}
}
