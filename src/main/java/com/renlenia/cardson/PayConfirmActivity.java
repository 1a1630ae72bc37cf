/*
 * Shows the confirmation screen for a card payment: the member card and cost arrive as
 * serializable extras, and which cost row is shown depends on the cost type. The card cover comes
 * from the cache, the network or a default image, and every path ends in setImageBitmap, which
 * draws the card's name, number, shop and discount onto the cover. The confirm button forwards the
 * same card and cost to PayPasswordInputActivity. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy closes this screen when the pay-success action arrives.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.entity.SingleCost;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.renlenia.cardson.view.TitleView;

/**
 * 支付确认界面
 * 
 */
public class PayConfirmActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private View confirmbtn;// 确定按钮
	private PaySuccessReceiver paySuccessReceiver;// 完成支付的广播接收器
	private MemberCard memberCard;//会员卡对象
	private SingleCost singleCost;//消费对象
	private ImageView cardview;//会员卡封面图
	private View costlayout;//金额支付layout
	private TextView costtext;//金额支付提示
	private TextView costvalue;//金额支付内容
	private View costtimeslayout;//混合支付layout
	private TextView costtimesvalue;//混合支付内容
	private TextView costtimesgivevalue;//混合支付的赠送次数
	private TitleView title;//顶部导航视图

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.pay_confirm);
		baseSetTitleView(R.layout.title_normal);
		// Expects an Intent extra named bundle that holds a MemberCard under card and a SingleCost
		// under cost; without the bundle or the card, the calls below throw.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		memberCard = (MemberCard) bundle
				.getSerializable("card");
		singleCost = (SingleCost) bundle.getSerializable("cost");
		cardview = (ImageView) findViewById(R.id.cardview);// 会员卡封面图
		costlayout = findViewById(R.id.costlayout);// 消费金额layout
		costtimeslayout = findViewById(R.id.costtimeslayout);//混合支付layout
		costtext = (TextView) findViewById(R.id.costtext);//消费项提示
		costvalue = (TextView) findViewById(R.id.costvalue);//消费值
		costtimesgivevalue = (TextView) findViewById(R.id.costtimesgivevalue);
		costtimesvalue = (TextView) findViewById(R.id.costtimesvalue);
		confirmbtn = findViewById(R.id.confirmbtn);// 确认按钮
		confirmbtn.setOnClickListener(this);
		// Called after memberCard is set, since setImageBitmap skips drawing when memberCard is
		// null.
		loadPic(memberCard.getPic());
		// 顶部导航
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.pay_pwd_confirm_title));
		title.setBackClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 回退
				ScreenManager.getScreenManager().popActivity(
						PayConfirmActivity.this);
			}
		});
		// The cost type selects the row: 0 is money, 1 is counted times, 2 is gift times, and 3
		// fills the second layout with both times and gift times. For example, type 1 with
		// costTimes 3 shows 3 followed by the pay_by_times string. Any other type sets neither
		// layout visible.
		if(singleCost.getCostType() == 0){//金额支付
			costlayout.setVisibility(View.VISIBLE);//显示消费金额layout
			costtext.setText(R.string.pay_confirm_money_text);
			costvalue.setText(RegValidatorUtils.subPointTwo(singleCost.getCostMoney())+ getResources().getString(R.string.pay_by_money));
		}else if (singleCost.getCostType() == 1) {//计次支付
			costlayout.setVisibility(View.VISIBLE);//显示消费金额layout
			costtext.setText(R.string.pay_confirm_times_text);
			costvalue.setText(singleCost.getCostTimes()+ getResources().getString(R.string.pay_by_times));
		}else if (singleCost.getCostType() == 2) {//赠送次数
			costlayout.setVisibility(View.VISIBLE);//显示消费金额layout
			costtext.setText(R.string.pay_confirm_give_times_text);
			costvalue.setText(singleCost.getCostGiveTimes()+ getResources().getString(R.string.pay_by_times));
		}else if(singleCost.getCostType() == 3){
			//混合支付
			costtimeslayout.setVisibility(View.VISIBLE);//显示混合支付layout
			costtimesgivevalue.setText(singleCost.getCostGiveTimes()+ getResources().getString(R.string.pay_by_times));
			costtimesvalue.setText(singleCost.getCostTimes()+ getResources().getString(R.string.pay_by_times));
		}
		// 注册支付完成广播接收器
		paySuccessReceiver = new PaySuccessReceiver();
		// Registered last in onCreate; onDestroy unregisters this same instance, so the two must
		// stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renlenia.cardson.pay.success");
		registerReceiver(paySuccessReceiver, filter);
	}
	
	/**
	 * 调用加载图片的方法，按会员卡封面尺寸从缓存或网络加载
	 *
	 * uri	图片url
	 */
	private void loadPic(String uri) {
		if (uri != null) {// 有图片
			// The cache key is the measured size prefix plus the URL, so the same picture at
			// another size is a separate entry; addImageRequest stores responses under this same
			// key.
			int[] sizes = BitmapUtil.measureBitmap(
					BitmapMeasurement.CARD_WIDTH, BitmapMeasurement.CARD_HEIGHT);
			if (VolleyTool.getInstance(mContext).getBitmapCache()
					.containsKey(BitmapUtil.getMeasurePrifix(sizes[0], sizes[1])
									+ uri)) {
				Bitmap map = VolleyTool.getInstance(mContext)
						.getBitmapCache()
						.getBitmap(BitmapUtil.getMeasurePrifix(sizes[0], sizes[1])+ uri);
				setImageBitmap(map);
			} else if (TANetWorkUtil.netType.wifi.equals(TANetworkStateReceiver.getAPNType())
					|| !SoftSettingHelper.getWifiShowImageFlag(mContext)) {
				addImageRequest(uri, sizes[0], sizes[1]);
			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.card_default);
				setImageBitmap(bitmap);
			}

		} else {
			Bitmap bitmap = BitmapFactory
					.decodeResource(mContext.getResources(),
							R.drawable.card_default);
			setImageBitmap(bitmap);
		}
	}
	/**
	 * 设置图片显示
	 * 
	 */
	private void setImageBitmap(Bitmap bitmap) {
		try {
			// A failed or empty load falls back to the card_default drawable, so the card text is
			// still drawn.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.card_default);
			}
			if (memberCard != null) {// 数据已经获取到界面才初始化
				// Draws the cover with the card name, number, shop name and discount, taking each
				// text size from a dimension resource; the null and empty arguments are passed as
				// they stand.
				Bitmap reBmp = BitmapUtil
								.getCardBitmap(
										mContext,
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
										this.getResources()
												.getDimensionPixelSize(
														R.dimen.half_card_status_size),
										this.getResources()
												.getDimensionPixelSize(
														R.dimen.title_text_size),
										this.getResources()
												.getDimensionPixelSize(
														R.dimen.card_number_text_size),
										this.getResources()
												.getDimensionPixelSize(
														R.dimen.shop_name_text_size),
										this.getResources()
												.getDimensionPixelSize(
														R.dimen.price_text_size),
										this.getResources()
												.getDimensionPixelSize(
														R.dimen.half_card_date_limit_size));
				if (null != reBmp && cardview != null) {
					cardview.setImageBitmap(reBmp);
				}
			}

		} catch (NullPointerException npe) {// 已退出，销毁View树，但网络请求回调
			Log.e("PayConfirmActivity", "activity has been destroyed");
		} catch (Exception e) {// 已退出，销毁View树，但网络请求回调
			Log.e("PayConfirmActivity", "activity has been destroyed");
		}
	}

	/**
	 * 添加网络请求
	 * 
	 */
	private void addImageRequest(final String pic, int viewWidth, int viewHeight) {
		// Requests the bitmap scaled to at most viewWidth by viewHeight, decoded as RGB_565 at two
		// bytes per pixel.
		ImageRequest imageRequest = new ImageRequest(pic,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						if (response != null) {
							// 加入磁盘缓存
							int[] sizes = BitmapUtil.measureBitmap(
									BitmapMeasurement.CARD_WIDTH, BitmapMeasurement.CARD_HEIGHT);
							// Stored under the same prefix-plus-URL key that loadPic checks, so
							// the next visit reads from the cache.
							VolleyTool.getInstance(mContext).getBitmapCache().putDiskBitmap(BitmapUtil.getMeasurePrifix(sizes[0], sizes[1]) + pic, response);
						}
						setImageBitmap(response);
					}
				}, viewWidth, viewHeight, Bitmap.Config.RGB_565,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error, the null bitmap makes setImageBitmap draw the default picture.
						setImageBitmap(null);
					}
				});
		imageRequest.setShouldCache(true);
		imageRequest.setTag("cardimage");
		VolleyTool.getInstance(mContext).getmRequestQueue()
				.add(imageRequest);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cardview != null) {
			// Clears the drawing cache and the bitmap reference so the view no longer holds the
			// drawn card picture after destroy.
			cardview.destroyDrawingCache();
			cardview.setImageBitmap(null);
		}
		unregisterReceiver(paySuccessReceiver);// 解除广播接收器的注册
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.confirmbtn:// 确认按钮
			costConfirm();
			break;
		}
	}
	
	/**
	 * 跳转到支付密码输入界面，进行支付操作
	 * 
	 */
	private void costConfirm() {
		// Passes the card and cost under the same bundle keys that onCreate reads.
		Intent intent = new Intent(mContext,
				PayPasswordInputActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("card", memberCard);
		bundle.putSerializable("cost", singleCost);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	/**
	 * 接收支付完成的广播
	 * 
	 */
	class PaySuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the pay-success action closes this confirmation screen through
			// ScreenManager, whatever extras the intent carries.
			ScreenManager.getScreenManager().popActivity(PayConfirmActivity.this);
		}
	}

}
