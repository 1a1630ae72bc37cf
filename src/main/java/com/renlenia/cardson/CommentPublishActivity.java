/*
 * Lets a user rate and review a paid order, attach photos, and submit the review. Photos live in
 * the static PicBimp.picItemList. A background loader in GridAdapter decodes each photo into a
 * bitmap, saves it to a new file, advances PicBimp.max and messages the main thread, which redraws
 * the grid and starts uploads through uploadPic. Each upload moves an item's status from 0 to 1,
 * then to 2 on success or 3 on failure, and a successful upload stores the returned URL in picMap.
 * checkEnableClick allows publishing only when every item is at 2 or 3, and publishComment then
 * posts the rating, text, flags and the URLs in picMap as one request.
 */
package com.renlenia.cardson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.entity.PayRecord;
import com.renlenia.cardson.entity.ViewItem;
import com.renlenia.cardson.fragment.ActionSheetFragment;
import com.renlenia.cardson.gallery.AlbumHelper;
import com.renlenia.cardson.gallery.FileUtils;
import com.renlenia.cardson.gallery.PicBimp;
import com.renlenia.cardson.gallery.PicBrowerActivity;
import com.renlenia.cardson.gallery.PicConstant;
import com.renlenia.cardson.gallery.PicPackageActivity;
import com.renlenia.cardson.gallery.PicSelectItem;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.FileUploader;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.RoundedImageView;
import com.renlenia.cardson.view.TitleView;
import com.renlenia.cardson.view.UITableView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费后评论
 */
