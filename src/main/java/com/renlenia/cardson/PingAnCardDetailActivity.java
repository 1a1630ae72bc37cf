/*
 * Shows a card's detail screen with its picture, a tip line, the new-member offer row, the usable
 * balance and a recharge button. initViews builds the static parts once; initData runs on creation
 * and again on every resume, fetching "/gold/detail" and refreshing the offer row, the button
 * colour and the balance. The response's is_display_cardsoncard_recharge value is kept in the
 * recharge field, which later decides whether the recharge click does anything. Views registered
 * with this activity as click listener are handled by view id in onClickEffective. Any failed load
 * (non-zero status, bad JSON or network error) shows a dialog whose dismissal closes the screen.
 */
package com.renlenia.cardson;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renlenia.cardson.entity.NewShare;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingAnCardDetailActivity extends BaseActivity {

	// =================================UI组件=====================================
	/** 头布局 */
	private TitleView title;
	/** 滚动布局 */
	private PullToRefreshScrollView mPullRefreshScrollView;
	/** 标签 */
	private TextView tv_tip;
	/** 普安通卡片 */
	private ImageView iv_pingan_logo;
	/** 可用余额布局 */
	private RelativeLayout layout_usable_balance;
	/** 充值记录布局 */
	private RelativeLayout layout_rechange_record;
	/** 消费记录布局 */
	private RelativeLayout layout_consum_record;
	/** 可用余额 */
	private TextView tv_usable_balance_set;
	/** 充值记录右箭头 */
	private ImageView iv_rechange_record_narrow;
	/** 消费记录右箭头 */
	private ImageView iv_rechange_consum_record;
	/** 立即充值按钮图片 */
	private Button btn_gotoReCharge;
	/** 享受新人优惠布局 */
	private RelativeLayout layout_newShare;

	// =================================自定义字段=====================================
	private final String TAG = "PingAnCardDetailActivity";
	/** 上下文 */
	private Context mContext;
	/** 是否充值 */
	private int recharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.pingan_card_detail);
		baseSetTitleView(R.layout.title_normal);
		setLoading(R.drawable.normal_loading);
		
		initViews();
		// onResume always follows onCreate, so on first launch the detail request is sent twice:
		// once here and once from onResume.
		initData();

	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume lets the balance and offer row reflect changes made on screens
		// opened from here, such as the recharge screen.
		initData();
	}



	/**
	 * 初始化控件
	 */
	private void initViews() {
		mContext = this;

		title = (TitleView) findViewById(R.id.title);
		title.setTitle(getResources().getString(R.string.pingan_detail_title));
		title.showBack();

		// 新人优惠
		layout_newShare = (RelativeLayout) findViewById(R.id.layout_newShare);

		// 卡样式
		iv_pingan_logo = (ImageView) findViewById(R.id.iv_pingan_logo);
		// Every text argument is an empty string and three image arguments are null; only the
		// card_pingan drawable and six dimension sizes are supplied to build the card picture.
		iv_pingan_logo.setImageBitmap(BitmapUtil.getCardBitmap(mContext, null,
				BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.card_pingan), null, null, "", "", "", "", "",
				"",
				getResources().getDimensionPixelSize(
						R.dimen.half_card_status_size),
				getResources().getDimensionPixelSize(R.dimen.title_text_size),
				getResources().getDimensionPixelSize(
						R.dimen.card_number_text_size),
				getResources()
						.getDimensionPixelSize(R.dimen.shop_name_text_size),
				getResources().getDimensionPixelSize(R.dimen.price_text_size),
				getResources().getDimensionPixelSize(
						R.dimen.half_card_date_limit_size)));

		// 可用余额
		layout_usable_balance = (RelativeLayout) findViewById(R.id.layout_usable_balance);
		// 充值记录
		layout_rechange_record = (RelativeLayout) findViewById(R.id.layout_rechange_record);
		// 消费记录
		layout_consum_record = (RelativeLayout) findViewById(R.id.layout_consum_record);

		tv_usable_balance_set = (TextView) findViewById(R.id.tv_usable_balance_set);

		iv_rechange_record_narrow = (ImageView) findViewById(R.id.iv_rechange_record_narrow);

		iv_rechange_consum_record = (ImageView) findViewById(R.id.iv_rechange_consum_record);

		btn_gotoReCharge = (Button) findViewById(R.id.btn_gotoReCharge);

		// All five views share this activity as listener, so onClickEffective must tell them apart
		// by view id.
		title.setOnClickListener(this);
		layout_newShare.setOnClickListener(this);
		layout_rechange_record.setOnClickListener(this);
		layout_consum_record.setOnClickListener(this);
		btn_gotoReCharge.setOnClickListener(this);
		initPingAnCardDes();
	}

	/**
	 * 初始化表情文字
	 */
	private void initPingAnCardDes() {
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		// The one-character string "p" is only a placeholder; the ImageSpan set over it draws the
		// icon in its place.
		SpannableString spannable = new SpannableString("p");
		Drawable imageDrawable = getResources().getDrawable(
				R.drawable.pingan_tip);
		// ImageSpan draws the drawable at its bounds, so without setting them to the intrinsic
		// size the icon would have zero size and not appear.
		imageDrawable.setBounds(0, 0,
				imageDrawable.getIntrinsicWidth(),
				imageDrawable.getIntrinsicHeight());

		ImageSpan img = new ImageSpan(imageDrawable, ImageSpan.ALIGN_BOTTOM);
		spannable.setSpan(img, 0, "p".length(),
				Spannable.SPAN_POINT_MARK);
		// The icon is set first and the styled text appended after it, so the icon stays at the
		// start of the line.
		tv_tip.setText(spannable);

		SpannableString styledText = new SpannableString(
				" "
						+ getResources().getString(R.string.text_pingan_tip)
						+ getResources().getString(
								R.string.text_pingan_tip_des));
		// The split at offset 9 is fixed: index 0 is the leading space, so style0 covers it plus
		// the first eight characters of text_pingan_tip and style1 covers everything after. The
		// combined text must be at least nine characters long or setSpan throws.
		styledText.setSpan(new TextAppearanceSpan(this, R.style.style0), 0, 9,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(this, R.style.style1), 9,
				styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_tip.append(styledText, 0, styledText.length());
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		// The loading background stays up until a response arrives; every branch below hides it
		// before updating the screen or showing a dialog.
		showBgView();
		RequestHelper.get(mContext, "/gold/detail", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("TAG", response.toString());
						try {
							int status = response.getInt("status");
							if (status == 0) {// 请求成功
								// 获取新人优惠
								String newmember_privilege = response
										.getString("newmember_privilege");
								// newmember_privilege arrives as a string holding a JSON array, so
								// it is parsed a second time here.
								JSONArray arr = new JSONArray(
										newmember_privilege);
								if (arr != null && arr.length() > 0) {
									List<NewShare> listRecord = new ArrayList<NewShare>();
									for (int i = 0; i < arr.length(); i++) {
										JSONObject json = arr.getJSONObject(i);
										NewShare newShare = new NewShare();

										newShare.setId(StringUtil.nullToNumber(json
												.get("ID")));
										newShare.setArea_province(StringUtil
												.nullToString(json
														.get("Area_Province")));
										newShare.setStatus(StringUtil
												.nullToNumber(json
														.get("Status")));
										listRecord.add(newShare);
									}
									// 判断城市是否匹配，显示新人优惠
									for (int j = 0; j < listRecord.size(); j++) {
										NewShare newShare = listRecord.get(j);
										int newStatus = newShare.getStatus();
										String area_province = newShare
												.getArea_province();
										String province = Constant.member
												.getCurrentCity(mContext);
										if (area_province.equals(province)) {
											if (newStatus == 1) {
												layout_newShare
														.setVisibility(View.VISIBLE);
											} else {
												layout_newShare
														.setVisibility(View.GONE);
											}

										}
									}
								}

								recharge = response
										.getInt("is_display_cardsoncard_recharge");
								// 取得充值权限
								if (recharge == 0) {
									btn_gotoReCharge
											.setBackgroundColor(Color
													.parseColor("#abd1ed"));
								}

								// 获取可用余额
								double goldsBalance = response
										.getDouble("GoldsBalance");
								// The balance is passed through RegValidatorUtils.subPointTwo and
								// shown with a trailing space.
								tv_usable_balance_set.setText(RegValidatorUtils
										.subPointTwo(goldsBalance) + " ");

								hideBgView();
							} else {// 请求失败
								hideBgView();
								// The dialog has only a confirm button, and its dismiss listener
								// pops this activity, so the user leaves the screen rather than
								// seeing stale or empty values.
								DialogHelper
										.showDialog(
												PingAnCardDetailActivity.this,
												getResources().getString(
														R.string.prompt),
												getResources().getString(
														R.string.request_error),
												getResources().getString(
														R.string.confirm),
												null,
												null,
												new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(
															DialogInterface dialog) {
														ScreenManager
																.getScreenManager()
																.popActivity(
																		PingAnCardDetailActivity.this);
													}
												});
							}
						} catch (JSONException e) {
							hideBgView();
							DialogHelper
									.showDialog(
											PingAnCardDetailActivity.this,
											getResources().getString(
													R.string.prompt),
											getResources().getString(
													R.string.json_error),
											getResources().getString(
													R.string.confirm), null,
											null,
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(
														DialogInterface dialog) {
													ScreenManager
															.getScreenManager()
															.popActivity(
																	PingAnCardDetailActivity.this);
												}
											});
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideBgView();
						DialogHelper
								.showDialog(
										PingAnCardDetailActivity.this,
										getResources().getString(
												R.string.prompt),
										getResources()
												.getString(
														R.string.load_data_error_text),
										getResources().getString(
												R.string.confirm), null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {
												ScreenManager
														.getScreenManager()
														.popActivity(
																PingAnCardDetailActivity.this);
											}
										});
						Log.e("TAG", error.getMessage(), error);
					}
				}, TAG, true);
	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.title:
			// The title view handles back navigation by removing this activity through
			// ScreenManager.
			ScreenManager.getScreenManager().popActivity(this);
			break;
		case R.id.layout_newShare:
			// 跳转新人优惠界面
			Intent intent = new Intent(mContext, WebCommonActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("weburl",
					"http://src.example/assets/20151120/newMemberPrivilege.htm");
			bundle.putString(
					"title",
					getResources().getString(R.string.newpingan_head_title));
			intent.putExtra("bundle", bundle);
			mContext.startActivity(intent);
			break;
		case R.id.layout_rechange_record:// 充值记录
			goToActivity(mContext, PingAnRechargeRecordActivity.class);
			break;
		case R.id.layout_consum_record:// 消费记录
			goToActivity(mContext, PingAnConsumRecordActivity.class);
			break;
		case R.id.btn_gotoReCharge:// 去充值
			// Only the value 1 opens the quick recharge screen; 0, any other value, or no load yet
			// means the tap does nothing.
			if (recharge == 1) {// 有充值权限
				goToActivity(mContext, PingAnQuickRechargeActivity.class);
			} 
			break;

		}

	}

	/**
	 * 跳转
	 * 
	 * @param context
	 * @param cls
	 */
	private void goToActivity(Context context, Class<?> cls) {
		// The Intent is built with the given context but started through mContext, which initViews
		// set to this activity.
		Intent intent = new Intent(context, cls);
		mContext.startActivity(intent);

	}

}
