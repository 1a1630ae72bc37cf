/*
 * Shows a confirmation screen for cashing out a member card and sends that request to the server.
 * onCreate reads the card, bank details, fee and amount from the intent's "bundle" extra. It shows
 * or hides the bank, fee and prompt sections from isDisplayBank, isFactorage and whether a bank
 * entry was passed. The card picture goes through loadPic, which uses a cached bitmap, the default
 * picture or a Volley image request, and every path ends in setImageBitmap. Tapping the new bank
 * button runs compensate, which posts to "/bank/cardback" and, on status 0, broadcasts a success
 * intent and closes the screen once the dialog is dismissed.
 */
package com.renlenia.cardson;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.MemberBank;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.renlenia.cardson.view.TitleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBackMoneyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used as the log tag and as the request tag: compensate passes it to RequestHelper.post, and
	 * onStop cancels by it.
	 */
	private final String TAG = "CardBackMoneyActivity";
	private TitleView title;
	private MemberCard memberCard;
	private MemberBank memberBank;
	private String from; 
	private ImageView cardimage;
	/**
	 * Fee and cash-back amounts from the bundle, shown through RegValidatorUtils.subPointTwo
	 * followed by the currency string.
	 */
	private double factorage;
	private double backMoney;
	private TextView cardbackmoneydetail;
	private View newbankbtn;
	private TextView getcardmoneyview, cardfactorageview;
	private TextView banknameview, banknumview, bankownerview,banksecureview;
	private View banklayout;
	/**
	 * True shows the bank info section and hides the prompt; false does the reverse.
	 */
	private boolean isDisplayBank;
	private View getcardmoneylayout, bankinfolayout,
			cardremainlayout;
	private View cardbackmoneyprompt;
	private View cardfactoragelayout;
	private View childline0;
	private View childline1;
	/**
	 * Any value other than 1, including the 0 that a missing key yields, hides both the fee and
	 * the cash rows.
	 */
	private int isFactorage;//1代表是收手续费的
	@Override
	public void onStop() {
		super.onStop();
		// Cancels requests registered under this screen's TAG after the activity stops.
		RequestHelper.cancelRequest(mContext,TAG);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the composed card bitmap from the view when the activity is destroyed.
		if(cardimage != null)
		{
			cardimage.destroyDrawingCache();
			cardimage.setImageBitmap(null);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.card_back_money_confirm);
		baseSetTitleView(R.layout.title_normal);
		Intent intent = getIntent();
		// The "bundle" extra must exist and hold a non-null "card": getBundleExtra returns null
		// when the extra is absent, and memberCard is dereferenced below without a check.
		Bundle bundle = intent.getBundleExtra("bundle");
		memberCard = (MemberCard) bundle.getSerializable("card");
		memberBank = (MemberBank) bundle.getSerializable("memberbank");
		from = bundle.getString("from");
		// Bundle.getDouble returns 0.0 for a missing key, so absent amounts display as zero rather
		// than failing.
		factorage = bundle.getDouble("factorage");
		backMoney = bundle.getDouble("backMoney");
		isDisplayBank = bundle.getBoolean("isDisplayBank");
		isFactorage = bundle.getInt("isFactorage");
		setLoading(R.drawable.normal_loading);
		
		// bank
		cardbackmoneyprompt = findViewById(R.id.cardbackmoneyprompt);
		childline0 = findViewById(R.id.childline0);
		getcardmoneylayout = findViewById(R.id.getcardmoneylayout);
		bankinfolayout = findViewById(R.id.bankinfolayout);
		cardfactoragelayout = findViewById(R.id.cardfactoragelayout);
		childline1 = findViewById(R.id.childline1);
		// Only one of the bank section and the prompt is visible at a time.
		if(isDisplayBank)
		{
			bankinfolayout.setVisibility(View.VISIBLE);
			cardbackmoneyprompt.setVisibility(View.GONE);
		}
		else
		{	
			bankinfolayout.setVisibility(View.GONE);
			cardbackmoneyprompt.setVisibility(View.VISIBLE);
		}
		banklayout = findViewById(R.id.banklayout);
		// card
		cardimage = (ImageView) findViewById(R.id.cardimage);
		// card back money
		cardbackmoneydetail = (TextView) findViewById(R.id.cardbackmoneydetail);
		getcardmoneyview = (TextView) findViewById(R.id.getcardmoneyview);
		cardfactorageview = (TextView) findViewById(R.id.cardfactorageview);
		banknameview = (TextView) findViewById(R.id.banknameview);
		banknumview = (TextView) findViewById(R.id.banknumview);
		bankownerview = (TextView) findViewById(R.id.bankownerview);
		banksecureview = (TextView) findViewById(R.id.banksecureview);
		
		cardremainlayout = findViewById(R.id.cardremainlayout);
		// Stored as a plain View; only setOnClickListener is needed on it.
		newbankbtn = (Button) findViewById(R.id.newbankbtn);
		newbankbtn.setOnClickListener(this);
		
		// title
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.back_money_confirm_title));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				ScreenManager.getScreenManager().popActivity(CardBackMoneyActivity.this);
			}
		});
		// init view data
		cardimage.setImageBitmap(BitmapUtil.getCardBitmap(this,
				null,
				BitmapFactory.decodeResource(getResources(), R.drawable.card_default),
				null, 
				null, 
				"", 
				memberCard.getCardName(),
				memberCard.getCardNumber(), 
				memberCard.getShopName(), 
				memberCard.getDiscount(), 
				"",
				getResources().getDimensionPixelSize(R.dimen.half_card_status_size),
				getResources().getDimensionPixelSize(R.dimen.title_text_size),
				getResources().getDimensionPixelSize(R.dimen.card_number_text_size),
				getResources().getDimensionPixelSize(R.dimen.shop_name_text_size),
				getResources().getDimensionPixelSize(R.dimen.price_text_size),
				getResources().getDimensionPixelSize(R.dimen.half_card_date_limit_size)
				));
		loadPic();
		// The summary line formats the absolute value: a backMoney of -12.5 is formatted from 12.5
		// here, while getcardmoneyview below formats the signed value.
		cardbackmoneydetail.setText(RegValidatorUtils.subPointTwo(Math.abs(backMoney)) + getResources().getString(R.string.pay_by_money));
		/**
		 * 可退现金
		 * 手续费
		 */
		if(isFactorage == 1)
		{
			getcardmoneylayout.setVisibility(View.VISIBLE);
			childline0.setVisibility(View.VISIBLE);
			getcardmoneyview.setText(RegValidatorUtils.subPointTwo(backMoney) + getResources().getString(R.string.pay_by_money));
			cardfactorageview.setText(RegValidatorUtils.subPointTwo(factorage) + getResources().getString(R.string.pay_by_money));
			cardfactoragelayout.setVisibility(View.VISIBLE);
			childline1.setVisibility(View.VISIBLE);
		}
		else
		{
			getcardmoneylayout.setVisibility(View.GONE);
			childline0.setVisibility(View.GONE);
			cardfactoragelayout.setVisibility(View.GONE);
			childline1.setVisibility(View.GONE);
		}
		// A null bank entry hides the bank rows, and compensate then sends empty bank fields.
		if(memberBank!=null){
			banklayout.setVisibility(View.VISIBLE);
			banknameview.setText(memberBank.getBankName());
			banknumview.setText(memberBank.getCardNo());
			bankownerview.setText(memberBank.getOwnerName());
			banksecureview.setText(memberBank.getIdentityNum());
		}else{
			banklayout.setVisibility(View.GONE);
		}
	}
	// Shows the cached card picture, the default picture when not on wifi and the wifi-only image setting is on, or loads it from the network
	private void loadPic() {
		if(memberCard.getPic() !=null){
			// The cache key is the measured-size prefix plus the picture URL; addImageRequest
			// stores downloads under the same key, so later visits hit this branch.
			int[] size = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH, BitmapMeasurement.CARD_HEIGHT);
			if(VolleyTool.getInstance(mContext).getBitmapCache().containsKey(BitmapUtil.getMeasurePrifix(size[0],size[1]) + memberCard.getPic())){
				Bitmap bitmap = VolleyTool.getInstance(mContext).getBitmapCache().getBitmap(BitmapUtil.getMeasurePrifix(size[0],size[1]) + memberCard.getPic());
				setImageBitmap(bitmap);
			}else if((!TANetWorkUtil.netType.wifi.equals(TANetworkStateReceiver.getAPNType())) 
						&& SoftSettingHelper.getWifiShowImageFlag(mContext)){
				 Bitmap bmp =BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default);
				 setImageBitmap(bmp);			 
			}else{
					addImageRequest(memberCard.getPic(),size[0],size[1]);
			}
		}else{
			Bitmap bmp =BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default);
			setImageBitmap(bmp);		
		}
		
	}
	/**
	 * Composes the card face (name, number, shop, discount) over the given picture and puts it in
	 * cardimage. A null picture is replaced by the default drawable. Any exception is caught and
	 * logged, so a failure leaves the previous image in place.
	 */
	private void setImageBitmap(Bitmap bitmap)
	{
		try
		{
			if(bitmap == null)
			{
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.card_default);
			}
			// memberCard can be null here when a late image response arrives; then nothing is
			// drawn.
			if(memberCard != null)
			{
			Bitmap bmp = BitmapUtil.getCardBitmap(this,
					null,
					bitmap,
					null, 
					null, 
					"", 
					memberCard.getCardName(),
					memberCard.getCardNumber(), 
					memberCard.getShopName(), 
					memberCard.getDiscount(), 
					"",
					getResources().getDimensionPixelSize(R.dimen.half_card_status_size),
					getResources().getDimensionPixelSize(R.dimen.title_text_size),
					getResources().getDimensionPixelSize(R.dimen.card_number_text_size),
					getResources().getDimensionPixelSize(R.dimen.shop_name_text_size),
					getResources().getDimensionPixelSize(R.dimen.price_text_size),
					getResources().getDimensionPixelSize(R.dimen.half_card_date_limit_size)
					);
			if(bmp != null && cardimage != null)
			{
				cardimage.setImageBitmap(bmp);
			}
			}
			
		}
		catch(NullPointerException e)
		{
			Log.e(TAG,"memberCard is null,because activity has been destroyed");
		}
		catch(Exception e)
		{
			Log.e(TAG,"memberCard is null,because activity has been destroyed");
		}
		
	}
	/**
	 * width and height go to ImageRequest as the maximum decode size, and RGB_565 stores two bytes
	 * per pixel instead of four. The error listener does nothing, so a failed download keeps the
	 * default card drawn in onCreate.
	 */
	private void addImageRequest(final String pic,int width,int height) {
		ImageRequest request = new ImageRequest(pic,//request url
					 new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							// Only a non-null download is written to the disk cache;
							// setImageBitmap still runs either way and falls back to the default
							// picture on null.
							if(response != null){ 
								// Recomputes the same size loadPic used, so the stored key matches
								// the one loadPic looks up.
								int[] size = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH, BitmapMeasurement.CARD_HEIGHT);
								VolleyTool.getInstance(mContext).getBitmapCache().putDiskBitmap(BitmapUtil.getMeasurePrifix(size[0],size[1]) + pic,response);
							}
							setImageBitmap(response);
						}
					}, width,
					   height, 
					   Bitmap.Config.RGB_565,
					   new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			request.setShouldCache(true);
			request.setTag("cardimage");
			VolleyTool.getInstance(mContext).getmRequestQueue().add(request);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClickEffective(View v) {
		switch(v.getId())
		{
		
		case R.id.newbankbtn:
			compensate();
			break;
		}
	}
	private void compensate() {
		// Shows the submit overlay; every response path, success, failure status or network error,
		// hides it again.
		setBgText(getResources().getString(R.string.on_submit_text));
		showBgView();
		String url = "/bank/cardback";
		Map<String, String> map = new HashMap<String, String>();
		// The card id is turned into a string by concatenation, since the request map holds only
		// strings.
		map.put("memberCardID", memberCard.getCardId()+ "");
		try{
			// Text fields are URL-encoded as UTF-8, while the card number and identity number are
			// sent as they are. The else branch sends the same keys with empty values so the
			// request shape never changes.
			if(memberBank!=null){
				map.put("message", URLEncoder.encode("", "UTF-8"));
				map.put("bankName", URLEncoder.encode(memberBank.getBankName(), "UTF-8"));
				map.put("bankCardOwnerName", URLEncoder.encode(memberBank.getOwnerName(), "UTF-8"));
				map.put("branchBankName", URLEncoder.encode(memberBank.getBranchBankName(), "UTF-8"));
				map.put("BankCardNo", memberBank.getCardNo());
				map.put("identityNum", memberBank.getIdentityNum());
			}else{
				map.put("message", URLEncoder.encode("", "UTF-8"));
				map.put("bankName", URLEncoder.encode("", "UTF-8"));
				map.put("bankCardOwnerName", URLEncoder.encode("", "UTF-8"));
				map.put("branchBankName", URLEncoder.encode("", "UTF-8"));
				map.put("BankCardNo", "");
				map.put("identityNum", "");
			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		RequestHelper.post(this, url, map, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideBgView();
					Log.d("TAG", "response -> " + response.toString());
					try {
						// Status 0 means success; any other status shows the server's "result"
						// text in a dialog and keeps the screen open. A missing "status" or
						// "result" key throws JSONException, which is only printed, after the
						// overlay has already been hidden.
						int status = response.getInt("status");
						if (status == 0) {
							DialogHelper.showDialog(CardBackMoneyActivity.this, 
									getResources().getString(R.string.prompt), 
									getResources().getString(R.string.submit_success), 
									getResources().getString(R.string.confirm), 
									null, 
									null, 
									new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(
										DialogInterface dialog) {
									// The broadcast carrying the card id and status code 10 is
									// sent only after the user dismisses the success dialog, and
									// the screen is popped right after it.
									Intent intent = new Intent("com.renlenia.cardson.card.claims.success");//自定义广播
									Bundle bundle = new Bundle();
									bundle.putString("cardid", memberCard.getCardId()+"");
									bundle.putInt("cardstatus", 10);
									intent.putExtra("bundle", bundle);
									sendBroadcast(intent);
									ScreenManager.getScreenManager().popActivity(CardBackMoneyActivity.this);
								}
							});
						} else {
							DialogHelper.showDialog(CardBackMoneyActivity.this, getResources().getString(R.string.prompt), response.getString("result"), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(
										DialogInterface dialog) {
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error hides the overlay without showing the user any message.
					Log.e("TAG", error.getMessage(), error);
					hideBgView();
				}
			}, TAG, true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch while a view has focus hides the soft keyboard and returns that call's result
		// instead of passing the event to the superclass.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}else{
			return super.onTouchEvent(event);
		}
	}
}