public class CommentPublishActivity extends BaseActivity implements View.OnClickListener,
		ActionSheetFragment.ActionSheetListener {
	private final String TAG = "CommentPublishActivity";

	/**
	 * Read from the launching intent in onCreate. It supplies the order, shop and card IDs for the
	 * request and the text of the info table.
	 */
	private PayRecord payRecord;
	private CheckBox anonymouscheckbox;
	private EditText commentcontent;
	private View publishbtnlayout;
	private ImageView publishbtn;
	private TextView scoreshowtext;
	private UITableView uiinfolayout;
	private UITableView uicommentscore;
	private TitleView title;
	private RatingBar ratingBar;

	/**
	 * Shows one tile per entry of PicBimp.picItemList plus a trailing add tile, drawn by
	 * GridAdapter.
	 */
	private GridView noScrollgridview;
	private GridAdapter adapter;

	// Serialises the picture loader threads, and guards the shared picture index against them.
	private static final Object LOADER_LOCK = new Object();
	private static final Object INDEX_LOCK = new Object();

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to the file named by path, so the path must survive if the activity is
		// recreated while the camera is open, or onActivityResult would add an empty path.
		outState.putString("cameraPath", path);
	}

	public void onDestroy() {
		super.onDestroy();
		// PicBimp and AlbumHelper hold static state, so clearing it here keeps this review's
		// pictures out of the next one. Pending uploads started with this context are cancelled.
		AlbumHelper.getHelper().clear();
		PicBimp.clear();

		FileUploader.cancelRequest(this.mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("cameraPath") != null) {
			path = savedInstanceState.getString("cameraPath");
		}
		baseSetContentView(R.layout.comment_publish);
		baseSetTitleView(R.layout.title_normal);

		Intent intent = getIntent();
		// The caller must put a bundle under "bundle" holding a PayRecord under "payrecord". Every
		// later use of payRecord depends on it.
		payRecord = (PayRecord) intent.getBundleExtra("bundle").getSerializable("payrecord");

		setLoading(R.drawable.normal_loading);

		anonymouscheckbox = (CheckBox) findViewById(R.id.anonymouscheckbox);

		// 发布按钮和点击图片
		publishbtnlayout = findViewById(R.id.publishbtnlayout);
		publishbtnlayout.setOnClickListener(this);
		publishbtn = (ImageView) findViewById(R.id.publishbtn);

		commentcontent = (EditText) findViewById(R.id.commentcontent);
		// Starts unfocusable so the soft keyboard does not open on entry. The touch listener below
		// makes it focusable on the first touch.
		commentcontent.setFocusable(false);
		commentcontent.setFocusableInTouchMode(false);
		commentcontent.clearFocus();

		commentcontent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				commentcontent.requestFocus();
				commentcontent.setFocusable(true);
				commentcontent.setFocusableInTouchMode(true);

				// Returning false lets the EditText still handle the touch itself, so the cursor
				// is placed and the keyboard opens.
				return false;
			}
		});

		// 基本信息
		uiinfolayout = (UITableView) findViewById(R.id.uiinfolayout);

		uiinfolayout.addBasicItem(R.drawable.card_icon, payRecord.getCardName(), "", R.color.dark_color, "cardtitle",
				false);

		// A non-zero pay count shows the times row. Otherwise the row shows the money total passed
		// through RegValidatorUtils.subPointTwo.
		if (payRecord.getTotalPayTimes() != 0) {
			uiinfolayout.addBasicItem(getResources().getString(R.string.pay_record_times_text)
					+ payRecord.getTotalPayTimes() + mContext.getResources().getString(R.string.pay_by_times), "",
					R.color.border_textview_color, -1, "paycost", false);
		} else {
			uiinfolayout.addBasicItem(getResources().getString(R.string.pay_record_money_text)
					+ RegValidatorUtils.subPointTwo(payRecord.getTotalPayMoney())
					+ mContext.getResources().getString(R.string.pay_by_money), "", R.color.border_textview_color, -1,
					"paycost", false);
		}

		uiinfolayout.addBasicItem(getResources().getString(R.string.pay_record_time_text) + payRecord.getCreateTime(),
				"", R.color.border_textview_color, -1, "paytime", false);
		uiinfolayout.commit();

		uicommentscore = (UITableView) findViewById(R.id.uicommentscore);

		// 评分
		View commentScoreView = LayoutInflater.from(mContext).inflate(R.layout.comment_score, null);
		scoreshowtext = (TextView) commentScoreView.findViewById(R.id.scoreshowtext);

		uicommentscore.addViewItem(new ViewItem(commentScoreView, "shopaddress", false));
		uicommentscore.commit();

		ratingBar = (RatingBar) commentScoreView.findViewById(R.id.ratingbar);
		ratingBar.setOnRatingBarChangeListener(new ratingChangeListener());

		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.comment_publish_title));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(CommentPublishActivity.this);
			}
		});

		// Must run after publishbtnlayout and publishbtn are found, because the loader started by
		// adapter.update calls checkEnableClick, which changes both.
		initCommentView();
	}

	public void showActionSheet() {
		// The sheet is tagged "photo". onOtherButtonClick acts only on that tag, with index 0 for
		// the camera and 1 for the gallery.
		setTheme(R.style.ActionSheetStyleIOS7);
		FragmentManager fm = getSupportFragmentManager();
		ActionSheetFragment.createBuilder(mContext, fm).setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(getResources().getString(R.string.camera), getResources().getString(R.string.gallery))
				.setCancelButtonTitle(R.string.cancel).setCancelableOnTouchOutside(true).setListener(this).setTag("photo")
				.show();
	}

	public void initCommentView() {
		noScrollgridview = (GridView) findViewById(R.id.noscrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Starts the loader at once, so items already in the static list are decoded and uploaded
		// without waiting for user action.
		adapter.update();
		noScrollgridview.setAdapter(adapter);

		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// getCount adds one tile, so the position equal to the list size is the add tile.
				// Any other position opens the browser at that index, passed as "ID".
				if (arg2 == PicBimp.picItemList.size()) {

					showActionSheet();
				} else {
					Intent intent = new Intent(CommentPublishActivity.this, PicBrowerActivity.class);
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});
	}

	/***
	 * 检查是否可以点击按钮
	 * 
	 */
	private synchronized boolean checkEnableClick() {
		// Starts true, so an empty list enables publishing and a review without photos can be
		// sent. Any item still at 0 or 1 turns the result false.
		boolean isEnable = true;
		for (int i = 0; i < PicBimp.picItemList.size(); i++) {
			if (PicBimp.picItemList.get(i).status == 2 || PicBimp.picItemList.get(i).status == 3) {

			} else {
				isEnable = false;
			}
		}

		if (isEnable) {
			publishbtnlayout.setClickable(true);
			publishbtn.setImageResource(R.drawable.comment_publish_btn);
		} else {
			publishbtnlayout.setClickable(false);
			publishbtn.setImageResource(R.drawable.comment_publish_btn_unclick);
		}
		return isEnable;
	}

	/***
	 * 发布评论
	 * 
	 */
	private void publishComment() {
		float score = ratingBar.getRating();
		String content = commentcontent.getText().toString().trim();

		// The length is checked after trimming, so nine letters padded with spaces still gets the
		// too-short toast. A zero rating falls through to the final else.
		if (content.length() < 10) {
			ResultToast.show(this, getResources().getString(R.string.comment_content_length_less), -1, 0);
		} else if (score > 0) {
			Map<String, String> map = new HashMap<String, String>();
			try {
				map.put("payOrderID", payRecord.getOrderId() + "");
				map.put("shopID", payRecord.getShopId() + "");
				map.put("shopCardID", payRecord.getShopCardID() + "");
				// The int cast truncates, so a rating of 3.5 is sent as "3".
				map.put("level", (int) score + "");
				map.put("content", URLEncoder.encode(commentcontent.getText().toString().trim(), "UTF-8"));
				// 适配器总数包含添加按钮，按图片列表判断是否有图
				if (PicBimp.picItemList.size() == 0) {
					map.put("isPics", "0");
				} else {
					map.put("isPics", "1");
				}

				if (anonymouscheckbox.isChecked()) {
					map.put("isAnonymous", "1");
				} else {
					map.put("isAnonymous", "0");
				}

				// 回复的评论ID, 目前都是为0
				map.put("parentID", "0");

				// 评论图片
				JSONArray jsonArray = new JSONArray();

				// Each stored URL becomes {"Desc":"","Pic":url}. LinkedHashMap keeps insertion
				// order, so the array follows the order in which uploads succeeded, not grid
				// order.
				Iterator<Object> key = picMap.keySet().iterator();
				while (key.hasNext()) {
					Object keyItem = key.next();
					Object value = picMap.get(keyItem);
					if (value != null) {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("Desc", "");
						jsonObj.put("Pic", picMap.get(keyItem));
						jsonArray.put(jsonObj);
					}
				}

				// With no successful uploads, picJson is sent as an empty string rather than an
				// empty array.
				if (jsonArray.length() > 0) {
					map.put("picJson", URLEncoder.encode(jsonArray.toString(), "UTF-8"));
				} else {
					map.put("picJson", "");
				}
			} catch (UnsupportedEncodingException e) {
				Log.e("CommentPublishActivity", "URLEncode error");
				ResultToast.show(this, getResources().getString(R.string.comment_score_encode_error), -1, 0);
			} catch (JSONException e) {
				ResultToast.show(this, getResources().getString(R.string.comment_json_merge_error), -1, 0);
			}

			// Shows the submitting overlay. Every response and error branch below hides it again.
			showBgView();
			setBgText(getResources().getString(R.string.submit_text));

			RequestHelper.post(this, "/comments/commitComments", map, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d("TAG", "response -> " + response.toString());

					try {
						int status = response.getInt("status");
						// Status 0 means success. The server's GLOBAL_API_UUID replaces the shared
						// static Constant.cookieUUID.
						if (status == 0) {
							Constant.cookieUUID = response.getString("GLOBAL_API_UUID");
							Log.d("TAG", "response ->cookieUUID: " + Constant.cookieUUID);

							ResultToast.show(CommentPublishActivity.this, getResources().getString(R.string.comment_publish_success), -1,
									0);

							// 跟新评论列表
							Intent commandIntent = new Intent();
							commandIntent.setAction("com.renlenia.cardson.comment.append");
							sendBroadcast(commandIntent);

							// 等待一秒
							Thread.sleep(1000);
							// The button is made unclickable before the activity is popped, so a
							// second tap cannot resubmit.
							publishbtnlayout.setClickable(false);
							hideBgView();
							ScreenManager.getScreenManager().popActivity(CommentPublishActivity.this);
						} else {
							hideBgView();
							// For a non-zero status the server's own "result" text is shown to the
							// user.
							ResultToast.show(CommentPublishActivity.this, response.getString("result"), -1, 0);
						}
					} catch (JSONException e) {
						hideBgView();
						ResultToast.show(CommentPublishActivity.this, getResources().getString(R.string.prompt_save_failure), -1, 0);
					} catch (InterruptedException e) {
						hideBgView();
						ResultToast.show(CommentPublishActivity.this, getResources().getString(R.string.prompt_save_failure), -1, 0);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideBgView();
					ResultToast.show(CommentPublishActivity.this, getResources().getString(R.string.prompt_save_failure), -1, 0);
					Log.e("TAG", error.getMessage(), error);
				}
			}, "advance", true);

		} else {
			ResultToast.show(this, getResources().getString(R.string.comment_score_zero_prompt), -1, 0);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClickEffective(View v) {
		// Only the publish layout is registered with this listener, so this is the single case.
		switch (v.getId()) {
		case R.id.publishbtnlayout:
			publishComment();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取InputMethodManager，隐藏软键盘
		InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// While a view holds focus, a touch that reaches the activity only hides the keyboard and
		// is consumed with the hide result.
		if (manager != null && getCurrentFocus() != null) {
			return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		return super.onTouchEvent(event);
	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
			return path;
		}
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	protected void onRestart() {
		// Reruns the loader when the user comes back from another screen, such as the gallery
		// picker, so newly added items are decoded and uploaded.
		adapter.update();
		super.onRestart();
	}

	@Override
	public void onDismiss(ActionSheetFragment actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheetFragment actionSheet, int index) {
		if ("photo".equals(ActionSheetFragment.getBuilder().getTag())) {
			// 拍照的回调
			if (!FileUtils.isAvailable(mContext)) {
				return;
			}
			switch (index) {
			case 0:
				openCamera();
				break;
			case 1:
				Intent intent1 = new Intent(this, PicPackageActivity.class);
				startActivity(intent1);
				break;
			}
		}
	}

	/**
	 * Maps each uploaded item's local file (newDrr) to the URL the server returned. Only
	 * successful uploads are added, and deleting a tile removes its entry.
	 */
	private Map picMap = new LinkedHashMap<String, String>();

	/***
	 * 上传图片
	 * 
	 */
	private void uploadPic(final PicSelectItem picItem) {
		try {
			// Only items that are loaded but not yet uploaded start an upload. Setting status 1
			// before posting makes the next checkUploadPic pass skip this item instead of
			// uploading it twice.
			if (picItem.status == 0 && picItem.newDrr != null) {
				// 上传图片
				picItem.status = 1;

				Log.d(TAG, "postFile>>>" + picItem.newDrr);

				FileUploader.postFile(this.mContext, picItem.newDrr, "/comments/uploadCommentsPic",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								String responseStr = new String(responseBody);

								try {
									// The body must be JSON with a "picUrl" field. Anything else
									// goes to the catch block and marks the item failed.
									String picUrl = new JSONObject(responseStr).getString("picUrl");

									picMap.put(picItem.newDrr, picUrl);

									Log.d(TAG, "上传成功");

									picItem.status = 2;

									// Finds the tile whose progressbarlayout tag, set in getView,
									// is this item. Only visible children are searched. An
									// off-screen item still gets its status, so getView draws it
									// correctly later.
									for (int i = 0; i < noScrollgridview.getChildCount(); i++) {
										View childView = noScrollgridview.getChildAt(i);

										GridAdapter.ViewHolder holder = (GridAdapter.ViewHolder) childView.getTag();
										View fprogress = holder.progressbarlayout;
										View fuploadfailure = holder.uploadfailure;
										View fitemimagetop = holder.itemimagetop;

										Object obj = fprogress.getTag();
										if (obj != null) {
											PicSelectItem tagItem = (PicSelectItem) obj;
											if (tagItem.equals(picItem)) {
												fuploadfailure.setVisibility(View.GONE);

												// 进度条
												fadeOutView(fprogress);
												fadeOutView(fitemimagetop);

												break;
											}
										}
									}

									// Re-evaluated after every result, so the button becomes
									// clickable when the last pending item finishes.
									checkEnableClick();
								} catch (JSONException e) {
									Log.e(TAG, "pic upload reponse error");
									// A full redraw lets getView show the failure icon for status
									// 3.
									picItem.status = 3;
									adapter.notifyDataSetChanged();
									checkEnableClick();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								Log.e(TAG, "上传失败>>>>>" + error.getMessage());

								picItem.status = 3;
								// 显示失败图标
								for (int i = 0; i < noScrollgridview.getChildCount(); i++) {
									View childView = noScrollgridview.getChildAt(i);

									GridAdapter.ViewHolder holder = (GridAdapter.ViewHolder) childView.getTag();
									View fprogress = holder.progressbarlayout;
									View fuploadfailure = holder.uploadfailure;
									View fitemimagetop = holder.itemimagetop;

									Object obj = fprogress.getTag();
									if (obj != null) {
										PicSelectItem tagItem = (PicSelectItem) obj;
										if (tagItem.equals(picItem)) {
											fuploadfailure.setVisibility(View.VISIBLE);

											// 进度条
											fadeOutView(fprogress);
											fadeOutView(fitemimagetop);

											break;
										}
									}
								}
								checkEnableClick();
							}

							@Override
							public void onProgress(int bytesWritten, int totalSize) {
								super.onProgress(bytesWritten, totalSize);

								if (totalSize > 1) {
									// Scales progress to 0..361. For example, 512 of 1024 bytes
									// gives 0.5 × 361 = 180.5, truncated to 180. Totals of 0 or 1
									// are skipped.
									int count = (int) (bytesWritten * 1.0 / totalSize * 361);
									picItem.progress = count;

									for (int i = 0; i < noScrollgridview.getChildCount(); i++) {
										View childView = noScrollgridview.getChildAt(i);

										GridAdapter.ViewHolder holder = (GridAdapter.ViewHolder) childView.getTag();
										View fprogress = holder.progressbarlayout;
										View fuploadfailure = holder.uploadfailure;
										View fitemimagetop = holder.itemimagetop;

										Object obj = fprogress.getTag();
										if (obj != null) {
											PicSelectItem tagItem = (PicSelectItem) obj;
											if (tagItem.equals(picItem)) {
												break;
											}
										}
									}
								}
							}

							public void onRetry(int retryNo) {
								super.onRetry(retryNo);
							}
						});
			} else if (picItem.status == 3) {
				// 显示失败图标
				for (int i = 0; i < noScrollgridview.getChildCount(); i++) {
					View childView = noScrollgridview.getChildAt(i);

					GridAdapter.ViewHolder holder = (GridAdapter.ViewHolder) childView.getTag();
					View fprogress = holder.progressbarlayout;
					View fuploadfailure = holder.uploadfailure;
					View fitemimagetop = holder.itemimagetop;

					Object obj = fprogress.getTag();
					if (obj != null) {
						PicSelectItem tagItem = (PicSelectItem) obj;
						if (tagItem.equals(picItem)) {
							fuploadfailure.setVisibility(View.VISIBLE);

							// 进度条
							fadeOutView(fprogress);
							fadeOutView(fitemimagetop);

							break;
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	// 相机调用路径
	private static final int TAKE_PICTURE = 2;
	private String path = "";

	/***
	 * 打开相机
	 * 
	 */
	public void openCamera() {
		// The file name is the current time in milliseconds plus Constant.HEAD_SUFFIX, inside
		// Constant.COMMENT_DIR_PATH.
		File file = new File(Constant.COMMENT_DIR_PATH, String.valueOf(System.currentTimeMillis()) + Constant.HEAD_SUFFIX);
		path = file.getPath();

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera writes the full image to this file. onActivityResult uses the saved path and
		// ignores the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true); // 自动对焦
		intent.putExtra("fullScreen", false);
		intent.putExtra("showActionIcons", false);

		startActivityForResult(intent, TAKE_PICTURE); // 启动相机拍照
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Without an SD card nothing is added, even if a picture was taken.
			if (!FileUtils.existSDCard()) {
				ResultToast.show(getApplicationContext(), getResources().getString(R.string.sdcard_not_exist), -1, 0);
				break;
			}

			// -1 is Activity.RESULT_OK, so cancelled captures are dropped, as are captures once
			// the list holds PicConstant.PIC_MAX_COUNT items. The new item has only drr set, and
			// the loader fills in bmp and newDrr later.
			if (PicBimp.picItemList.size() < PicConstant.PIC_MAX_COUNT && resultCode == -1) {
				PicSelectItem picItem = new PicSelectItem();
				picItem.drr = path;

				PicBimp.picItemList.add(picItem);
			}
			break;
		}
	}

	/***
	 * 淡出并隐藏视图
	 * 
	 */
	private void fadeOutView(final View view) {
		// Used on upload overlays. The listener sets GONE when the fade ends, so the view stays
		// hidden instead of reappearing after the animation.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private boolean shape;

		public void update() {
			loading();
		}

		public int getCount() {

			// One extra tile for the add button that follows the pictures.
			return (PicBimp.picItemList.size() + 1);

		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final int coord = position;
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.pic_published, parent, false);
				holder = new ViewHolder();
				holder.image = (RoundedImageView) convertView.findViewById(R.id.item_grida_image);
				holder.delview = (View) convertView.findViewById(R.id.delview);
				holder.progressbarlayout = (View) convertView.findViewById(R.id.progressbarlayout);
				holder.uploadfailure = (View) convertView.findViewById(R.id.uploadfailure);
				holder.itemimagetop = (View) convertView.findViewById(R.id.itemimagetop);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add tile hides every overlay and has no delete button.
			if (position == PicBimp.picItemList.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.comment_add));

				holder.delview.setVisibility(View.GONE);
				holder.progressbarlayout.setVisibility(View.GONE);
				holder.uploadfailure.setVisibility(View.GONE);
				holder.itemimagetop.setVisibility(View.GONE);

				// Position 5 means five pictures are already shown, and the add tile's image is
				// hidden then.
				if (position == 5) {
					holder.image.setVisibility(View.GONE);
				} else {
					holder.image.setVisibility(View.VISIBLE);
				}
			} else {
				holder.image.setVisibility(View.VISIBLE);
				holder.delview.setVisibility(View.VISIBLE);
				holder.progressbarlayout.setVisibility(View.VISIBLE);
				holder.itemimagetop.setVisibility(View.VISIBLE);

				holder.image.setImageBitmap(PicBimp.picItemList.get(position).bmp);

				try {
					// Statuses 0 and 1 show the dimming overlay and progress, 2 hides all
					// overlays, and 3 shows only the failure icon.
					if (PicBimp.picItemList.get(coord).status == 0) {
						holder.itemimagetop.setVisibility(View.VISIBLE);
						holder.progressbarlayout.setVisibility(View.VISIBLE);
						holder.uploadfailure.setVisibility(View.GONE);
					} else if (PicBimp.picItemList.get(coord).status == 1) {
						holder.itemimagetop.setVisibility(View.VISIBLE);
						holder.progressbarlayout.setVisibility(View.VISIBLE);
						holder.uploadfailure.setVisibility(View.GONE);
					} else if (PicBimp.picItemList.get(coord).status == 2) {
						holder.itemimagetop.setVisibility(View.GONE);
						holder.progressbarlayout.setVisibility(View.GONE);
						holder.uploadfailure.setVisibility(View.GONE);
					} else if (PicBimp.picItemList.get(coord).status == 3) {
						holder.itemimagetop.setVisibility(View.GONE);
						holder.progressbarlayout.setVisibility(View.GONE);
						holder.uploadfailure.setVisibility(View.VISIBLE);
					}

					// Links the tile to its item, so upload callbacks can find the tile by
					// comparing tags.
					holder.progressbarlayout.setTag(PicBimp.picItemList.get(coord));
				} catch (Exception e) {
					Log.e(TAG, "上传图片失败");
				}
			}

			holder.delview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Deleting is refused while an item is waiting to upload or is uploading.
					if (PicBimp.picItemList.get(coord).status == 0 || PicBimp.picItemList.get(coord).status == 1) {
						ResultToast.show(mContext,
								getResources().getString(R.string.comment_uploading_wait), -1, 0);
					} else {
						if (adapter.getCount() == 1) {
							picMap.clear();
							PicBimp.picItemList.clear();

							PicBimp.max = 0;
							FileUtils.deleteDir();
						} else {
							// The uploaded URL is dropped from picMap first, while coord still
							// indexes the right item.
							picMap.remove(PicBimp.picItemList.get(coord).newDrr);

							// The list and max change together under INDEX_LOCK so the loader
							// never reads one without the other. For example, with three items
							// loaded (max 3), deleting index 1 leaves size 2 and max 2, so the
							// loader finds nothing new.
							synchronized (INDEX_LOCK) {
								PicBimp.picItemList.remove(coord);
								PicBimp.max--;
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public RoundedImageView image;
			private View delview;
			private View progressbarlayout;
			public View uploadfailure;
			public View itemimagetop;
		}

		/**
		 * A Handler built without a Looper binds to the creating thread. The adapter is built in
		 * onCreate, so handleMessage runs on the main thread and may touch views.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();

					// 上传所有图片
					checkUploadPic();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * uploadPic decides each item's fate: ready items at status 0 start uploading, failed
		 * items show their icon, and the rest are left alone.
		 */
		private void checkUploadPic() {
			for (int i = 0; i < PicBimp.picItemList.size(); i++) {
				uploadPic(PicBimp.picItemList.get(i));
			}
		}

		public void loading() {
			// 检查是否可以点击
			checkEnableClick();

			new Thread(new Runnable() {
				public void run() {
					// A second loader, for example from onRestart, waits here until the first
					// finishes, then finds max equal to size and exits.
					synchronized (LOADER_LOCK) {
						while (true) {
							PicSelectItem picItem;
							synchronized (INDEX_LOCK) {
								if (PicBimp.max == PicBimp.picItemList.size()) {
									break;
								}
								// max is the index of the next item to load, and every item before
								// it has been processed.
								picItem = PicBimp.picItemList.get(PicBimp.max);
							}
							try {
								String path = picItem.drr;
								System.out.println(path);

								Bitmap bm = PicBimp.revitionImageSize(path);
								picItem.bmp = bm;

								// The base name of the source file names the saved copy, so
								// "/dir/photo.jpg" gives "photo". A path whose last '.' comes
								// before the last '/' throws, and the item is marked 3.
								String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
								picItem.newDrr = FileUtils.saveBitmap(bm, "" + newStr);
								// A null from FileUtils.saveBitmap means no file was written, so
								// the item can never upload and is marked failed.
								if (picItem.newDrr == null) {
									picItem.status = 3;
								}

								Log.e(TAG, "picItem.newDrr >>> " + picItem.newDrr);
							} catch (IOException e) {
								e.printStackTrace();
								picItem.status = 3;
							} catch (Exception e) {
								e.printStackTrace();
								picItem.status = 3;
							}

							// Advanced after bmp and newDrr are set, or after the item is marked
							// failed. Each message then has the main thread redraw the grid and try
							// uploads for items that are now ready.
							synchronized (INDEX_LOCK) {
								PicBimp.max += 1;
							}
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}

					// Sent after the loop too, so the grid refreshes and uploads are checked even
					// when there was nothing new to load.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * Sets the label under the rating bar for both user and programmatic changes.
	 */
	class ratingChangeListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			if (fromUser) {
				System.out.println("onRatingChanged " + rating);
			}

			// For example, 1 gives the low text, 2.5 the middle text and 4 the top text.
			if (rating <= 1) { // 较差
				scoreshowtext.setText(R.string.comment_score_bottom_text);
			} else if (rating <= 3) { // 一般
				scoreshowtext.setText(R.string.comment_score_middle_text);
			} else { // 满意
				scoreshowtext.setText(R.string.comment_score_top_text);
			}
		}
	}
}
