/*
 * Lets the user redeem a typed security code for a member card. The input field swaps its left
 * icon depending on whether it holds text. The button handler calls openCard, which checks the
 * input, shows the loading overlay and sends a GET tagged with TAG. On success it shows a toast,
 * broadcasts the open-card result and closes the screen; a non-zero status shows a toast chosen by
 * status code and keeps the screen open. JSON or network failures show a dialog that closes the
 * screen when dismissed, and onStop cancels any request still tagged TAG.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureOpenCardActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private MemberCard memberCard;
	/**
	 * Serves both as the request tag passed to RequestHelper.get and as the key cancelled in
	 * onStop, so the two uses must stay the same string.
	 */
	private final String TAG = "SecureOpenCardActivity";
	private EditText inputedit;
	private Button inputbtn;
	private TitleView title;

	@Override
	public void onStop() {
		super.onStop();
		// Uses the same TAG that openCard passes to RequestHelper.get, so the card request is the
		// one targeted when the screen stops.
		RequestHelper.cancelRequest(mContext, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		baseSetContentView(R.layout.secure_open_card);
		baseSetTitleView(R.layout.title_normal);
		setLoading(R.drawable.normal_loading);

		inputedit = (EditText) this.findViewById(R.id.inputedit);
		// Forces focus and opens the keyboard on every touch; returning false leaves the event
		// unconsumed, so the field's own touch handling still runs.
		inputedit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputedit.requestFocus();
				inputedit.setFocusable(true);
				inputedit.setFocusableInTouchMode(true);
				KeyBoardUtil.openKeyBoard(inputedit);
				return false;
			}

		});

		inputedit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Any non-empty text, even a single space, shows the "higher" logo; clearing the
				// field back to zero length restores the plain logo.
				if (arg0.length() > 0) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.secure_edit__higher_logo);
					// setCompoundDrawables draws with the drawable's current bounds, so the bounds
					// are set first to the drawable's minimum size or it would not appear.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					inputedit.setCompoundDrawables(drawable, null, null, null);
				} else {
					Drawable drawable = getResources().getDrawable(
							R.drawable.secure_edit_logo);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					inputedit.setCompoundDrawables(drawable, null, null, null);
				}
			}
		});

		inputbtn = (Button) this.findViewById(R.id.inputbtn);
		inputbtn.setOnClickListener(this);

		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(
				R.string.secure_open_card_title));
		// Back goes through ScreenManager rather than finish() directly, like every other exit
		// path here.
		title.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(
						SecureOpenCardActivity.this);
			}
		});

	}

	/**
	 * 方法描述：点击事件处理的方法
	 * 
	 * @param：View
	 *            v
	 */
	@Override
	public void onClickEffective(View v) {
		// Only the submit button is handled; clicks from any other view fall through to default
		// and do nothing.
		switch (v.getId()) {
		case R.id.inputbtn:

			try {
				openCard();
			} catch (SQLException e) {
				// Reached only if openCard throws before a callback runs; the overlay is hidden
				// because showBgView may already have been called, and dismissing the dialog
				// closes the screen.
				hideBgView();
				DialogHelper.showDialog(SecureOpenCardActivity.this,
						getResources().getString(R.string.prompt),
						getResources().getString(R.string.action_error),
						getResources().getString(R.string.confirm), null, null,
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								ScreenManager.getScreenManager().popActivity(
										SecureOpenCardActivity.this);
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 方法描述：使用安全码开通会员卡
	 * 
	 * @throws SQLException
	 */
	public void openCard() throws SQLException {
		final String secureCode = inputedit.getText().toString();
		// The check runs on the untrimmed text, so input such as "  " passes here and is sent as
		// "" after the trim on the next lines; only a truly empty field gets the prompt toast.
		if (secureCode == null || "".equals(secureCode)) {
			ResultToast.show(getApplicationContext(), getResources()
					.getString(R.string.prompt_secure_card_null),
					-1, Toast.LENGTH_SHORT);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", secureCode.trim());
		// The overlay is shown before the request; each callback path below calls hideBgView, so
		// every outcome removes it.
		showBgView();
		RequestHelper.get(mContext, "/cards/buyCardByCode", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d("TAG", "response -> " + response.toString());
						try {
							hideBgView();
							// getInt throws JSONException when "status" is missing, which routes
							// to the catch block and its screen-closing dialog.
							int status = response.getInt("status");
							if (status == 0) {
								ResultToast
										.show(getApplicationContext(),
												getResources()
														.getString(
																R.string.prompt_secure_open_card_success),
												-1,
												Toast.LENGTH_SHORT);

								// 发送开卡结果广播
								Intent broadCastintent = new Intent(
										"com.renlenia.cardson.open.card.result");
								// The broadcast action string and the "result" value "1" are what
								// other screens listen for to learn that a card was opened.
								broadCastintent.putExtra("result", "1");
								sendBroadcast(broadCastintent);
								ScreenManager.getScreenManager().popActivity(
										SecureOpenCardActivity.this);
							} else {
								hideBgView();
								// The generic failure text is the default, so any status not
								// matched below, for example 2 or 3, keeps it; status 25 instead
								// yields the "card has used" message.
								String message = getResources()
										.getString(
												R.string.prompt_secure_open_card_failure);
								if (status == 1) {
									message = getResources()
											.getString(
													R.string.prompt_secure_open_card_failure);
								} else if (status == 4) {
									message = getResources()
											.getString(
													R.string.prompt_secure_user_lock);
								} else if (status == 6) {
									message = getResources()
											.getString(
													R.string.prompt_secure_info_lose);
								} else if (status == 6) {
									message = getResources()
											.getString(
													R.string.prompt_secure_info_lose);
								} else if (status == 24) {
									message = getResources()
											.getString(
													R.string.prompt_secure_open_card_not_exist);
								} else if (status == 25) {
									message = getResources()
											.getString(
													R.string.prompt_secure_card_has_used);
								} else if (status == 26) {
									message = getResources()
											.getString(
													R.string.prompt_secure_card_can_not_used);
								} else if (status == 35) {
									message = getResources()
											.getString(
													R.string.prompt_secure_card_date_limit);
								}

								// Failures only show a toast and leave the screen open, so the
								// user can correct the code and submit again.
								ResultToast.show(getApplicationContext(),
										message, -1,
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							// A response that cannot be parsed is treated as fatal: the dialog's
							// dismiss listener closes the screen.
							hideBgView();
							DialogHelper.showDialog(
									SecureOpenCardActivity.this,
									getResources().getString(R.string.prompt),
									getResources().getString(
											R.string.json_error),
									getResources().getString(R.string.confirm),
									null, null, new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											ScreenManager.getScreenManager()
													.popActivity(
															SecureOpenCardActivity.this);
										}
									});
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server errors follow the same path as the SQLException case:
						// hide the overlay, show the dialog, then close the screen on dismiss.
						hideBgView();
						DialogHelper.showDialog(SecureOpenCardActivity.this,
								getResources().getString(R.string.prompt),
								getResources().getString(R.string.action_error),
								getResources().getString(R.string.confirm),
								null, null, new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(
											DialogInterface dialog) {
										ScreenManager.getScreenManager()
												.popActivity(
														SecureOpenCardActivity.this);
									}
								});
					}
				}, TAG, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Required by the OnItemClickListener interface; no list on this screen uses it.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

}
